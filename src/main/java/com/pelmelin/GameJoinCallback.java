package com.pelmelin;

import com.badlogic.gdx.Gdx;

import org.json.JSONException;
import org.json.JSONObject;

import widgets.DialogListener;

class GameJoinCallback implements DialogListener {

    final GameInviteListener listener;
    final JSONObject data;


    @Override
    public void onAccepted() {
        if (listener.app.getOptions().serverName.equals(data.optString("server"))) {
            JSONObject jsonobject = new JSONObject();
            try {
                jsonobject.put("", data.optLong("game_id"));
                if (data.has("password")) {
                    jsonobject.put("password", data.optString("password"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.app.appController.getPreferences().putLong("currentGame", data.optLong("game_id"));
            listener.app.appController.getPreferences().flush();
            Gdx.app.postRunnable(new GameJoinRunnable(this, jsonobject));

        } else {

            listener.app.joinState = 3;
            listener.app.joinParams = new JSONObject();
            try {
                listener.app.joinParams.put("game_id", data.optLong("game_id"));
                if (data.has("password")) {
                    listener.app.joinParams.put("password", data.optString("password"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (listener.app.connection != null)
                listener.app.connection.close();
            listener.app.server = data.optString("server");
            listener.app.getMenu().setServer(listener.app.server);
            listener.app.connection.open();
        }
    }

    @Override
    public void onDeclined() {

    }

    GameJoinCallback(GameInviteListener listener, JSONObject json) {
        this.listener = listener;
        data = json;
    }
}
