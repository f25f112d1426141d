/*
 * Drives the game-creation form of a signed-in TestClient through its widgets and checks both the
 * screen's state and what reaches the test server. Each test opens the form with openForm and does
 * its widget work inside client.onGl, so it runs on the render thread. Waits on the server log or
 * on connector fields run on the test thread through TestClient.await. The helpers find parts of
 * the form by position in optionsGroup: group 0 is game type, group 1 is speed and group 2 holds
 * the Create button. Other helpers read and answer the last dialog on the stage. Preferences
 * outlive a client, and the restart test depends on that.
 */
package app.roulette.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static com.pelmelin.TestClient.fire;
import static com.pelmelin.TestClient.params;
import static com.pelmelin.TestClient.tap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pelmelin.TestClient;
import com.pelmelin.roul.controllers.OptionsController;
import com.pelmelin.utils.RSTStretchingButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The "Create game" form against the stand-in (credits 100000 and free credits 50000 after sign-in). */
class CreateTableTest {

    /**
     * Signs in a client and waits until the connector reports free credits above zero, so the
     * credit checks below compare against a known amount. Then it shows the create screen on the
     * render thread. newUser goes to the TestClient constructor; optionsComeBackAfterARestart
     * passes false for its second client.
     */
    static TestClient openForm(boolean newUser) throws Exception {
        TestClient client = new TestClient(newUser).signedIn();
        TestClient.await(() -> client.app.getConnector().freeCredits > 0);
        client.onGl(() -> {
            // the connector is one per JVM: start without a bet list, as a new run does
            client.app.getConnector().betValues = null;
            client.app.setScreen(client.app.createGameScreen);
        });
        return client;
    }

    /**
     * Casts the child at index of optionsGroup to Group, so the indexes used in the tests must
     * follow the screen's child order or the cast fails.
     */
    static Group part(CreateGameScreen s, int index) {
        return (Group) s.optionsGroup.getChildren().get(index);
    }

    /**
     * Group 0 holds without track (0) and with track (1), and group 1 holds slow (0) and fast (1),
     * as the tests use them.
     */
    static RSTStretchingButton button(CreateGameScreen s, int group, int index) {
        return (RSTStretchingButton) part(s, group).getChildren().get(index);
    }

    /** The dialog shown last. */
    static Dialog dialog(TestClient client) {
        Dialog d = null;
        // Keeps overwriting d, so the Dialog latest in stage order wins; the result is null when
        // no dialog is on the stage.
        for (Actor a : client.app.stage.getActors()) if (a instanceof Dialog) d = (Dialog) a;
        return d;
    }

    /** Taps Create with this bet and these credits; returns the dialog shown. */
    static Dialog submit(TestClient client, long bet, long credits) throws Exception {
        // Sets the bet in the options and overwrites the connector's credits directly, then taps
        // Create, all on the render thread. The returned dialog is the last one on the stage,
        // which can be an older one if this tap opened none.
        return client.onGl(() -> {
            client.app.getAssets().getOptions().setBet(bet);
            client.app.getConnector().credits = credits;
            tap(submit(client.app.createGameScreen));
            return dialog(client);
        });
    }

    static String text(Dialog dialog) {
        // Assumes the first child of the content table is the message Label.
        return ((Label) dialog.getContentTable().getChildren().get(0)).getText().toString();
    }

    static void answer(Dialog dialog, int button) {
        // button indexes the dialog's button table; the tests use 1 for No and 0 to accept the
        // shop.
        tap(dialog.getButtonTable().getChildren().get(button));
    }

    @Test
    void sliderSpansTheServersBetListAndSetsTheBet() throws Exception {
        try (TestClient client = openForm(true)) {
            CreateGameScreen s = client.app.createGameScreen;
            // Waits for the client's gb, then for the server's bets reply in the log, and reads
            // the list from the first such line.
            client.awaitReceived("gb");
            TestClient.await(() -> client.serverLog.stream().anyMatch(l -> l.contains("-> {\"cmd\": \"bets\"")));
            JSONArray bets = params(client.serverLog.stream().filter(l -> l.contains("-> {\"cmd\": \"bets\"")).findFirst().get()).getJSONArray("bets");
            // The slider is ready once it has one position per bet.
            TestClient.await(() -> s.sliderPositions.length() == bets.length());
            // An array, so the lambdas can change the x that the mocked Input reports.
            final int[] pointerX = {0};
            Input input = mock(Input.class);
            when(input.getX()).thenAnswer(i -> pointerX[0]);
            client.onGl(() -> {
                OptionsController o = client.app.getAssets().getOptions();
                assertTrue(bets.similar(client.app.getConnector().betValues));
                assertEquals(bets.getLong(0), o.getBetMin());
                assertEquals(bets.getLong(bets.length() - 1), o.getBetMax());
                assertEquals(s.sliderMinX, s.sliderPositions.getDouble(0), 1);
                assertEquals(s.sliderMaxX, s.sliderPositions.getDouble(bets.length() - 1), 1);
                // Replaces the global Gdx.input so the screen's touch handlers read pointerX; it
                // is not restored afterwards.
                Gdx.input = input;
                // a tap between the marks of bets[3] and bets[4] snaps to bets[3]
                pointerX[0] = (int) ((s.sliderPositions.getDouble(3) + s.sliderPositions.getDouble(4)) / 2 + s.sliderHandle.getWidth() / 2);
                fire(s.betLine, InputEvent.Type.touchDown);
                assertEquals(bets.getLong(3), o.getBet());
                // The buy-in label shows the bet times the options' buy-in factor, formatted by
                // the app's formatAmount.
                assertEquals(client.app.formatAmount(bets.getLong(3) * o.getBuyInFactor()), s.buyInValueLabel.getText().toString());
                // dragging the handle past the right end gives the largest bet
                pointerX[0] = 5000;
                // touchDown first, as a real drag starts; x 5000 lies past the slider, so the
                // handle must stop at sliderMaxX.
                fire(s.sliderHandle, InputEvent.Type.touchDown);
                fire(s.sliderHandle, InputEvent.Type.touchDragged);
                assertEquals(bets.getLong(bets.length() - 1), o.getBet());
                assertEquals(s.sliderMaxX, s.sliderHandle.getX(), 0.01);
            });
        }
    }

    @Test
    void typeAndSpeedKeepOneOfEachPairActive() throws Exception {
        try (TestClient client = openForm(true)) {
            CreateGameScreen s = client.app.createGameScreen;
            client.onGl(() -> {
                OptionsController o = client.app.getAssets().getOptions();
                RSTStretchingButton without = button(s, 0, 0), with = button(s, 0, 1), slow = button(s, 1, 0), fast = button(s, 1, 1);
                // a new user starts with track, slow
                assertTrue(with.isChecked() && slow.isChecked());
                // Each tap switches its pair: the tapped button becomes checked and its partner
                // unchecked.
                tap(without);
                tap(fast);
                assertTrue(without.isChecked() && !with.isChecked() && fast.isChecked() && !slow.isChecked());
                // the active one stays active when tapped again
                tap(fast);
                assertTrue(fast.isChecked() && !slow.isChecked());
                // The choice is saved to preferences at once, as the enum ordinal under "game
                // type" and as a boolean under "fast".
                assertEquals(OptionsController.GAME_TYPE.WITHOUTTRACK.ordinal(), client.app.getAssets().getPreferences().getInteger("game type"));
                assertTrue(client.app.getAssets().getPreferences().getBoolean("fast"));
                tap(with);
                tap(slow);
                // After switching back, the options object agrees with the buttons.
                assertEquals(OptionsController.GAME_TYPE.WITHTRACK.ordinal(), o.getGameType());
                assertFalse(o.isFast());
                assertTrue(with.isChecked() && !without.isChecked() && slow.isChecked() && !fast.isChecked());
            });
        }
    }

    @Test
    void privateShowsThePasswordAndUncheckingClearsIt() throws Exception {
        try (TestClient client = openForm(true)) {
            CreateGameScreen s = client.app.createGameScreen;
            client.onGl(() -> {
                OptionsController o = client.app.getAssets().getOptions();
                // The checkbox is found by actor name, so renaming it in the screen breaks this
                // lookup.
                Image box = client.app.stage.getRoot().findActor("isPrivateCheckBox");
                tap(box);
                // Checking the box puts the password panel on the stage, and the typed keys go to
                // its field.
                assertSame(client.app.stage, s.passwordPanel.getStage());
                // The carriage return submits the panel, which takes it off the stage.
                for (char c : "pw 7\r".toCharArray()) client.app.stage.keyTyped(c);
                assertNull(s.passwordPanel.getStage());
                assertEquals("Password: pw 7", s.privateLabel.getText().toString());
                assertTrue(o.isPrivate());
                assertEquals("pw 7", client.app.getAssets().getPreferences().getString("password"));
                // Tapping the checked box again unchecks it, and the password becomes an empty
                // string.
                tap(box);
                assertEquals("Private game", s.privateLabel.getText().toString());
                assertFalse(o.isPrivate());
                assertEquals("", o.getPassword());
                // Cancel unchecks the option the tap checked
                tap(box);
                // The Cancel label sits inside its button, so the label's parent is tapped.
                tap(PrivateTablesTest.label(s.passwordPanel, "Cancel").getParent());
                assertNull(s.passwordPanel.getStage());
                assertEquals("Private game", s.privateLabel.getText().toString());
                assertFalse(o.isPrivate());
                assertEquals("", o.getPassword());
            });
        }
    }

    @Test
    void createOpensANewTableScreenAndSendsTheChoice() throws Exception {
        try (TestClient client = openForm(true)) {
            CreateGameScreen s = client.app.createGameScreen;
            // Kept to show that Create builds a new RouletteScreen rather than reusing the old
            // one.
            RouletteScreen before = client.app.rouletteScreen;
            client.onGl(() -> {
                OptionsController o = client.app.getAssets().getOptions();
                o.setBet(1000);
                o.setGameType(OptionsController.GAME_TYPE.WITHOUTTRACK.ordinal());
                o.setFast(true);
                // Set straight on the screen, without the panel, to check that it goes into the
                // create command.
                s.setPassword("secret");
                tap(submit(s));
                assertNotSame(before, client.app.rouletteScreen);
                assertSame(client.app.rouletteScreen, client.app.getScreen());
            });
            // The create command the client sent carries the bet, type 1 for the without-track
            // choice, fast, and the password.
            JSONObject create = params(client.awaitReceived("create"));
            assertEquals(1000, create.getLong("bet"));
            assertEquals(1, create.getInt("type"));
            assertTrue(create.getBoolean("fast"));
            assertEquals("secret", create.getString("password"));
            // the stand-in's answer reaches the table screen the form opened: its own seat, 0
            TestClient.await(() -> client.serverLog.stream().anyMatch(l -> l.contains("-> {\"cmd\": \"game\"")));
            // The id comes from the first game line in the server log. The table screen takes it
            // as currentGameId, and the saved seat reads 0, where -1 would mean no value was
            // stored.
            long id = params(client.serverLog.stream().filter(l -> l.contains("-> {\"cmd\": \"game\"")).findFirst().get()).getLong("id");
            TestClient.await(() -> client.app.rouletteScreen.currentGameId == id);
            assertEquals(0, (int) client.onGl(() -> client.app.getAssets().getPreferences().getInteger("currentPosition", -1)));
        }
    }

    /**
     * The first Button in option group 2, or null when that group holds none.
     */
    static Button submit(CreateGameScreen s) {
        for (Actor a : part(s, 2).getChildren()) if (a instanceof Button) return (Button) a;
        return null;
    }

    @Test
    void notEnoughCreditsOffersFreeCreditsOrTheShop() throws Exception {
        try (TestClient client = openForm(true)) {
            CreateGameScreen s = client.app.createGameScreen;
            // buy-in 100 * 100 above credits 5000, both below the free 50000: the free-credits offer
            client.push("{\"cmd\":\"uu\",\"params\":{\"credits\":5000}}");
            TestClient.await(() -> client.app.getConnector().credits == 5000);
            Dialog free = submit(client, 100, 5000);
            assertEquals("Not enough credits. You can take 500 free credits every 2 hours. Take 500 now?", text(free));
            // No stays on the form
            client.onGl(() -> {
                answer(free, 1);
                // the harness's frames carry no time: the dialog's fade-out is run here
                for (int i = 0; i < 4; i++) client.app.stage.act(1);
                // Once the fade has run, the dialog is off the stage and the form stays the
                // current screen.
                assertNull(free.getStage());
                assertSame(s, client.app.getScreen());
            });
            // a bet at the free amount, or credits at it: the shop
            Dialog shop = submit(client, 50000, 5000);
            assertEquals("Not enough credits. Go to the shop?", text(shop));
            client.onGl(() -> answer(shop, 1));
            Dialog shop2 = submit(client, 1000, 50000);
            // Each refusal opens a fresh dialog, and answering 0 accepts and switches to the shop
            // screen.
            assertNotSame(shop, shop2);
            assertEquals("Not enough credits. Go to the shop?", text(shop2));
            client.onGl(() -> answer(shop2, 0));
            TestClient.await(() -> client.app.getScreen() == client.app.shopScreen);
            // the billing stand-in answers unpaid
            TestClient.await(() -> client.app.stage.getActors().select(a -> a instanceof Label && "Not available".contentEquals(((Label) a).getText())).iterator().hasNext());
            // None of the refused submits sent a create command.
            assertEquals(0, client.countReceived("create"));
        }
    }

    /**
     * Depth-first search for a Label whose text equals text exactly; returns the label itself, not
     * the button around it.
     */
    static Actor labelled(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return a;
            Actor found = a instanceof Group ? labelled((Group) a, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until the stand-in sent its bet list on port and the client took it. */
    static void awaitBetsTaken(TestClient client, int port) {
        // Each server log line starts with its port in brackets, so startsWith keeps only the list
        // sent on that port.
        String bets = "[" + port + "] -> {\"cmd\": \"bets\"";
        TestClient.await(() -> client.serverLog.stream().anyMatch(l -> l.startsWith(bets)));
        JSONArray list = params(client.serverLog.stream().filter(l -> l.startsWith(bets)).findFirst().get()).getJSONArray("bets");
        // similar compares JSON contents, so this waits until the connector holds exactly that
        // list.
        TestClient.await(() -> list.similar(client.app.getConnector().betValues));
    }

    @Test
    void avatarPicksAnotherServerWhoseBetListTheFormTakes() throws Exception {
        try (TestClient client = openForm(true)) {
            CreateGameScreen s = client.app.createGameScreen;
            // the first server's list is taken before the switch, so its answer cannot land after it
            awaitBetsTaken(client, TestClient.PORT1);
            client.onGl(() -> {
                // The avatar in the create button's header opens the server picker on the stage.
                tap(s.createButton.avatarImage);
                assertSame(client.app.stage, s.serverSelect.getStage());
                tap(labelled(s.serverSelect, "Server 2"));
            });
            awaitBetsTaken(client, TestClient.PORT2);
            client.onGl(() -> {
                assertSame(s, client.app.getScreen());
                // The slider is rebuilt with one position per bet of the new server's list.
                assertEquals(client.app.getConnector().betValues.length(), s.sliderPositions.length());
            });
        }
    }

    @Test
    void optionsComeBackAfterARestart() throws Exception {
        // The first client sets bet 5000, without track, fast, and a private game with password
        // abc, then closes.
        try (TestClient client = openForm(true)) {
            CreateGameScreen s = client.app.createGameScreen;
            client.onGl(() -> {
                client.app.getAssets().getOptions().setBet(5000);
                tap(button(s, 0, 0));
                tap(button(s, 1, 1));
                tap(client.app.stage.getRoot().findActor("isPrivateCheckBox"));
                for (char c : "abc\r".toCharArray()) client.app.stage.keyTyped(c);
            });
        }
        // The second client, opened with newUser false, must restore all of these from the saved
        // preferences.
        try (TestClient client = openForm(false)) {
            CreateGameScreen s = client.app.createGameScreen;
            client.onGl(() -> {
                OptionsController o = client.app.getAssets().getOptions();
                assertEquals(5000, o.getBet());
                assertTrue(button(s, 0, 0).isChecked() && !button(s, 0, 1).isChecked());
                assertTrue(button(s, 1, 1).isChecked() && !button(s, 1, 0).isChecked());
                assertTrue(o.isPrivate());
                assertEquals("Password: abc", s.privateLabel.getText().toString());
                // The buy-in label is recomputed from the restored bet as well.
                assertEquals(client.app.formatAmount(5000 * o.getBuyInFactor()), s.buyInValueLabel.getText().toString());
            });
        }
    }
}
