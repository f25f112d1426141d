/*
 * Exercises the social parts of a table: smiles, the observer list with profile cards, and
 * inviting friends. The other screen tests share the static join and sit helpers. join builds and
 * shows a RouletteScreen the way the lobby does, and sit taps an empty seat. Each helper waits for
 * the server's replies to be fully processed before the caller goes on. The friend test opens a
 * second raw socket and signs in a second user, so the friend list has someone to invite.
 */
package app.roulette.screen;

import static com.pelmelin.TestClient.params;
import static com.pelmelin.TestClient.tap;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.pelmelin.TestClient;
import com.pelmelin.UserInfoPanel;
import com.pelmelin.roul.utils.GamePlace;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Smiles, observers and profiles, inviting friends: table 2 of the stand-in has players on seats 0-2. */
class TableCompanyTest {

    /** Joins table id as the lobby does and waits until the table is built. */
    static RouletteScreen join(TestClient client, JSONObject join) throws Exception {
        // Everything runs on the GL thread. The game id is set before the screen is shown and the
        // join is sent, so the handlers of the reply already know the table.
        client.onGl(() -> {
            client.app.rouletteScreen = new RouletteScreen();
            client.app.rouletteScreen.currentGameId = join.getLong("id");
            client.app.setScreen(client.app.rouletteScreen);
            client.app.getConnector().send("join", join);
        });
        RouletteScreen s = client.app.rouletteScreen;
        // A built info panel and a drained queue with no command running mean all of the table's
        // messages have been applied.
        TestClient.await(() -> s.infoPanel != null && s.app.getConnector().incomingMessages.isEmpty() && !s.processingCommand);
        return s;
    }

    /** Taps empty seat seat and waits until the stand-in has seated the player there. */
    static void sit(TestClient client, RouletteScreen s, int seat) throws Exception {
        // Seats are addressed by server number, and seatIndexOf maps that number to the index in
        // places.
        client.onGl(() -> tap(s.places[s.seatIndexOf(seat)].avatarImage));
        // After sitting, the table turns so the own seat is at index 0, typed MY and holding
        // chips.
        TestClient.await(() -> s.gameState.position == seat && s.places[0].placeType == GamePlace.PLACE_TYPE.MY && s.places[0].balance > 0);
    }

    @Test
    void smileShowsOverTheSeatOfWhoSentIt() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            RouletteScreen s = join(client, new JSONObject().put("id", 2));
            sit(client, s, 5);
            // A tap on the own avatar opens the smile picker rather than a profile.
            client.onGl(() -> tap(s.places[0].avatarImage));
            assertTrue(s.smileOverlay.isVisible());
            client.onGl(() -> TestClient.fire(s.smileGroup.findActor("smile_7"), InputEvent.Type.touchDown));
            assertEquals(7, params(client.awaitReceived("smile")).getInt("id"));
            // The smile appears over the sender's place as an actor named "smile" plus the seat
            // number, here seat 5.
            TestClient.await(() -> s.places[0].findActor("smile5") != null);
            // another seat's smile goes over that seat
            client.push("{\"cmd\":\"smile\",\"params\":{\"p\":1,\"id\":3,\"a\":\"\"}}");
            TestClient.await(() -> s.places[s.seatIndexOf(1)].findActor("smile1") != null);
            // a smile from a folder (test data "t") has a texture of its own, released when a newer smile replaces it
            int textures = client.onGl(() -> Texture.getNumManagedTextures());
            client.onGl(() -> {
                s.onSmile.handle("smile", new JSONObject("{\"p\":1,\"id\":3,\"a\":\"t\"}"));
                s.onSmile.handle("smile", new JSONObject("{\"p\":1,\"id\":3,\"a\":\"t\"}"));
            });
            // Two smiles for the same seat leave only one extra texture, because the second
            // releases the first's.
            assertEquals(textures + 1, (int) client.onGl(() -> Texture.getNumManagedTextures()));

            // slip: a seat the table lacks was indexed before the guard; "Show smiles" off shows none
            client.onGl(() -> assertDoesNotThrow(() -> s.onSmile.handle("smile", new JSONObject("{\"p\":9,\"id\":1}"))));
            client.onGl(() -> {
                s.app.getAssets().getPreferences().putBoolean("Show smiles", false);
                s.onSmile.handle("smile", new JSONObject("{\"p\":2,\"id\":1}"));
                // The preference is restored right away so later code sees smiles switched on.
                s.app.getAssets().getPreferences().putBoolean("Show smiles", true);
            });
            assertNull(s.places[s.seatIndexOf(2)].findActor("smile2"));
        }
    }

    @Test
    void observerListAndProfilesCome() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            RouletteScreen s = join(client, new JSONObject().put("id", 2));
            client.onGl(() -> tap(s.observerIcon));
            client.awaitReceived("get_obs");
            // The only observer listed is the user.
            TestClient.await(() -> s.obsTable.getChildren().size == 1);
            // the own row opens the own card
            client.onGl(() -> TestClient.fire(s.obsTable.getChildren().first(), InputEvent.Type.touchDown));
            assertEquals(client.app.getConnector().userId, params(client.awaitReceived("get_user_info")).getLong("id"));
            UserInfoPanel panel = client.app.getAssets().getUserInfoPanel();
            // The card shows name and score on two lines. The own user is named "Player" followed
            // by the id.
            String own = "Player " + client.app.getConnector().userId + "\nScore: 0";
            TestClient.await(() -> panel.isVisible() && OpenTablesTest.find(panel, own) != null);
            // another player's seat: the card fills from user_info
            JSONObject player = s.places[s.seatIndexOf(1)].playerData;
            client.onGl(() -> tap(s.places[s.seatIndexOf(1)].avatarImage));
            // Index 1 skips the request for the own card.
            assertEquals(player.getLong("id"), params(client.awaitReceived("get_user_info", 1)).getLong("id"));
            String expected = player.getString("name") + "\nScore: " + player.getLong("score");
            TestClient.await(() -> OpenTablesTest.find(panel, expected) != null);
        }
    }

    @Test
    void friendListFillsTheInvitePanelAndInvites() throws Exception {
        try (TestClient client = new TestClient().signedIn();
             Socket other = new Socket("localhost", TestClient.PORT1)) {
            // a second signed-in user
            Writer out = new OutputStreamWriter(other.getOutputStream(), StandardCharsets.UTF_8);
            // The raw socket speaks one JSON message per line: a "c" message, then "auth".
            out.write("{\"cmd\":\"c\",\"params\":{}}\n{\"cmd\":\"auth\",\"params\":{}}\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (!(line = in.readLine()).contains("authorized")) ;
            long otherId = new JSONObject(line).getJSONObject("params").getLong("id");

            RouletteScreen s = join(client, new JSONObject().put("id", 2));
            // The game menu panel must be open before its button in the info panel can be tapped.
            client.onGl(() -> client.app.gameMenu.panel.open());
            client.onGl(() -> tap(s.infoPanel.getChildren().get(7)));
            client.awaitReceived("friend_list");
            // Friend rows are named by user id, so the second user's row is found by name.
            TestClient.await(() -> s.friendsTable != null && s.friendsTable.findActor("" + otherId) != null);
            // Only the second user is listed.
            assertEquals(1, s.friendsTable.getChildren().size);
            client.onGl(() -> tap(s.friendsTable.findActor("" + otherId)));
            assertEquals(otherId, params(client.awaitReceived("invite_to_game")).getLong("user_id"));
            // the stand-in passes it on to that user
            while (!(line = in.readLine()).contains("invite_to_game")) ;
            assertEquals(2, new JSONObject(line).getJSONObject("params").getLong("game_id"));
        }
    }
}
