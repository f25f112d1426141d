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
 * News and rules page: a title and Back to the lobby.
 */
public class NewsAndRulesScreen extends ScreenAdapter {
    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    CreateButton title;

    @Override
    public void show() {
        app.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    app.setScreen(app.lobbyScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(app.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        title = new CreateButton(app.getTranslator().translate("News and rules"), Align.center);
        title.hideAvatar();
        app.stage.addActor(title);
        float height = app.getAssets().getScreenHeight() * 0.08f;
        ScaledLabel back = new ScaledLabel(app.getTranslator().translate("Back"), app.getAssets().getLabelStyle(), 0.15f, Touchable.enabled,
                app.getAssets().getScreenWidth(), height, Align.center, 0, title.getY() - height);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.setScreen(app.lobbyScreen);
            }
        });
        app.stage.addActor(back);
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
