/*
 * Builds a betting board as a scene2d group: a table image carrying 157 bet spots and a track
 * image carrying 41 more, scaled to fit the given size. While the screen's game state mode is 2,
 * dragging over the board hit-tests the spots. The spot under the finger and every spot it covers
 * are highlighted, and releasing passes the screen point to the roulette screen. layoutBoard
 * rebuilds the geometry for landscape (sizes swapped, images rotated 90 degrees) or portrait.
 * animateTo and animateOut slide to the target stored by setTarget, or 85% of the board height
 * away from it, and then snap that layout.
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
import model.BoardConfig;
import widgets.ScaledLabel;

public class BetBoard extends Group {
    public ScaledLabel infoLabel;
    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    BoardConfig config;
    Group boardGroup;
    public BetSpot[] slots;
    Group sideGroup;
    /**
     * The cached sizes are the portrait ones measured in the constructor; landscape layout reuses
     * them with width and height swapped, and targetX/targetY stay 0 until setTarget is called.
     */
    float boardWidth, boardGroupWidth, boardGroupHeight, sideWidth, sideHeight, targetX, targetY, margin, padding;
    public float boardHeight;
    Image tableImage, trackImage;
    /**
     * Starts at 1, in which the hit tests skip the track spots 140-180; setMode changes it and
     * also fades the track.
     */
    int mode = 1;

    public BetBoard(BoardConfig config, float width, float height,
                    float padding) {
        this.config = config;
        this.boardWidth = width;
        boardHeight = height;
        this.padding = padding;
        setSize(width, height);
        trackImage = new Image(app.getAssets().getTableAtlas().findRegion("track"));
        boardGroup = new Group();
        tableImage = new Image(app.getAssets().getTableAtlas().findRegion("table"));
        // Fit by height first, then shrink if table plus track plus both paddings is too wide:
        // height 300 over a 600-high table gives 0.5, but with widths 1000+400 that is 700+20 >
        // 680, so scale becomes (680-20)/1400 ≈ 0.471.
        float scale = getHeight()
                / tableImage.getHeight();
        if (tableImage.getWidth() * scale +
                trackImage.getWidth() *
                        scale + padding * 2 > getWidth()) {
            scale = (getWidth() - padding * 2) /
                    (tableImage.getWidth() +
                            trackImage.getWidth());
        }
        // Splits the leftover width evenly, so in the example above margin is (680-1400*0.471)/2 =
        // 10, the same as the padding.
        margin = (getWidth() - (tableImage.getWidth() + trackImage.getWidth()) *
                scale) / 2;
        boardGroup.setBounds(margin, 0,
                tableImage.getWidth() * scale,
                tableImage.getHeight() * scale);
        boardGroupWidth = boardGroup.getWidth();
        boardGroupHeight = boardGroup.getHeight();
        tableImage.setBounds(0, 0, boardGroup.getWidth(),
                boardGroup.getHeight());
        boardGroup.addActor(tableImage);
        // slots 0-139 and 181-197 lie on the table, 140-180 on the track
        slots = new BetSpot[198];
        // These three loops fill every index 0-197, which clearHighlights and the hit tests rely
        // on because they index slots without null checks.
        for (int i = 0; i < 140; i++) {
            // Every spot gets a size of one tenth of the table group height, e.g. 30 for a
            // 300-high table; track spots use the same table-based value.
            slots[i] = new BetSpot(i, boardGroup, config,
                    boardGroup.getHeight() * 1.5f / 15);
            boardGroup.addActor(slots[i]);
        }
        for (int i = 181; i < 198; i++) {
            slots[i] = new BetSpot(i, boardGroup, config,
                    boardGroup.getHeight() * 1.5f / 15);
            boardGroup.addActor(slots[i]);
        }
        addActor(boardGroup);
        sideGroup = new Group();
        // The track group sits flush against the right edge of the board, aligned with the table's
        // bottom, so in portrait the margin gap lies only to the left of the table.
        sideGroup.setBounds(getWidth() - trackImage.getWidth() * scale,
                boardGroup.getY(),
                trackImage.getWidth() * scale, trackImage.getHeight() * scale);
        sideWidth = sideGroup.getWidth();
        sideHeight = sideGroup.getHeight();
        trackImage.setBounds(0, 0, sideGroup.getWidth(),
                sideGroup.getHeight());
        sideGroup.addActor(trackImage);
        for (int i = 140; i < 181; i++) {
            slots[i] = new BetSpot(i, sideGroup, config,
                    boardGroup.getHeight() * 1.5f / 15);
            sideGroup.addActor(slots[i]);
        }
        addActor(sideGroup);
        // A capture listener sees events before the spots do; touchDown must return true or
        // scene2d would not deliver touchDragged and touchUp.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent e, float x,
                                     float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchDragged(InputEvent e, float x,
                                     float y, int pointer) {
                // Reads raw input instead of the event's local x and y, flipping Y because
                // Gdx.input counts from the top of the screen while the spots are tested in
                // bottom-up coordinates.
                if (app.rouletteScreen.gameState.mode == 2)
                    pickSlot(Gdx.input.getX(),
                            Gdx.graphics.getHeight() -
                                    Gdx.input.getY());
            }

            @Override
            public void touchUp(InputEvent e, float x, float y,
                                int pointer, int button) {
                // Placing happens on release with the same flipped coordinates, so the spot that
                // gets the bet is decided by the screen rather than by this group.
                if (app.rouletteScreen.gameState.mode == 2)
                    app.rouletteScreen.placeSelectedBetAt(Gdx.input.getX(),
                            Gdx.graphics.getHeight() -
                                    Gdx.input.getY());
            }
        });
        // The hidden label is laid over the lower-left 40% by 10% of the table; layoutBoard moves
        // it to the right edge as a 10% by 40% strip in landscape.
        infoLabel = new ScaledLabel("0", app.getAssets().getValueFont(),
                .2f, Touchable.disabled,
                boardGroup.getWidth() * .4f,
                boardGroup.getHeight() * .1f, Align.center,
                boardGroup.getX(), boardGroup.getY());
        addActor(infoLabel);
        infoLabel.setVisible(false);
    }

    /**
     * Clears all highlights, then returns the first spot containing the point, lighting it and
     * every index in its coveredNumbers; -1 means nothing matched and leaves the board
     * unhighlighted.
     */
    public int pickSlot(float x, float y) {
        clearHighlights();
        int selectedSlot = -1;
        // Spots 181-197 are tested first and in descending order, so where they overlap table
        // spots beneath them they win.
        for (int i = 197; i > 180; i--) {
            if (slots[i].contains(x, y, getX() +
                    slots[i].getParent().getX(),
                    getY() + slots[i].getParent().getY())){
                selectedSlot = i;
                slots[i].setHighlighted(true);
                // coveredNumbers entries are indices into slots, so they must stay within 0-197.
                for (int j = 0; j <
                        slots[i].coveredNumbers.length; j++)
                    slots[slots[i].coveredNumbers[j]].setHighlighted(true);
                return selectedSlot;
            }
        }
        for (int i = 139; i >= 0; i--) {
            if (slots[i].contains(x, y, getX() +
                    slots[i].getParent().getX(),
                    getY() + slots[i].getParent().getY())) {
                selectedSlot = i;
                slots[i].setHighlighted(true);
                for (int j = 0; j <
                        slots[i].coveredNumbers.length; j++)
                    slots[slots[i].coveredNumbers[j]].setHighlighted(true);
                return selectedSlot;
            }
        }
        // track slots only respond in mode 2
        for (int i = 140; i < 181; i++) {
            // Outside mode 2 every iteration is skipped and the track can never match.
            if (mode != 2) continue;
            if (slots[i].contains(x, y, getX() +
                    slots[i].getParent().getX(),
                    getY() + slots[i].getParent().getY())) {
                selectedSlot = i;
                slots[i].setHighlighted(true);
                for (int j = 0; j <
                        slots[i].coveredNumbers.length; j++)
                    slots[slots[i].coveredNumbers[j]].setHighlighted(true);
                return selectedSlot;
            }
        }
        return -1;
    }

    /**
     * Uses the same search order and mode rule as pickSlot but leaves highlights untouched, so
     * callers can query a point without changing what is shown.
     */
    public int hitSlot(float x, float y) {
        int selectedSlot = -1;
        for (int i = 197; i > 180; i--) {
            if (slots[i].contains(x, y, getX() +
                    slots[i].getParent().getX(),
                    getY() + slots[i].getParent().getY())) {
                selectedSlot = i;
                return selectedSlot;
            }
        }
        for (int i = 139; i >= 0; i--) {
            if (slots[i].contains(x, y, getX() +
                    slots[i].getParent().getX(),
                    getY() + slots[i].getParent().getY())) {
                selectedSlot = i;
                return selectedSlot;
            }
        }
        for (int i = 140; i < 181; i++) {
            if (mode != 2) continue;
            if (slots[i].contains(x, y, getX() +
                    slots[i].getParent().getX(),
                    getY() + slots[i].getParent().getY())) {
                selectedSlot = i;
                return selectedSlot;
            }
        }
        return selectedSlot;
    }

    public float getCenterX() {
        // In landscape this is the middle of the first spot's width from the table's left; in
        // portrait it is halfway across the gap between the table's right edge and the track.
        if (app.getPlatform().isLandscape())
            return boardGroup.getX() +
                    slots[0].getWidth() *
                            .5f;
        else
            return boardGroup.getRight() +
                    (sideGroup.getX() -
                            boardGroup.getRight()) *
                            .5f;
    }

    public float getFirstSlotCenterX() {
        if (app.getPlatform().isLandscape())
            return boardGroup.getX() +
                    slots[0].getWidth() *
                            .5f;
        else
            return boardGroup.getX() +
                    boardGroup.getWidth() *
                            .4f * .5f;
    }

    public float getCenterY() {
        // In landscape this is halfway between the table top and the track's bottom; in portrait
        // it is the vertical middle of spot 0 in table coordinates plus the table's y.
        if (app.getPlatform().isLandscape())
            return boardGroup.getTop() +
                    (sideGroup.getY() -
                            boardGroup.getTop()) *
                            .5f;
        else
            return boardGroup.getY() + slots[0].getY() +
                    slots[0].getHeight() *
                            .5f;
    }

    public float getFirstSlotCenterY() {
        // The landscape value is the middle of the table's bottom 40%, the band the info label
        // occupies there.
        if (app.getPlatform().isLandscape())
            return boardGroup.getY() +
                    boardGroup.getHeight() *
                            .4f * .5f;
        else
            return boardGroup.getY() + slots[0].getY() +
                    slots[0].getHeight() *
                            .5f;
    }

    public void animateTo(float seconds) {
        final float screenwidth = app.getAssets().getScreenWidth();
        final float screenheight = app.getAssets().getScreenHeight();
        if (app.getPlatform().isLandscape()) {
            // Both orientations slide to the same stored target.
            addAction(Actions.moveTo(targetX, targetY, seconds));
        } else {
            addAction(Actions.moveTo(targetX, targetY, seconds));
        }
        // The delayed run re-applies the full unshifted layout once the move ends, so sizes and
        // positions match the final spot exactly.
        addAction(Actions.delay(seconds, Actions.run(new Runnable() {
            @Override
            public void run() {
                layoutBoard(screenwidth, screenheight, false);
            }
        })));
    }

    /**
     * Slides the board 85% of its height off the target, toward the side chosen by the
     * actionButton preference in landscape and downward in portrait, then snaps the shifted
     * layout.
     */
    public void animateOut(float seconds) {
        if (app.getPlatform().isLandscape()) {
            if (app.getAssets().getPreferences().getBoolean("actionButton",
                    false)) {
                addAction(Actions.moveTo(targetX -
                        boardHeight * .85f, targetY, seconds));
            } else {
                addAction(Actions.moveTo(targetX +
                        boardHeight * .85f, targetY, seconds));
            }
        } else {
            addAction(Actions.moveTo(targetX, targetY - boardHeight
                    * .85f, seconds));
        }
        addAction(Actions.delay(seconds, Actions.run(new Runnable() {
            @Override
            public void run() {
                layoutBoard(boardWidth, boardHeight, true);
            }
        })));
    }

    /**
     * Sets this group's size and position from the orientation and the shifted flag, then
     * rearranges the table, track and label and re-lays every spot against its new group.
     */
    public void layoutBoard(float screenwidth, float screenheight,
                            boolean shifted) {
        if (app.getPlatform().isLandscape()) {
            // Landscape swaps the stored portrait width and height, so the board becomes tall and
            // narrow.
            setSize(boardHeight, boardWidth);
            if (shifted) {
                if (app.getAssets().getPreferences().getBoolean("actionButton",
                        false)) {
                    setPosition(targetX - boardHeight *
                            .85f, targetY);
                } else {
                    setPosition(targetX + boardHeight *
                            .85f, targetY);
                }
            } else {
                setPosition(targetX, targetY);
            }
            boardGroup.setSize(boardGroupHeight, boardGroupWidth);
            boardGroup.setPosition(getWidth() -
                    boardGroup.getWidth(), 0);
            // Images rotate about their lower-left origin, so a 90 degree turn swings them into
            // negative x; placing each image at its group's width brings it back inside.
            tableImage.setPosition(boardGroup.getWidth(), 0);
            tableImage.setRotation(90);
            sideGroup.setSize(sideHeight, sideWidth);
            // The track is placed at the top of the board, one margin below the upper edge.
            sideGroup.setPosition(boardGroup.getX(), getHeight() - margin - sideGroup.getHeight());
            trackImage.setPosition(sideGroup.getWidth(), 0);
            trackImage.setRotation(90);
            if (infoLabel != null) {
                infoLabel.setSize(boardGroup.getWidth() *
                        .1f, boardGroup.getHeight()
                        * .4f);
                infoLabel.setPosition(boardGroup.getRight() -
                        boardGroup.getWidth() * .1f, boardGroup.getY());
            }
        } else {
            setSize(boardWidth, boardHeight);
            if (shifted) {
                setPosition(targetX, targetY - boardHeight
                        * .85f);
            } else {
                setPosition(targetX, targetY);
            }
            boardGroup.setSize(boardGroupWidth, boardGroupHeight);
            boardGroup.setPosition(margin, 0);
            tableImage.setPosition(0, 0);
            tableImage.setRotation(0);
            sideGroup.setSize(sideWidth, sideHeight);
            sideGroup.setPosition(getWidth() -
                    sideGroup.getWidth(), boardGroup.getY());
            trackImage.setPosition(0, 0);
            trackImage.setRotation(0);
            // With the actionButton preference the portrait board drops its left margin and the
            // track moves left by the same amount.
            if (app.getAssets().getPreferences().getBoolean("actionButton",
                    false)) {
                boardGroup.setX(0);
                sideGroup.setX(sideGroup.getX() - margin);
            }
            if (infoLabel != null) {
                infoLabel.setSize(boardGroup.getWidth() * .4f, boardGroup.getHeight() * .1f);
                infoLabel.setPosition(boardGroup.getX(), boardGroup.getY());
            }
        }
        // Spots are re-laid after the group sizes change, so this loop must stay last.
        for (int i = 0; i < 140; i++) {
            slots[i].layout(boardGroup);
        }
        for (int i = 140; i < 181; i++) {
            slots[i].layout(sideGroup);
        }
        for (int i = 181; i < 198; i++)
            slots[i].layout(boardGroup);
    }

    public void setTarget(float x, float y) {
        targetX = x;
        targetY = y;
    }

    /**
     * Mode 1 fades the track to 30% opacity and any other mode makes it fully opaque.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1)
            sideGroup.addAction(Actions.alpha(.3f));
        else
            sideGroup.addAction(Actions.alpha(1));
    }

    /**
     * The smaller side of spot 1, so the result stays correct when landscape swaps the spot
     * dimensions.
     */
    public float getSlotSize() {
        return Math.min(slots[1].getWidth(),
                slots[1].getHeight());
    }

    /**
     * Adds this board's position to the group's, so the result is relative to this board's parent.
     */
    public float groupX(Group group) {
        return getX() + group.getX();
    }

    public float groupY(Group group) {
        return getY() + group.getY();
    }

    /**
     * Walks all 198 spots, so every index must be filled.
     */
    public void clearHighlights() {
        for (int i = 0; i < 198; i++)
            slots[i].setHighlighted(false);
    }
}
