/*
 * The bottom bar is made once in the constructor and kept in the assets, then added to the fresh
 * stage on every show. Below the title, three rows with no action show the profile values.
 */
package com.pelmelin.uiscreens;

import com.pelmelin.utils.RoulBottomBar;

import widgets.ScaledLabel;

/**
 * The lobby: a title and the bottom bar, whose tabs open the profile (this screen), the open and
 * private game lists and the create form. The bar is built here once and shared by those screens.
 * The lobby is the home screen, so Back leaves the app.
 */
public class LobbyScreen extends TitledScreen {
    private ScaledLabel userName, credits, score;

    public LobbyScreen() {
        // The bar spans the full screen width and a tenth of the screen height.
        app.getAssets().setBottomBar(new RoulBottomBar(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight() * 0.1f));
    }

    @Override
    public void show() {
        super.show();
        app.stage.addActor(app.getAssets().getBottomBar());
        addTitle("Profile");
        // These labels only exist after show, so showProfile must not run before it.
        userName = addButton(1, 0, 1, "", null);
        credits = addButton(2, 0, 1, "", null);
        score = addButton(3, 0, 1, "", null);
        showProfile();
        app.getAssets().getBottomBar().selectTab(RoulBottomBar.Tab.MENU);
    }

    /** The signed-in user's name, credits and score, as the connector holds them; the "uu" handler runs it again. */
    public void showProfile() {
        userName.setText(app.getConnector().userName);
        credits.setText(app.formatAmount(app.getConnector().credits));
        score.setText(String.valueOf(app.getConnector().score));
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Keeps the bar's own height and takes the new width.
        app.getAssets().getBottomBar().resize(width, app.getAssets().getBottomBar().getHeight());
    }
}
