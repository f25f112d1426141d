/*
 * Answers an invite command with a dialog that shows the invite's alert text and translated Play
 * and Decline buttons; the player's choice goes to a GameJoinCallback holding the invite data.
 */
package com.pelmelin;

import handlers.CommandHandler;

import org.json.JSONObject;

class GameInviteListener implements CommandHandler {

    final GameApp app;


    @Override
    public void handle(String command, JSONObject data) {
        app.getPlatform().showDialog(new GameJoinCallback(this, data), data.optString("alert"), app.getTranslator().translate("Play"), app.getTranslator().translate("Decline"), false);
    }

    GameInviteListener(GameApp app) {
        this.app = app;
    }
}
