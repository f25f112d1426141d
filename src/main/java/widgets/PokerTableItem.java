/*
 * One row group built from a game's JSON: icon regions are chosen by the game's type and fast
 * flag, and labels show the name, the formatted bet and the seats. All children are made
 * untouchable so every touch targets the row itself, where a capture listener swaps the arrow
 * picture while pressed and the caller's listener opens the game. update() changes the counts and
 * name in place, and setRowWidth() lays the children out again for a new width.
 */
package widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONObject;

import com.pelmelin.GameApp;

/**
 * One game in the public or private list: game type and speed icons, the table name over its
 * bet, the taken seats and a "next" arrow. A tap anywhere on the row opens the game. Rows of the
 * private list (isPrivate) look the same; only what their tap does differs, and the list decides that.
 */
public class PokerTableItem extends Group {

    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    /** Seats taken ("cp") and seats at the table ("p"); the table is full when they are equal. */
    public int checkedSeats, totalSeats;
    int playerCount;
    Image typeIcon, fastIcon, nextButton, divider;
    ScaledLabel nameLabel, betLabel, seatsLabel;

    public PokerTableItem(float width, float height, float scale, JSONObject game, boolean isPrivate,
                          final TextureRegionDrawable next, final TextureRegionDrawable nextPressed, ClickListener onOpen) {
        setSize(width, height);
        // A missing type reads as 2; the fast flag names its region with "true" or "false".
        typeIcon = new Image(app.getAssets().getAtlas().findRegion("icon_param_type_" + game.optInt("type", 2) + "_"));
        fastIcon = new Image(app.getAssets().getAtlas().findRegion("icon_params_fast_" + game.optBoolean("fast")));
        nextButton = new Image(next);
        divider = new Image(app.getAssets().getAtlas().findRegion("white"));
        divider.setColor(Color.GRAY);
        nameLabel = new ScaledLabel("", app.getAssets().getLabelStyle(), scale, Touchable.disabled, 0, height * 0.5f, Align.left, 0, height * 0.45f);
        betLabel = new ScaledLabel(app.formatAmount(game.optLong("bet")), app.getAssets().getLabelStyle(), scale * 0.8f, Touchable.disabled, 0, height * 0.4f, Align.left, 0, height * 0.05f);
        seatsLabel = new ScaledLabel("", app.getAssets().getLabelStyle(), scale, Touchable.disabled, height, height, Align.center, 0, 0);
        addActor(typeIcon);
        addActor(fastIcon);
        addActor(nameLabel);
        addActor(betLabel);
        addActor(seatsLabel);
        addActor(nextButton);
        addActor(divider);
        for (int i = 0; i < getChildren().size; i++) {
            getChildren().get(i).setTouchable(Touchable.disabled);
        }
        // Keys: cp taken seats, p seats, pc players, o owner id; missing numbers read as 0 and a
        // missing name as "".
        update(game.optInt("cp"), game.optInt("p"), game.optInt("pc"), game.optLong("o"), game.optString("name"));
        setRowWidth(width);

        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true makes the stage deliver the matching touchUp to this listener
                // even if the finger leaves the row, so the arrow always returns to its normal
                // picture.
                nextButton.setDrawable(nextPressed);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                nextButton.setDrawable(next);
            }
        });
        addListener(onOpen);
    }

    public int getPlayerCount() {
        return playerCount;
    }

    /**
     * Shows the current seats and name; the player's own table is named in yellow.
     */
    public void update(int checkedSeats, int totalSeats, int playerCount, long ownerId, String title) {
        this.checkedSeats = checkedSeats;
        this.totalSeats = totalSeats;
        this.playerCount = playerCount;
        // For example 3 of 5 seats taken shows "3/5".
        seatsLabel.setText(checkedSeats + "/" + totalSeats);
        nameLabel.setText(title);
        // An owner id of 0 is never treated as the player's own, even when userId is also 0.
        nameLabel.setColor(ownerId != 0 && ownerId == app.getConnector().userId ? Color.YELLOW : Color.WHITE);
        Gdx.graphics.requestRendering();
    }

    /**
     * Shows the separator line under the row.
     */
    public void setHighlighted(boolean highlighted) {
        divider.setVisible(highlighted);
    }

    /**
     * Lays the row out again for a new width; icons on the left, seats and arrow on the right.
     */
    public void setRowWidth(float width) {
        // The row's height is fixed at construction; only widths and x positions follow the new
        // width. The order matters: the arrow is placed before the seats label, and the seats
        // label before the name width is taken from it.
        float h = getHeight();
        setWidth(width);
        typeIcon.setBounds(h * 0.2f, h * 0.2f, h * 0.6f, h * 0.6f);
        fastIcon.setBounds(typeIcon.getRight() + h * 0.1f, h * 0.2f, h * 0.6f, h * 0.6f);
        nextButton.setBounds(width - h * 0.9f, h * 0.15f, h * 0.7f, h * 0.7f);
        seatsLabel.setX(nextButton.getX() - seatsLabel.getWidth() - h * 0.1f);
        nameLabel.setX(fastIcon.getRight() + h * 0.3f);
        // Example with h = 100 and width 1000: icons at 20 and 90, name from 180, arrow at 910,
        // seats label (h wide) at 800, so name and bet are 620 wide; the divider runs from 20 to
        // 980 and is 2 high.
        nameLabel.setWidth(seatsLabel.getX() - nameLabel.getX());
        betLabel.setX(nameLabel.getX());
        betLabel.setWidth(nameLabel.getWidth());
        divider.setBounds(h * 0.2f, 0, width - h * 0.4f, Math.max(1, h * 0.02f));
    }
}
