/*
 * A scrollable row or column of chip buttons covering a range of chip brackets, from the bracket
 * of firstValue to that of lastValue. All 31 AnimatedButtons are created once, and the table lists
 * only the slice starting at firstIndex with visibleCount items; relayout and updateValue rebuild
 * that slice when orientation or the upper value changes. Selection is tracked in currentIndex
 * through selectItem and deselectOthers, and updateItemStates dims and disables buttons above the
 * bracket a value reaches. Arrow images at both ends appear only when more than seven buttons are
 * listed.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.pelmelin.GameApp;

public class ValuePicker extends Group {

    GameApp app;

    float height;
    /**
     * Arrow width, taken from the constructor's y argument; arrow heights follow the image's
     * aspect ratio.
     */
    float arrowSize;
    /**
     * Upper value whose bracket bounds the listed buttons; updateValue replaces it.
     */
    long lastValue;
    Table table;
    ScrollPane scrollPane;
    AnimatedButton[] items;
    int firstIndex;
    /**
     * The table lists items[firstIndex] through items[firstIndex + visibleCount - 1], and every
     * loop over listed buttons relies on that range.
     */
    int visibleCount;
    Image leftArrow, rightArrow;
    /**
     * Remembered so updateValue can rebuild the table in the arrangement relayout last used.
     */
    boolean rightAligned;
    boolean horizontal;
    /**
     * Index of the button last passed to selectItem.
     */
    int currentIndex;

    public ValuePicker(long firstValue, long lastValue, float x, float y, float width, float height) {
        app = (GameApp) Gdx.app.getApplicationListener();
        this.height = height;
        this.lastValue = lastValue;
        arrowSize = y;
        setBounds(x, y, width, height);

        table = new Table();
        scrollPane = new ScrollPane(table);
        scrollPane.setSmoothScrolling(true);
        // Only horizontal scrolling is allowed at first; relayout can switch the axis.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setBounds(0, 0, getWidth(), getHeight());
        table.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        table.left();
        // All 31 buttons are built up front and indexed by bracket. chipIndexFor and
        // indexOfValue results must stay within 0..30.
        items = new AnimatedButton[31];
        for (int i = 0; i < 31; i++){
            items[i] = new AnimatedButton(i, 0, 0, table.getHeight(), this);
        }
        firstIndex = app.chipIndexFor(firstValue);
        int lastIndex = app.chipIndexFor(lastValue);
        // Example: brackets 2 to 8 give visibleCount 7, which keeps the arrows hidden.
        visibleCount = lastIndex - firstIndex + 1;
        for (int i = firstIndex; i < lastIndex+1; i++){
            table.add(items[i]);
        }
        // The first listed button starts pressed.
        selectItem(firstIndex);
        addActor(scrollPane);

        leftArrow = new Image(app.getAssets().getSmallAtlas().findRegion("arrow_left"));
        leftArrow.setSize(arrowSize, leftArrow.getHeight() * arrowSize / leftArrow.getWidth());
        // The left arrow sits just outside the left edge, centered within the upper 80% of the
        // height. The right arrow copies its size and height and sits just past the right edge.
        leftArrow.setPosition(-arrowSize, getHeight() * 0.2f + (getHeight() * 0.8f - leftArrow.getHeight()) * 0.5f);
        addActor(leftArrow);
        rightArrow = new Image(app.getAssets().getSmallAtlas().findRegion("arrow_right"));
        rightArrow.setSize(leftArrow.getWidth(), leftArrow.getHeight());
        rightArrow.setPosition(getWidth(), leftArrow.getY());
        addActor(rightArrow);
        if (visibleCount > 7) {
            leftArrow.setVisible(true);
            rightArrow.setVisible(true);
        } else {
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);
        }
        rightAligned = false;
        horizontal = true;
    }


    /**
     * Releases every listed button except the one with currentIndex; it does not press that one.
     */
    public void deselectOthers(int currentIndex){
        Array<Actor> children = table.getChildren();
        for (int i = 0; i < children.size; i++) {
            if (currentIndex != ((AnimatedButton) children.get(i)).index)
                ((AnimatedButton) children.get(i)).release();
        }
    }

    /**
     * Returns i where chipValues[i] <= value < chipValues[i+1]. Returns -1 below the first
     * threshold and the last index at or above the last one. The scan expects chipValues in
     * ascending order.
     */
    int indexOfValue(long value){
        // Example with thresholds 10, 50, 100: 5 returns -1, 10 and 49 return 0, 60 returns 1, and
        // 100 or more returns 2.
        if (value < app.chipValues[0]) return -1;
        for (int i = 0; i < app.chipValues.length - 1; i++){
            if ((value >= app.chipValues[i]) && (value < app.chipValues[i + 1]))
                return i;
        }
        return app.chipValues.length - 1;
    }

    /**
     * Stage point on the item with this index: 40%/50% of its size in landscape, 50%/60%
     * otherwise. Returns (0,0) when no listed item has that index.
     */
    public Vector2 getItemStagePosition(int index, boolean landscape){
        Array<Actor> children = table.getChildren();
        for (int i = 0; i < children.size; i++) {
            if (index == ((AnimatedButton) children.get(i)).index) {
                if (landscape) {
                    return children.get(i).localToStageCoordinates(new Vector2(children.get(i).getWidth() * 0.4f, children.get(i).getHeight() * 0.5f));
                } else {
                    return children.get(i).localToStageCoordinates(new Vector2(children.get(i).getWidth() * 0.5f, children.get(i).getHeight() * 0.6f));
                }
            }
        }
        return new Vector2(0, 0);
    }

    /**
     * Records the index and presses that button without releasing the others; deselectOthers does
     * that.
     */
    public void selectItem(int index){
        currentIndex = index;
        items[index].press();
    }

    /**
     * Calls dismiss on each listed button.
     */
    public void resetVisibleItems(){
        for (int i = firstIndex; i < firstIndex + visibleCount; i++){
            items[i].dismiss();
        }
    }

    /**
     * Rebuilds the table for a new size and orientation. table.clear empties only the table; the
     * buttons in items are kept and re-added after layout sets each one's orientation. Horizontal
     * mode scrolls sideways and, when rightAligned, adds buttons from the highest index down
     * against the right edge, so the first bracket ends nearest that edge. Vertical mode stacks
     * one button per row from the top.
     */
    public void relayout(float width, float height, boolean horizontal, boolean rightAligned){
        setSize(width, height);
        table.clear();
        if (horizontal) {
            scrollPane.setScrollingDisabled(false, true);
            scrollPane.setBounds(0, 0, getWidth(), getHeight());
            table.setSize(scrollPane.getWidth(), scrollPane.getHeight());
            if (rightAligned) {
                table.right();
                for (int i = firstIndex + visibleCount - 1; i >= firstIndex; i--) {
                    items[i].layout(false);
                    table.add(items[i]);
                }

            } else {
                table.left();
                for (int i = firstIndex; i < firstIndex + visibleCount; i++) {
                    items[i].layout(false);
                    table.add(items[i]);
                }
            }
            leftArrow.setPosition(-arrowSize, getHeight() * 0.2f + (getHeight() * 0.8f - leftArrow.getHeight()) * 0.5f);
            leftArrow.setRotation(0);
            rightArrow.setPosition(getWidth(), leftArrow.getY());
            rightArrow.setRotation(0);
        } else{
            scrollPane.setScrollingDisabled(true, false);
            scrollPane.setBounds(0, 0, getWidth(), getHeight());
            table.setSize(scrollPane.getWidth(), scrollPane.getHeight());
            table.top();
            for (int i = firstIndex; i < firstIndex + visibleCount; i++) {
                items[i].layout(true);
                table.add(items[i]);
                table.row();
            }
            // In vertical mode the arrows turn 90 degrees and move below and above the list, with
            // the left one at the bottom.
            leftArrow.setPosition(leftArrow.getHeight() + (getWidth() * 0.8f - leftArrow.getHeight()) * 0.5f, -arrowSize);
            leftArrow.setRotation(90);
            rightArrow.setPosition(leftArrow.getX(), getHeight());
            rightArrow.setRotation(90);
        }
        // Stored so updateValue can repeat this arrangement.
        this.horizontal = horizontal;
        this.rightAligned = rightAligned;
    }

    /**
     * Adjusts the listed range when the upper value changes, after first making all 31 buttons
     * opaque and touchable, which undoes updateItemStates. A value of zero or less changes nothing
     * else. A higher value adds one button for each bracket it climbs, and a lower one removes one
     * for each bracket it drops, unless it falls below the first threshold.
     */
    public void updateValue(long value) {
        for (int i = 0; i < items.length; i++){
            items[i].addAction(Actions.alpha(1));
            items[i].setTouchable(Touchable.enabled);
        }
        if (value > 0){
            if (value > lastValue){
                int lastIndex = indexOfValue(lastValue);
                int currentIndex = indexOfValue(value);
                if (currentIndex > lastIndex) {
                    // Example: with 5 buttons listed, lastValue in bracket 4 and value in bracket
                    // 6 give 5 + 2 = 7.
                    visibleCount = table.getChildren().size + (currentIndex - lastIndex);
                    table.clear();
                    // Only a horizontal, right-aligned list is rebuilt in reverse. The other
                    // branch covers horizontal left-aligned and vertical lists, adding a row break
                    // after each button when vertical.
                    if ((rightAligned) && (horizontal)) {
                        table.right();
                        for (int i = firstIndex + visibleCount - 1; i >= firstIndex; i--) {
                            items[i].layout(false);
                            table.add(items[i]);
                        }
                    } else {
                        table.left();
                        for (int i = firstIndex; i < firstIndex + visibleCount; i++) {
                            items[i].layout(!horizontal);
                            table.add(items[i]);
                            if (!horizontal)
                                table.row();
                        }
                    }
                }
                // lastValue follows value even when the bracket is unchanged and nothing is
                // rebuilt.
                lastValue = value;
            } else if (value < lastValue){
                int lastIndex = indexOfValue(lastValue);
                int currentIndex = indexOfValue(value);
                if ((currentIndex < lastIndex) && (currentIndex != -1)) {
                    visibleCount = table.getChildren().size - (lastIndex - currentIndex);
                    table.clear();
                    if ((rightAligned) && (horizontal)) {
                        table.right();
                        for (int i = firstIndex + visibleCount - 1; i >= firstIndex; i--) {
                            items[i].layout(false);
                            table.add(items[i]);
                        }
                    } else {
                        table.left();
                        for (int i = firstIndex; i < firstIndex + visibleCount; i++) {
                            items[i].layout(!horizontal);
                            table.add(items[i]);
                            if (!horizontal)
                                table.row();
                        }
                    }
                    // If the selected index is above the new bracket, the selection falls back to
                    // the first listed button.
                    if (currentIndex < this.currentIndex) {
                        items[this.currentIndex].release();
                        selectItem(firstIndex);
                    }
                }
                lastValue = value;
            }
        }
        if (visibleCount > 7) {
            leftArrow.setVisible(true);
            rightArrow.setVisible(true);
        } else {
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);
        }
    }

    /**
     * Buttons at or below the bracket of value stay opaque and touchable, and those above fade to
     * 30% alpha and stop taking touches. Example: with firstIndex 2, a value in bracket 4 enables
     * 2 to 4 and dims the rest. A value below the first threshold gives -1 and dims every listed
     * button.
     */
    public void updateItemStates(long value){
        int index = indexOfValue(value);
        for (int i = firstIndex; i < firstIndex + visibleCount; i++){
            if (i <= index){
                items[i].addAction(Actions.alpha(1));
                items[i].setTouchable(Touchable.enabled);
            }
            else{
                items[i].addAction(Actions.alpha(0.3f));
                items[i].setTouchable(Touchable.disabled);
            }
        }
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    /**
     * Stops any scrolling the pane is tracking from the current touch; DraggableItem calls it when
     * a chip drag begins.
     */
    public void cancelScroll() {
        scrollPane.cancel();
    }
}
