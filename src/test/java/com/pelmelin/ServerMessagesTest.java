/*
 * Drives the client with commands written to the game server's standard input and checks the
 * connector fields and the visible text. The first test pushes err and alert messages, then a full
 * uu update and one that carries only credits. It checks the connector, the saved name and score,
 * and the labels. The second test pushes change_server and checks that the client signs in again
 * on PORT2 and ends on the lobby screen.
 */
package com.pelmelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmelin.net.RouletteConnector;

import org.junit.jupiter.api.Test;

class ServerMessagesTest {

    @Test
    void errAndAlertShowTheirTextAndUuMovesTheUser() throws Exception {
        try (TestClient client = new TestClient()) {
            client.signedIn();
            // the Profile tab shows the user's name, credits and score
            TestClient.await(() -> GameInviteTest.shows(client, client.app.getConnector().userName) && GameInviteTest.shows(client, "1000"));
            client.push("{\"cmd\":\"err\",\"params\":{\"msg\":\"Something went wrong\"}}");
            client.push("{\"cmd\":\"alert\",\"params\":{\"msg\":\"Server restarts soon\"}}");
            TestClient.await(() -> GameInviteTest.shows(client, "Something went wrong") && GameInviteTest.shows(client, "Server restarts soon"));

            client.push("{\"cmd\":\"uu\",\"params\":{\"name\":\"Anna\",\"credits\":123400,\"score\":77}}");
            RouletteConnector c = client.app.getConnector();
            // uu is handled asynchronously, so the test waits on credits. Once credits match, name
            // and score from the same message can be read directly.
            TestClient.await(() -> c.credits == 123400);
            assertEquals("Anna", c.userName);
            assertEquals(77, c.score);
            // read back at the next start
            assertEquals("Anna", client.app.getAssets().getPreferences().getString("name"));
            assertEquals(77, client.app.getAssets().getPreferences().getLong("score"));
            TestClient.await(() -> GameInviteTest.shows(client, "Anna") && GameInviteTest.shows(client, "1234") && GameInviteTest.shows(client, "77"));
            // a partial update keeps the rest
            client.push("{\"cmd\":\"uu\",\"params\":{\"credits\":5}}");
            // Only credits change from 123400 to 5; name "Anna" and score 77 stay from the earlier
            // uu.
            TestClient.await(() -> c.credits == 5);
            assertEquals("Anna", c.userName);
            assertEquals(77, c.score);
        }
    }

    @Test
    void changeServerMovesTheClientToTheNamedServer() throws Exception {
        try (TestClient client = new TestClient()) {
            client.signedIn();
            client.push("{\"cmd\":\"change_server\",\"params\":{\"server\":\"Server 2\"}}");
            // The first auth line is the original sign-in, so skip 1 picks the one after the move,
            // and its "[port]" prefix shows which server received it.
            assertTrue(client.awaitReceived("auth", 1).startsWith("[" + TestClient.PORT2 + "]"));
            client.signedIn();
            assertEquals("Server 2", client.app.getConnector().serverName);
            assertEquals(TestClient.PORT2, client.app.getConnector().port);
            assertSame(client.app.lobbyScreen, client.app.getScreen());
        }
    }
}
