/*
 * Rebuilds the whole stage from the saved options each time show, resize or a pressed row runs, so
 * the labels always show the current values. addRow wraps every row's action so that it runs and
 * is then followed by build, unless the action has switched screens.
 */
package com.pelmelin.uiscreens;

import com.pelmelin.roul.controllers.OptionsController;

/**
 * Filters of the open games list: the game types, the speeds and the bet range. Each press saves
 * the option at once; the list sends them in its next lookup_start when it is shown again.
 */
public class FiltersScreen extends TitledScreen {
    @Override
    protected void back() {
        app.setScreen(app.gameListScreen);
    }

    @Override
    public void show() {
        super.show();
        build();
    }

    /**
     * Lays the rows out from the saved options; a row's action runs, then the rows are rebuilt.
     */
    void build() {
        final OptionsController options = app.getAssets().getOptions();
        // Clears what the last build left before the title and rows are added again.
        app.stage.clear();
        addTitle("Filters settings");
        addRow(1, 0, 1, onOff("Without track", options.isWithoutTrackEnabled()), () -> options.setWithoutTrackEnabled(!options.isWithoutTrackEnabled()));
        addRow(2, 0, 1, onOff("With track", options.isWithTrackEnabled()), () -> options.setWithTrackEnabled(!options.isWithTrackEnabled()));
        // sF shows the fast games, sNF the others
        addRow(3, 0, 1, onOff("Fast", options.isFastGamesEnabled()), () -> options.setFastGamesEnabled(!options.isFastGamesEnabled()));
        addRow(4, 0, 1, onOff("Not fast", options.isNotFastGamesEnabled()), () -> options.setNotFastGamesEnabled(!options.isNotFastGamesEnabled()));
        // The range moves a power of ten per press and keeps 1 <= left <= right.
        addRow(5, 0, 0.6f, app.getTranslator().translate("Min bet") + ": " + app.formatAmount(options.getBetLeft()), null);
        // Divides by ten but never goes below 1: 100 becomes 10, and 1 stays 1.
        addRow(5, 0.6f, 0.2f, "-", () -> options.setBetLeft(Math.max(1, options.getBetLeft() / 10)));
        // Multiplies by ten but never past the max: with a min of 100 and a max of 500 it becomes
        // 500.
        addRow(5, 0.8f, 0.2f, "+", () -> options.setBetLeft(Math.min(options.getBetRight(), options.getBetLeft() * 10)));
        addRow(6, 0, 0.6f, app.getTranslator().translate("Max bet") + ": " + app.formatAmount(options.getBetRight()), null);
        // Never drops under the min: with a min of 100 and a max of 500 it becomes 100.
        addRow(6, 0.6f, 0.2f, "-", () -> options.setBetRight(Math.max(options.getBetLeft(), options.getBetRight() / 10)));
        // The max is capped at 5000000000.
        addRow(6, 0.8f, 0.2f, "+", () -> options.setBetRight(Math.min(5000000000L, options.getBetRight() * 10)));
        addRow(8, 0, 1, app.getTranslator().translate("Back"), this::back);
    }

    String onOff(String text, boolean on) {
        return app.getTranslator().translate(text) + ": " + app.getTranslator().translate(on ? "On" : "Off");
    }

    void addRow(int row, float x, float width, String text, final Runnable action) {
        addButton(row, x, width, text, action == null ? null : () -> {
            action.run();
            // After Back the screen has changed and the stage belongs to the other screen, so a
            // build here would put these rows onto it.
            if (app.getScreen() == this) {
                build();
            }
        });
    }

    @Override
    public void resize(int width, int height) {
        // Rebuilds instead of only resizing the title, because every row is placed from the screen
        // size at build time.
        app.stage.getViewport().update(width, height, true);
        build();
    }
}
