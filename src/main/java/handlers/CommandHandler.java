/*
 * Callback contract through which each server command, by name, reaches its handler.
 */
package handlers;

import org.json.JSONObject;

/** Called for a server command; params may be null. */
public interface CommandHandler {

    void handle(String cmd, JSONObject params);
}
