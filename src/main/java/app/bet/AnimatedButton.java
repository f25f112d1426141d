/*
 * Builds one selectable chip button in a scene2d group: a chip icon, a text label and a draggable
 * overlay, tied to a ValuePicker that handles selection across buttons. A touch on the first
 * pointer selects this button's index on the picker and passes the same touch to the overlay's
 * drag listener, so one gesture both selects and starts a drag. layout() places icon and label for
 * a vertical or horizontal bar. press() and release() animate the icon between its two sizes, 0.7
 * and 0.8 of size, and end on the same boxes layout() uses.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.GameApp;
import widgets.ScaledLabel;

public class AnimatedButton extends Group {
    Image icon;
    ScaledLabel label;
    DraggableItem overlay;
    boolean pressed = false;
    GameApp game;
    ValuePicker screen;
    int index;
    float size;

    public AnimatedButton(int index, float x, float y, float size, ValuePicker screen) {
        game = (GameApp) Gdx.app.getApplicationListener();
        this.screen = screen;
        this.index = index;
        this.size = size;
        // Starts in the horizontal shape, size*0.8 wide and size tall; the icon square is 0.7 of
        // the height, centred across and raised 0.25 of the height to leave room for the label
        // strip below. With size 100 the icon is 70x70 at (5, 25).
        setBounds(x, y, size * 0.8f, size);

        icon = new Image(game.getAssets().chipDrawables[index]);
        icon.setBounds((getWidth() - getHeight() * 0.7f) * 0.5f, getHeight() * 0.25f,
                getHeight() * 0.7f, getHeight() * 0.7f);
        addActor(icon);

        label = new ScaledLabel(game.labelText(game.labels[index]), game.getAssets().font(), 0.1f,
                Touchable.disabled, getWidth(), 0,
                Align.bottom, 0, 0);

        addActor(label);

        // Added last, the overlay is drawn above icon and label and is tested first for hits.
        overlay = new DraggableItem(index,
                0, 0, size, this, screen);
        addActor(overlay);

        // AddCaptureListener
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only pointer 0 selects and starts a drag, but returning true for every pointer
                // keeps this listener receiving the rest of each touch.
                if (pointer == 0) {
                    screen.selectItem(AnimatedButton.this.index);
                    // Forwarding the event lets the overlay's drag listener begin from this touch
                    // even though the button's capture listener saw it first.
                    AnimatedButton.this.overlay.dragListener.touchDown(event, x, y, pointer, button);
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });
    }

    /**
     * swapButtons is read from preferences on each call and only matters in vertical mode, where
     * it moves the label strip from the right edge to the left and shifts the icon right by 0.2 of
     * size. Example with size 100, vertical, not pressed: unswapped the icon is 70x70 at (5, 5)
     * and the label 20x80 at (80, 0); swapped the icon is at (25, 5) and the label at (0, 0).
     */
    public void layout(boolean vertical) {
        boolean swapButtons = game.getAssets().getPreferences().getBoolean("actionButton", false);
        if (vertical) {
            setSize(size, size * 0.8f);
            if (pressed) {
                icon.setBounds(swapButtons ? size * 0.2f : 0,
                        0, size * 0.8f, size * 0.8f);
            } else {
                icon.setBounds(swapButtons ? size * 0.25f : size * 0.05f,
                        size * 0.05f, size * 0.7f, size * 0.7f);
            }
            label.setAlignment(Align.center);
            label.setBounds(swapButtons ? 0 : size * 0.8f,
                    0, size * 0.2f, size * 0.8f);
        } else {
            setSize(size * 0.8f, size);

            if (pressed) {
                icon.setBounds(0, size * 0.2f, size * 0.8f, size * 0.8f);
            } else {
                icon.setBounds(size * 0.05f, size * 0.25f, size * 0.7f, size * 0.7f);
            }
            label.setAlignment(Align.bottom);
            label.setBounds(0, 0, size * 0.8f, size * 0.2f);
        }
        overlay.updateLayout(vertical);
    }

    /**
     * No-op if already pressed. The icon snaps to the released box, grows by 1.1428572 (0.8 / 0.7)
     * about its centre over 0.1 s, then the scale is folded back to 1 by setting the real 0.8
     * size. Both boxes share a centre: in portrait with size 100 the 70x70 box at (5, 25) and the
     * 80x80 box at (0, 20) both centre on (40, 60), so the last step causes no jump.
     */
    public void press() {
        boolean swapButtons = game.getAssets().getPreferences().getBoolean("actionButton", false);
        if (!pressed) {
            pressed = true;
            overlay.playPressAnimation();
            screen.deselectOthers(index);

            // Clearing first drops any unfinished press or release animation, whose final step
            // would otherwise overwrite the geometry set here.
            icon.clearActions();
            icon.addAction(Actions.sequence(Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    icon.setOrigin(Align.bottomLeft);
                                                    icon.setScale(1);
                                                    icon.setSize(size * 0.7f, size * 0.7f);

                                                    // Orientation here comes from the platform's
                                                    // landscape flag, not from the vertical argument
                                                    // layout() last received; the landscape offsets
                                                    // match layout()'s vertical case.
                                                    if (game.getPlatform().isLandscape()) {
                                                        icon.setPosition(swapButtons ? size * 0.25f : size * 0.05f, size * 0.05f);
                                                    } else {
                                                        icon.setPosition(size * 0.05f, size * 0.25f);
                                                    }
                                                    icon.setOrigin(Align.center);
                                                }
                                            }), Actions.scaleTo(1.1428572f, 1.1428572f, 0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            icon.setOrigin(Align.bottomLeft);
                            icon.setScale(1);
                            icon.setSize(size * 0.8f, size * 0.8f);

                            if (game.getPlatform().isLandscape()) {
                                icon.setPosition(swapButtons ? size * 0.2f : 0, 0);
                            } else {
                                icon.setPosition(0, size * 0.2f);
                            }
                        }
                    })));
        }
    }

    /**
     * Mirror of press(): no-op unless pressed, snaps to the pressed box, shrinks by 0.875 (0.7 /
     * 0.8) about the shared centre over 0.1 s, then sets the real 0.7 size. Unlike press() it does
     * not notify the picker.
     */
    public void release() {
        boolean swapButtons = game.getAssets().getPreferences().getBoolean("actionButton", false);
        if (pressed) {
            pressed = false;
            overlay.playReleaseAnimation();

            icon.clearActions();
            icon.addAction(Actions.sequence(Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    icon.setOrigin(Align.bottomLeft);
                                                    icon.setScale(1);
                                                    icon.setSize(size * 0.8f, size * 0.8f);

                                                    if (game.getPlatform().isLandscape()) {
                                                        icon.setPosition(swapButtons ? size * 0.2f : 0, 0);
                                                    } else {
                                                        icon.setPosition(0, size * 0.2f);
                                                    }

                                                    icon.setOrigin(Align.center);
                                                }
                                            }), Actions.scaleTo(0.875f, 0.875f, 0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            icon.setOrigin(Align.bottomLeft);
                            icon.setScale(1);
                            icon.setSize(size * 0.7f, size * 0.7f);

                            if (game.getPlatform().isLandscape()) {
                                icon.setPosition(swapButtons ? size * 0.25f : size * 0.05f, size * 0.05f);
                            } else {
                                icon.setPosition(size * 0.05f, size * 0.25f);
                            }
                        }
                    })
            ));
        }
    }

    /**
     * Only sends the overlay back to its slot; the pressed flag and icon are left as they are.
     */
    public void dismiss() {
        overlay.returnToSlot();
    }
}
