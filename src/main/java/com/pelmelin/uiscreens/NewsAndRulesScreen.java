/*
 * Shows the title and one Back row; the Back and Escape keys also return to the lobby.
 */
package com.pelmelin.uiscreens;

/**
 * News and rules page: a title and Back to the lobby.
 */
public class NewsAndRulesScreen extends TitledScreen {
    @Override
    protected void back() {
        app.setScreen(app.lobbyScreen);
    }

    @Override
    public void show() {
        super.show();
        addTitle("News and rules");
        addButton(1, 0, 1, app.getTranslator().translate("Back"), this::back);
    }
}
