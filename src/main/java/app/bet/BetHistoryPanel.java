/*
 * A slide-in overlay that shows recent roulette results in a narrow column, per-outcome statistics
 * in a table, and a strip of icon buttons along its bottom edge. The constructor builds every
 * fixed child and leaves the panel hidden. show() clears the old tables, sends "get_stats" and
 * animates the panel in. setStats rebuilds both tables from a JSON object and caches it, so
 * reposition can rebuild them after moving the panel for the current orientation and
 * "actionButton" preference. Most buttons hide the panel before they act; the sound button does
 * not.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelmelin.GameApp;
import widgets.ScaledLabel;

public class BetHistoryPanel extends Group {
    Group backdrop;
    Image background;
    Group closeArea;
    Button closeButton;
    Table historyTable, statsTable;
    GameApp app;
    /**
     * Last object passed to setStats, kept so reposition can rebuild the tables at the new
     * offsets; null until setStats is first called.
     */
    JSONObject stats;
    Image unlockButton;

    public BetHistoryPanel() {
        app = (GameApp) Gdx.app.getApplicationListener();

        // The panel is 80% as wide as it is tall, both sides based on the screen's short side; a
        // short side of 1000 gives an 800 by 1000 panel.
        setSize(app.getAssets().getShortSide() * 0.8f, app.getAssets().getShortSide());

        if (!app.getPlatform().isLandscape()) {
            this.setPosition(0, 0);
        } else {
            this.setPosition(0, app.getAssets().getLayoutHeight() * 0.09f);
        }

        // Any touch outside the panel closes it
        backdrop = new Group();
        // Twice the screen size and centred on the panel, so it covers the whole screen wherever
        // the panel sits. It is added first, so the panel's own children are drawn over it and
        // take touches before it does; only touches outside them reach it.
        backdrop.setSize(app.getAssets().getScreenWidth() * 2, app.getAssets().getScreenHeight() * 2);
        backdrop.setPosition((this.getWidth() - backdrop.getWidth()) * 0.5f, (this.getHeight() - backdrop.getHeight()) * 0.5f);
        backdrop.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setVisible(false);

                // Returning true claims the touch, so it does not also pass through to the screen
                // under the overlay.
                return true;
            }
        });
        addActor(backdrop);

        NinePatch bg = app.getAssets().getPanelAtlas().createPatch("panel9slice");
        background = new Image(bg);
        // The nine-patch overhangs each edge by 54 units, which is why the slide-in offsets in
        // show() add 108.
        background.setBounds(-54, -54, this.getWidth() + 108, this.getHeight() + 108);
        addActor(background);

        closeArea = new Group();
        closeArea.setSize(this.getWidth()*0.24f, this.getWidth()*0.24f);
        // The close area is centred on a point 21 units left of the panel's left edge and 33 below
        // the background's top; reposition later moves it to whichever edge suits the layout.
        closeArea.setPosition(-21 - closeArea.getWidth() * 0.5f, background.getTop() - 33 - closeArea.getHeight() * 0.5f);

        AtlasRegion up = app.getAssets().getUiAtlas().findRegion("btn_close_2_");
        TextureRegionDrawable upDrawable = new TextureRegionDrawable(up);

        AtlasRegion down = app.getAssets().getUiAtlas().findRegion("btn_close_1_");
        TextureRegionDrawable downDrawable = new TextureRegionDrawable(down);

        closeButton = new Button(upDrawable, downDrawable);
        // The button is 12% of the panel width and sits centred in an area twice its size, so the
        // touch target is larger than the icon. For a width of 800, the area is 192, the button
        // 96, and its offset 48 on each axis.
        closeButton.setBounds((closeArea.getWidth() - this.getWidth()*0.12f) * 0.5f, (closeArea.getHeight() - this.getWidth()*0.12f) * 0.5f, this.getWidth()*0.12f, this.getWidth()*0.12f);

        closeArea.addActor(closeButton);
        closeArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();

                setVisible(false);
            }
        });

        Image columnDivider = new Image(app.getAssets().getUiAtlas().findRegion("delimiter_for_lists"));
        // Its width is set to the panel height and the image is rotated 90 degrees, so the line
        // stands vertically at 22% of the width and separates the history column from the rest.
        columnDivider.setBounds(this.getWidth()*0.22f, 0, this.getHeight(), columnDivider.getHeight());
        columnDivider.setRotation(90);
        columnDivider.setColor(Color.LIGHT_GRAY);
        addActor(columnDivider);

        Image rowDivider = new Image(app.getAssets().getUiAtlas().findRegion("delimiter_for_lists"));
        // Horizontal line at 10% of the height, separating the button strip below from the tables
        // above.
        rowDivider.setBounds(this.getWidth()*0.22f, this.getHeight()*0.1f, this.getWidth()*0.78f, rowDivider.getHeight());
        rowDivider.setColor(Color.LIGHT_GRAY);
        addActor(rowDivider);

        AtlasRegion swap = app.getAssets().getUiAtlas().findRegion("btn_overlay_swap");
        Image swapButton = new Image(swap);
        // Bottom buttons share one slot formula: the strip starts at 35% of the width and spans
        // 65%, and slot k is centred at k tenths of that span. Half the button size (4.5% of the
        // height) is subtracted to centre it. With a width of 800 and a height of 1000, slot 3 is
        // centred at 280 + 156 = 436, so x is 391 and the size is 90.
        swapButton.setBounds(this.getWidth()*0.35f + this.getWidth()*0.65f*3.0f/10.0f - this.getHeight()*0.045f, 0, this.getHeight()*0.09f, this.getHeight()*0.09f);
        swapButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();

                setVisible(false);
                // Toggles and persists the preference before resizing, so the roulette screen lays
                // itself out again with the new value.
                app.getAssets().getPreferences().putBoolean("actionButton", !app.getAssets().getPreferences().getBoolean("actionButton", false)).flush();

                app.rouletteScreen.resize((int) app.getAssets().getScreenWidth(), (int) app.getAssets().getScreenHeight());
            }
        });
        addActor(swapButton);

        AtlasRegion unlock = app.getAssets().getUiAtlas().findRegion("btn_overlay_unlock");
        unlockButton = new Image(unlock);
        unlockButton.setBounds(this.getWidth()*0.35f + this.getWidth()*0.65f*1.0f/10.0f - this.getHeight()*0.045f, 0, this.getHeight()*0.09f, this.getHeight()*0.09f);
        unlockButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();

                setVisible(false);

                app.getConnector().sendCommand("game_publish");
            }
        });

        addActor(unlockButton);

        AtlasRegion chip;

        // The initial icon reflects the saved filter: gray means only the player's own bets are
        // shown.
        if (app.getAssets().getPreferences().getBoolean("onlyMyBets", false)) {
            chip = app.getAssets().getUiAtlas().findRegion("btn_overlay_chip_gray");
        } else {
            chip = app.getAssets().getUiAtlas().findRegion("btn_overlay_chip");
        }

        Image chipImage = new Image(chip);
        chipImage.setBounds(this.getWidth()*0.35f + this.getWidth()*0.65f*5.0f/10.0f - this.getHeight()*0.045f, 0, this.getHeight()*0.09f, this.getHeight()*0.09f);

        chipImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();

                setVisible(false);
                // The preference is flipped first, so the icon choice, the toast and
                // refreshSlotChips below all read the new value.
                app.getAssets().getPreferences().putBoolean("onlyMyBets", !app.getAssets().getPreferences().getBoolean("onlyMyBets", false)).flush();

                AtlasRegion chip;

                if (app.getAssets().getPreferences().getBoolean("onlyMyBets", false)) {
                    chip = app.getAssets().getUiAtlas().findRegion("btn_overlay_chip_gray");
                } else {
                    chip = app.getAssets().getUiAtlas().findRegion("btn_overlay_chip");
                }

                chipImage.setDrawable(new TextureRegionDrawable(chip));

                if (app.getAssets().getPreferences().getBoolean("onlyMyBets", false)) {
                    app.getPlatform().showToast(app.getTranslator().translate("Only my bets"), false);
                } else {
                    app.getPlatform().showToast(app.getTranslator().translate("All bets"), false);
                }

                app.rouletteScreen.refreshSlotChips();
            }
        });
        addActor(chipImage);

        AtlasRegion fr = app.getAssets().getUiAtlas().findRegion("btn_friend_add");
        Image frImage = new Image(fr);
        frImage.setColor(Color.RED);
        frImage.setBounds(this.getWidth()*0.35f + this.getWidth()*0.65f*7.0f/10.0f - this.getHeight()*0.045f, 0, this.getHeight()*0.09f, this.getHeight()*0.09f);
        frImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();

                setVisible(false);
                app.rouletteScreen.showInviteOverlay();
            }
        });
        addActor(frImage);

        // The mapping is inverted: "mute_off" is shown while sound is on and "mute_on" while it is
        // off. The click handler keeps the same mapping.
        Image soundButton = new Image(app.getAssets().getUiAtlas().findRegion("btn_overlay_mute_on"));

        if (app.getSounds().soundOn)
        {
            soundButton.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("btn_overlay_mute_off")));
        }

        soundButton.setBounds(this.getWidth()*0.35f + this.getWidth()*0.65f*9.0f/10.0f - this.getHeight()*0.045f, 0, this.getHeight()*0.09f, this.getHeight()*0.09f);
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Toggles the in-memory flag and the stored preference together. Turning sound off
                // also stops anything already playing. The panel stays open.
                if (app.getSounds().soundOn) {
                    app.getSounds().soundOn = false;

                    app.getAssets().getPreferences().putBoolean("soundOn", false);
                    app.getAssets().getPreferences().flush();

                    soundButton.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("btn_overlay_mute_on")));

                    app.getSounds().stopAllSounds();
                } else {
                    app.getSounds().soundOn = true;

                    app.getAssets().getPreferences().putBoolean("soundOn", true);
                    app.getAssets().getPreferences().flush();

                    soundButton.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("btn_overlay_mute_off")));
                }
            }
        });
        addActor(soundButton);

        // Added last, so it draws over the background and backdrop and takes hits first where it
        // sticks out past the panel's edge.
        addActor(closeArea);

        // Starts hidden; show() makes it visible only after the jump off screen.
        this.setVisible(false);
    }

    // Red numbers of the roulette wheel
    boolean isRedNumber(int number) {
        // Linear scan of the 18 red numbers. Zero and any value outside this list return false, so
        // setStats treats them as non-red.
        int[] red = {1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36};

        for (int i = 0; i < 18; i++) {
            if (number == red[i]) {
                return true;
            }
        }

        return false;
    }

    public void reposition(float w, float h) {
        // Four layouts: with "actionButton" set, the panel sits at the right in portrait and at
        // the left in landscape; without it, the sides are swapped. The close area goes to the
        // edge facing the screen's interior. In portrait it sits near the top at h minus three
        // quarters of its height; in landscape it sits 33 below the background top. Landscape also
        // centres the panel vertically in h.
        if (app.getAssets().getPreferences().getBoolean("actionButton", false)) {
            if (!app.getPlatform().isLandscape()) {
                setPosition(w - this.getWidth(), 0);
                closeArea.setX(-21 - closeArea.getWidth() * 0.5f);
                closeArea.setY(h - closeArea.getHeight() * 0.75f);
            } else {
                setPosition(0, (h - this.getHeight()) * 0.5f);
                closeArea.setX(background.getRight() - 33 - closeArea.getWidth() * 0.5f);
                closeArea.setY(background.getTop() - 33 - closeArea.getHeight() * 0.5f);
            }
            // The backdrop is resized to the new screen size and recentred, because the panel has
            // moved.
            backdrop.setSize(w*2, h*2);
            backdrop.setPosition((this.getWidth() - backdrop.getWidth()) * 0.5f, (this.getHeight() - backdrop.getHeight()) * 0.5f);
        } else {
            if (!app.getPlatform().isLandscape()) {
                setPosition(0, 0);
                closeArea.setX(background.getRight() - 33 - closeArea.getWidth() * 0.5f);
                closeArea.setY(h - closeArea.getHeight() * 0.75f);
            } else {
                setPosition(w - this.getWidth(), (h - this.getHeight()) * 0.5f);
                closeArea.setX(-21 - closeArea.getWidth() * 0.5f);
                closeArea.setY(background.getTop() - 33 - closeArea.getHeight() * 0.5f);
            }
            backdrop.setSize(w*2, h*2);
            backdrop.setPosition((this.getWidth() - backdrop.getWidth()) * 0.5f, (this.getHeight() - backdrop.getHeight()) * 0.5f);
        }

        // The history and stats tables use offsets that depend on the same layout case, so they
        // are rebuilt from the cached stats.
        if (stats != null) setStats(stats);
    }

    public void show() {
        // Old tables are dropped first, so stale numbers are not visible while the new stats are
        // fetched.
        if (historyTable != null) historyTable.remove();
        if (statsTable != null) statsTable.remove();

        app.getConnector().sendCommand("get_stats");

        if (app.getAssets().getPreferences().getBoolean("actionButton", false)) {
            if (!app.getPlatform().isLandscape()) {
                // getX and getY are read now, before the jump, so the last moveTo returns the
                // panel to the spot reposition chose. The sequence jumps instantly off screen on
                // the panel's own side, becomes visible only then to avoid a flash at the old
                // spot, and slides back in over 0.15 seconds.
                this.addAction(Actions.sequence(Actions.moveTo(app.getAssets().getScreenWidth() + this.getWidth() + 108, this.getY()), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setVisible(true);
                    }
                }), Actions.moveTo(this.getX(), this.getY(), 0.15f)));
            } else {
                this.addAction(Actions.sequence(Actions.moveTo(-this.getWidth() - 108, this.getY()), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setVisible(true);
                    }
                }), Actions.moveTo(this.getX(), this.getY(), 0.15f)));
            }
        } else {
            if (!app.getPlatform().isLandscape()) {
                this.addAction(Actions.sequence(Actions.moveTo(-this.getWidth() - 108, this.getY()), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setVisible(true);
                    }
                }), Actions.moveTo(this.getX(), this.getY(), 0.15f)));
            } else {
                this.addAction(Actions.sequence(Actions.moveTo(app.getAssets().getScreenWidth() + this.getWidth() + 108, this.getY()), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setVisible(true);
                    }
                }), Actions.moveTo(this.getX(), this.getY(), 0.15f)));
            }
        }
    }

    void addStatRow(String label, JSONObject s) {
        Group nameCell = new Group();

        // Each cell is 20% of the panel width and one seventh of 90% of its height, so the seven
        // rows built by setStats fill the area above the button strip.
        nameCell.setBounds(0, 0, this.getWidth()*0.2f, this.getHeight()*0.9f/7.0f);

        ScaledLabel nameLabel = new ScaledLabel(label, app.getAssets().getLabelStyle(), 0.15f, Touchable.disabled, nameCell.getWidth(), nameCell.getHeight(), Align.center, 0, 0);
        nameCell.addActor(nameLabel);

        statsTable.add(nameCell);

        Group countCell = new Group();

        countCell.setBounds(0, 0, this.getWidth()*0.2f, this.getHeight()*0.9f/7.0f);

        // "c" is shown as a count, defaulting to 0 when absent. "p" is shown as text with a
        // percent sign appended, so it is displayed exactly as it arrives.
        ScaledLabel countLabel = new ScaledLabel(s.optInt("c") + "", app.getAssets().getLabelStyle(), 0.15f, Touchable.disabled, countCell.getWidth(), countCell.getHeight(), Align.center, 0, 0);
        countCell.addActor(countLabel);

        statsTable.add(countCell);

        Group percentCell = new Group();

        percentCell.setBounds(0, 0, this.getWidth()*0.2f, this.getHeight()*0.9f/7.0f);

        ScaledLabel percentLabel = new ScaledLabel(s.optString("p") + "%", app.getAssets().getLabelStyle(), 0.15f, Touchable.disabled, percentCell.getWidth(), percentCell.getHeight(), Align.center, 0, 0);
        percentCell.addActor(percentLabel);

        statsTable.add(percentCell);

        statsTable.row();
    }

    public void setStats(JSONObject s) {
        stats = s;

        if (historyTable != null) historyTable.remove();
        if (statsTable != null) statsTable.remove();

        historyTable = new Table();
        historyTable.setBounds(this.getWidth()*0.04f, this.getHeight()*0.1f, this.getWidth()*0.14f, this.getHeight()*0.9f);

        // These are the two cases in which reposition puts the panel at the screen's left edge.
        // There the history column starts at 5% instead of 4%, and the stats table at 28% instead
        // of 35%.
        if ((app.getAssets().getPreferences().getBoolean("actionButton", false) && app.getPlatform().isLandscape()) || (!app.getAssets().getPreferences().getBoolean("actionButton", false) && !app.getPlatform().isLandscape())) {
            historyTable.setBounds(this.getWidth()*0.05f, this.getHeight()*0.1f, this.getWidth()*0.14f, this.getHeight()*0.9f);
        }

        historyTable.setClip(true);
        // Rows are stacked from the bottom, and clipping cuts off anything past the top. Each row
        // is 4.5% of the height, so 20 rows fill the 90% column. The last array entry is drawn
        // lowest, and when there are more entries the earliest ones are hidden.
        historyTable.bottom();

        JSONArray history = s.optJSONArray("history");

        for (int i = 0; i < history.length(); i++) {
            Label label = new ScaledLabel(history.optInt(i) + "", app.getAssets().getLabelStyle(), 0.15f, Touchable.disabled, this.getWidth()*0.14f, this.getHeight()*0.045f, Align.left, 0, 0);

            // Results fall into three lanes within the column: zero is centred in green, red
            // numbers are right-aligned in the red style, and all others are left-aligned in the
            // default style.
            if (history.optInt(i) == 0) {
                label.setStyle(new Label.LabelStyle(app.getFonts().mainFont, Color.FOREST));

                label.setAlignment(Align.center);

                historyTable.add(label).width(this.getWidth()*0.14f).height(this.getHeight()*0.045f).center();
            }
            else if (isRedNumber(history.optInt(i))) {
                label.setStyle(app.getAssets().getRedStyle());
                label.setAlignment(Align.right);

                historyTable.add(label).width(this.getWidth()*0.14f).height(this.getHeight()*0.045f).right();
            } else {
                historyTable.add(label).width(this.getWidth()*0.14f).height(this.getHeight()*0.045f).left();
            }

            historyTable.row();
        }

        addActor(historyTable);

        statsTable = new Table();
        statsTable.setBounds(this.getWidth()*0.35f, this.getHeight()*0.1f, this.getWidth()*0.6f, this.getHeight()*0.9f);

        if ((app.getAssets().getPreferences().getBoolean("actionButton", false) && app.getPlatform().isLandscape()) || (!app.getAssets().getPreferences().getBoolean("actionButton", false) && !app.getPlatform().isLandscape())) {
            statsTable.setBounds(this.getWidth()*0.28f, this.getHeight()*0.1f, this.getWidth()*0.6f, this.getHeight()*0.9f);
        }

        // Fixed row order; each key is read with optJSONObject and handed to addStatRow.
        addStatRow("ZERO", s.optJSONObject("zero"));
        addStatRow("RED", s.optJSONObject("red"));
        addStatRow("BLACK", s.optJSONObject("black"));
        addStatRow("SMALL", s.optJSONObject("small"));
        addStatRow("BIG", s.optJSONObject("big"));
        addStatRow("EVEN", s.optJSONObject("even"));
        addStatRow("ODD", s.optJSONObject("odd"));

        addActor(statsTable);
    }

    public void hideUnlockButton() {
        // Only hidden: its listener stays attached, but scene2d does not hit-test invisible
        // actors, so it cannot be clicked.
        unlockButton.setVisible(false);
    }
}
