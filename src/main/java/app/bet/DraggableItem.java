/*
 * A chip that sits in a slot button and can be dragged onto the roulette board to place a bet,
 * passing its index to the roulette screen. playPressAnimation and playReleaseAnimation grow the
 * icon from a 0.7*size box to a 0.8*size box and back, and updateLayout and returnToSlot reset the
 * shape for the current orientation. The capture listener follows pointer 0. Once movement toward
 * the board passes a threshold, it enlarges the icon to the board's slot size and moves the group
 * onto the stage. It then follows the pointer, showing the bet count and whether the bet can be
 * placed, and on release asks for the bet and puts the chip back at homeX, homeY in its slot.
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

public class DraggableItem extends Group {

    GameApp app;
    /**
     * Chip index: it picks the drawable from chipDrawables and is passed to the roulette screen's
     * slot checks and bet placement.
     */
    int index;
    float size;
    /**
     * dragging is true from the start of a drag until release or returnToSlot. expanded turns true
     * 0.1 s after playPressAnimation starts and blocks a second press animation. landscape is
     * captured at touchDown so a whole gesture uses one orientation. actionLayout mirrors the
     * actionButton preference and is reread by the constructor and by the animation and layout
     * methods.
     */
    boolean dragging, expanded, landscape, actionLayout;
    /**
     * Resting position in the slot's coordinate space, restored whenever the chip is put back.
     */
    float homeX, homeY;
    AnimatedButton slot;
    ValuePicker list;
    Image icon;
    ScaledLabel countLabel;
    public InputListener dragListener;

    public DraggableItem(int index, float x, float y, float size, AnimatedButton slot, ValuePicker list) {
        expanded = false;
        dragging = false;
        app = (GameApp) Gdx.app.getApplicationListener();
        actionLayout = app.getAssets().getPreferences().getBoolean("actionButton", false);
        this.size = size;
        this.index = index;
        homeX = x;
        homeY = y;
        this.slot = slot;
        this.list = list;
        // Starts in the upright shape, 0.8*size wide and size tall, with the icon in its small
        // 0.7*size resting box.
        setBounds(x, y, 0.8f * size, size);
        icon = new Image(app.getAssets().chipDrawables[index]);
        icon.setBounds(0.05f * size, 0.25f * size, 0.7f * size, 0.7f * size);
        countLabel = new ScaledLabel("x1", app.getAssets().getWhiteFontStyle(), 0.12f, Touchable.disabled , icon.getWidth()*0.2f, icon.getWidth()*0.2f, Align.bottom, icon.getWidth()*0.4f, size*0.85f);
        countLabel.setVisible(false);

        // The label is added before the icon, so scene2d draws the icon on top of it.
        addActor(countLabel);
        addActor(icon);


        // As a capture listener it sees touches aimed at the icon or label before those children
        // do.
        addCaptureListener(dragListener = createDragListener());
    }

    /**
     * Grows the icon without a visible jump. The first run snaps to the 0.7*size box and centers
     * the origin, the icon then scales by 8/7 over 0.1 s (0.7*8/7 = 0.8), and the last run swaps
     * the scale for a real 0.8*size box. Both boxes share a center, e.g. in portrait 0.05+0.35 =
     * 0+0.4 = 0.4 across and 0.25+0.35 = 0.2+0.4 = 0.6 up, so the swap lands in place.
     */
    public void playPressAnimation(){
        actionLayout = app.getAssets().getPreferences().getBoolean("actionButton", false);
        // Skipped while already expanded or dragging, so a repeated press or a press during a drag
        // does not restart the animation.
        if (!expanded && !dragging) {
            icon.clearActions();
            icon.addAction(Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    icon.setOrigin(Align.bottomLeft);
                    icon.setScale(1);
                    icon.setSize(size * 0.7f, size * 0.7f);
                    if (app.getPlatform().isLandscape())
                        icon.setPosition(actionLayout ? size*0.25f : size * 0.05f, size * 0.05f);
                    else icon.setPosition(size*0.05f, size * 0.25f);
                    icon.setOrigin(Align.center);
                }
            }), Actions.scaleTo(8 / 7f, 8 / 7f, 0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    icon.setOrigin(Align.bottomLeft);
                    icon.setScale(1);
                    icon.setSize(size * 0.8f, size * 0.8f);
                    if (app.getPlatform().isLandscape())
                        icon.setPosition(actionLayout ? size*0.2f : 0, 0);
                    else icon.setPosition(0, size * 0.2f);
                }
            })));
            // The delayed flag is queued on the group rather than the icon, so
            // playReleaseAnimation can drop it with clearActions.
            addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    expanded = true;
                }
            })));
        }
    }

    /**
     * Mirror of playPressAnimation: the 0.8*size box scales by 7/8 back to 0.7*size, then the real
     * small box is restored. Nothing happens unless expanded has been set.
     */
    public void playReleaseAnimation(){
        actionLayout = app.getAssets().getPreferences().getBoolean("actionButton", false);
        if (expanded){
            // Clears the group's actions, including any queued expanded flag.
            clearActions();
            expanded = false;
            // During a drag the icon already has the board slot size, so the shrink is skipped and
            // touchUp or returnToSlot sets the icon's box instead.
            if (!dragging) {
                icon.clearActions();
                icon.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        icon.setOrigin(Align.bottomLeft);
                        icon.setScale(1);
                        icon.setSize(size * 0.8f, size * 0.8f);
                        if (app.getPlatform().isLandscape())
                            icon.setPosition(actionLayout ? size*0.2f : 0, 0);
                        else icon.setPosition(0, size * 0.2f);
                        icon.setOrigin(Align.center);
                    }
                }), Actions.scaleTo(7 / 8f, 7 / 8f, 0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        icon.setOrigin(Align.bottomLeft);
                        icon.setScale(1);
                        icon.setSize(size * 0.7f, size * 0.7f);
                        if (app.getPlatform().isLandscape())
                            icon.setPosition(actionLayout ? size*0.25f : size * 0.05f, size * 0.05f);
                        else icon.setPosition(size*0.05f, size * 0.25f);
                    }
                })));
            }
        }
    }

    /**
     * Sets the resting shape for an orientation. Not vertical gives a size-tall group with the
     * icon in its upper part. Vertical gives a size-wide group with the icon shifted right when
     * actionLayout is set. slot.pressed chooses the 0.8*size expanded box or the 0.7*size resting
     * box, matching the end states of the two animations.
     */
    public void updateLayout(boolean vertical){
        actionLayout = app.getAssets().getPreferences().getBoolean("actionButton", false);
        if (!vertical){
            setSize(0.8f * size, size);
            if (slot.pressed){
                icon.setBounds(0, 0.2f*size, 0.8f*size, 0.8f*size);
            } else
                icon.setBounds(0.05f*size, 0.25f*size, 0.7f*size, 0.7f*size);
            countLabel.setPosition(icon.getWidth()*0.4f, size*0.85f);
        } else {
            setSize(size, 0.8f * size);
            if (slot.pressed){
                icon.setBounds(actionLayout ? 0.2f*size : 0, 0, 0.8f*size, 0.8f*size);
            } else
                icon.setBounds(actionLayout ? 0.25f*size : 0.05f*size, 0.05f*size, 0.7f*size, 0.7f*size);
            // In the vertical shape the label is centered across the icon and pinned to the
            // group's top edge.
            countLabel.setPosition(icon.getX() + (icon.getWidth() - countLabel.getWidth()) * 0.5f, getHeight() - countLabel.getHeight());
        }
    }


    /**
     * The landscape flag serves as the vertical flag, so the layout matches the current
     * orientation before re-parenting.
     */
    public void returnToSlot() {
        landscape = app.getPlatform().isLandscape();
        updateLayout(landscape);
        countLabel.setVisible(false);
        setPosition(homeX, homeY);
        // addActor moves the chip out of the stage root and back into the slot, where homeX and
        // homeY apply.
        slot.addActor(this);
        dragging = false;
        // Clears the screen's ready flag, which a landscape drag start sets.
        app.rouletteScreen.ready = false;
    }

    /**
     * Only pointer 0 drives the gesture. Positions come from Gdx.input in screen pixels with y
     * growing downward, so upward movement is startY minus the current y. startX and startY are
     * reset after each event, so every step is measured from the previous event.
     */
    InputListener createDragListener(){
        return new com.badlogic.gdx.scenes.scene2d.InputListener() {

            float startX;
            float startY;
            float deltaX, deltaY;
            // Counts events that moved mainly toward the board before a drag starts; reset at
            // touchDown, drag start and release.
            int moveCount = 0;
            // Whether the label currently uses the white style, so setStyle runs only when the
            // canPlaceBet result changes.
            boolean highlighted;

            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    moveCount = 0;
                    dragging = false;
                    startX = Gdx.input.getX();
                    startY = Gdx.input.getY();
                    landscape = app.getPlatform().isLandscape();
                    highlighted = true;
                }
                // Returning true for every pointer makes this listener receive the later drag and
                // up events of the touch.
                return true;
            }

            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
                if (pointer == 0) {
                    if (dragging){
                        // Moves the group by the pointer's step since the last event, negating the
                        // y step because the stage's y grows upward.
                        setPosition(getX() + (Gdx.input.getX() - startX), getY() + (startY - Gdx.input.getY()));
                        if (landscape){
                            // The point tested against the board is the icon's center across and
                            // the group's middle up. The portrait branch mirrors this with the
                            // group's middle across and the icon's center up.
                            float centerX = getX() + icon.getX() + icon.getWidth()*0.5f;
                            float centerY = getY() + getHeight()*0.5f;
                            int position = app.rouletteScreen.slotAt(centerX, centerY);
                            int value = app.rouletteScreen.getChipValue(position);
                            countLabel.setText("x" + value);
                            boolean enough = app.rouletteScreen.canPlaceBet(index, position);
                            if (enough != highlighted){
                                countLabel.setStyle(enough ? app.getAssets().getWhiteFontStyle() : app.getAssets().getRedStyle());
                                highlighted = enough;
                            }
                            // The count shows only when that board position would hold more than
                            // one chip: a value of 3 shows x3, while 1 hides the label.
                            countLabel.setVisible(value > 1);
                        } else{
                            float centerX = getX() + getWidth()*0.5f;
                            float centerY = getY() + icon.getY() + icon.getHeight()*0.5f;
                            int position = app.rouletteScreen.slotAt(centerX, centerY);
                            int value = app.rouletteScreen.getChipValue(position);
                            countLabel.setText("x" + value);
                            boolean enough = app.rouletteScreen.canPlaceBet(index, position);
                            if (enough != highlighted){
                                countLabel.setStyle(enough ? app.getAssets().getWhiteFontStyle() : app.getAssets().getRedStyle());
                                highlighted = enough;
                            }
                            countLabel.setVisible(value > 1);
                        }
                        startX = Gdx.input.getX();
                        startY = Gdx.input.getY();
                    } else {
                        // A drag starts only along the axis toward the board. In landscape, that
                        // is sideways, with the direction set by actionLayout; otherwise it is
                        // upward. Events whose main-axis movement exceeds half the cross movement
                        // are counted. The drag begins after three such events, or after a single
                        // step beyond 10% of the icon size. With a 100 px icon that is more than
                        // 10 px.
                        if (landscape) {
                            if (actionLayout)
                                deltaX = Gdx.input.getX() - startX;
                            else
                                deltaX = startX - Gdx.input.getX();
                            deltaY = Math.abs(startY - Gdx.input.getY());
                            if (deltaX > deltaY*0.5f) moveCount++;
                            if ((moveCount > 2) || (deltaX > 0.1f*icon.getWidth())) {
                                // Stops the list's scroll pane from also tracking this touch once
                                // it becomes a chip drag.
                                list.cancelScroll();
                                dragging = true;
                                moveCount = 0;
                                app.rouletteScreen.ready = true;
                                float betSize = app.rouletteScreen.board.getSlotSize();
                                icon.clearActions();
                                if (actionLayout) {
                                    // The icon takes the board's slot size and is centered
                                    // vertically. Across, it is centered in the left 20% of the
                                    // group when actionLayout drags rightward, and in the left 80%
                                    // otherwise.
                                    icon.setBounds((getWidth() * 0.2f - betSize) * 0.5f, (getHeight() - betSize) * 0.5f, betSize, betSize);
                                    // Places the group beside the pointer, to its right with
                                    // actionLayout and to its left otherwise, with the icon's
                                    // middle at pointer height. Screen height minus pointer y
                                    // flips the axis for the stage.
                                    setPosition(Gdx.input.getX() + icon.getWidth() + getWidth(), Gdx.graphics.getHeight() - Gdx.input.getY() - icon.getHeight() * 0.5f);
                                } else {
                                    icon.setBounds((getWidth() * 0.8f - betSize) * 0.5f, (getHeight() - betSize) * 0.5f, betSize, betSize);
                                    setPosition(Gdx.input.getX() - icon.getWidth() - getWidth(), Gdx.graphics.getHeight() - Gdx.input.getY() - icon.getHeight() * 0.5f);
                                }
                                // The label sits centered just above the enlarged icon.
                                countLabel.setPosition(icon.getX() + (icon.getWidth() - countLabel.getWidth())*0.5f, icon.getTop());
                                // Re-parenting to the stage root lets the chip move across the
                                // whole screen, outside the slot and list.
                                app.stage.addActor(DraggableItem.this);
                            }
                        } else {
                            deltaX = Math.abs(Gdx.input.getX() - startX);
                            deltaY = startY - Gdx.input.getY();
                            if (deltaY > deltaX*0.5f) moveCount++;
                            if ((moveCount > 2) || ((startY - Gdx.input.getY()) > 0.1f*icon.getHeight())) {
                                list.cancelScroll();
                                dragging = true;
                                moveCount = 0;
                                float betSize = app.rouletteScreen.board.getSlotSize();
                                icon.clearActions();
                                // In portrait the icon is centered across and within the upper 80%
                                // of the group's height, offset up by 0.2*size.
                                icon.setBounds((getWidth() - betSize) * 0.5f, size*0.2f + (getHeight() * 0.8f - betSize) * 0.5f, betSize, betSize);
                                // The group is centered on the pointer across, with its bottom
                                // half an icon height above the pointer.
                                setPosition(Gdx.input.getX() - getWidth()*0.5f, Gdx.graphics.getHeight() - Gdx.input.getY() + icon.getHeight()*0.5f);
                                app.stage.addActor(DraggableItem.this);
                            }
                        }
                        startX = Gdx.input.getX();
                        startY = Gdx.input.getY();
                    }
                }
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    if (landscape) {
                        // Runs on every pointer-0 release, including a tap that never started a
                        // drag. It passes placeBetAt the same chip-center point used while
                        // dragging.
                        app.rouletteScreen.placeBetAt(index, getX() + icon.getX() + icon.getWidth()*0.5f, getY() + getHeight()*0.5f);
                        icon.clearActions();
                        icon.setScale(1);
                        // The icon goes back to the expanded 0.8*size box, the end state of
                        // playPressAnimation, not the resting one.
                        icon.setBounds(actionLayout ? size*0.2f : 0, 0, size*0.8f, size*0.8f);
                    } else {
                        app.rouletteScreen.placeBetAt(index, getX() + getWidth()*0.5f, getY() + icon.getY() + icon.getHeight()*0.5f);
                        icon.clearActions();
                        icon.setScale(1);
                        icon.setBounds(0, 0.2f*size, 0.8f*size, 0.8f*size);
                    }
                    countLabel.setVisible(false);
                    // Returns the chip to its home in the slot and clears the gesture state so the
                    // next touchDown starts fresh.
                    setPosition(homeX, homeY);
                    slot.addActor(DraggableItem.this);
                    moveCount = 0;
                    dragging = false;
                    highlighted = true;
                    app.rouletteScreen.ready = false;
                }
            }
        };
    }

}
