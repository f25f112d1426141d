/*
 * Tests the private table list (GameLookupScreen) against the test server: its rows built from gl
 * and updated by g and gd, the password panel that joining needs, the refusals of wrong or empty
 * passwords, and switching servers. Interaction goes through real stage touch and key events at
 * actors' screen centres rather than fired events, so the stage's hit testing and focus take part.
 * Expected ids and passwords are read back from the server's log, so the tests do not depend on
 * which private tables the server makes.
 */
package app.roulette.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.pelmelin.TestClient.params;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pelmelin.TestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import widgets.PokerTableItem;

class PrivateTablesTest {

    @Test
    void privateListComesFromGlAndFollowsGAndGd() throws Exception {
        try (TestClient client = new TestClient()) {
            GameLookupScreen screen = open(client.signedIn());
            // The private list asks only for pr [true], with no other filter.
            assertEquals("{\"pr\":[true]}", params(client.awaitReceived("lookup_start")).toString());
            // one row per private table of the stand-in's "gl", in its order
            List<String> ids = sentGl(client, TestClient.PORT1);
            assertTrue(ids.size() >= 2);
            assertEquals(ids, rows(client, screen));

            // "g": a private table is appended, a public one is left out
            client.push("{\"cmd\":\"g\",\"params\":{\"id\":901,\"pr\":false,\"name\":\"Open\",\"p\":7}}");
            client.push("{\"cmd\":\"g\",\"params\":{\"id\":900,\"pr\":true,\"name\":\"New\",\"p\":7,\"cp\":3}}");
            // Only 900, the private one, is appended at the end; 901 is public.
            ids.add("900");
            TestClient.await(() -> rows(client, screen).equals(ids));

            // while a row is pressed, "gd" waits, and it is applied on release
            Vector2 at = call(client, () -> screenPoint(row(screen, ids.get(0))));
            client.onGl(() -> client.app.stage.touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT));
            client.push("{\"cmd\":\"gd\",\"params\":{\"id\":900}}");
            TestClient.await(() -> screen.pendingCommands.size() == 1);
            assertEquals(ids, rows(client, screen));
            // Released at screen point (0, 0), away from the row, so no tap is made; the held gd
            // is applied, and the rows are checked right after without waiting.
            client.onGl(() -> client.app.stage.touchUp(0, 0, 0, Input.Buttons.LEFT));
            ids.remove("900");
            assertEquals(ids, rows(client, screen));

            // a "gl" naming a table twice: the second entry updates the row of the first
            client.push("{\"cmd\":\"gl\",\"params\":{\"g\":[{\"id\":500,\"pr\":true,\"name\":\"A\",\"p\":7,\"cp\":1},"
                    + "{\"id\":500,\"pr\":true,\"name\":\"B\",\"p\":7,\"cp\":4}]}}");
            TestClient.await(() -> rows(client, screen).equals(List.of("500")));
            assertEquals(4, call(client, () -> row(screen, "500").checkedSeats));
        }
    }

    @Test
    void passwordPanelJoinsWithTheTypedPasswordAndCancelOrBackClosesIt() throws Exception {
        try (TestClient client = new TestClient()) {
            GameLookupScreen screen = open(client.signedIn());
            String id = rows(client, screen).get(0);
            // Tapping a private row opens the password panel instead of joining.
            tap(client, () -> row(screen, id));
            assertNotNull(call(client, () -> screen.passwordPanel.getStage()));
            // Cancel closes the panel on the list; the first join below carries the right password
            type(client, "abc");
            tap(client, () -> label(screen.passwordPanel, "Cancel").getParent());
            assertNull(call(client, () -> screen.passwordPanel.getStage()));
            assertSame(screen, client.app.getScreen());
            tap(client, () -> row(screen, id));
            // Back closes the panel, then goes to the lobby and stops the lookup
            client.onGl(() -> client.app.stage.keyDown(Input.Keys.ESCAPE));
            assertNull(call(client, () -> screen.passwordPanel.getStage()));
            assertSame(screen, client.app.getScreen());
            client.onGl(() -> client.app.stage.keyDown(Input.Keys.ESCAPE));
            assertSame(client.app.lobbyScreen, client.app.getScreen());
            client.awaitReceived("lookup_stop");
            // Leaving the list also removes the gl handler from the connector.
            assertNull(client.app.getConnector().getEventHandlers().get("gl"));

            open(client);
            tap(client, () -> row(screen, id));
            // The table's password is read from the server log and submitted with a carriage
            // return.
            String password = password(client, id);
            type(client, password + "\r");
            JSONObject join = params(client.awaitReceived("join"));
            // join carries the table id and the typed password, and the server's game reply for
            // that id confirms the join.
            assertEquals(id, "" + join.getLong("id"));
            assertEquals(password, join.getString("password"));
            assertSame(client.app.rouletteScreen, client.app.getScreen());
            TestClient.await(() -> client.serverLog.stream().anyMatch(l -> l.contains("-> {\"cmd\": \"game\", \"params\": {\"id\": " + id + ",")));
        }
    }

    @Test
    void wrongOrEmptyPasswordIsAnsweredByErrThatTheClientShows() throws Exception {
        try (TestClient client = new TestClient()) {
            GameLookupScreen screen = open(client.signedIn());
            String id = rows(client, screen).get(0);
            tap(client, () -> row(screen, id));
            // The password plus an x is sent as typed, and the server's refusal shows as a "Wrong
            // password" label on the stage.
            type(client, password(client, id) + "x\r");
            assertEquals(password(client, id) + "x", params(client.awaitReceived("join")).getString("password"));
            TestClient.await(() -> shows(client, "Wrong password"));

            // The list is opened again for the second try.
            open(client);
            tap(client, () -> row(screen, id));
            type(client, "\r");
            // An empty password is still sent, as an empty string. The answer shows the prompt
            // text, and the server never sends game.
            assertEquals("", params(client.awaitReceived("join", 1)).getString("password"));
            TestClient.await(() -> shows(client, "Enter the game's password"));
            assertTrue(client.serverLog.stream().noneMatch(l -> l.contains("-> {\"cmd\": \"game\"")));
        }
    }

    @Test
    void headerPickerSwitchesToTheOtherServersPrivateTables() throws Exception {
        try (TestClient client = new TestClient()) {
            GameLookupScreen screen = open(client.signedIn());
            List<String> before = rows(client, screen);
            // The header's avatar opens popup, and the button holding the Server 2 label is
            // tapped.
            tap(client, () -> screen.header.avatarImage);
            tap(client, () -> label(screen.popup, "Server 2").getParent());
            // signed in again on the other port, the list shows that server's private tables
            TestClient.await(() -> client.serverLog.stream().anyMatch(l -> l.startsWith("[" + TestClient.PORT2 + "] -> {\"cmd\": \"gl\"")));
            List<String> other = sentGl(client, TestClient.PORT2);
            // The two servers share no table ids, so matching rows prove that the list was
            // replaced.
            assertTrue(Collections.disjoint(before, other));
            TestClient.await(() -> rows(client, screen).equals(other));
        }
    }

    /** Shows the private list, as the bottom bar's tab does, and waits for its rows. */
    static GameLookupScreen open(TestClient client) throws Exception {
        // Waits for at least one row, so open does not return while the list is still empty.
        client.onGl(() -> client.app.setScreen(client.app.gameLookupScreen));
        GameLookupScreen screen = client.app.gameLookupScreen;
        TestClient.await(() -> call(client, () -> screen.list.getChildren().size) > 0);
        return screen;
    }

    static List<String> rows(TestClient client, GameLookupScreen screen) {
        return call(client, () -> {
            List<String> names = new ArrayList<>();
            // Every child counts here, unlike OpenTablesTest.rows, and the names are the table
            // ids.
            for (Actor a : screen.list.getChildren()) names.add(a.getName());
            return names;
        });
    }

    /** The ids of the stand-in's first "gl" on the port, in order. */
    static List<String> sentGl(TestClient client, int port) {
        // The log line is "[port] -> " followed by the JSON, so the text after the first "-> " is
        // parsed.
        String gl = client.serverLog.stream().filter(l -> l.startsWith("[" + port + "] -> {\"cmd\": \"gl\"")).findFirst().get();
        JSONArray sent = new JSONObject(gl.substring(gl.indexOf("-> ") + 3)).getJSONObject("params").getJSONArray("g");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) ids.add("" + sent.getJSONObject(i).getLong("id"));
        return ids;
    }

    static PokerTableItem row(GameLookupScreen screen, String id) {
        // findActor looks the row up by actor name, which is its id, and gives null when there is
        // no such row.
        return screen.list.findActor(id);
    }

    static Vector2 screenPoint(Actor actor) {
        Stage stage = actor.getStage();
        // The actor's centre is converted from local to stage to screen coordinates, the form
        // Stage.touchDown expects; in screen coordinates y grows downward.
        return stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    static void tap(TestClient client, Callable<Actor> actor) throws Exception {
        // On the render thread, looks the actor up, then presses and releases at the same point,
        // so the stage sees a tap; touchUp's result is returned only to make the lambda a
        // Callable.
        client.onGl(() -> {
            Vector2 at = screenPoint(actor.call());
            client.app.stage.touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
            return client.app.stage.touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
        });
    }

    static void type(TestClient client, String text) throws Exception {
        client.onGl(() -> {
            // Each char goes through stage.keyTyped to the focused field, and "\r" submits it.
            for (char c : text.toCharArray()) client.app.stage.keyTyped(c);
        });
    }

    /** The password the stand-in logged for the table when it made it. */
    static String password(TestClient client, String id) {
        // The id goes into the regex unquoted, and the greedy group takes everything up to the
        // last quote on the line.
        Pattern p = Pattern.compile("private table " + id + " .* password '(.*)'");
        for (String line : client.serverLog) {
            Matcher m = p.matcher(line);
            if (m.find()) return m.group(1);
        }
        // No match anywhere in the log fails the test.
        throw new AssertionError("no password logged for " + id);
    }

    static Label label(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return (Label) a;
            Label found = a instanceof Group ? label((Group) a, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    static boolean shows(TestClient client, String text) {
        return call(client, () -> {
            // Only direct children of the stage root count, so a label nested in a group is not
            // found.
            for (Actor a : client.app.stage.getRoot().getChildren())
                if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return true;
            return false;
        });
    }

    /**
     * Wraps onGl for lambdas that cannot throw checked exceptions, turning any failure into an
     * AssertionError.
     */
    static <T> T call(TestClient client, Callable<T> task) {
        try {
            return client.onGl(task);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
