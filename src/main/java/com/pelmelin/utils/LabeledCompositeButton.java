/*
 * Overlays a centred, touch-transparent text label on a composite button, fitting the font to the
 * superclass's body actor.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class LabeledCompositeButton extends RSTCompositeButton {

  public Label label;

  public LabeledCompositeButton(float width, float height,float x, float y,
                                BUTTON_TYPE type, TextureAtlas atlas, Label label) {
    super(width, height,x, y, type, atlas);
    this.label = label;

    // scale the text down so it fills at most 90% of the button body
    if(this.label.getMinWidth() > this.body.getWidth() * 0.9f){
      // Multiplying the current scale by the ratio keeps any earlier scaling: a body 200 wide
      // gives a 180 limit, so a 240-wide label at scale 1 becomes scale 0.75.
      this.label.setFontScale(this.label.getFontScaleX() * (this.body.getWidth() * 0.9f / this.label.getMinWidth()));
    }
    this.label.setSize(this.body.getWidth(), super.getHeight());
    this.label.setAlignment(Align.center);
    this.label.setX(this.body.getX());
    this.label.setTouchable(Touchable.disabled);
    this.addActor(this.label);
  }
}
