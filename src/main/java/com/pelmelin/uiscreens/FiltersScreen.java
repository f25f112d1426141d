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
import com.pelmelin.roul.controllers.OptionsController;

import widgets.CreateButton;
import widgets.ScaledLabel;

/**
 * Filters of the open games list: the game types, the speeds and the bet range. Each press saves
 * the option at once; the list sends them in its next lookup_start when it is shown again.
 */
public class FiltersScreen extends ScreenAdapter {
    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    CreateButton title;

    @Override
    public void show() {
        app.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    app.setScreen(app.gameListScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(app.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        build();
    }

    /**
     * Lays the rows out from the saved options; a row's action runs, then the rows are rebuilt.
     */
    void build() {
        final OptionsController options = app.getAssets().getOptions();
        app.stage.clear();
        title = new CreateButton(app.getTranslator().translate("Filters settings"), Align.center);
        title.hideAvatar();
        app.stage.addActor(title);
        addRow(1, 0, 1, onOff("Without track", options.isWithoutTrackEnabled()), () -> options.setWithoutTrackEnabled(!options.isWithoutTrackEnabled()));
        addRow(2, 0, 1, onOff("With track", options.isWithTrackEnabled()), () -> options.setWithTrackEnabled(!options.isWithTrackEnabled()));
        // sF shows the fast games, sNF the others
        addRow(3, 0, 1, onOff("Fast", options.isSmallFontEnabled()), () -> options.setSmallFontEnabled(!options.isSmallFontEnabled()));
        addRow(4, 0, 1, onOff("Not fast", options.isSplashFontEnabled()), () -> options.setSplashFontEnabled(!options.isSplashFontEnabled()));
        // The range moves a power of ten per press and keeps 1 <= left <= right.
        addRow(5, 0, 0.6f, app.getTranslator().translate("Min bet") + ": " + app.formatAmount(options.getBetLeft()), null);
        addRow(5, 0.6f, 0.2f, "-", () -> options.setBetLeft(Math.max(1, options.getBetLeft() / 10)));
        addRow(5, 0.8f, 0.2f, "+", () -> options.setBetLeft(Math.min(options.getBetRight(), options.getBetLeft() * 10)));
        addRow(6, 0, 0.6f, app.getTranslator().translate("Max bet") + ": " + app.formatAmount(options.getBetRight()), null);
        addRow(6, 0.6f, 0.2f, "-", () -> options.setBetRight(Math.max(options.getBetLeft(), options.getBetRight() / 10)));
        addRow(6, 0.8f, 0.2f, "+", () -> options.setBetRight(Math.min(5000000000L, options.getBetRight() * 10)));
        addRow(8, 0, 1, app.getTranslator().translate("Back"), () -> app.setScreen(app.gameListScreen));
    }

    String onOff(String text, boolean on) {
        return app.getTranslator().translate(text) + ": " + app.getTranslator().translate(on ? "On" : "Off");
    }

    void addRow(int row, float x, float width, String text, final Runnable action) {
        float height = app.getAssets().getScreenHeight() * 0.08f;
        ScaledLabel label = new ScaledLabel(text, app.getAssets().getLabelStyle(), 0.15f, Touchable.enabled,
                app.getAssets().getScreenWidth() * width, height, Align.center, app.getAssets().getScreenWidth() * x, title.getY() - height * row);
        if (action != null) {
            label.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    action.run();
                    if (app.getScreen() == FiltersScreen.this) {
                        build();
                    }
                }
            });
        }
        app.stage.addActor(label);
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
        build();
    }
}
