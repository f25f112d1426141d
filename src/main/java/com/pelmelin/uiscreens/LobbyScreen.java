package com.pelmelin.uiscreens;

import com.pelmelin.utils.RoulBottomBar;

/**
 * The lobby: a title and the bottom bar, whose tabs open the profile (this screen), the open and
 * private game lists and the create form. The bar is built here once and shared by those screens.
 * The lobby is the home screen, so Back leaves the app.
 */
public class LobbyScreen extends TitledScreen {
    public LobbyScreen() {
        app.getAssets().setBottomBar(new RoulBottomBar(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight() * 0.1f));
    }

    @Override
    public void show() {
        super.show();
        app.stage.addActor(app.getAssets().getBottomBar());
        addTitle("Profile");
        app.getAssets().getBottomBar().selectTab(RoulBottomBar.Tab.MENU);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        app.getAssets().getBottomBar().resize(width, app.getAssets().getBottomBar().getHeight());
    }
}
