/*
 * Checks what the back key does at a roulette table. While seated, a first press only warns and a
 * second press sends "surrender", leaving the user as an observer. While unseated, a press sends
 * "leave", clears the saved game and returns to the lobby. With the connector marked disconnected,
 * the double press instead opens a confirm dialog, and its answer decides whether the saved game
 * is dropped.
 */
package app.roulette.screen;

import static com.pelmelin.TestClient.params;
import static com.pelmelin.TestClient.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.pelmelin.TestClient;
import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.roul.utils.GamePlace;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The back key at the table: standing up while seated, leaving while not, the dialog when the connection is lost. */
class StandUpAndLeaveTest {

    /**
     * Sends ESCAPE straight to the app's stage on the GL thread, as the back key would.
     */
    static void back(TestClient client) throws Exception {
        client.onGl(() -> client.app.stage.keyDown(Input.Keys.ESCAPE));
    }

    @Test
    void secondBackStandsUpThenBackLeaves() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            RouletteScreen s = TableCompanyTest.join(client, new JSONObject().put("id", 1));
            TableCompanyTest.sit(client, s, 0);
            back(client);
            // The pause shows that one press alone sends no surrender.
            Thread.sleep(300);
            assertEquals(0, client.countReceived("surrender"));
            back(client);
            client.awaitReceived("surrender");
            // the seat is freed and the user stays at the table as an observer
            TestClient.await(() -> s.seatless && s.gameState.position == -1 && s.places[s.seatIndexOf(0)].placeType == GamePlace.PLACE_TYPE.EMPTY
                    && s.observerCount.getText().toString().equals("1"));

            back(client);
            assertEquals(1, params(client.awaitReceived("leave")).getLong("id"));
            assertSame(client.app.lobbyScreen, client.app.getScreen());
            Preferences prefs = client.app.getAssets().getPreferences();
            // -1 in the preferences means there is no game to rejoin.
            assertEquals(-1, prefs.getLong("currentGame"));
            // slips: the game id is dropped after "leave"; timer_on/timer_off go with the other handlers
            assertEquals(-1, s.currentGameId);
            assertNull(client.app.getConnector().getEventHandlers().get("timer_on"));
            assertNull(client.app.getConnector().getEventHandlers().get("timer_off"));
        }
    }

    @Test
    void lostConnectionDialogLeavesOnYesOnly() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            RouletteScreen s = TableCompanyTest.join(client, new JSONObject().put("id", 1));
            TableCompanyTest.sit(client, s, 0);
            // as the reader leaves it when the connection drops (the socket stays, so no reconnect starts)
            client.onGl(() -> client.app.getConnector().connectionStatus = JsonIpServerConnector.CONNECTION_STATUS.DISCONNECTED);
            back(client);
            back(client);
            // The dialog is searched for among the stage's root actors on the GL thread; the
            // result is null if none is shown.
            Dialog dialog = client.onGl(() -> {
                for (Actor a : client.app.stage.getActors()) if (a instanceof Dialog) return (Dialog) a;
                return null;
            });
            // Even after the second press, nothing is surrendered while disconnected.
            assertEquals(0, client.countReceived("surrender"));
            // "No" keeps the table, "Yes" forgets the saved game and opens the lobby
            client.onGl(() -> tap(dialog.getButtonTable().getChildren().get(1)));
            // Sleeping past the two-second window makes the next press count as a first one again.
            Thread.sleep(2100);
            assertSame(s, client.app.getScreen());
            // out of the two-second window: one press warns, the next asks again
            back(client);
            back(client);
            Dialog again = client.onGl(() -> {
                // The old dialog may still be on the stage, so the search skips it.
                for (Actor a : client.app.stage.getActors()) if (a instanceof Dialog && a != dialog) return (Dialog) a;
                return null;
            });
            // Child 0 of the button table is "Yes".
            client.onGl(() -> tap(again.getButtonTable().getChildren().get(0)));
            TestClient.await(() -> client.app.getScreen() == client.app.lobbyScreen);
            Preferences prefs = client.app.getAssets().getPreferences();
            assertEquals(-1, prefs.getLong("currentGame"));
            // Both the game id and the seat position are cleared.
            assertEquals(-1, prefs.getInteger("currentPosition"));
        }
    }
}
