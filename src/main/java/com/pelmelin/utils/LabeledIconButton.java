/*
 * Builds a button from an outlined composite button, a centred text label and an icon near its
 * right edge, with a transparent Button stacked on top to catch touches. Pressing presses the
 * composite button and greys the label and icon. Releasing releases it and turns them white again.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.GameApp;
import widgets.ScaledLabel;

public class LabeledIconButton extends Group {

  GameApp app = (GameApp) Gdx.app.getApplicationListener();
  public ScaledLabel label;

  public LabeledIconButton(float width, float height, TextureRegion icon, String text) {
    setSize(width, height);
    final RSTCompositeButton button = new RSTCompositeButton(getWidth(), height, 0, 0, RSTCompositeButton.BUTTON_TYPE.WITH_OUTLINE, app.getAssets().getAtlas());
    addActor(button);
    // The font scale is 3 × height / font size, so it grows linearly with the button height; e.g.
    // height 60 with font size 36 gives scale 5.
    label = new ScaledLabel(text, app.getAssets().getButtonFont(), 3 * height / app.getAssets().getFontSize(), Touchable.disabled, button.getWidth(), button.getHeight(), Align.center, 0, 0);
    addActor(label);
    final Image image = new Image(icon);
    // The icon is half the button height tall and keeps its texture's aspect ratio. It starts at
    // 25% of the height, so it is vertically centred, and begins at 85% of the width.
    image.setBounds(button.getWidth() * 0.85f, button.getHeight() * 0.25f, button.getHeight() * 0.5f * image.getWidth() / image.getHeight(), button.getHeight() * 0.5f);
    button.addActor(image);
    // invisible button on top that handles touches for the whole control
    Actor buttonActor = new Button(new Button.ButtonStyle(null, null, null));
    buttonActor.setBounds(0, 0, button.getWidth(), button.getHeight());
    // A capture listener gets the events before any child listener does, and returning true from
    // touchDown is what makes touchUp arrive.
    buttonActor.addCaptureListener(new InputListener() {
        @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
          button.press();
          label.setColor(Color.GRAY);
          image.setColor(Color.GRAY);
        return true;
      }

        @Override public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
          button.release();
        label.setColor(Color.WHITE);
          image.setColor(Color.WHITE);
      }
    });
    addActor(buttonActor);
  }

}
