/*
 * An icon button drawn as a group: one of three nine-patch borders with an atlas icon centred on
 * top. A capture listener shows the pressed border and a black icon while a pointer is down or
 * hovering, and restores them on release or exit. disable and enable switch to the disabled border
 * and block or restore input. Child bounds are fixed at construction, so relayout must be called
 * after any resize.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import com.pelmelin.GameApp;

public class PressableButton extends Group {
    GameApp app;
    Image borderNormal;
    Image borderPressed;
    Image borderDisabled;
    Image icon;

    public PressableButton(Drawable normal, Drawable pressed, String iconPath, float width, float height) {
        setSize(width, height);

        app = (GameApp) Gdx.app.getApplicationListener();

        borderNormal = new Image(app.getAssets().getUiAtlas().createPatch("btn_border"));
        borderNormal.setBounds(0, 0, this.getWidth(), this.getHeight());
        this.addActor(borderNormal);

        borderPressed = new Image(app.getAssets().getUiAtlas().createPatch("btn_border_pressedn"));
        borderPressed.setBounds(0, 0, this.getWidth(), this.getHeight());
        borderPressed.setVisible(false);
        this.addActor(borderPressed);

        borderDisabled = new Image(app.getAssets().getUiAtlas().createPatch("btn_border_disabled"));
        borderDisabled.setBounds(0, 0, this.getWidth(), this.getHeight());
        borderDisabled.setVisible(false);
        this.addActor(borderDisabled);

        icon = new Image(app.getAssets().getUiAtlas().findRegion(iconPath));
        // The icon is 80% of the button height and keeps the region's aspect ratio; a 64 by 32
        // region in a 100-high button becomes 160 by 80.
        icon.setSize(this.getHeight() * 0.8f * icon.getWidth() / icon.getHeight(), this.getHeight()*0.8f);
        icon.setPosition((this.getWidth() - icon.getWidth()) * 0.5f, (this.getHeight() - icon.getHeight()) * 0.5f);
        this.addActor(icon);

        // A capture listener sees events before any child does, so the visual state changes
        // wherever inside the group the pointer lands.
        this.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);

                icon.setColor(Color.BLACK);
                borderPressed.setVisible(true);
                borderNormal.setVisible(false);
                // Returning true makes this listener the touch's focus, so it gets the matching
                // touchUp even if the pointer is released elsewhere.
                return true;
            }

            @Override
            public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
                icon.setColor(Color.BLACK);
                borderPressed.setVisible(true);
                borderNormal.setVisible(false);
            }

            @Override
            public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
                icon.setColor(Color.WHITE);
                borderPressed.setVisible(false);
                borderNormal.setVisible(true);
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                icon.setColor(Color.WHITE);
                borderPressed.setVisible(false);
                borderNormal.setVisible(true);
            }
        });
    }

    public void disable() {
        borderDisabled.setVisible(true);
        borderNormal.setVisible(false);
        borderPressed.setVisible(false);
        icon.setVisible(false);

        // Disabling touch stops every listener, so the pressed visuals cannot reappear until
        // enable is called.
        this.setTouchable(Touchable.disabled);
    }

    public void enable() {
        borderDisabled.setVisible(false);
        borderNormal.setVisible(true);
        // The pressed border is left hidden and the icon tint is untouched, so the button always
        // returns to its normal look.
        icon.setVisible(true);

        this.setTouchable(Touchable.enabled);
    }

    /**
     * Child bounds are fixed from the size at construction time, so call this after any setSize.
     * In landscape the icon is a square based on the width, otherwise on the height.
     */
    public void relayout() {
        borderNormal.setBounds(0, 0, this.getWidth(), this.getHeight());
        borderPressed.setBounds(0, 0, this.getWidth(), this.getHeight());
        borderDisabled.setBounds(0, 0, this.getWidth(), this.getHeight());

        if (app.getPlatform().isLandscape()) {
            // Unlike the constructor, this forces the icon square and ignores the region's aspect
            // ratio. A 200 by 100 button in landscape gets a 160 by 160 icon centred at (20, -30),
            // so it overflows vertically.
            icon.setSize(this.getWidth()*0.8f, this.getWidth()*0.8f);
        } else {
            icon.setSize(this. getHeight()*0.8f, this.getHeight()*0.8f);
        }

        icon.setPosition((this.getWidth() - icon.getWidth()) * 0.5f, (this.getHeight() - icon.getHeight()) * 0.5f);
    }
}
