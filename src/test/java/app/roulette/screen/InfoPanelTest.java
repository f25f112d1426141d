/*
 * Checks the info panel of the table screen: opening it with the menu button, filling it from the
 * server's statistics, and its buttons, which are found by child index in infoPanel. Each test
 * joins a table through TableCompanyTest.join and taps on the render thread through client.onGl.
 */
package app.roulette.screen;

import static app.roulette.screen.OpenTablesTest.find;
import static com.pelmelin.TestClient.tap;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelmelin.TestClient;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The info panel (BetHistoryPanel) the menu button opens; its buttons are children 4-8: swap, unlock, only my bets, invite, mute. */
class InfoPanelTest {

    @Test
    void menuOpensThePanelAndStatsFillIt() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            RouletteScreen s = TableCompanyTest.join(client, new JSONObject().put("id", 2));
            client.onGl(() -> tap(s.menuButton));
            // Opening the panel sends get_stats, and the panel counts as filled once an ODD row
            // appears.
            client.awaitReceived("get_stats");
            TestClient.await(() -> s.infoPanel.isVisible() && find(s.infoPanel, "ODD") != null);
            for (String row : new String[] {"ZERO", "RED", "BLACK", "SMALL", "BIG", "EVEN"})
                assertTrue(find(s.infoPanel, row) != null, row);
        }
    }

    @Test
    void publishOnlyMyBetsSwapAndMute() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            // Takes the id of a private table on port 1 from the server's log line; its password
            // is "pw" followed by the id.
            String line = client.serverLog.stream().filter(l -> l.startsWith("[" + TestClient.PORT1 + "] private table")).findFirst().get();
            String id = line.replaceAll(".*private table (\\d+) .*", "$1");
            RouletteScreen s = TableCompanyTest.join(client, new JSONObject().put("id", Long.parseLong(id)).put("password", "pw" + id));
            Preferences prefs = client.app.getAssets().getPreferences();
            Actor unlock = s.infoPanel.getChildren().get(5);
            // Before publishing, the unlock button shows and the game state has a password. The
            // tap sends game_publish, and both turn off.
            assertTrue(unlock.isVisible() && s.gameState.hasPassword);
            client.onGl(() -> tap(unlock));
            client.awaitReceived("game_publish");
            TestClient.await(() -> !unlock.isVisible() && !s.gameState.hasPassword);

            client.onGl(() -> tap(s.infoPanel.getChildren().get(6)));
            assertTrue(prefs.getBoolean("onlyMyBets"));
            // Saved before the swap, which moves the menu button.
            float x = s.menuButton.getX();
            client.onGl(() -> tap(s.infoPanel.getChildren().get(4)));
            assertTrue(prefs.getBoolean("actionButton"));
            assertNotEquals(x, s.menuButton.getX());
            client.onGl(() -> tap(s.infoPanel.getChildren().get(8)));
            assertFalse(client.app.getSounds().soundOn);
            // Mute turns sound off in the sounds object and saves soundOn false; the default true
            // shows that a value was actually written.
            assertFalse(prefs.getBoolean("soundOn", true));
        }
    }
}
