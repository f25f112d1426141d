/*
 * Builds the bet control panel: a value picker, OK and undo buttons side by side, and a repeat
 * button stacked on the OK button, hidden at first. Each button plays the click sound when sound
 * is on and sends its command through the app's connector. layout arranges the panel as a bottom
 * strip in portrait or as a side column in landscape, on the side picked by the actionButton
 * preference. slideIn and slideOut animate the panel and then call layout to fix the final bounds.
 * setSeatState decides whether the picker, an icon or a text message fills the picker's area.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.GameApp;
import model.BoardConfig;
import widgets.ScaledLabel;

public class BetControls extends Group {
    ScaledLabel messageLabel;
    public ValuePicker valuePicker;
    public PressableButton repeatButton, okButton, undoButton;
    Image observerIcon, clockIcon;
    GameApp app;
    public boolean ready;
    /**
     * offset is remembered from the last slideOut so later shifted layouts keep the panel the same
     * distance off screen.
     */
    float margin, offset, panelHeight;
    boolean useActionButtons;
    /**
     * -1 until setSeatState is called, which layout reads to choose between the icons and the
     * message label.
     */
    int seatState = -1;

    public BetControls(BoardConfig config, float margin) {
        app = (GameApp) Gdx.app.getApplicationListener();
        this.margin = margin;
        useActionButtons =
                app.getAssets().getPreferences().getBoolean("actionButton",
                        false);
        // Picker height plus one button row plus two margins: short side 720, long side 1280 and
        // margin 10 give 700/5.6 = 125, plus 89.6, plus 20, for 234.6.
        float controlsHeight =
                (app.getAssets().getShortSide() - 2 *
                        margin) /
                        5.6f + app.getAssets().getLongSide() * .07f + 2 * margin;
        // Kept as the strip thickness; landscape layout uses it as the column width.
        panelHeight = controlsHeight;
        setBounds(margin, 0, app.getAssets().getShortSide()
                - 2 * margin, controlsHeight);
        // The picker ranges from the base bet up to base bet times the maximum multiplier.
        addActor(valuePicker =
                new ValuePicker(config.baseBet, config.baseBet * config.maxBetMultiplier, 0, margin, getWidth(), (app.getAssets().getShortSide() - 2 * margin) / 5.6f));
        // The message label covers exactly the picker's area, so only one of the two is shown at a
        // time.
        messageLabel = new ScaledLabel("", app.getAssets().getLabelFont(), .14f, Touchable.disabled, valuePicker.getWidth(), valuePicker.getHeight(),
                Align.center, valuePicker.getX(), valuePicker.getY());
        messageLabel.setWrap(true);
        messageLabel.setVisible(false);
        addActor(messageLabel);
        observerIcon =
                new Image(app.getAssets().getUiAtlas().findRegion("slot_observer_2_"));
        // Both icons are squares 70% of the picker height, centred over the picker, and share the
        // same spot.
        observerIcon.setBounds(valuePicker.getX() + (valuePicker.getWidth() -
                        valuePicker.getHeight()
                                * .7f)
                        * .5f,
                (valuePicker.getHeight() - valuePicker.getHeight()
                        * .7f) *
                        .5f,
                valuePicker.getHeight() * .7f, valuePicker.getHeight() * .7f);
        observerIcon.setVisible(false);
        addActor(observerIcon);
        clockIcon = new Image(app.getAssets().getUiAtlas().findRegion("slot_clock"));
        clockIcon.setBounds(valuePicker.getX() + (valuePicker.getWidth() - valuePicker.getHeight() *
                        .7f)
                        * .5f,
                (valuePicker.getHeight() - valuePicker.getHeight()
                        * .7f) *
                        .5f,
                valuePicker.getHeight() * .7f, valuePicker.getHeight() * .7f);
        clockIcon.setVisible(false);
        addActor(clockIcon);
        // OK takes the left half of the width and undo the right half, both one row of 7% of the
        // long side above the picker.
        okButton = new PressableButton(new NinePatchDrawable(app.getAssets().getUiAtlas().createPatch("btn_border")),
                new NinePatchDrawable(app.getAssets().getUiAtlas().createPatch("btn_border")), "btn_ok", getWidth() * .5f, app.getAssets().getLongSide() * .07f);
        okButton.setPosition(0, valuePicker.getTop() + margin);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn)
                    app.getSounds().clickSound.play();
                app.getConnector().sendCommand("ok");
            }
        });
        // Both buttons start disabled and become usable only through setButtonsActive.
        okButton.disable();
        addActor(okButton);
        undoButton =
                new PressableButton(new NinePatchDrawable(app.getAssets().getUiAtlas().createPatch("btn_border")),
                        new NinePatchDrawable(app.getAssets().getUiAtlas().createPatch("btn_border")), "btn_undo", getWidth() * .5f, app.getAssets().getLongSide() * .07f);
        undoButton.setPosition(getWidth() * .5f, valuePicker.getTop() + margin);
        undoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn)
                    app.getSounds().clickSound.play();
                app.getConnector().sendCommand("return_bet");
            }
        });
        undoButton.disable();
        addActor(undoButton);
        // The repeat button copies the OK button's bounds, so it covers the OK button when shown.
        repeatButton =
                new PressableButton(new NinePatchDrawable(app.getAssets().getUiAtlas().createPatch("btn_border")),
                        new NinePatchDrawable(app.getAssets().getUiAtlas().createPatch("btn_border")), "btn_repeat", okButton.getWidth(),
                        okButton.getHeight());
        repeatButton.setPosition(okButton.getX(), okButton.getY());
        repeatButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn)
                    app.getSounds().clickSound.play();
                app.getConnector().sendCommand("rebet");
            }
        });
        repeatButton.setVisible(false);
        repeatButton.disable();
        addActor(repeatButton);
        // Set last, after every child has been built.
        ready = true;
    }

    public void setOkHidden(boolean hidden) {
        if (hidden)
            okButton.setVisible(false);
        else
            okButton.setVisible(true);
    }

    public void slideIn(float seconds) {
        final float screenwidth = app.getAssets().getScreenWidth();
        final float screenheight = app.getAssets().getScreenHeight();
        if (app.getPlatform().isLandscape()) {
            // In landscape the panel slides to the left edge with action buttons, or else to the
            // right edge one margin in.
            addAction(Actions.moveTo(
                    (useActionButtons) ?
                            margin :
                            screenwidth - margin - getWidth(), margin, seconds));
        } else {
            addAction(Actions.moveTo(margin, 0, seconds));
        }
        // After the move, layout re-applies the final unshifted bounds and repositions the
        // children to match.
        addAction(Actions.delay(seconds, Actions.run(new Runnable() {
            @Override
            public void run() {
                layout(screenwidth, screenheight,
                        false);
            }
        })));
    }

    /**
     * The offset is stored before moving because the delayed layout call and later shifted layouts
     * read it from the field.
     */
    public void slideOut(float seconds, final float offset) {
        this.offset = offset;
        final float screenwidth = app.getAssets().getScreenWidth();
        final float screenheight = app.getAssets().getScreenHeight();
        if (app.getPlatform().isLandscape()) {
            addAction(Actions.moveTo(
                    (useActionButtons) ?
                            margin -
                                    offset :
                            screenwidth - margin - getWidth() + offset, margin, seconds));
        } else {
            addAction(Actions.moveTo(margin, -offset, seconds));
        }
        addAction(Actions.delay(seconds, Actions.run(new Runnable() {
            @Override
            public void run() {
                layout(screenwidth, screenheight,
                        true);
            }
        })));
    }

    public void layout(float width, float height, boolean shifted) {
        // The preference is re-read on each layout, so switching it takes effect the next time the
        // panel is laid out.
        useActionButtons = app.getAssets().getPreferences().getBoolean("actionButton", false);
        if (app.getPlatform().isLandscape()) {
            if (shifted) {
                // Landscape turns the panel into a column panelHeight wide and the screen height
                // minus two margins tall, pushed off screen by offset when shifted.
                setBounds((useActionButtons) ? margin - this.offset :
                        width - margin -
                                panelHeight + this.offset, margin, panelHeight, height - 2 * margin);
            } else {
                setBounds((useActionButtons) ? margin : width - margin -
                        panelHeight, margin, panelHeight, height - 2 * margin);
            }
            // The picker is re-laid with its portrait height as its width, turning it into a
            // vertical strip.
            valuePicker.relayout((app.getAssets().getShortSide() - 2 *
                    margin) /
                    5.6f, getHeight(), false, useActionButtons);
            valuePicker.setPosition((useActionButtons) ? 0 :
                    getWidth() - valuePicker.getWidth(),
                    0);
            // OK takes the lower half of a button column and undo the upper half, with the column
            // on the side opposite the picker.
            okButton.setBounds((useActionButtons) ? getWidth() - margin -
                    app.getAssets().getLongSide() *
                            .07f :
                    margin, 0, app.getAssets().getLongSide()
                    * .07f,
                    getHeight() * .5f);
            okButton.relayout();
            undoButton.setBounds((useActionButtons) ? getWidth() - margin - app.getAssets().getLongSide()
                                    * .07f :
                            margin,
                    getHeight() * .5f, app.getAssets().getLongSide() * .07f,
                    getHeight() * .5f);
            undoButton.relayout();
            repeatButton.setBounds(okButton.getX(), okButton.getY(),
                    okButton.getWidth(), okButton.getHeight());
            repeatButton.relayout();
            observerIcon.setPosition(valuePicker.getX() +
                            (valuePicker.getWidth() -
                                    observerIcon.getWidth())
                                    * .5f,
                    (valuePicker.getHeight() - observerIcon.getHeight()) * .5f);
            clockIcon.setPosition(valuePicker.getX() + (valuePicker.getWidth() - clockIcon.getWidth())
                            * .5f,
                    (valuePicker.getHeight() - clockIcon.getHeight()) * .5f);
            // In landscape the seat state shows an icon and never the text: observer icon for -1,
            // clock for 0, neither otherwise.
            if (seatState == -1) {
                observerIcon.setVisible(true);
                clockIcon.setVisible(false);
                messageLabel.setVisible(false);
            } else if (seatState == 0) {
                observerIcon.setVisible(false);
                clockIcon.setVisible(true);
                messageLabel.setVisible(false);
            } else {
                observerIcon.setVisible(false);
                clockIcon.setVisible(false);
                messageLabel.setVisible(false);
            }
        } else {
            if (shifted) {
                // Portrait is a strip across the bottom, moved down by offset when shifted.
                setBounds(margin, -this.offset, width
                        - 2 * margin, panelHeight);
            } else {
                setBounds(margin, 0, width - 2 * margin,
                        panelHeight);
            }
            valuePicker.relayout(getWidth(),
                    (app.getAssets().getShortSide() - 2 *
                            margin) /
                            5.6f, true, useActionButtons);
            valuePicker.setPosition(0, margin);
            okButton.setBounds(0, valuePicker.getTop() + margin,
                    getWidth() * .5f,
                    app.getAssets().getLongSide() * .07f);
            okButton.relayout();
            undoButton.setBounds(getWidth() * .5f, valuePicker.getTop() +
                            margin,
                    getWidth() * .5f,
                    app.getAssets().getLongSide() * .07f);
            // With action buttons the two buttons trade halves, putting OK on the right.
            if (useActionButtons) {
                okButton.setX(getWidth() * .5f);
                undoButton.setX(0);
            }
            undoButton.relayout();
            // The repeat button follows OK after any swap so it still overlays it.
            repeatButton.setBounds(okButton.getX(), okButton.getY(),
                    okButton.getWidth(), okButton.getHeight());
            repeatButton.relayout();
            messageLabel.setX(valuePicker.getX());
            // In portrait the text message shows for seat states -1 and 0, in place of the icons.
            if (seatState == -1) {
                observerIcon.setVisible(false);
                clockIcon.setVisible(false);
                messageLabel.setVisible(true);
            } else if (seatState == 0) {
                observerIcon.setVisible(false);
                clockIcon.setVisible(false);
                messageLabel.setVisible(true);
            } else {
                observerIcon.setVisible(false);
                clockIcon.setVisible(false);
                messageLabel.setVisible(false);
            }
        }
    }

    public void setButtonsActive(boolean active) {
        if (active) {
            okButton.enable();
            undoButton.enable();
        } else {
            okButton.disable();
            undoButton.disable();
        }
    }

    // -1 shows the sit prompt, 0 the waiting state; only 2 lets the value picker take input
    public void setSeatState(int seatState) {
        this.seatState = seatState;
        // Only state 2 lets the picker take touches; every other state, including 0 and -1,
        // disables them.
        if (seatState == 2) {
            valuePicker.setTouchable(Touchable.enabled);
        } else {
            valuePicker.setTouchable(Touchable.disabled);
        }
        // Waiting hides the picker and shows the translated message in portrait, or the clock icon
        // in landscape.
        if (seatState == 0) {
            valuePicker.setVisible(false);
            messageLabel.setText(app.getTranslator().translate("Waiting"));
            if (app.getPlatform().isLandscape()) {
                messageLabel.setVisible(false);
                clockIcon.setVisible(true);
                observerIcon.setVisible(false);
            } else {
                messageLabel.setVisible(true);
                clockIcon.setVisible(false);
                observerIcon.setVisible(false);
            }
        } else {
            messageLabel.setVisible(false);
            observerIcon.setVisible(false);
            clockIcon.setVisible(false);
            valuePicker.setVisible(true);
        }
        // This check runs after the branch above, which has just shown the picker for -1, so its
        // hiding must stay last.
        if (seatState == -1) {
            valuePicker.setVisible(false);
            messageLabel.setText(app.getTranslator().translate("Tap to sit"));
            if (app.getPlatform().isLandscape()) {
                messageLabel.setVisible(false);
                observerIcon.setVisible(true);
                clockIcon.setVisible(false);
            } else {
                messageLabel.setVisible(true);
                observerIcon.setVisible(false);
                clockIcon.setVisible(false);
            }
        }
    }

    /**
     * The strip height computed in the constructor, which the landscape layout uses as the column
     * width.
     */
    public float getPanelHeight() {
        return panelHeight;
    }
}
