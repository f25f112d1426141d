/*
 * Checks how a game invitation pushed by the server is handled. An invite names a server, a game
 * id and, optionally, a password. Declining sends nothing. "Play" either joins at once on the
 * current server, or switches connection, signs in on the named server and sends the kept join
 * after "authorized". The helpers poll the stage on the GL thread for the invite dialog or a
 * toast.
 */
package com.pelmelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.jupiter.api.Test;

class GameInviteTest {

    /**
     * The password key is left out when password is null.
     */
    static String invite(String server, long gameId, String password) {
        return "{\"cmd\":\"invite_to_game\",\"params\":{\"alert\":\"Player 9 invites you\",\"server\":\"" + server
                + "\",\"game_id\":" + gameId + (password == null ? "" : ",\"password\":\"" + password + "\"") + "}}";
    }

    /** Waits for the invite dialog and presses its button that reads text. */
    static void press(TestClient client, String text) {
        // Polled until the dialog shows up. The matching button is toggled as a tap would, the
        // dialog is removed, and returning true ends the wait.
        TestClient.await(() -> gl(client, () -> {
            for (Actor a : client.app.stage.getActors())
                if (a instanceof Dialog && ((Label) ((Dialog) a).getContentTable().getChildren().first()).getText().toString().equals("Player 9 invites you"))
                    for (Actor b : ((Dialog) a).getButtonTable().getChildren())
                        if (((TextButton) b).getText().toString().equals(text)) {
                            ((TextButton) b).toggle();
                            a.remove();
                            return true;
                        }
            return false;
        }));
    }

    /** Whether a label on the stage reads text (a toast). */
    static boolean shows(TestClient client, String text) {
        return gl(client, () -> {
            for (Actor a : client.app.stage.getActors())
                if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return true;
            return false;
        });
    }

    /**
     * Wraps the checked exception from onGl so the call fits in a lambda passed to await.
     */
    static <T> T gl(TestClient client, java.util.concurrent.Callable<T> task) {
        try {
            return client.onGl(task);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void declinedSendsNothingAndPlayOnThisServerJoinsById() throws Exception {
        try (TestClient client = new TestClient()) {
            client.signedIn();
            client.push(invite("Server 1", 2, null));
            press(client, "Decline");
            Thread.sleep(500);
            // Nothing was joined, and joinState stays -1, the value when no join is pending.
            assertEquals(0, client.countReceived("join"));
            assertSame(client.app.lobbyScreen, client.app.getScreen());
            assertEquals(-1, client.app.joinState);

            client.push(invite("Server 1", 2, null));
            press(client, "Play");
            // the list screens' key "id", where the first commit put ""
            assertEquals("[" + TestClient.PORT1 + "] <- {\"cmd\":\"join\",\"params\":{\"id\":2}}", client.awaitReceived("join"));
            assertSame(client.app.rouletteScreen, client.app.getScreen());
            assertEquals(2, client.app.rouletteScreen.currentGameId);
            // The joined game is saved for a later rejoin.
            assertEquals(2, client.app.getAssets().getPreferences().getLong("currentGame", -1));
        }
    }

    @Test
    void playOnTheOtherServerSignsInThereAndSendsTheKeptJoin() throws Exception {
        try (TestClient client = new TestClient()) {
            client.signedIn();
            client.push(invite("Server 2", 10, "pw10"));
            press(client, "Play");
            // the old connection is closed, the new one signs in, then "authorized" sends the join
            String join = client.awaitReceived("join");
            // The join goes out on the second server's connection and carries the password.
            assertTrue(join.startsWith("[" + TestClient.PORT2 + "] <- {\"cmd\":\"join\""), join);
            assertTrue(join.contains("\"id\":10") && join.contains("\"password\":\"pw10\""), join);
            // Index 1 is the second auth, this one on the new server.
            assertTrue(client.awaitReceived("auth", 1).startsWith("[" + TestClient.PORT2 + "]"));
            // The first connection must be reported closed.
            TestClient.await(() -> client.serverLog.stream().anyMatch(l -> l.startsWith("[" + TestClient.PORT1 + "] client disconnected")));
            assertEquals("Server 2", client.app.getConnector().serverName);
            // Once the kept join was sent, joinState is back to -1.
            assertEquals(-1, client.app.joinState);
            assertSame(client.app.rouletteScreen, client.app.getScreen());
            assertEquals(10, client.app.rouletteScreen.currentGameId);

            // a server the list does not know: the client reaches its own again, shows the error and
            // drops the kept join
            client.push(invite("Server 9", 11, null));
            press(client, "Play");
            // A third auth shows the client connected again after failing to reach the unknown
            // server.
            client.awaitReceived("auth", 2);
            TestClient.await(() -> shows(client, "Could not reach the requested server"));
            Thread.sleep(500);
            // The join count stays at one, so no join for game 11 went out.
            assertEquals(1, client.countReceived("join"));
            assertEquals(-1, client.app.joinState);
            // The target server name is emptied as well.
            assertEquals("", client.app.serverToConnect);
        }
    }
}
