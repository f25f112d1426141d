/*
 * show lays the card out around the screen center and records userId, and showInfo then fills in
 * score and avatar only for that id and only while the card is visible. A tap hides the card and
 * also takes it out of its parent, so it must be added to a stage again before it can be seen
 * after the next show.
 */
package com.pelmelin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONObject;

import widgets.AvatarLoader;

/** A user's card over the screen (avatar, name and, once "user_info" has come, score); a tap closes it. */
public class UserInfoPanel extends Group {
    /**
     * Read at construction, so the panel can only be built once the application is running.
     */
    final GameApp app = (GameApp) Gdx.app.getApplicationListener();
    final Label text;
    final Image avatar;
    /** The user shown: "user_info" for another user leaves the card alone. */
    long userId = -1;

    UserInfoPanel() {
        setVisible(false);
        Image plate = new Image(app.getAssets().getWhitePixel());
        plate.setColor(0, 0, 0, 0.85f);
        plate.setName("plate");
        addActor(plate);
        avatar = new Image();
        addActor(avatar);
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

    /**
     * Sizes come from the short screen side: with a short side of 800 on a 1280×800 screen, side
     * is 640, the card is 640×320 at (320, 240), and the avatar square is 192 wide.
     */
    void show(long id, String name) {
        float side = app.getAssets().getShortSide() * 0.8f;
        setBounds((app.getAssets().getScreenWidth() - side) * 0.5f, (app.getAssets().getScreenHeight() - side * 0.5f) * 0.5f, side, side * 0.5f);
        findActor("plate").setSize(side, side * 0.5f);
        avatar.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("ava_default_rounded")));
        // Clears the avatar name that a previous showInfo may have set.
        avatar.setName("");
        avatar.setBounds(side * 0.05f, side * 0.1f, side * 0.3f, side * 0.3f);
        text.setBounds(side * 0.4f, 0, side * 0.55f, side * 0.5f);
        text.setFontScale(app.getDisplay().fontScale * 0.25f);
        text.setText(name);
        userId = id;
        setVisible(true);
    }

    public void showSelf() {
        show(app.getConnector().userId, app.getConnector().userName);
    }

    public void showFriend(long id, String name) {
        show(id, name);
    }

    public void showUser(long id, String name) {
        show(id, name);
    }

    /** Fills the open card from "user_info" {id, name, score, avatar}. */
    public void showInfo(JSONObject info) {
        // optLong gives 0 when id is missing, which only matches a card shown for user 0.
        if (!isVisible() || info.optLong("id") != userId) return;
        text.setText(info.optString("name") + "\n" + app.getTranslator().translate("Score") + ": " + info.optLong("score"));
        avatar.setName(info.optString("avatar"));
        new AvatarLoader(avatar, true, false).load(info.optString("avatar"));
    }
}
