package com.pelmelin.uiscreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.GameApp;

import widgets.CreateButton;
import widgets.ScaledLabel;

/**
 * The shop, opened from the create form when the credits do not cover the buy-in. Buying goes
 * through the billing service; Back returns to the create form.
 */
public class ShopScreen extends ScreenAdapter {
    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    CreateButton title;

    @Override
    public void show() {
        app.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    app.setScreen(app.createGameScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(app.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        title = new CreateButton(app.getTranslator().translate("Shop"), Align.center);
        title.hideAvatar();
        app.stage.addActor(title);
        addButton(1, "Buy credits", this::requestShop);
        addButton(2, "Back", () -> app.setScreen(app.createGameScreen));
    }

    void addButton(int row, String text, final Runnable action) {
        float height = app.getAssets().getScreenHeight() * 0.08f;
        ScaledLabel button = new ScaledLabel(app.getTranslator().translate(text), app.getAssets().getLabelStyle(), 0.15f, Touchable.enabled,
                app.getAssets().getScreenWidth(), height, Align.center, 0, title.getY() - height * row);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
        app.stage.addActor(button);
    }

    /**
     * Asks the billing service for credits. The answer is posted, so when the create form calls
     * this right before opening the shop it shows over the shop.
     */
    public void requestShop() {
        Gdx.app.postRunnable(() -> {
            if (!BillingStandIn.purchase("credits")) {
                app.getPlatform().showToast(app.getTranslator().translate("Not available"), false);
            }
        });
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0.24f, 0.17f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        app.stage.act(delta);
        app.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        app.stage.getViewport().update(width, height, true);
        title.updateSize(width, height);
    }
}
