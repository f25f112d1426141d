/*
 * Checks that a seated player survives a dropped connection. The test sits at seat 4 of table 2
 * and resets the connector. It then expects the client to send "join" again for the saved game id
 * and build a fresh RouletteScreen with the same seat and balance. Finally a pushed "restore"
 * message must be applied to balances, bets, the total bet and the mode.
 */
package app.roulette.screen;

import static com.pelmelin.TestClient.params;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmelin.TestClient;
import com.pelmelin.roul.utils.GamePlace;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A seat kept over a lost connection: the saved game is joined again and "restore" rebuilds it. */
class RejoinTest {

    @Test
    void reconnectJoinsTheSavedGameAndRestoreRebuildsBalancesAndBets() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            RouletteScreen s = TableCompanyTest.join(client, new JSONObject().put("id", 2));
            TableCompanyTest.sit(client, s, 4);
            long chips = s.places[0].balance;
            // The reset runs on the GL thread, where the app's connector is used.
            client.onGl(() -> client.app.getConnector().resetConnection());
            // Index 1 skips the join sent when the table was first opened, so this is the join
            // sent after the reset.
            assertEquals(2, params(client.awaitReceived("join", 1)).getLong("id"));
            // The old screen is dropped, so the test waits for a new instance that is also the
            // shown screen.
            TestClient.await(() -> client.app.rouletteScreen != s && client.app.getScreen() == client.app.rouletteScreen);
            RouletteScreen r = client.app.rouletteScreen;
            TestClient.await(() -> r.places != null && r.gameState.position == 4 && r.places[0].placeType == GamePlace.PLACE_TYPE.MY
                    && r.app.getConnector().incomingMessages.isEmpty() && !r.processingCommand);
            // The chip balance read before the reset must come back unchanged.
            assertEquals(chips, r.places[0].balance);

            // balances beyond int (slip: they were read with optInt); slot 5 holds 2 of the own seat's and 3 of seat 1's
            client.push("{\"cmd\":\"restore\",\"params\":{\"chips\":{\"4\":5000000000000,\"1\":3000000000},"
                    + "\"mode\":{\"4\":2},\"b\":{\"5\":{\"4\":200,\"1\":300}}}}");
            TestClient.await(() -> r.places[0].balance == 5000000000000L);
            client.onGl(() -> {
                assertEquals(3000000000L, r.places[r.seatIndexOf(1)].balance);
                // The label shows the balance divided by 100: 3000000000 gives 30000000.
                assertEquals("30000000", r.places[r.seatIndexOf(1)].balanceLabel.getText().toString());
                assertEquals(500, r.board.slots[5].allBetsAmount);
                assertEquals(200, r.board.slots[5].myBetsAmount);
                // Only the own seat's 200 counts toward the total bet. Seat 1's 300 shows only in
                // the slot's all-bets sum of 500.
                assertEquals(200, r.gameState.totalBet);
                assertEquals(2, r.gameState.mode);
            });
        }
    }
}
