/*
 * Tests the public table list: the lookup_start query it sends, the row order it keeps as g, gd
 * and gl updates arrive, the full-table and filter options, switching servers, and joining a row.
 * Rows are read by name from tableList on the render thread and compared as a list string.
 * awaitRows polls until the order matches and treats a failing read as no match. Pushed updates
 * start with ROW, which fixes every field but id, cp, pc and name.
 */
package app.roulette.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.pelmelin.TestClient.fire;
import static com.pelmelin.TestClient.params;
import static com.pelmelin.TestClient.tap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pelmelin.TestClient;
import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.roul.utils.GamePlace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import widgets.PokerTableItem;

/**
 * The "Opened" list against the stand-in, whose port 1 starts with table 1 (empty, type 1,
 * bet 10000), table 2 (3 players, type 2, bet 50000) and table 3 (full); port 2 with tables 4-7.
 */
class OpenTablesTest {

    /**
     * The shared leading fields of a pushed table; callers append id, cp, pc, name and the closing
     * braces.
     */
    static final String ROW = "{\"pr\":false,\"p\":7,\"o\":0,\"bet\":10000,\"type\":1,\"fast\":false";

    static TestClient openList() throws Exception {
        TestClient client = new TestClient().signedIn();
        client.onGl(() -> client.app.setScreen(client.app.gameListScreen));
        return client;
    }

    /** Ids of the rows the list shows, top to bottom. */
    static List<String> rows(TestClient client) throws Exception {
        return client.onGl(() -> {
            List<String> ids = new ArrayList<>();
            // Only PokerTableItem children count, so other actors in tableList are skipped; a
            // row's name is its table id.
            for (Actor a : client.app.gameListScreen.tableList.getChildren())
                if (a instanceof PokerTableItem) ids.add(a.getName());
            return ids;
        });
    }

    static void awaitRows(TestClient client, String expected) {
        TestClient.await(() -> {
            try {
                // Any exception from the render-thread read counts as no match, so await keeps
                // polling instead of failing.
                return rows(client).toString().equals(expected);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The first label under group whose text starts with text. */
    static Actor find(Group group, String text) {
        // Depth-first search that matches by prefix and returns the first label in child order.
        for (Actor a : group.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().startsWith(text)) return a;
            Actor found = a instanceof Group ? find((Group) a, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void listPutsTablesWithPlayersFirstAndFollowsLiveChanges() throws Exception {
        try (TestClient client = openList()) {
            // The first query asks for public, non-full tables over the whole bet range, both
            // types and both speeds; the lists are compared as JSON text.
            JSONObject ask = params(client.awaitReceived("lookup_start"));
            assertEquals("[false]", ask.get("pr").toString());
            assertEquals("[false]", ask.get("full").toString());
            assertEquals(10000, ask.getLong("min"));
            assertEquals(5000000000L, ask.getLong("max"));
            assertEquals("[1,2]", ask.get("type").toString());
            assertEquals("[false,true]", ask.get("fast").toString());
            // Table 2 has players and table 1 is empty; full table 3 is left out.
            awaitRows(client, "[2, 1]");

            // a new table with players goes before the empty ones, one without players at the end
            client.push("{\"cmd\":\"g\",\"params\":" + ROW + ",\"id\":50,\"cp\":1,\"pc\":1,\"name\":\"N50\"}}");
            awaitRows(client, "[2, 50, 1]");
            client.push("{\"cmd\":\"g\",\"params\":" + ROW + ",\"id\":51,\"cp\":0,\"pc\":0,\"name\":\"N51\"}}");
            awaitRows(client, "[2, 50, 1, 51]");
            // every row but the last shows its divider (the row's last child)
            assertTrue(client.onGl(() -> client.app.gameListScreen.tables.get(1L).getChildren().peek().isVisible()));
            assertFalse(client.onGl(() -> client.app.gameListScreen.tables.get(51L).getChildren().peek().isVisible()));
            // table 1 gains players while it already stands before the first empty table (pos < gap)
            client.push("{\"cmd\":\"g\",\"params\":" + ROW + ",\"id\":1,\"cp\":2,\"pc\":2,\"name\":\"Table 1\"}}");
            // No row change is expected, so there is nothing to await: the test waits for a log
            // line starting with "sending to", then allows 300 ms before checking that the order
            // is unchanged.
            TestClient.await(() -> client.serverLog.stream().anyMatch(l -> l.startsWith("sending to")));
            Thread.sleep(300);
            assertEquals("[2, 50, 1, 51]", rows(client).toString());
            // losing all players moves a table to the end; gd removes it
            client.push("{\"cmd\":\"g\",\"params\":" + ROW + ",\"id\":50,\"cp\":0,\"pc\":0,\"name\":\"N50\"}}");
            awaitRows(client, "[2, 1, 51, 50]");
            client.push("{\"cmd\":\"gd\",\"params\":{\"id\":51}}");
            awaitRows(client, "[2, 1, 50]");

            // while a row is pressed, g/gd wait and are replayed on release
            client.onGl(() -> fire(client.app.gameListScreen.tables.get(2L), InputEvent.Type.touchDown));
            client.push("{\"cmd\":\"gd\",\"params\":{\"id\":50}}");
            TestClient.await(() -> client.app.gameListScreen.pendingCommands.size() == 1);
            assertEquals("[2, 1, 50]", rows(client).toString());
            client.onGl(() -> {
                // The release is fired on the row at stage point (-100, -100), outside it, so it
                // is not a tap. The held gd is replayed, and no join is sent.
                InputEvent up = new InputEvent();
                up.setType(InputEvent.Type.touchUp);
                up.setStage(client.app.stage);
                up.setStageX(-100);
                up.setStageY(-100);
                client.app.gameListScreen.tables.get(2L).fire(up);
            });
            awaitRows(client, "[2, 1]");
            assertEquals(0, client.countReceived("join"));

            // a "gl" whose first tables all have players (no empty table: gap < 0) keeps them all
            client.push("{\"cmd\":\"gl\",\"params\":{\"g\":[" + ROW + ",\"id\":60,\"cp\":2,\"pc\":2,\"name\":\"A\"}, "
                    + ROW + ",\"id\":61,\"cp\":3,\"pc\":3,\"name\":\"B\"}]}}");
            // A gl replaces the whole list.
            awaitRows(client, "[60, 61]");

            // Back goes to the lobby
            client.onGl(() -> client.app.stage.keyDown(Input.Keys.ESCAPE));
            assertSame(client.app.lobbyScreen, client.app.getScreen());
            client.awaitReceived("lookup_stop");
        }
    }

    @Test
    void showFullTablesAsksOnceThenFiltersLocallyAndIsKept() throws Exception {
        try (TestClient client = openList()) {
            awaitRows(client, "[2, 1]");
            // buttonLoop toggles full tables; turning them on the first time sends a new
            // lookup_start with full [false,true].
            client.onGl(() -> fire(client.app.gameListScreen.buttonLoop, InputEvent.Type.touchDown));
            assertEquals("[false,true]", params(client.awaitReceived("lookup_start", 1)).get("full").toString());
            // Full table 3 has players, so it comes before empty table 1.
            awaitRows(client, "[2, 3, 1]");
            assertTrue(client.app.getAssets().getPreferences().getBoolean("isShowFullGames", false));

            // Turning full tables off filters locally: the rows change at once, and no query is
            // sent.
            client.onGl(() -> fire(client.app.gameListScreen.buttonLoop, InputEvent.Type.touchDown));
            assertEquals("[2, 1]", rows(client).toString());
            assertFalse(client.app.getAssets().getPreferences().getBoolean("isShowFullGames", true));
            // the hidden full table gets a seat free: it comes back into the list
            client.push("{\"cmd\":\"g\",\"params\":" + ROW + ",\"id\":3,\"cp\":6,\"pc\":6,\"name\":\"Table 3\"}}");
            awaitRows(client, "[2, 3, 1]");
            // Turning them on again shows the kept rows without asking again, so lookup_start was
            // sent twice in all.
            client.onGl(() -> fire(client.app.gameListScreen.buttonLoop, InputEvent.Type.touchDown));
            assertEquals("[2, 3, 1]", rows(client).toString());
            assertEquals(2, client.countReceived("lookup_start"));
        }
    }

    @Test
    void filtersScreenChangesWhatTheListAsksFor() throws Exception {
        try (TestClient client = openList()) {
            awaitRows(client, "[2, 1]");
            // Touching the status group opens the filters screen.
            client.onGl(() -> fire(client.app.gameListScreen.statusGroup, InputEvent.Type.touchDown));
            assertSame(client.app.filtersScreen, client.app.getScreen());
            client.onGl(() -> tap(find(client.app.stage.getRoot(), "Without track")));
            client.onGl(() -> tap(find(client.app.stage.getRoot(), "Back")));
            assertSame(client.app.gameListScreen, client.app.getScreen());
            // Back sends a new query with type 2 only, so table 1, of type 1, drops out.
            assertEquals("[2]", params(client.awaitReceived("lookup_start", 1)).get("type").toString());
            awaitRows(client, "[2]");

            // a minimum above every table's bet: an empty list
            client.onGl(() -> fire(client.app.gameListScreen.statusGroup, InputEvent.Type.touchDown));
            client.onGl(() -> {
                Actor plus = null;
                // The first "+" label among the root's children raises the minimum bet one step,
                // and the next query asks for min 100000.
                for (Actor a : client.app.stage.getRoot().getChildren())
                    if (a instanceof Label && ((Label) a).getText().toString().equals("+")) {
                        plus = a;
                        break;
                    }
                tap(plus);
                tap(find(client.app.stage.getRoot(), "Back"));
            });
            assertEquals(100000, params(client.awaitReceived("lookup_start", 2)).getLong("min"));
            awaitRows(client, "[]");
        }
    }

    @Test
    void serverPickerSwitchesToTheOtherServersTables() throws Exception {
        try (TestClient client = openList()) {
            awaitRows(client, "[2, 1]");
            // The title's avatar opens the server picker, and the row holding the Server 2 label
            // is tapped.
            client.onGl(() -> tap(client.app.gameListScreen.titleLabel.avatarImage));
            client.onGl(() -> tap(find(client.app.gameListScreen.serverSelect, "Server 2").getParent()));
            // The client signs in again on port 2 and restarts the lookup there; the port is also
            // saved as lastPort in the SERVERS_ROUL preferences.
            TestClient.await(() -> client.serverLog.stream().anyMatch(l -> l.startsWith("[" + TestClient.PORT2 + "] <- {\"cmd\":\"lookup_start\"")));
            assertEquals(JsonIpServerConnector.USER_STATUS.AUTORIZED, client.app.getConnector().userStatus);
            assertEquals(TestClient.PORT2, client.app.getConnector().port);
            assertEquals(TestClient.PORT2, Gdx.app.getPreferences("SERVERS_ROUL").getInteger("lastPort", -1));
            awaitRows(client, "[5, 4]");
        }
    }

    @Test
    void rowTapJoinsTheTableAndShowsItsSeats() throws Exception {
        try (TestClient client = openList()) {
            awaitRows(client, "[2, 1]");
            // Tapping row 2 sends join with its id and shows the table screen.
            client.onGl(() -> tap(client.app.gameListScreen.tables.get(2L)));
            assertEquals(2, params(client.awaitReceived("join")).getLong("id"));
            RouletteScreen table = client.app.rouletteScreen;
            assertSame(table, client.app.getScreen());
            // The client is the only observer, and seat 2's balance label shows once the seats are
            // filled.
            TestClient.await(() -> table.gameStarted && table.observerCount != null && table.observerCount.getText().toString().equals("1"));
            TestClient.await(() -> table.places[2].balanceLabel.isVisible());
            client.onGl(() -> {
                int taken = 0;
                // Three seats hold players, and the client's own position is -1, since it only
                // watches.
                for (GamePlace p : table.places)
                    if (p.placeType == GamePlace.PLACE_TYPE.PLAYER) taken++;
                assertEquals(3, taken);
                assertEquals(2, table.currentGameId);
                assertEquals(-1, table.gameState.position);
            });
        }
    }
}
