/*
 * Gives each plain screen a fresh stage on show and disposes it on hide, so every visit starts
 * empty. Subclasses call super.show, then addTitle, then addButton; rows are placed below the
 * title's y, so addTitle has to come first. render clears the screen to the green and draws the
 * stage, and resize updates the viewport and the title.
 */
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
 * The scaffold of the plain screens: a stage whose Back (or Escape) runs {@link #back()}, a title
 * and rows of touchable labels below it, on the table green.
 */
public class TitledScreen extends ScreenAdapter {
    protected GameApp app = (GameApp) Gdx.app.getApplicationListener();
    protected CreateButton title;

    /** What Back does: by default it leaves the app. */
    protected void back() {
        Gdx.app.exit();
    }

    @Override
    public void show() {
        app.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                // After back runs, the key still goes on to the stage's normal handling.
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    back();
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(app.stage);
        // Catching the Android Back key stops the system from handling it, so back decides what
        // happens.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    /** show() makes a new stage each time, so this one is disposed. */
    @Override
    public void hide() {
        app.stage.dispose();
    }

    void addTitle(String text) {
        title = new CreateButton(app.getTranslator().translate(text), Align.center);
        title.hideAvatar();
        app.stage.addActor(title);
    }

    /** A label in the given row below the title; x and width are parts of the screen width. */
    ScaledLabel addButton(int row, float x, float width, String text, final Runnable action) {
        // Each row is 8% of the screen height: on a 1000-pixel screen, row 2 sits 160 below the
        // title's y, and x 0.6 with width 0.2 on a 1280-wide screen give 768 and 256.
        float height = app.getAssets().getScreenHeight() * 0.08f;
        ScaledLabel button = new ScaledLabel(text, app.getAssets().getLabelStyle(), 0.15f, Touchable.enabled,
                app.getAssets().getScreenWidth() * width, height, Align.center, app.getAssets().getScreenWidth() * x, title.getY() - height * row);
        if (action != null) {
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    action.run();
                }
            });
        }
        app.stage.addActor(button);
        return button;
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
        // title stays null until addTitle has run.
        if (title != null) {
            title.updateSize(width, height);
        }
    }
}
