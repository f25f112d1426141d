/*
 * Builds a stretchable game button from atlas pieces: two groups of background images, one for the
 * normal look and one for the selected look, plus left and right icons, a centred label and a
 * hidden call icon. The position argument chooses which end caps the background gets. The
 * overrides below swap both side icons between the normal and selected drawables whenever the
 * images are switched.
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

public class StretchingGameButton extends RSTStretchingButton {

  /**
   * The two drawables the side icons switch between.
   */
  TextureRegionDrawable selectedIcon, normalIcon;
  Image leftIcon, rightIcon;

  public StretchingGameButton(float x, float y, float width, float height, String text,
                              TextureRegionDrawable selectedIcon, TextureRegionDrawable normalIcon, POSITION_TYPE position) {
    super();
    app = (GameApp) Gdx.app.getApplicationListener();
    setBounds(x, y, width, height);
    // initialX and initialY store the starting position. Like app, the drawables, both groups,
    // label, callIcon and selected, they are superclass fields.
    initialX = x;
    initialY = y;
    this.selectedIcon = selectedIcon;
    this.normalIcon = normalIcon;

    upDrawable = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_up"));
    downDrawable = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_down"));

    normalGroup = new Group();
    normalGroup.setSize(width, height);
    // Only the normal group is visible at first, matching selected = false at the end of the
    // constructor.
    normalGroup.setVisible(true);
    selectedGroup = new Group();
    selectedGroup.setSize(width, height);
    selectedGroup.setVisible(false);
        // build the button background from end caps and a stretched middle part
        switch (position) {
            case LEFT:
                Image normalLeftEnd = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_1_l"));
                // End caps keep their texture aspect ratio at the full button height: a 20×60
                // region in a 90-high button becomes 30 wide.
                normalLeftEnd.setSize(normalGroup.getHeight() * normalLeftEnd.getWidth() / normalLeftEnd.getHeight(), normalGroup.getHeight());
                normalGroup.addActor(normalLeftEnd);
                Image selectedLeftEnd = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_2_l"));
                selectedLeftEnd.setSize(selectedGroup.getHeight() * selectedLeftEnd.getWidth() / selectedLeftEnd.getHeight(), selectedGroup.getHeight());
                selectedGroup.addActor(selectedLeftEnd);
                Image normalMiddle = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_1_m"));
                // The middle fills whatever the left cap leaves and starts at its right edge, so
                // the pieces cover the width exactly.
                normalMiddle.setSize(normalGroup.getWidth() - normalLeftEnd.getWidth(), normalGroup.getHeight());
                normalMiddle.setX(normalLeftEnd.getRight());
                normalGroup.addActor(normalMiddle);
                Image selectedMiddle = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_2_m"));
                selectedMiddle.setSize(selectedGroup.getWidth() - selectedLeftEnd.getWidth(), selectedGroup.getHeight());
                selectedMiddle.setX(selectedLeftEnd.getRight());
                selectedGroup.addActor(selectedMiddle);
                break;
            case CENTER:
                // CENTER has no caps: a single middle piece covers the whole group.
                normalMiddle = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_1_m"));
                normalMiddle.setSize(normalGroup.getWidth(), normalGroup.getHeight());
                normalGroup.addActor(normalMiddle);
                selectedMiddle = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_2_m"));
                selectedMiddle.setSize(selectedGroup.getWidth(), selectedGroup.getHeight());
                selectedGroup.addActor(selectedMiddle);
                break;
            case RIGHT:
                Image normalRightEnd = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_1_r"));
                normalRightEnd.setSize(normalGroup.getHeight() * normalRightEnd.getWidth() / normalRightEnd.getHeight(), normalGroup.getHeight());
                // The right cap is pushed to the right edge; the middle stays at x 0 and ends
                // where the cap begins.
                normalRightEnd.setX(normalGroup.getWidth() - normalRightEnd.getWidth());
                normalGroup.addActor(normalRightEnd);
                Image selectedRightEnd = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_2_r"));
                selectedRightEnd.setSize(selectedGroup.getHeight() * selectedRightEnd.getWidth() / selectedRightEnd.getHeight(), selectedGroup.getHeight());
                // Positioned with normalGroup's width, which equals selectedGroup's because both
                // were sized from the same width.
                selectedRightEnd.setX(normalGroup.getWidth() - selectedRightEnd.getWidth());
                selectedGroup.addActor(selectedRightEnd);
                normalMiddle = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_1_m"));
                normalMiddle.setSize(normalGroup.getWidth() - normalRightEnd.getWidth(), normalGroup.getHeight());
                normalGroup.addActor(normalMiddle);
                selectedMiddle = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_2_m"));
                selectedMiddle.setSize(selectedGroup.getWidth() - selectedRightEnd.getWidth(), selectedGroup.getHeight());
                selectedGroup.addActor(selectedMiddle);
                break;
            case FULL:
                normalLeftEnd = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_1_l"));
                normalLeftEnd.setSize(normalGroup.getHeight() * normalLeftEnd.getWidth() / normalLeftEnd.getHeight(), normalGroup.getHeight());
                normalGroup.addActor(normalLeftEnd);
                selectedLeftEnd = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_2_l"));
                selectedLeftEnd.setSize(selectedGroup.getHeight() * selectedLeftEnd.getWidth() / selectedLeftEnd.getHeight(), selectedGroup.getHeight());
                selectedGroup.addActor(selectedLeftEnd);
                normalRightEnd = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_1_r"));
                normalRightEnd.setSize(normalGroup.getHeight() * normalRightEnd.getWidth() / normalRightEnd.getHeight(), normalGroup.getHeight());
                normalRightEnd.setX(normalGroup.getWidth() - normalRightEnd.getWidth());
                normalGroup.addActor(normalRightEnd);
                selectedRightEnd = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_2_r"));
                selectedRightEnd.setSize(selectedGroup.getHeight() * selectedRightEnd.getWidth() / selectedRightEnd.getHeight(), selectedGroup.getHeight());
                selectedRightEnd.setX(normalGroup.getWidth() - selectedRightEnd.getWidth());
                selectedGroup.addActor(selectedRightEnd);
                normalMiddle = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_1_m"));
                // The middle width is the total minus both caps: width 300 with two 30-wide caps
                // leaves 240, placed from x 30.
                normalMiddle.setSize(normalGroup.getWidth() - normalLeftEnd.getWidth() - normalRightEnd.getWidth(), normalGroup.getHeight());
                normalMiddle.setX(normalLeftEnd.getRight());
                normalGroup.addActor(normalMiddle);
                selectedMiddle = new Image(app.getAssets().getAtlas().findRegion("btn_stretch_2_m"));
                selectedMiddle.setSize(selectedGroup.getWidth() - selectedLeftEnd.getWidth() - selectedRightEnd.getWidth(), selectedGroup.getHeight());
                selectedMiddle.setX(selectedLeftEnd.getRight());
                selectedGroup.addActor(selectedMiddle);
                break;
            // Any other position leaves both groups empty, so this class adds only icons and text.
            default:
                break;
        }
        addActor(normalGroup);
        // The selected group is added after the normal one, so it draws on top when visible.
        addActor(selectedGroup);

        // Both icons start with selectedIcon. showNormalImages switches them to normalIcon.
        leftIcon = new Image(selectedIcon);
        // Icons are squares 60% of the height, vertically centred, 23 units in from the left edge.
        leftIcon.setBounds(23, 0.2f * height, 0.6f * height, 0.6f * height);
        addActor(leftIcon);
        rightIcon = new Image(selectedIcon);
        // Mirrors the left icon: same size and y, 23 units in from the right edge.
        rightIcon.setBounds(width - 23 - leftIcon.getWidth(), leftIcon.getY(),
                leftIcon.getWidth(), leftIcon.getHeight());
        addActor(rightIcon);
        // The label fills the gap between the icons (width − 46 − two icon widths) and covers 40%
        // of the height starting 30% up. E.g. width 400 and height 100 give 60-wide icons at x 23
        // and 317, and a 234-wide label from x 83 to 317.
        addActor(label = new ScaledLabel(text, app.getAssets().getButtonFont(), 0.22f, Touchable.disabled, width - 46 - leftIcon.getWidth() * 2, 0.4f * height, Align.center, leftIcon.getRight(), 0.3f * height));
        callIcon = new Image(app.getAssets().getAtlas().findRegion("btn_game_call"));
        // Label x plus half the unused label width is the text's left edge, and subtracting 0.48 ×
        // height puts the 0.4 × height icon 0.08 × height to its left. With the numbers above and
        // 150-wide text, x = 83 + 42 − 48 = 77, so the icon ends at 117 and the text starts at
        // 125.
        callIcon.setBounds(label.getX() + (label.getWidth() - label.getMinWidth()) * 0.5f - height * 0.48000002f, 0.3f * height,
                0.4f * height, 0.4f * height);
        callIcon.setVisible(false);
        addActor(callIcon);

        selected = false;
    }

    @Override
    public void showNormalImages() {
        // The null checks cover calls made before the constructor has created the icons. Icons
        // take normalIcon only while not selected, and the superclass version runs either way.
        if (!selected && leftIcon != null && rightIcon != null) {
            leftIcon.setDrawable(normalIcon);
            rightIcon.setDrawable(normalIcon);
        }
        super.showNormalImages();
    }

    @Override
    public void showSelectedImages() {
        // Mirror of showNormalImages: the icons take selectedIcon only while selected.
        if (selected && leftIcon != null && rightIcon != null) {
            leftIcon.setDrawable(selectedIcon);
            rightIcon.setDrawable(selectedIcon);
        }
        super.showSelectedImages();
    }
}
