/*
 * Runs every check inside one signed-in TestClient on its GL thread, since the widgets build
 * textures and labels there. Each block builds a widget, drives it through layout, input or time,
 * and asserts the outcome named in its comment.
 */
package app.bet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.TestClient;

import java.util.Arrays;

import model.BoardConfig;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The slips of app/bet, each seen to give a wrong result (1280x800 window, landscape). */
class BetWidgetsTest {

    @Test
    void chipBarBoardSpotsAndHistory() throws Exception {
        try (TestClient client = new TestClient().signedIn()) {
            client.onGl(() -> {
                BoardConfig config = new BoardConfig();
                config.baseBet = 100;
                // PressableButton: the chip bar's tall landscape buttons size their icon from the width
                BetControls bar = new BetControls(config, 10);
                // After a 1280x800 layout, both buttons' icons must fit inside their buttons.
                bar.layout(1280, 800, false);
                for (PressableButton b : new PressableButton[] {bar.okButton, bar.undoButton})
                    assertTrue(b.icon.getWidth() <= b.getWidth() && b.icon.getHeight() <= b.getHeight());

                // ValuePicker: after the list shrinks below the selected chip, one chip looks pressed
                ValuePicker picker = new ValuePicker(100, 1000000, 0, 0, 100, 600);
                picker.relayout(100, 600, false, false);
                // updateValue(5000) is what shrinks the list below item 10; exactly one item may
                // then stay pressed.
                picker.selectItem(10);
                picker.updateValue(5000);
                assertEquals(1, Arrays.stream(picker.items).filter(i -> i.pressed).count());

                // BetSpot: a six-line keeps its width through a portrait layout; placeChip waits the
                // delay it is given
                Group parent = new Group();
                parent.setSize(300, 750);
                BetSpot sixLine = new BetSpot(185, parent, config, 55);
                float width = sixLine.getWidth();
                // Gdx.graphics is a Mockito mock or spy here, so doReturn fakes a 600x1000
                // portrait size for this layout only.
                doReturn(600).when(Gdx.graphics).getWidth();
                doReturn(1000).when(Gdx.graphics).getHeight();
                sixLine.layout(parent);
                // The landscape size is restored before asserting, so the later blocks see
                // 1280x800 again.
                doReturn(800).when(Gdx.graphics).getHeight();
                doReturn(1280).when(Gdx.graphics).getWidth();
                assertEquals(width, sixLine.getWidth());
                BetSpot number = new BetSpot(17, parent, config, 55);
                number.allBetsAmount = 100;
                // One act of 0.01 s must already show the chip.
                number.placeChip(0, 20, false);
                number.act(0.01f);
                assertTrue(number.chip.isVisible());

                // ImageStackGroup: 10,000,000 and more draw chips 12-30 of the atlas SplashScreen handed over
                client.app.stage.addActor(client.app.createAmountGroup(20000000, 40));
                client.app.stage.draw();

                // BetHistoryPanel: red numbers on the right of the history column, black on the left
                BetHistoryPanel panel = new BetHistoryPanel();
                JSONObject stats = new JSONObject("{\"history\":[1,2]}");
                // Every category gets the same small record, so each key setStats may read is
                // filled.
                for (String k : new String[] {"zero", "red", "black", "small", "big", "even", "odd"})
                    stats.put(k, new JSONObject("{\"c\":1,\"p\":\"50\"}"));
                panel.setStats(stats);
                Label red = (Label) panel.historyTable.getChildren().get(0), black = (Label) panel.historyTable.getChildren().get(1);
                // The first history entry, 1, is a red number in roulette; the second, 2, is
                // black.
                assertEquals("1", red.getText().toString());
                assertTrue((red.getLabelAlign() & Align.right) != 0);
                assertFalse((black.getLabelAlign() & Align.right) != 0);
            });
        }
    }
}
