/*
 * Acts on the player's answer to an invite dialog. On confirm, when the invite names the server
 * the connector already uses, it saves the game id, then posts a GameJoinRunnable that switches
 * screens and joins. Otherwise it stores the join details on the app, closes the current
 * connection and connects to the invited server. Declining does nothing.
 */
package com.pelmelin;

import com.badlogic.gdx.Gdx;

import org.json.JSONException;
import org.json.JSONObject;

import widgets.DialogListener;

class GameJoinCallback implements DialogListener {

    final GameInviteListener listener;
    final JSONObject data;


    @Override
    public void onConfirm() {
        if (listener.app.getConnector().serverName.equals(data.optString("server"))) {
            JSONObject join = new JSONObject();
            try {
                join.put("id", data.optLong("game_id"));
                if (data.has("password")) {
                    join.put("password", data.optString("password"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The game id is saved and flushed before the screen switch is posted, so it is stored
            // even before the join message goes out.
            listener.app.getAssets().getPreferences().putLong("currentGame", data.optLong("game_id"));
            listener.app.getAssets().getPreferences().flush();
            // postRunnable runs the screen switch and join message on the render thread at the
            // start of the next frame.
            Gdx.app.postRunnable(new GameJoinRunnable(this, join));

        } else {

            listener.app.joinState = 3;
            // These parameters use the key game_id, while the direct join above sends the same
            // value under id.
            listener.app.joinParams = new JSONObject();
            try {
                listener.app.joinParams.put("game_id", data.optLong("game_id"));
                if (data.has("password")) {
                    listener.app.joinParams.put("password", data.optString("password"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (listener.app.getConnector() != null)
                listener.app.getConnector().closeSelector();
            listener.app.serverToConnect = data.optString("server");
            listener.app.getMenu().setServer(listener.app.serverToConnect);
            if (listener.app.getConnector() != null)
                listener.app.getConnector().connect();
        }
    }

    @Override
    public void onCancel() {

    }

    GameJoinCallback(GameInviteListener listener, JSONObject json) {
        this.listener = listener;
        data = json;
    }
}
