/*
 * Drives roulette rounds through the UI and through pushed server messages. One test sits at seat
 * 3 of table 1, bets by tap and by drag, undoes and presses OK, checking both the messages sent
 * and the local bookkeeping. The other builds a table purely from pushed messages, pays a win,
 * then plays a roll frame by frame and measures where the ball stops. Time only advances when the
 * test calls render itself, so the helpers step the screen in batches of 60 frames on the GL
 * thread.
 */
package app.roulette.screen;

import static com.pelmelin.TestClient.params;
import static com.pelmelin.TestClient.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.pelmelin.TestClient;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A round at a table: sit, bet, undo, OK (stand-in table 1: bet 10000, no players), payouts and the spin (pushed). */
class RoundTest {

    /**
     * Converts an actor's centre to stage coordinates, the space that placeSelectedBetAt and
     * placeBetAt take, so a bet lands on that slot.
     */
    static Vector2 centre(Actor a) {
        return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
    }

    @Test
    void sitBetUndoAndOk() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            RouletteScreen s = TableCompanyTest.join(client, new JSONObject().put("id", 1));
            TableCompanyTest.sit(client, s, 3);
            // the chip bar waits (no chips) until the round starts
            TestClient.await(() -> s.places[0].balance == 1000000 && s.gameState.mode == 0 && !s.chipBar.valuePicker.isVisible());
            TestClient.await(() -> s.gameState.mode == 2 && s.chipBar.okButton.isVisible());
            // The chip values are read from the app, so the dragged-chip expectations hold
            // whatever values it carries.
            long[] chips = client.app.chipValues;
            // a tap on the board bets the selected chip (the table's bet, 10000); a dragged chip its own value
            Vector2 at17 = centre(s.board.slots[17]), atRed = centre(s.board.slots[138]);
            client.onGl(() -> s.placeSelectedBetAt(at17.x, at17.y));
            assertEquals("{\"c\":10000,\"id\":17}", params(client.awaitReceived("b")).toString());
            client.onGl(() -> s.placeBetAt(7, atRed.x, atRed.y));
            assertEquals("{\"c\":" + chips[7] + ",\"id\":138}", params(client.awaitReceived("b", 1)).toString());
            // Both bets come off the balance: 1000000 - 10000 - chips[7].
            assertEquals(1000000 - 10000 - chips[7], s.places[0].balance);
            assertEquals(10000 + chips[7], s.gameState.totalBet);
            // slips: zero is a spot like any other; beyond the balance the client refuses by itself
            assertTrue(s.canPlaceBet(6, 0));
            // -1 is not a spot, and chip 12 exceeds the remaining balance.
            assertFalse(s.canPlaceBet(6, -1) || s.canPlaceBet(12, 17));
            // This refused bet sends nothing, which the count of two "b" messages further down
            // confirms.
            client.onGl(() -> s.placeBetAt(12, at17.x, at17.y));

            // undo: "rb" gives the last bet back
            client.onGl(() -> tap(s.chipBar.undoButton));
            client.awaitReceived("return_bet");
            // Undo takes back the dragged chip on slot 138, so the balance returns to 1000000 -
            // 10000 = 990000.
            TestClient.await(() -> s.places[0].balance == 990000 && s.board.slots[138].allBetsAmount == 0);
            // The pause gives a second booking of the same bet time to arrive before the values
            // are checked again.
            Thread.sleep(500);
            // the stand-in passes a bet on to the others only, so it is booked once
            assertEquals(990000, s.places[0].balance);
            assertEquals(10000, s.gameState.totalBet);
            assertEquals(10000, s.board.slots[17].myBetsAmount);
            assertEquals(2, client.countReceived("b"));

            // OK: the seat shows its check and, all seated players having pressed it, the wheel turns
            client.onGl(() -> tap(s.chipBar.okButton));
            client.awaitReceived("ok");
            TestClient.await(() -> s.wheel.expanded);
            // The server log must show seat 3 switched to mode 3 once OK was pressed.
            assertTrue(client.serverLog.stream().anyMatch(l -> l.contains("-> {\"cmd\": \"mode\", \"params\": {\"3\": 3}}")));
        }
    }

    @Test
    void winPaysTheSeatsAndRollEndsInThePocket() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            client.onGl(() -> {
                // The screen is created and shown without a join, so everything it knows comes
                // from the pushed messages.
                client.app.rouletteScreen = new RouletteScreen();
                client.app.setScreen(client.app.rouletteScreen);
            });
            RouletteScreen s = client.app.rouletteScreen;
            // Tail of a "p" message. The two %d are filled with the user id and the number in the
            // name.
            String user = ",\"user\":{\"id\":%d,\"name\":\"P%d\",\"avatar\":\"\",\"score\":0}}}";
            // Position -1 leaves the player unseated until "player_pos" gives seat 3.
            client.push("{\"cmd\":\"game\",\"params\":{\"id\":7,\"position\":-1,\"bet\":10000,\"timeout\":30000,\"type\":1}}");
            client.push("{\"cmd\":\"player_pos\",\"params\":{\"p\":3}}");
            // slip: "chip" for the own seat before its "p" (the table not yet turned) goes to the own chip bar
            client.push("{\"cmd\":\"chip\",\"params\":{\"p\":3,\"b\":50000}}");
            client.awaitGl(() -> s.places != null && s.places[s.seatIndexOf(3)].balance == 50000);
            Group chipList = (Group) s.chipBar.valuePicker.getChildren().get(0);
            TestClient.await(() -> ((Group) chipList.getChildren().get(0)).getChildren().size == 2);
            client.push("{\"cmd\":\"p\",\"params\":{\"p\":3" + String.format(user, 1, 1));
            client.push("{\"cmd\":\"p\",\"params\":{\"p\":5" + String.format(user, 2, 2));
            client.push("{\"cmd\":\"chip\",\"params\":{\"p\":5,\"b\":300000}}");
            // slip: a message without params that makes a handler fail no longer stops the queue
            client.push("{\"cmd\":\"rb\"}");
            // 10000 on 17 for seat 3 pays 35 + the stake, 20000 on black for seat 5 pays 1 + the stake
            client.push("{\"cmd\":\"win\",\"params\":{\"w\":{\"17\":{\"r\":35,\"c\":1,\"p\":{\"3\":10000}},"
                    + "\"139\":{\"r\":1,\"c\":1,\"p\":{\"5\":20000}}}}}");
            // processingCommand with an empty queue means every message, including the failing
            // "rb", has been taken and the win is being played.
            TestClient.await(() -> s.processingCommand && client.app.getConnector().incomingMessages.isEmpty());
            // (the headless Gdx.graphics is a copy that keeps delta 0: the test plays the frames itself)
            frames(client, s, 120);
            // Seat 5 receives 20000 × (1 + 1) = 40000 on top of its 300000.
            assertEquals(300000 + 40000, s.places[s.seatIndexOf(5)].balance);
            // Once the own "p" arrived, the table turned so that seat 3 sits at index 0.
            assertEquals(s.places[0], s.places[s.seatIndexOf(3)]);
            // Seat 3 receives 10000 × (35 + 1) = 360000 on top of its 50000.
            assertEquals(50000 + 360000, s.places[0].balance);

            // roll: the wheel plays pattern pos_17_k; the ball rests in pocket 17 of the turned wheel
            client.push("{\"cmd\":\"roll\",\"params\":{\"n\":17}}");
            TestClient.await(() -> s.wheel.expanded);
            // angles is private, so it is read through reflection. Its second-to-last value, in
            // radians, is taken as the wheel's turn.
            Field angles = s.wheel.getClass().getDeclaredField("angles");
            angles.setAccessible(true);
            double[] bearing = client.onGl(() -> {
                // One more second of frames lets the ball settle before its position is read.
                for (int i = 0; i < 60; i++) s.render(1 / 60f);
                float[] a = (float[]) angles.get(s.wheel);
                Actor ball = s.wheel.getChildren().get(3);
                // atan2 with the x offset first gives the ball's bearing clockwise from straight
                // up, around the wheel's centre.
                double b = Math.toDegrees(Math.atan2(ball.getX() + ball.getWidth() / 2 - s.wheel.getWidth() / 2,
                        ball.getY() + ball.getHeight() / 2 - s.wheel.getHeight() / 2));
                return new double[] {b, Math.toDegrees(a[a.length - 2])};
            });
            // Subtracting the wheel's turn gives the ball's angle on the wheel itself. Java's %
            // keeps the sign, so the double modulo maps negatives into 0–360; for example, -50
            // becomes (-50 + 720) % 360 = 310.
            double pocket = ((bearing[0] - bearing[1]) % 360 + 720) % 360;
            // Pocket 17 is expected at index 8 from the wheel's zero angle, 8 × 360 / 37 ≈ 77.8°,
            // allowing half a pocket (about 4.9°) either way.
            assertEquals(8 * 360 / 37.0, pocket, 360 / 37.0 / 2);
            // at 17 s the winning spots are marked: 17 and black, not red
            frames(client, s, 17 * 60);
            assertTrue(marked(s.board.slots[17]) && marked(s.board.slots[139]));
            assertFalse(marked(s.board.slots[138]));
        }
    }

    /**
     * Renders n frames of 1/60 s, 60 per GL call, so n is rounded up to whole seconds; 17 * 60
     * gives 17 calls.
     */
    static void frames(TestClient client, RouletteScreen s, int n) throws Exception {
        for (int k = 0; k < n; k += 60)
            client.onGl(() -> {
                for (int i = 0; i < 60; i++) s.render(1 / 60f);
            });
    }

    /**
     * Any visible Image among a spot's children counts as the win mark.
     */
    static boolean marked(Group spot) {
        for (Actor a : spot.getChildren()) if (a instanceof Image && a.isVisible()) return true;
        return false;
    }
}
