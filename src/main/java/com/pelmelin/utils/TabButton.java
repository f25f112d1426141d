/*
 * A bottom-bar tab made of a hidden light-grey highlight, an icon and a caption. The highlight
 * shows while a finger is down and afterwards stays only if the tab is selected. setSelected sets
 * both the flag and the highlight, layout repositions the parts for a new size, and setText swaps
 * the caption and refits its font.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.GameApp;
import widgets.ScaledLabel;

public class TabButton extends Group {

  /**
   * Read by the touch listener when the finger lifts, and by the bar's click handlers.
   */
  boolean selected;
  GameApp app = (GameApp) Gdx.app.getApplicationListener();
  Image background, icon;
  ScaledLabel label;
  
  public TabButton(String tabName, TextureRegion icon, float x, float y, float width, float height) {
    setBounds(x, y, width, height);
    // Added first so it stays child 0, which the bar reads to place its alert badge.
    background = new Image(app.getAssets().getAtlas().findRegion("white"));
    background.setBounds(0, 0, width, height);
    background.setColor(Color.LIGHT_GRAY);
    background.setVisible(false);
    addActor(background);
    this.icon = new Image(icon);
    // The icon is a square 70% of the height, centred horizontally and starting 25% up, above the
    // caption.
    this.icon.setBounds(getWidth() * 0.5f - getHeight() * 0.35f, getHeight() * 0.25f, getHeight() * 0.7f, getHeight() * 0.7f);
    addActor(this.icon);
    
    // The caption strip is the full width and 15% of the height, starting 5% from the bottom.
    label = new ScaledLabel(app.getTranslator().translate(tabName), app.getAssets().getLabelFont(), 0.13f, Touchable.disabled, getWidth(), getHeight() * 0.15f, Align.center, 0, getHeight() * 0.05f);
    // shrink the text if it does not fit the tab width
    if (label.getMinWidth() > label.getWidth()) {
      label.setFontScale(app.getDisplay().fontScale * 0.08f);
    }
    addActor(label);

    // touchDown must return true for touchUp to arrive. touchUp hides the highlight unless the tab
    // is selected, and after a click the bar's selectTab shows it on the newly selected tab.
    addCaptureListener(new InputListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        background.setVisible(true);
        return true;
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        background.setVisible(selected);
      }
    });
  }

  public void layout(float x, float y, float width, float height) {
    setBounds(x, y, width, height);
    // Only the width and the x positions change; heights and y offsets keep their constructor
    // values.
    background.setWidth(width);
    icon.setX((width - icon.getWidth()) * 0.5f);
    label.setX((width - label.getWidth()) * 0.5f);
  }

  public void setSelected(boolean selected){
    this.selected = selected;
    background.setVisible(selected);
  }

  public void setText(String text){
    label.setText(text);
    // Resetting to the default scale first lets shorter text grow back after an earlier shrink.
    label.setFontScale(app.getDisplay().fontScale * 0.13f);
    if (label.getMinWidth() > label.getWidth()) {
      label.setFontScale(app.getDisplay().fontScale * 0.08f);
    }
  }

}
