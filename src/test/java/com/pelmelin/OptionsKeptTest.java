/*
 * Checks that options, the sound and "only my bets" preferences and the server last moved to
 * survive a client restart, and that a server named at start beats the saved one. Three TestClient
 * sessions run in order. The first changes the options on the GL thread and is moved to Server 2.
 * The second reopens without clearing preferences and reads the values back. The third passes
 * "Server 1" as the start argument.
 */
package com.pelmelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmelin.roul.controllers.OptionsController;

import org.junit.jupiter.api.Test;

class OptionsKeptTest {

    @Test
    void optionsAndTheLastServerComeBackAfterARestart() throws Exception {
        try (TestClient client = new TestClient()) {
            client.signedIn();
            // onGl blocks until the task has run, so every write and flush is done before
            // change_server is pushed.
            client.onGl(() -> {
                OptionsController options = client.app.getAssets().getOptions();
                options.setFast(true);
                options.setBetLeft(50000);
                options.setWithTrackEnabled(false);
                // as the table's sound button and "only my bets" chip write them
                client.app.getAssets().getPreferences().putBoolean("soundOn", false).flush();
                client.app.getAssets().getPreferences().putBoolean("onlyMyBets", true).flush();
            });
            client.push("{\"cmd\":\"change_server\",\"params\":{\"server\":\"Server 2\"}}");
            // Index 1 is the sign-in that follows the move, so the client has switched before this
            // session closes.
            client.awaitReceived("auth", 1);
        }
        // false keeps the preference files the first session wrote.
        try (TestClient client = new TestClient(false)) {
            // straight to the last server
            assertTrue(client.awaitReceived("c").startsWith("[" + TestClient.PORT2 + "]"));
            client.signedIn();
            OptionsController options = client.app.getAssets().getOptions();
            assertTrue(options.isFast());
            assertEquals(50000, options.getBetLeft());
            assertFalse(options.isWithTrackEnabled());
            assertFalse(client.app.getSounds().soundOn);
            assertTrue(client.app.getAssets().getPreferences().getBoolean("onlyMyBets", false));
        }
        // a server named at start wins over the saved one
        try (TestClient client = new TestClient(false, "Server 1")) {
            assertTrue(client.awaitReceived("c").startsWith("[" + TestClient.PORT1 + "]"));
            client.signedIn();
            assertEquals("Server 1", client.app.getConnector().serverName);
        }
    }
}
