/*
 * A group whose body image swaps between the atlas's up and down nine-patches; nothing here reacts
 * to touches, so callers press and release the button themselves.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

/**
 * Button put together from a stretched body and, for WITH_OUTLINE, a dark outline around it.
 * press() and release() switch the body between its up and down look; subclasses put their
 * content over the body.
 */
public class RSTCompositeButton extends Group {

    public enum BUTTON_TYPE {
        PLAIN, WITH_OUTLINE
    }

    protected Image body;
    NinePatchDrawable up, down;

    public RSTCompositeButton(float width, float height, float x, float y, BUTTON_TYPE type, TextureAtlas atlas) {
        setBounds(x, y, width, height);
        up = new NinePatchDrawable(atlas.createPatch("btn_stretch_up"));
        down = new NinePatchDrawable(atlas.createPatch("btn_stretch_down"));
        body = new Image(up);
        // For a 200×50 button, the body sits at (10, 5) and is 180×40.
        if (type == BUTTON_TYPE.WITH_OUTLINE) {
            // The atlas's white region, tinted dark gray, covers the whole button and is added
            // first, so the body covers its middle.
            Image outline = new Image(atlas.findRegion("white"));
            outline.setColor(Color.DARK_GRAY);
            outline.setSize(width, height);
            addActor(outline);
            // The outline shows as a frame 5% of the width at the sides and 10% of the height.
            body.setBounds(width * 0.05f, height * 0.1f, width * 0.9f, height * 0.8f);
        } else {
            // PLAIN: the body fills the whole button.
            body.setSize(width, height);
        }
        addActor(body);
    }

    public void press() {
        body.setDrawable(down);
    }

    public void release() {
        body.setDrawable(up);
    }
}
