package com.pelmelin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/** A user's card over the screen (the name); a tap closes it. */
public class UserInfoPanel extends Group {
    final GameApp app = (GameApp) Gdx.app.getApplicationListener();
    final Label text;

    UserInfoPanel() {
        setVisible(false);
        Image plate = new Image(app.getAssets().getWhitePixel());
        plate.setColor(0, 0, 0, 0.85f);
        plate.setName("plate");
        addActor(plate);
        text = new Label("", app.getAssets().getWhiteStyle());
        text.setAlignment(Align.center);
        addActor(text);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
                remove();
            }
        });
    }

    void show(String name) {
        float side = app.getAssets().getShortSide() * 0.8f;
        setBounds((app.getAssets().getScreenWidth() - side) * 0.5f, (app.getAssets().getScreenHeight() - side * 0.5f) * 0.5f, side, side * 0.5f);
        findActor("plate").setSize(side, side * 0.5f);
        text.setBounds(0, 0, side, side * 0.5f);
        text.setFontScale(app.getDisplay().fontScale * 0.25f);
        text.setText(name);
        setVisible(true);
    }

    public void showSelf() {
        show(app.getConnector().userName);
    }

    public void showFriend(long id, String name) {
        show(name);
    }

    public void showUser(long id, String name) {
        show(name);
    }
}
