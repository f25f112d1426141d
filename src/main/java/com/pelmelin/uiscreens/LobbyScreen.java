package com.pelmelin.uiscreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.GameApp;
import com.pelmelin.utils.RoulBottomBar;

import widgets.CreateButton;

/**
 * The lobby: a title and the bottom bar, whose tabs open the profile (this screen), the open and
 * private game lists and the create form. The bar is built here once and shared by those screens.
 */
public class LobbyScreen extends ScreenAdapter {
    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    CreateButton title;

    public LobbyScreen() {
        app.getAssets().setBottomBar(new RoulBottomBar(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight() * 0.1f));
    }

    @Override
    public void show() {
        app.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                // the lobby is the home screen, so Back leaves the app
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    Gdx.app.exit();
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(app.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        app.stage.addActor(app.getAssets().getBottomBar());
        title = new CreateButton(app.getTranslator().translate("Profile"), Align.center);
        title.hideAvatar();
        app.stage.addActor(title);
        app.getAssets().getBottomBar().selectTab(RoulBottomBar.Tab.MENU);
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
        app.getAssets().getBottomBar().resize(width, app.getAssets().getBottomBar().getHeight());
        title.updateSize(width, height);
    }
}
