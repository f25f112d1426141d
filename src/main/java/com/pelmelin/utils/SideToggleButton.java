/*
 * Builds both backgrounds of the base class from nine-patches chosen by position, with the pressed
 * image for the chosen state, then puts an icon and a label on top. The overrides change the icon
 * first and then let the base class switch the backgrounds and selected.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.GameApp;
import widgets.ScaledLabel;

/**
 * One side of a segmented switch: a nine-patch shaped for its position (left, center, right or a
 * whole button), pressed in while chosen, with an icon and an optional text centered on it.
 * notChosenIcon shows while not chosen and chosenIcon while chosen. It starts not chosen.
 */
public class SideToggleButton extends RSTStretchingButton {

    TextureRegionDrawable notChosenIcon, chosenIcon;
    Image icon;

    public SideToggleButton(float x, float y, float width, float height, String text,
                            TextureRegionDrawable notChosenIcon, TextureRegionDrawable chosenIcon, POSITION_TYPE position) {
        super();
        // The base constructor has already added the dip listener; app, bounds and the initial
        // position are set here, before any touch.
        app = (GameApp) Gdx.app.getApplicationListener();
        setBounds(x, y, width, height);
        initialX = x;
        initialY = y;
        this.notChosenIcon = notChosenIcon;
        this.chosenIcon = chosenIcon;
        // "btn_stretch_up_left", "btn_stretch_down_right", ...; a FULL button uses the plain ones.
        String suffix = position == POSITION_TYPE.FULL ? "" : "_" + position.name().toLowerCase();
        upDrawable = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_up" + suffix));
        downDrawable = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_down" + suffix));
        // normalGroup holds the pressed-in image that shows while the button is chosen, and
        // selectedGroup holds the raised image.
        normalGroup = new Group();
        Image down = new Image(downDrawable);
        down.setSize(width, height);
        normalGroup.addActor(down);
        addActor(normalGroup);
        selectedGroup = new Group();
        Image up = new Image(upDrawable);
        up.setSize(width, height);
        selectedGroup.addActor(up);
        addActor(selectedGroup);

        // The label is 0.4 of the height tall and starts 0.3 up, so it is centered vertically; its
        // width shrinks to the text's minimum so the centering below can use it.
        label = new ScaledLabel(text, app.getAssets().getButtonFont(), 0.22f, Touchable.disabled, 0, 0.4f * height, Align.left, 0, 0.3f * height);
        label.setWidth(label.getMinWidth());
        icon = new Image(notChosenIcon);
        // Icon and text together are centered; with no text the icon alone is.
        icon.setBounds((width - 0.6f * height - label.getWidth()) * 0.5f, 0.2f * height, 0.6f * height, 0.6f * height);
        label.setX(icon.getRight());
        addActor(icon);
        addActor(label);
        // Applies the not-chosen look, so selected starts false.
        showSelectedImages();
    }

    @Override
    public void showNormalImages() {
        icon.setDrawable(chosenIcon);
        super.showNormalImages();
    }

    @Override
    public void showSelectedImages() {
        icon.setDrawable(notChosenIcon);
        super.showSelectedImages();
    }
}
