package com.pelmelin;

import handlers.CommandHandler;

import org.json.JSONObject;

class GameInviteListener implements CommandHandler {

    final GameApp app;


    @Override
    public void onInvite(String command, JSONObject data) {
        app.getDialogs().showConfirm(new GameJoinCallback(this, data), data.optString("alert"), app.getStrings().getString("Play"), app.getStrings().getString("Decline"), false);
    }

    GameInviteListener(GameApp app) {
        this.app = app;
    }
}
