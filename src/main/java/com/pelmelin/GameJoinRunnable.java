/*
 * Runs on the render thread to open a new roulette screen for the invited game, record the game id
 * on it, show it, and then send the join message with the parameters prepared by the callback.
 */
package com.pelmelin;

import app.roulette.screen.RouletteScreen;

import org.json.JSONObject;

class GameJoinRunnable implements Runnable {

    final GameJoinCallback callback;
    final JSONObject params;

    @Override
    public void run() {
        callback.listener.app.rouletteScreen = new RouletteScreen();
        callback.listener.app.rouletteScreen.currentGameId = callback.data.optLong("game_id");
        callback.listener.app.setScreen(callback.listener.app.rouletteScreen);
        callback.listener.app.getConnector().send("join", params);
    }

    GameJoinRunnable(GameJoinCallback callback, JSONObject json) {
        this.callback = callback;
        params = json;
    }
}
