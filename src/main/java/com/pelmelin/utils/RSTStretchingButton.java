/*
 * A group that dips and springs back to initialX, initialY whenever it is touched, within 0.1 s in
 * all. Subclasses must set initialX, initialY and both background groups before the first touch or
 * show call. The show methods only toggle which group is visible and record the result in
 * selected.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import com.pelmelin.GameApp;
import widgets.ScaledLabel;

/**
 * Base of the option buttons that stretch to any width. Subclasses build two backgrounds:
 * normalGroup for the chosen option and selectedGroup for the others. showNormalImages() marks the
 * button chosen (isChecked() true), showSelectedImages() marks it not chosen. A touch makes the
 * button dip and come back to where it was built.
 */
public class RSTStretchingButton extends Group {

    public enum POSITION_TYPE {
        LEFT, CENTER, RIGHT, FULL
    }

    protected GameApp app;
    protected float initialX, initialY;
    protected Drawable upDrawable, downDrawable;
    protected Group normalGroup, selectedGroup;
    protected ScaledLabel label;
    protected Image callIcon;
    /**
     * True while normalGroup is the one shown.
     */
    protected boolean selected;

    public RSTStretchingButton() {
        // Added before any listener of the users, so the dip starts before they can cancel it.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // With a height of 60 the button drops 3 units in 0.05 s and rises back in 0.05 s,
                // ending at initialX, initialY wherever it was before.
                addAction(Actions.sequence(Actions.moveTo(initialX, initialY - getHeight() * 0.05f, 0.05f),
                        Actions.moveTo(initialX, initialY, 0.05f)));
                return true;
            }
        });
    }

    public boolean isChecked() {
        return selected;
    }

    public void showNormalImages() {
        normalGroup.setVisible(true);
        selectedGroup.setVisible(false);
        selected = true;
    }

    public void showSelectedImages() {
        normalGroup.setVisible(false);
        selectedGroup.setVisible(true);
        selected = false;
    }

    /**
     * Puts the button back where it was built, as after a cancelled dip.
     */
    public void restoreState() {
        setPosition(initialX, initialY);
    }
}
