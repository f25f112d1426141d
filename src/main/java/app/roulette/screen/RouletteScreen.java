/*
 * Runs one roulette table as a libGDX screen. Server commands wait in the connector's
 * incomingMessages queue. A repeating Timer task started in show() takes one at a time and passes
 * it to the CommandHandler registered under its "cmd" name. Until the "game" command has set
 * gameStarted, every other command is taken off the queue and dropped. The handlers update the
 * shared BoardConfig, the seven GamePlace seats, each BetBoard slot's myBetsAmount and
 * allBetsAmount, and the chip bar, and they animate chips with scene2d actions. Local touches book
 * bets through placeBetAt or placeSelectedBetAt. buildTable creates the widgets, layoutTable
 * places them, and leaveGame unregisters the handlers and disposes the stage.
 */
package app.roulette.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.WindowedMean;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.GameApp;
import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.roul.utils.GamePlace;
import com.pelmelin.utils.RSTUserGroup;

import app.bet.BetBoard;
import app.bet.BetControls;
import app.bet.BetHistoryPanel;
import app.bet.CountdownBar;
import app.bet.PressableButton;
import app.bet.RouletteWheel;

import handlers.CommandHandler;
import model.BoardConfig;
import users.PlayerInfo;

import widgets.AvatarLoader;
import widgets.DialogListener;
import widgets.ScaledLabel;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Fields filled by buildTable stay null until the first "game" command arrives, so the public
 * helpers that can run before it (clearAvatars, refreshSlotChips, slotAt, updateRankStyles,
 * seatIndexOf) check places or board for null first.
 */
public class RouletteScreen implements Screen {

    /**
     * Both message labels start hidden with placeholder text. layoutTable keeps them centred
     * across a short-side-wide strip, and topMessage sits 3 px right of and below centerMessage.
     */
    public ScaledLabel centerMessage;
    public ScaledLabel topMessage;
    ScaledLabel turnLabel;
    /**
     * Is -1 while no game is known. It is taken from the "id" of the "game" command and set back
     * to -1 after the back key sends "leave".
     */
    public long currentGameId = -1;
    /**
     * The same instance is passed to BetControls and BetBoard, so changes made here reach both. A
     * position of -1 means this client is observing. mode holds the own seat's last state from
     * "mode", and betting is allowed only while it is 2.
     */
    public BoardConfig gameState;
    public BetBoard board;
    public BetHistoryPanel infoPanel;
    public Group smileOverlay;
    public boolean ready = false;
    /**
     * Used only to choose one of three sound variants with nextInt(3) + 1, which gives index 1, 2
     * or 3. show() creates a new one on every call.
     */
    public Random random;
    /**
     * Scheduled once on taskTimer after a long animation. Running it only clears
     * processingCommand, so the dispatch loop starts taking commands again.
     */
    Timer.Task pollTask;
    /**
     * The repeating dispatcher. It stays null until the first show(), and show() checks it to
     * decide whether the stage and handlers still have to be built.
     */
    Timer pollTimer;
    ScaledLabel observerCount;
    /**
     * Keeps the last five frame deltas. render() passes their mean to stage.act so that a single
     * slow frame does not make an animation jump.
     */
    protected WindowedMean frameMean = new WindowedMean(5);
    /**
     * Read once at construction, so this screen can only be created while the GameApp listener is
     * the running application listener.
     */
    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    /**
     * currentCmd and currentParams record the command being dispatched; the poll task sets both
     * just before it calls the handler.
     */
    String currentCmd = "";
    JSONObject currentParams = null;
    /**
     * Kept apart from pollTimer so that clear() here cancels only pending pollTask runs and never
     * the dispatch loop itself.
     */
    Timer taskTimer = new Timer();
    Image progressIcon;
    Group smileGroup;
    Group inviteGroup;
    Group inviteOverlay;
    Table friendsTable;
    ScrollPane friendsPane;
    Group obsGroup;
    Group obsOverlay;
    Table obsTable;
    /** Frame textures of the observer rows; the next refresh disposes them. */
    final Array<Texture> obsTextures = new Array<>();
    ScrollPane obsPane;
    Group bonus50Group;
    Group bonus100Group;
    GamePlace[] places;
    boolean processingCommand;
    PressableButton menuButton;
    BetControls chipBar;
    CountdownBar timerBar;
    RouletteWheel wheel;
    Image observerIcon;
    /**
     * True while this client holds no seat. The back key then leaves the game on the first press;
     * a seated player has to press twice.
     */
    boolean seatless;
    /**
     * Animation lengths in seconds. A "fast" flag in the "game" command shortens winDelay,
     * payoutDelay and payoutMoveTime to 0.5. These values also set how long onWin and onRoll keep
     * dispatch paused.
     */
    float smileDuration = 3f;
    float seatMoveDelay = .15f;
    float roundTime = .5f;
    float chipMoveTime = .35f;
    float winDelay = .7f;
    float payoutDelay = .7f;
    float payoutMoveTime = .7f;
    boolean gameStarted = false;
    boolean wheelSpinning = false;

    /**
     * Set by buildTable. margin is 2% of the short side, cellSize is the seat size worked out from
     * the long side, and chipRadius is half the smaller side of slot 1. Every chip animation sizes
     * its chips with chipRadius.
     */
    float margin;
    float cellSize;
    float chipRadius;

    /**
     * Target seat corners for each array index, one pair of arrays per layout: default and Alt for
     * portrait, Hidden and Shift for landscape. computeLayout allocates new arrays on every call.
     */
    float[] seatXAlt;
    float[] seatYAlt;
    float[] seatX;
    float[] seatY;
    float[] seatXHidden;
    float[] seatYHidden;
    float[] seatXShift;
    float[] seatYShift;

    /**
     * Static, so the two-second double-press window carries over when a new instance of this
     * screen is created.
     */
    private static long lastBackPress = 0;

    /**
     * Handles "game", the only command the poll task forwards before a game has started.
     */
    CommandHandler onGameStart = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            // Set first, so every command queued after this one is forwarded to its handler.
            gameStarted = true;

            progressIcon.setVisible(false);
            // The spinner's long rotation action is cleared before the actor is removed;
            // buildTable clears the stage right after anyway.
            progressIcon.clearActions();
            progressIcon.remove();

            // A missing "position" gives -1, which means this client is observing the table.
            gameState.position = params.optInt("position", -1);
            gameState.baseBet = params.optLong("bet");

            // Builds the places, board and bars that every later step here and every later handler
            // use, so it has to come before them.
            buildTable();
            // The observer marker shows on every seat while this client is observing and on none
            // once it is seated.
            for (int i = 0; i < 7; i++) {
                places[i].setObserverVisible(gameState.position == -1);
            }
            currentGameId = params.optLong("id", -1);
            // The stored timeout is 2000 ms shorter than the one sent. For example, 17000 becomes
            // 15000, and the bar gets (int)(15000 / 1000) = 15 seconds.
            gameState.timeout = params.optLong("timeout", 0) - 2000;
            timerBar.setDuration((int) (gameState.timeout / 1000L));
            gameState.type = params.optInt("type");
            // The game type is also used later: type 2 makes onRoll mark the wheel-sector slots as
            // well.
            board.setMode(gameState.type);

            // Only the three payout timings change. chipMoveTime, roundTime and the fixed
            // 15-second spin keep their values.
            if (params.optBoolean("fast", false)) {
                winDelay = .5f;
                payoutDelay = .5f;
                payoutMoveTime = .5f;
            }
            // Without a "password" the unlock button is hidden right away; "game_public" later
            // hides it and clears the password.
            if (params.has("password")) {
                gameState.hasPassword = true;
                gameState.password = params.optString("password", "");
            } else {
                infoPanel.hideUnlockButton();
            }
            // Game id, position and in-game flag are persisted. The back key and onSeatChange
            // overwrite them when the game or seat is left.
            app.getAssets().getPreferences().putLong("currentGame", currentGameId);
            app.getAssets().getPreferences().putInteger("currentPosition", gameState.position);
            app.getAssets().getPreferences().putBoolean("inGame", true);

            app.getAssets().getPreferences().flush();
        }
    };
    /**
     * Handles "game_public" by clearing the password state and hiding the unlock button.
     */
    CommandHandler onGamePublic = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            gameState.hasPassword = false;
            gameState.password = "";
            infoPanel.hideUnlockButton();
        }
    };
    /**
     * Handles "player_pos". A missing or null "p" gives -1, which turns this client into an
     * observer. The new position is stored in the preferences at once.
     */
    CommandHandler onPlayerPosition = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            gameState.position = params.optInt("p", -1);

            for (int i = 0; i < 7; i++) {
                places[i].setObserverVisible(gameState.position == -1);
            }

            app.getAssets().getPreferences().putInteger("currentPosition", gameState.position);
            app.getAssets().getPreferences().flush();
        }
    };
    /**
     * Handles "p". With "user" present seat p gets that player; with "user" null the seat is
     * emptied. Each branch also keeps the bonus stars consistent: a dealer-marked own seat shows
     * +100%, and any other dealer-marked seat shows +50% unless +100% is already showing.
     */
    CommandHandler onSeatChange = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            int i;
            // A null "p" leaves everything unchanged.
            if (!params.isNull("p")) {
                // Converts the server seat number into the current array index, which differs from
                // it once rotateSeats has moved the own seat to index 0.
                i = seatIndexOf(params.optInt("p"));
                if (!params.isNull("user")) {
                    if (params.optInt("p") == gameState.position) {
                        // The chip bar is set to state 0 only when this client sits into an empty
                        // place; an update for a seat it already holds keeps the current chip bar
                        // state.
                        if (places[i].placeType.equals(GamePlace.PLACE_TYPE.EMPTY)) {
                            chipBar.setSeatState(0);
                        }
                        places[i].setPlayer(params.optJSONObject("user"), gameState.timeout, GamePlace.PLACE_TYPE.MY);
                        // A seat in state -1 is drawn at half opacity.
                        if (places[i].state == -1) {
                            places[i].content.addAction(Actions.alpha(.5f));
                        }
                        // Taking a dealer-marked seat replaces the +50% star with +100%.
                        if (places[i].dealerMarked) {
                            bonus50Group.setVisible(false);
                            bonus100Group.setVisible(true);
                        }
                        // Rotates the table so that the new own seat moves to index 0. The turn
                        // indicator, the balance checks on places[0] and onGameReset all rely on
                        // that.
                        rotateSeats(places[i].initialSeat);
                        seatless = false;
                    } else {
                        places[i].setPlayer(params.optJSONObject("user"), gameState.timeout, GamePlace.PLACE_TYPE.PLAYER);
                        if (places[i].state == -1) {
                            places[i].content.addAction(Actions.alpha(.5f));
                        }
                        // Another player on a dealer-marked seat shows +50%, unless the +100% star
                        // is already visible.
                        if (places[i].dealerMarked && !bonus100Group.isVisible()) {
                            bonus50Group.setVisible(true);
                        }

                    }
                } else {
                    // When a dealer-marked seat is emptied, +50% stays visible only if some other
                    // seat is still dealer-marked; otherwise it is hidden.
                    if (places[i].dealerMarked && !bonus100Group.isVisible()) {
                        boolean found = false;
                        for (int j = 0; j < 7; j++) {
                            if (j != i) {
                                if (places[j].dealerMarked) {
                                    bonus50Group.setVisible(true);
                                    found = true;
                                }
                            }
                        }
                        if (!found) {
                            bonus50Group.setVisible(false);
                        }
                    }
                    // The emptied seat is reset and returned to full opacity, which undoes the
                    // half opacity set for state -1.
                    places[i].reset();
                    places[i].content.addAction(Actions.alpha(1));
                    // Leaving the own seat: +100% gives way to +50% if any seat still reports
                    // dealerMarked. This client then becomes an observer with no seat and no mode.
                    if (params.optInt("p") == gameState.position) {
                        if (bonus100Group.isVisible()) {
                            bonus100Group.setVisible(false);
                            for (int j = 0; j < 7; j++) {
                                if (places[j].dealerMarked) {
                                    bonus50Group.setVisible(true);
                                }
                            }
                        }
                        seatless = true;
                        board.infoLabel.setVisible(false);
                        chipBar.setSeatState(-1);

                        gameState.position = -1;
                        gameState.mode = -1;

                        // Index 0 holds the own seat after rotation, so clearing its actions
                        // cancels a pending "your turn" reminder.
                        places[0].turnIndicator.clearActions();
                        app.getAssets().getPreferences().putInteger("currentPosition", gameState.position);
                        app.getAssets().getPreferences().flush();
                    }
                    // While observing, the marker shows only on empty seats, the ones this client
                    // could sit down on.
                    for (int j = 0; j < 7; j++) {
                        places[j].setObserverVisible(gameState.position == -1 && places[j].placeType == GamePlace.PLACE_TYPE.EMPTY);
                    }
                }
            }
        }
    };
    /**
     * Handles "obs". A count above 0 is shown under the icon, and the icon scales to 1.5 and back
     * over 0.2 s. A count of 0 or less hides both.
     */
    CommandHandler onObserverCount = new CommandHandler() {
        @Override
        public void handle(String cmd, JSONObject params) {
            observerCount.setText("" + params.optInt("c"));
            observerCount.setPosition(observerIcon.getX(), observerIcon.getY() - observerCount.getHeight());
            if (params.optInt("c") > 0) {
                observerIcon.clearActions();
                observerIcon.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, .1f), Actions.scaleTo(1, 1, .1f)));
                observerCount.setVisible(true);
                observerIcon.setVisible(true);
            } else {
                observerCount.setVisible(false);
                observerIcon.setVisible(false);
            }
        }
    };
    /**
     * Handles "b", a bet placed by seat p: c chips on slot id. The seat's balance drops by c ×
     * chipValueFor(id); for example, 10 chips on slot 178 cost 90. The chip animation follows,
     * then the slot total and its chip display are updated.
     */
    CommandHandler onBet = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            int position, betId, seatIndex, chipIndex;
            long chips;
            position = params.optInt("p");
            betId = params.optInt("id");
            chips = params.optLong("c");
            seatIndex = seatIndexOf(position);
            chipIndex = app.chipIndexFor(chips);
            places[seatIndex].addBalance(-chips * chipValueFor(betId));
            // Own bets are always animated. Other seats' bets are animated only while the
            // onlyMyBets preference is off.
            if (position == gameState.position || !app.getAssets().getPreferences().getBoolean("onlyMyBets", false)) {
                for (int i = 0; i < chipValueFor(betId); i++) {
                    final Actor chip = new Image(app.getAssets().chipDrawables[chipIndex]);
                    chip.setSize(chipRadius, chipRadius);
                    // The start point is in the slot's local coordinates: the centre of the seat's
                    // content minus the slot's stage position (its parent group's offset plus its
                    // own x and y). The chip therefore appears over the seat and then slides to
                    // the slot's centre.
                    chip.setPosition(places[seatIndex].getX() + places[seatIndex].getContentX() + places[seatIndex].getContentWidth() * 0.5f - chip.getWidth() * 0.5f - board.groupX(board.slots[betId].getParent()) - board.slots[betId].getX(), places[seatIndex].getY() + places[seatIndex].getContentY() + places[seatIndex].getContentWidth() * 0.5f - chip.getHeight() * 0.5f - board.groupY(board.slots[betId].getParent()) - board.slots[betId].getY());

                    board.slots[betId].addActor(chip);
                    if (app.getSounds().soundOn) {
                        // A chip sound plays for every animated chip.
                        app.getSounds().chipSounds.get(random.nextInt(3) + 1).play();
                    }
                    // Chips leave 0.01 s apart and remove themselves on arrival. The slot's own
                    // chip display is refreshed by placeChip.
                    chip.addAction(sequence(delay(i * 0.01f), moveTo((board.slots[betId].getWidth() - chip.getWidth()) * 0.5f, (board.slots[betId].getHeight() - chip.getHeight()) * 0.5f, chipMoveTime), new Action() {
                        @Override
                        public boolean act(float delta) {
                            this.actor.remove();
                            this.actor = null;
                            return true;
                        }
                    }));
                }
            }
            // allBetsAmount holds the slot's total from all seats and myBetsAmount the player's own
            // share. placeChip shows one or the other depending on onlyMyBets.
            board.slots[betId].allBetsAmount += chips * chipValueFor(betId);
            board.slots[betId].placeChip(chipMoveTime, chipRadius, app.getAssets().getPreferences().getBoolean("onlyMyBets", false));
        }
    };
    CommandHandler onSoundEvent = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
        }
    };
    /**
     * Handles "rb": c chips on slot id are given back to seat p. Own returns also shrink totalBet,
     * myBetsAmount and the info label, so these stay in step with what placeBetAt added.
     */
    CommandHandler onReturnBet = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            int betId, position, seatIndex, chipIndex;
            long chips;
            betId = params.optInt("id");
            chips = params.optLong("c");
            position = params.optInt("p");
            if (position == gameState.position) {
                gameState.totalBet -= chipValueFor(betId) * chips;
                board.slots[betId].myBetsAmount -= chipValueFor(betId) * chips;
                board.infoLabel.setText(app.formatAmount(gameState.totalBet));
                board.infoLabel.setVisible(gameState.totalBet > 0);
            }
            board.slots[betId].allBetsAmount -= chipValueFor(betId) * chips;
            // allBetsAmount is lowered before removeBet and the refresh at the end of the handler
            // run, so these already see the reduced total.
            board.slots[betId].removeBet(chips, position);
            seatIndex = seatIndexOf(position);
            // The refund is the same c × chipValueFor(id) that onBet or placeBetAt took from the
            // balance.
            places[seatIndex].addBalance(chipValueFor(betId) * chips);
            if (position == gameState.position) {
                // Chip values the player can afford again after the refund are re-enabled in the
                // picker.
                chipBar.valuePicker.updateItemStates(places[0].balance);
            }
            if (position == gameState.position || !app.getAssets().getPreferences().getBoolean("onlyMyBets", false)) {
                for (int i = 0; i < chipValueFor(betId); i++) {
                    chipIndex = app.chipIndexFor(chips);
                    final Actor chip = new Image(app.getAssets().chipDrawables[chipIndex]);
                    chip.setSize(chipRadius, chipRadius);
                    // The chip is added to the stage rather than the slot, so it can leave the
                    // board; its start point is therefore the slot's centre in stage coordinates.
                    chip.setPosition(board.groupX(board.slots[betId].getParent()) + board.slots[betId].getX() + (board.slots[betId].getWidth() - chip.getWidth()) * 0.5f, board.groupY(board.slots[betId].getParent()) + board.slots[betId].getY() + (board.slots[betId].getHeight() - chip.getHeight()) * 0.5f);

                    app.stage.addActor(chip);
                    // Lifts the overlays back above the new stage-level chip, which would
                    // otherwise be drawn on top of them.
                    raiseOverlays();
                    chip.addAction(sequence(moveTo(places[seatIndex].getX() + places[seatIndex].getContentX() + (places[seatIndex].getContentWidth() - chip.getWidth()) * 0.5f, places[seatIndex].getY() + places[seatIndex].getContentY() + (places[seatIndex].getContentWidth() - chip.getHeight()) * 0.5f, chipMoveTime), new Action() {
                        @Override
                        public boolean act(float delta) {
                            this.actor.remove();
                            this.actor = null;
                            return true;
                        }
                    }));
                }
            }
            // Duration 0 redraws the slot's chip at once with the reduced total.
            board.slots[betId].placeChip(0, chipRadius, app.getAssets().getPreferences().getBoolean("onlyMyBets", false));
        }
    };
    /**
     * Handles "mode": each key "0".."6" present gives one seat's new state. A seated client whose
     * seat is missing from the message gets its last known mode again; an observer's chip bar is
     * set to -1.
     */
    CommandHandler onModeChange = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            int index;
            if (gameState.position != -1) {
                if (!params.has("" + gameState.position)) {
                    chipBar.setSeatState(gameState.mode);
                }
            } else {
                chipBar.setSeatState(-1);
            }

            for (int i = 0; i < 7; i++) {
                if (params.has("" + i)) {
                    index = seatIndexOf(i);
                    // Keys are server seat numbers and are converted to array indexes before use.
                    places[index].setState(params.optInt("" + i));
                    if (i == gameState.position) {
                        places[index].turnIndicator.clearActions();
                        chipBar.setTouchable(Touchable.enabled);

                        // The own seat's state becomes gameState.mode, which placeBetAt and
                        // placeSelectedBetAt check against 2.
                        gameState.mode = params.optInt("" + i);
                        chipBar.setSeatState(gameState.mode);
                        if (params.optInt("" + i) == 2) {
                            // remind the player halfway through the betting time if nothing is bet yet
                            places[index].turnIndicator.addAction(delay(gameState.timeout / 1000 * 0.5f - 1, run(new Runnable() {

                                public void run() {
                                    if (gameState.totalBet == 0) {
                                        if (app.getSounds().soundOn) {
                                            app.getSounds().turn.play();
                                        }
                                        if (app.getSounds().vibrationOn) {
                                            Gdx.input.vibrate(500);
                                        }
                                        turnLabel.setVisible(true);
                                        // The label fades out over 2 s, is hidden, and gets its
                                        // full alpha back so that the next reminder shows at once.
                                        turnLabel.addAction(sequence(alpha(0, 2), Actions.run(new Runnable() {

                                            public void run() {
                                                turnLabel.setVisible(false);
                                                turnLabel.addAction(alpha(1));
                                            }
                                        })));
                                    }

                                }
                            })));
                        }
                    }
                }

            }
            processingCommand = false;
        }
    };
    /**
     * Handles "timer_on" by starting the countdown bar; "timer_off" resets it.
     */
    public CommandHandler onTimerOn = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            timerBar.startAnimation();
            processingCommand = false;

        }
    };
    public CommandHandler onTimerOff = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            timerBar.reset();
            processingCommand = false;

        }
    };
    /**
     * Handles "rebet_on": the repeat button replaces the OK button. "rebet_off" reverses this.
     */
    public CommandHandler onRebetOn = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            chipBar.setOkHidden(true);
            chipBar.repeatButton.enable();
            chipBar.repeatButton.setVisible(true);

            processingCommand = false;
        }
    };
    public CommandHandler onRebetOff = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            chipBar.repeatButton.disable();
            chipBar.repeatButton.setVisible(false);
            chipBar.setOkHidden(false);

            processingCommand = false;
        }
    };
    /**
     * Handles "rebet": "b" lists earlier bets {p, id, c} being placed again. Each is booked and
     * animated like an onBet message, and the own share is also added to totalBet and
     * myBetsAmount.
     */
    public CommandHandler onRebet = new CommandHandler() {

        // Handles "rebet". Dispatch stays paused from here until pollTask runs.
        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            int betId, position, seatIndex, chipIndex;
            long chips;

            JSONArray oldBets = params.optJSONArray("b");
            for (int i = 0; i < oldBets.length(); i++) {

                JSONObject bet = oldBets.optJSONObject(i);
                position = bet.optInt("p");
                betId = bet.optInt("id");
                chips = bet.optLong("c");
                seatIndex = seatIndexOf(position);
                chipIndex = app.chipIndexFor(chips);
                // Every repeated bet is charged to its seat exactly like a new "b" message.
                places[seatIndex].addBalance(-chips * chipValueFor(betId));
                if (position == gameState.position) {
                    gameState.totalBet += chipValueFor(betId) * chips;
                    board.infoLabel.setText(app.formatAmount(gameState.totalBet));
                    board.infoLabel.setVisible(gameState.totalBet > 0);

                    board.slots[betId].myBetsAmount += chipValueFor(betId) * chips;
                    // places[0] is the own seat after rotation, so the picker is refreshed from
                    // the reduced own balance.
                    chipBar.valuePicker.updateItemStates(places[0].balance);

                }
                if (position == gameState.position || !app.getAssets().getPreferences().getBoolean("onlyMyBets", false)) {
                    for (int j = 0; j < chipValueFor(betId); j++) {

                        final Actor chip = new Image(app.getAssets().chipDrawables[chipIndex]);
                        chip.setSize(chipRadius, chipRadius);
                        chip.setPosition(places[seatIndex].getX() + places[seatIndex].getContentX() + places[seatIndex].getContentWidth() * 0.5f - chip.getWidth() * 0.5f - board.groupX(board.slots[betId].getParent()) - board.slots[betId].getX(), places[seatIndex].getY() + places[seatIndex].getContentY() + places[seatIndex].getContentWidth() * 0.5f - chip.getHeight() * 0.5f - board.groupY(board.slots[betId].getParent()) - board.slots[betId].getY());
                        board.slots[betId].addActor(chip);
                        if (app.getSounds().soundOn) {
                            app.getSounds().chipSounds.get(random.nextInt(3) + 1).play();
                        }
                        chip.addAction(sequence(delay(j * 0.01f), moveTo((board.slots[betId].getWidth() - chip.getWidth()) * 0.5f, (board.slots[betId].getHeight() - chip.getHeight()) * 0.5f, chipMoveTime), new Action() {
                            @Override
                            public boolean act(float delta) {
                                this.actor.remove();
                                this.actor = null;
                                return true;
                            }
                        }));

                    }
                }
                board.slots[betId].allBetsAmount += chips * chipValueFor(betId);

            }
            // Each slot is redrawn once, however many entries of "b" share it; the set skips
            // repeated ids.
            HashSet<Integer> out = new HashSet<Integer>();
            JSONObject bet;
            for (int i = 0; i < oldBets.length(); i++) {
                bet = oldBets.optJSONObject(i);
                if (!out.contains(bet.optInt("id"))) {
                    out.add(bet.optInt("id"));
                    board.slots[bet.optInt("id")].placeChip(chipMoveTime, chipRadius, app.getAssets().getPreferences().getBoolean("onlyMyBets", false));
                }
            }
            out.clear();
            // Any earlier pending pollTask is dropped. Dispatch resumes chipMoveTime + 0.2 s
            // later, 0.55 s with the default 0.35.
            taskTimer.clear();
            taskTimer.scheduleTask(pollTask, chipMoveTime + 0.2f);

        }
    };

    /**
     * Handles "btn_on" and "btn_off" by turning the chip bar's buttons on or off.
     */
    public CommandHandler onBtnOn = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            chipBar.setButtonsActive(true);
            processingCommand = false;

        }
    };
    public CommandHandler onBtnOff = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            chipBar.setButtonsActive(false);
            processingCommand = false;

        }
    };
    /**
     * Handles "roll": n is the winning number. With roundTime 0.5 the steps add up like this: at
     * once the board and chip bar slide out and the wheel slides in; at 0.5 s the spin starts;
     * after a further 15.5 s, at 16 s, the wheel slides back. At 17 s, roundTime × 2 + 15 + 1, the
     * winning slots are highlighted and dispatch resumes.
     */
    public CommandHandler onRoll = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            // The picker's visible chip values are reset when the round ends.
            chipBar.valuePicker.resetVisibleItems();

            if (wheel != null) {
                wheel.addAction(sequence(run(new Runnable() {

                    public void run() {
                        wheel.loadPattern(params.optInt("n"));
                        wheel.expanded = true;
                        board.animateOut(roundTime);
                        chipBar.slideOut(roundTime, board.boardHeight * 0.85f);
                        wheel.slideIn(roundTime);

                    }
                }),
                        delay(roundTime, run(new Runnable() {

                            public void run() {
                                // While this is set, render() advances the wheel frame by frame.
                                wheelSpinning = true;
                                if (app.getSounds().soundOn) {
                                    app.getSounds().spin.play();
                                }

                            }
                        })),
                        delay(roundTime + 15, run(new Runnable() {

                            public void run() {
                                wheel.slideOut(roundTime);
                                board.animateTo(roundTime);
                                chipBar.slideIn(roundTime);
                                wheel.expanded = false;
                            }
                        }))
                ));

            }
            // Added to the stage, not the wheel, so it is timed from this moment on its own and
            // not after the wheel's sequence.
            app.stage.addAction(delay(roundTime * 2 + 15 + 1, run(new Runnable() {

                public void run() {
                    // Stops the frame updates and resets the wheel before the board shows the
                    // result.
                    wheelSpinning = false;
                    wheel.reset();

                    // Slot n itself is marked first, then every other slot whose covered numbers
                    // include n.
                    board.slots[params.optInt("n")].highlightFor(params.optInt("n"));
                    for (int i = 0; i < board.slots.length; i++) {
                        if (i != params.optInt("n") && board.slots[i].covers(params.optInt("n"))) {
                            board.slots[i].highlightFor(params.optInt("n"));
                        }
                    }
                    // Type 2 games also mark the wheel-sector slots 140..176. If trackNumbers[i]
                    // == n, slot i + 138 is chosen; every number that slot covers is marked with
                    // it, and so is each of slots 177..180 that covers it. For example,
                    // trackNumbers[5] == n marks with 143.
                    if (gameState.type == 2) {
                        for (int i = 2; i < 39; i++) {
                            if (gameState.trackNumbers[i] == params.optInt("n")) {
                                for (int j = 0; j < board.slots[i + 138].coveredNumbers.length; j++) {
                                    board.slots[board.slots[i + 138].coveredNumbers[j]].highlightFor(i + 138);
                                }
                                for (int j = 177; j < 181; j++) {
                                    if (board.slots[j].covers(i + 138)) {
                                        board.slots[j].highlightFor(i + 138);
                                    }
                                }
                            }
                        }
                    }
                }
            })));
            // Drops any earlier pending pollTask and pauses dispatch for the same 17 s as the
            // highlight, so "win" is handled only after the result is visible.
            taskTimer.clear();
            taskTimer.scheduleTask(pollTask, roundTime * 2 + 15 + 1);

        }
    };
    /**
     * Handles "game_reset": every one of the 198 slots loses its amounts, its chip value and its
     * highlight, totalBet goes back to 0, and an open invite overlay is removed.
     */
    public CommandHandler onGameReset = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            for (int i = 0; i < 198; i++) {
                board.slots[i].myBetsAmount = 0;
                board.slots[i].allBetsAmount = 0;
                if (board.slots[i].chip != null) {
                    board.slots[i].chip.setValue(0);
                }
                board.slots[i].setHighlighted(false);
            }
            // places[0] holds the own seat only while the client is seated; an observer's picker
            // is left unchanged.
            if (places[0].initialSeat == gameState.position) {
                chipBar.valuePicker.updateValue(places[0].balance);
            }

            gameState.totalBet = 0;
            board.infoLabel.setText(app.formatAmount(gameState.totalBet));
            board.infoLabel.setVisible(gameState.totalBet > 0);
            if (inviteGroup != null) {
                inviteGroup.remove();
                // inviteGroup and inviteOverlay are cleared together, as the overlay's own close
                // handlers do, so showInviteOverlay builds a new one next time.
                inviteGroup = null;
                inviteOverlay = null;
            }
        }
    };
    /**
     * Handles "chip": "b" is the absolute balance of seat "p". It is stored in balance and
     * shown on the seat.
     */
    public CommandHandler onChip = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            int index = seatIndexOf(params.optInt("p"));
            places[index].balance = params.optLong("b");
            places[index].balanceLabel.setText(app.formatAmount(params.optLong("b")));
            places[index].balanceLabel.setVisible(true);
            if (params.optInt("p") == gameState.position) {
                // The picker follows the new balance only for the own seat.
                chipBar.valuePicker.updateValue(places[index].balance);
            }
        }
    };
    /**
     * Handles "win": "w" maps each winning slot id to {r, c, p}, where r is the multiplier, c the
     * winning chips per bet and p the bet counts per seat. With the defaults of 0.7, losing chips
     * fly off within 0.7 s, payout stacks land at about 1.4 s, seats are paid at 1.6 s and reach
     * their seats at 3.3 s, and the totals show at 3.1 s.
     */
    public CommandHandler onWin = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            processingCommand = true;
            if (params.has("w")) {
                final JSONObject allPayouts = new JSONObject();
                JSONObject r = params.optJSONObject("w");

                int betId;
                // The collect sound plays only once, however many slots lose.
                boolean played = false;
                int betsCount = 0;
                for (betId = 0; betId < 198; betId++) {
                    if (!r.has("" + betId)) {

                        // losing bet: the chip flies off the top of the screen
                        if (board.slots[betId].chip != null) {
                            if (!played) {
                                if (app.getSounds().soundOn) {
                                    app.getSounds().collectSounds.get(random.nextInt(3) + 1).play();
                                }
                                played = true;
                            }
                            board.slots[betId].myBetsAmount = 0;
                            board.slots[betId].allBetsAmount = 0;
                            final Actor chip = board.slots[betId].chip;
                            // slot is a copy of the loop variable that the callbacks below can
                            // capture.
                            int slot = betId;
                            chip.addAction(sequence(moveTo(app.getAssets().getScreenWidth() * 0.5f - (board.groupX(board.slots[betId].getParent()) + board.slots[betId].getX()), app.getAssets().getScreenHeight() + 300 - (board.groupY(board.slots[betId].getParent()) + board.slots[betId].getY()), winDelay), run(new Runnable() {

                                public void run() {
                                    // The slot's chip reference is cleared when the flight ends,
                                    // just before the actor removes itself.
                                    board.slots[slot].chip = null;
                                }
                            }), new Action() {
                                @Override
                                public boolean act(float delta) {
                                    this.actor.remove();
                                    this.actor = null;
                                    return true;
                                }
                            }));
                        }

                    } else {
                        betsCount++;
                        // The first winning slot schedules one collect sound after winDelay.
                        if (betsCount == 1) {
                            board.addAction(delay(winDelay, run(new Runnable() {

                                public void run() {
                                    if (app.getSounds().soundOn) {
                                        app.getSounds().collectSounds.get(random.nextInt(3) + 1).play();
                                    }

                                }
                            })));
                        }

                        final int winMultiplier = r.optJSONObject("" + betId).optInt("r");
                        final int winChips = r.optJSONObject("" + betId).optInt("c");
                        int iter = 0;
                        final JSONObject payers = r.optJSONObject("" + betId).optJSONObject("p");
                        final int slot = betId;
                        for (int i = 0; i < 7; i++) {
                            if (payers.has("" + i)) {
                                // iter ends up as the highest seat that was paid, so the chip
                                // update below waits until that seat's stack, the last one, has
                                // landed.
                                iter = i;
                                if (i == gameState.position) {
                                    // Per counted bet, the losing chips chipValueFor(id) − c are
                                    // taken off and r × c winnings are added. Slot 178 with c 1, r
                                    // 35 and a count of 2: minus (9 − 1) × 2 = 16, plus 35 × 1 × 2
                                    // = 70.
                                    board.slots[betId].myBetsAmount -= (chipValueFor(betId) - winChips) * payers.optLong("" + i);
                                    board.slots[betId].myBetsAmount += winMultiplier * winChips * payers.optLong("" + i);

                                }
                                board.slots[betId].allBetsAmount -= (chipValueFor(betId) - winChips) * payers.optLong("" + i);
                                board.slots[betId].allBetsAmount += winMultiplier * winChips * payers.optLong("" + i);
                                if (i == gameState.position || !app.getAssets().getPreferences().getBoolean("onlyMyBets", false)) {
                                    // A stack worth r × c × count for this seat starts 300 px
                                    // above the screen's top centre, in slot-local coordinates,
                                    // and flies down to the slot.
                                    final Group chip = app.createChipStack(winMultiplier * winChips * payers.optLong("" + i), chipRadius);
                                    chip.setPosition(app.getAssets().getScreenWidth() * 0.5f - (board.groupX(board.slots[betId].getParent()) + board.slots[betId].getX()), app.getAssets().getScreenHeight() + 300 - (board.groupY(board.slots[betId].getParent()) + board.slots[betId].getY()));
                                    board.slots[betId].addActor(chip);
                                    // Each seat's stack starts 0.02 s after the previous one. Its
                                    // start point is worked out again at launch, so a board that
                                    // moved during the delay is taken into account.
                                    chip.addAction(sequence(delay(winDelay + i * 0.02f), run(new Runnable() {

                                        public void run() {
                                            chip.setPosition(app.getAssets().getScreenWidth() * 0.5f - (board.groupX(board.slots[slot].getParent()) + board.slots[slot].getX()), app.getAssets().getScreenHeight() + 300 - (board.groupY(board.slots[slot].getParent()) + board.slots[slot].getY()));
                                        }
                                    }), moveTo((board.slots[betId].getWidth() - chip.getWidth()) * 0.5f, (board.slots[betId].getHeight() - chip.getHeight()) * 0.5f, payoutDelay), fadeOut(0.02f), new Action() {
                                        @Override
                                        public boolean act(float delta) {
                                            this.actor.remove();
                                            this.actor = null;
                                            return true;
                                        }
                                    }));
                                }
                            }
                        }
                        if (board.slots[betId].chip != null) {
                            board.slots[betId].chip.addAction(delay(winDelay + payoutDelay + iter * 0.02f, run(new Runnable() {

                                public void run() {
                                    // Shows either the own or the total amount, matching
                                    // placeChip's onlyMyBets choice.
                                    board.slots[slot].chip.setValue(app.getAssets().getPreferences().getBoolean("onlyMyBets", false) ? board.slots[slot].myBetsAmount : board.slots[slot].allBetsAmount);

                                }
                            })));
                        }
                        // pay the winnings out to the seats
                        board.slots[betId].addAction(delay(winDelay + payoutDelay + 0.2f, run(new Runnable() {

                            public void run() {
                                if (board.slots[slot].chip != null) {
                                    board.slots[slot].chip.setValue(0);
                                }
                                for (int i = 0; i < 7; i++) {
                                    if (payers.has("" + i)) {
                                        if (i == gameState.position) {
                                            // A seat receives (r × c + c) × count, the winnings
                                            // plus the stake of the winning chips; r 35, c 1 and
                                            // count 2 give 72. The same amount is removed from the
                                            // slot amounts, which brings them back to zero.
                                            board.slots[slot].showWin((winMultiplier * winChips + winChips) * payers.optLong("" + i), chipRadius);
                                            board.slots[slot].myBetsAmount -= (winMultiplier * winChips + winChips) * payers.optLong("" + i);

                                        }
                                        int index = seatIndexOf(i);
                                        // Totals are added up per array index, so the floating
                                        // amounts later appear on the matching seats.
                                        try {
                                            allPayouts.put("" + index, allPayouts.optLong("" + index, 0) + (winMultiplier * winChips + winChips) * payers.optLong("" + i));
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                        board.slots[slot].allBetsAmount -= (winMultiplier * winChips + winChips) * payers.optLong("" + i);
                                        places[index].addBalance((winMultiplier * winChips + winChips) * payers.optLong("" + i));
                                        if (i == gameState.position || !app.getAssets().getPreferences().getBoolean("onlyMyBets", false)) {
                                            Actor chip = app.createChipStack((winMultiplier * winChips + winChips) * payers.optLong("" + i), chipRadius);
                                            chip.setSize(chipRadius, chipRadius);
                                            chip.setPosition(board.groupX(board.slots[slot].getParent()) + board.slots[slot].getX() + (board.slots[slot].getWidth() - chip.getWidth()) * 0.5f, board.groupY(board.slots[slot].getParent()) + board.slots[slot].getY() + (board.slots[slot].getHeight() - chip.getHeight()) * 0.5f);

                                            app.stage.addActor(chip);
                                            raiseOverlays();
                                            // The payout chip waits 1 s over the slot and then
                                            // flies to the seat's content in payoutMoveTime.
                                            chip.addAction(sequence(delay(1), moveTo(places[index].getX() + places[index].getContentX() + (places[index].getContentWidth() - chip.getWidth()) * 0.5f, places[index].getY() + places[index].getContentY() + (places[index].getContentWidth() - chip.getHeight()) * 0.5f, payoutMoveTime), new Action() {
                                                @Override
                                                public boolean act(float delta) {
                                                    this.actor.remove();
                                                    this.actor = null;
                                                    return true;
                                                }
                                            }));
                                        }

                                    }
                                }
                            }
                        })));
                    }
                }

                // After winDelay + payoutDelay + payoutMoveTime + 1 s, each paid seat shows its
                // total. The win sound plays only if the own payout is larger than totalBet: 72
                // against a total bet of 20 plays it, 20 against 20 does not.
                app.stage.addAction(delay(winDelay + payoutDelay + payoutMoveTime + 1, run(new Runnable() {

                    public void run() {
                        for (int i = 0; i < 7; i++) {
                            if (allPayouts.has("" + i)) {
                                places[i].showFloatingAmount(allPayouts.optLong("" + i));
                                if (i == seatIndexOf(gameState.position)) {
                                    if (allPayouts.optLong("" + i) - gameState.totalBet > 0) {
                                        if (app.getSounds().soundOn) {
                                            app.getSounds().win.play();
                                        }
                                    }
                                }
                            }
                        }
                    }
                })));
            }
            // Dispatch always resumes after winDelay + payoutDelay + 1.2 + 2 × payoutMoveTime, 4.0
            // s with the defaults, even when "w" was missing.
            taskTimer.clear();
            taskTimer.scheduleTask(pollTask, winDelay + payoutDelay + 1.2f + payoutMoveTime * 2);

        }
    };
    /**
     * Handles "smile": shows smile "id" over seat p when the "Show smiles" preference is on. Any
     * earlier smile on that seat is removed first; each seat's smile is found by the name "smile"
     * + p.
     */
    CommandHandler onSmile = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            if (app.getAssets().getPreferences().getBoolean("Show smiles", true)) {
                if (!params.isNull("p")) {
                    final int i = params.optInt("p");
                    int id = params.optInt("id");
                    String folder = params.optString("a");
                    int index = seatIndexOf(i);
                    if (places != null && index > -1) {
                        if (places[index].findActor("smile" + i) != null) {
                            places[index].findActor("smile" + i).remove();
                        }
                        TextureRegion smile = app.getAssets().getGameAtlas().findRegion("smilie_" + id + "_");
                        String smileName = "smile_" + id;
                        // Ids below 10 are zero-padded for the file name: 7 gives "smile_07", 12
                        // gives "smile_12".
                        if (id < 10) {
                            smileName = "smile_0" + id;
                        }
                        // A PNG from the folder replaces the atlas region when it loads. If
                        // loading throws, the atlas region is kept. A loaded texture belongs to
                        // this smile alone and is disposed when the smile is removed.
                        Texture tex = null;
                        try {
                            tex = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + folder + "/" + smileName + ".png"), true);
                            tex.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
                            smile = new TextureRegion(tex);
                        } catch (Exception e) {

                        }
                        final Texture smileTexture = tex;
                        // When there is nothing to show, or the seat is hidden, the texture loaded
                        // here is disposed at once, because no actor will own it.
                        if (places == null || smile == null || index <= -1 || !places[index].isVisible()) {
                            if (smileTexture != null) smileTexture.dispose();
                            return;
                        }
                        // remove() is overridden so that the texture is freed both when the smile
                        // ends and when a newer smile replaces it.
                        Actor smileActor = new Image(smile) {
                            @Override
                            public boolean remove() {
                                if (smileTexture != null) smileTexture.dispose();
                                return super.remove();
                            }
                        };
                        // Starts at 75% of the seat's width with the region's aspect ratio, 12.5%
                        // from the left and centred in the content area. It then grows to 1.6
                        // times over smileDuration while moving so that it stays centred.
                        smileActor.setBounds(places[index].getWidth() * 0.125f, places[index].getContentY() + (places[index].getContentWidth() - smileActor.getHeight() * (places[index].getWidth() * 0.75f) / smileActor.getWidth()) * 0.5f, places[index].getWidth() * 0.75f, smileActor.getHeight() * (places[index].getWidth() * 0.75f) / smileActor.getWidth());
                        smileActor.setName("smile" + i);
                        smileActor.setZIndex(3000);

                        smileActor.addAction(sequence(parallel(scaleTo(1.6f, 1.6f, smileDuration), moveTo((places[index].getWidth() - smileActor.getWidth() * 1.6f) * 0.5f, places[index].getContentY() + (places[index].getContentWidth() - smileActor.getHeight() * 1.6f) * 0.5f, smileDuration)), new Action() {
                            @Override
                            public boolean act(float delta) {
                                this.actor.remove();
                                this.actor = null;
                                return true;
                            }
                        }));
                        // Not touchable, so taps go through to the seat underneath.
                        smileActor.setTouchable(Touchable.disabled);
                        places[index].addActor(smileActor);
                    }
                }
            }
        }
    };
    /**
     * Handles "p_on" and "p_off" by hiding or showing the seat's disconnect marker.
     */
    public CommandHandler onPlaceOn = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {

            int index = seatIndexOf(params.optInt("p"));
            places[index].setDisconnectVisible(false);

        }
    };
    public CommandHandler onPlaceOff = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {

            int index = seatIndexOf(params.optInt("p"));
            places[index].setDisconnectVisible(true);

        }
    };
    /**
     * Handles "obs_list" by rebuilding the observer rows; "stats" is handed to the info panel once
     * it exists.
     */
    public CommandHandler onObserverList = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {
            refreshObservers(params);
        }
    };

    public CommandHandler onStats= new CommandHandler() {
        @Override
        public void handle(String cmd, JSONObject params) {
            if (infoPanel!=null) {
                infoPanel.setStats(params);
            }
        }
    };
    /**
     * Handles "restore", which rebuilds the table state from one snapshot: seat balances from
     * "chips", seat states from "mode", and bets from "b" (slot id mapped to bet counts per seat).
     */
    public CommandHandler onRestore = new CommandHandler() {

        @Override
        public void handle(String cmd, JSONObject params) {

            int index;
            JSONObject chips = params.optJSONObject("chips");
            for (int i = 0; i < 7; i++) {
                if (chips.has("" + (i))) {
                    index = seatIndexOf(i);
                    places[index].balance = chips.optLong("" + i);
                    places[index].balanceLabel.setText(app.formatAmount(chips.optLong("" + i)));
                    places[index].balanceLabel.setVisible(true);
                }
            }
            // Called directly rather than queued. onModeChange sets processingCommand and clears
            // it again, so dispatch does not stay paused.
            onModeChange.handle("mode", params.optJSONObject("mode"));
            if (params.has("b")) {
                long total;
                JSONObject bets = params.optJSONObject("b");
                for (int i = 0; i < 198; i++) {
                    if (bets.has("" + i)) {
                        total = 0;
                        // Counts for all seven seats are added up, and a missing seat counts as 0.
                        for (int j = 0; j < 7; j++) {
                            total += bets.optJSONObject("" + i).optLong("" + j, 0);
                        }

                        // Only the own seat's share goes into myBetsAmount and totalBet.
                        if (bets.optJSONObject("" + i).has("" + gameState.position)) {
                            board.slots[i].myBetsAmount += bets.optJSONObject("" + i).optLong("" + gameState.position, 0) * chipValueFor(i);
                            gameState.totalBet += bets.optJSONObject("" + i).optLong("" + gameState.position, 0) * chipValueFor(i);
                            board.infoLabel.setText(app.formatAmount(gameState.totalBet));
                            board.infoLabel.setVisible(gameState.totalBet > 0);
                        }
                        // allBetsAmount is set, not added to: seat counts 2 and 3 on slot 178 give (2
                        // + 3) * 9 = 45. The own share is added to myBetsAmount and totalBet
                        // instead.
                        board.slots[i].allBetsAmount = total * chipValueFor(i);
                        board.slots[i].placeChip(0, chipRadius, app.getAssets().getPreferences().getBoolean("onlyMyBets", false));
                    }

                }
            }
        }
    };

    /**
     * Clears every seat's avatar; does nothing before the table is built.
     */
    public void clearAvatars() {
        if (places != null)
            for (int i = 0; i < 7; i++) {
                places[i].clearAvatar();
            }
    }

    /**
     * Redraws all 198 slot chips at once using the current onlyMyBets preference, so a change to
     * that preference takes effect.
     */
    public void refreshSlotChips() {
        if (board != null) {
            for (int i = 0; i < 198; i++) {
                board.slots[i].placeChip(0, chipRadius, app.getAssets().getPreferences().getBoolean("onlyMyBets", false));

            }
        }
    }

    /**
     * Replaces each picker cell's drawable with the PNG from the connector's smileFolder. When
     * loading throws, the cell keeps its atlas image. Cells are found by the names
     * buildSmileOverlay gave them, so that method has to run first.
     */
    public void loadSmileTextures() {
        String folderName = app.getConnector().smileFolder;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                // Uses the same cell-to-id mapping as buildSmileOverlay, so the name lookup finds
                // the matching image.
                int id = mapSmileId(i * 5 + j);
                final Image image = (Image) smileOverlay.findActor("smile_" + id);
                String smileName = "smile_" + id;
                if (id < 10) {
                    smileName = "smile_0" + id;
                }
                try {
                    Texture tex = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + folderName + "/" + smileName + ".png"), true);
                    tex.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
                    image.setDrawable(new TextureRegionDrawable(new TextureRegion(tex)));

                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Refreshes each seat's rank styling; does nothing before the table is built.
     */
    public void updateRankStyles() {
        if (places != null) {
            for (int i = 0; i < 7; i++) {
                places[i].updateRankStyle();

            }
        }

    }

    /**
     * Adds one row for a "FRIEND" event, and only while the invite overlay is open. A friend whose
     * id already names a row is skipped, so repeated events do not add duplicates.
     */
    public void addInvitableFriend(JSONObject params) {

        if (params != null && friendsTable != null && inviteOverlay != null) {
            if (params.optString("kind").equals("FRIEND")) {
                final int userId = params.optJSONObject("user").optInt("id");
                boolean found = false;
                Array<Actor> current = friendsTable.getChildren();
                for (int i = 0; i < current.size; i++) {
                    // Rows are named by user id when they are added, which is what this lookup
                    // compares.
                    if (current.get(i).getName().equals("" + userId)) {
                        found = true;
                    }
                }
                if (!found) {
                    final Group row = new Group();
                    row.setSize(inviteOverlay.getWidth() * 0.86f, inviteOverlay.getHeight() * 0.15f);

                    Actor bg = new Image(app.getAssets().getUiAtlas().findRegion("ava_88x88_with_shadow"));
                    bg.setSize(row.getHeight() * 0.85f, row.getHeight() * 0.85f);
                    bg.setPosition(row.getHeight() * 0.07f, row.getHeight() * 0.08f);
                    row.addActor(bg);

                    final Image image = new Image(app.getAssets().getUiAtlas().findRegion("ava_default_rounded"));

                    image.setSize(row.getHeight() * 0.7f, row.getHeight() * 0.7f);
                    image.setPosition(row.getHeight() * 0.07f + row.getHeight() * 0.075f, row.getHeight() * 0.08f + row.getHeight() * 0.075f);
                    image.setName(params.optJSONObject("user").optString("avatar"));
                    // A cached avatar is used at once. Otherwise a non-empty avatar is loaded into
                    // the image later, and the default picture shows until then.
                    if (app.getAvatarCache().has(params.optJSONObject("user").optString("avatar"), true)) {

                        image.setDrawable(app.getAvatarCache().get(params.optJSONObject("user").optString("avatar"), true).getDrawable());

                    }
                    row.addActor(image);

                    if (!params.optJSONObject("user").optString("avatar").isEmpty() && !app.getAvatarCache().has(params.optJSONObject("user").optString("avatar"), true)) {
                        new AvatarLoader(image, true, false).load(params.optJSONObject("user").optString("avatar"));

                    }
                    Label nameLabel = new Label(params.optJSONObject("user").optString("name"), app.getAssets().getNameLabelStyle());
                    nameLabel.setFontScale(app.getDisplay().fontScale * 0.2f);
                    nameLabel.setHeight(row.getHeight() * 0.65f);
                    nameLabel.setPosition(image.getRight() + row.getHeight() * 0.07f, row.getHeight() * 0.05f);
                    row.addActor(nameLabel);
                    final TextureRegionDrawable normal = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("game_button_add_red"));
                    final TextureRegionDrawable pressed = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("game_button_add_red_press"));
                    final Image plus = new Image(normal);
                    plus.setSize(row.getHeight() * 0.8f, row.getHeight() * 0.8f);
                    plus.setPosition(row.getWidth() - plus.getWidth() * 1.1f, row.getHeight() * 0.1f);

                    row.addActor(plus);
                    // A capture listener sees every touch on the row, so pressing anywhere on it
                    // shows the pressed plus button.
                    row.addCaptureListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            plus.setDrawable(pressed);
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            plus.setDrawable(normal);

                        }

                    });
                    row.addListener(new ClickListener() {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // After one tap the row shows a check mark and stops taking touches,
                            // so each friend can be invited only once from this row.
                            plus.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("game_button_red_check")));
                            row.setTouchable(Touchable.disabled);
                            try {
                                JSONObject params = new JSONObject();
                                params.put("user_id", userId);

                                app.getConnector().send("invite_to_game", params);
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }

                    });
                    row.setName("" + userId);
                    friendsTable.add(row);
                    friendsTable.row();
                }
            }
        }
    }

    /**
     * Slot under the given stage point, or -1 before the board exists.
     */
    public int slotAt(float stageX, float stageY) {
        if (board != null) {
            return board.pickSlot(stageX, stageY);
        }
        return -1;
    }

    /**
     * Builds the full-screen smile picker: a panel with a 5 × 5 grid, each cell sending its id.
     * The panel is 90% of the short side wide and shrinks when its height goes past 98% of the
     * short side minus half the chip panel. Requires chipBar to exist.
     */
    void buildSmileOverlay() {

        smileOverlay = new Group();
        smileOverlay.setSize(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight());
        smileGroup = new Group();
        Actor bgActor = new Image(app.getAssets().getUiAtlas().findRegion("overlay_smilie"));
        bgActor.setSize(app.getAssets().getShortSide() * 0.9f, app.getAssets().getShortSide() * 0.9f * (bgActor.getHeight() / bgActor.getWidth()));
        float koeff = 1;
        // For example, a short side of 1000 and a panel height of 200 give a limit of 980 − 100 =
        // 880, so a 1000-high background gets koeff 0.88.
        if (bgActor.getHeight() > app.getAssets().getShortSide() * 0.98f - chipBar.getPanelHeight() * 0.5f) {
            koeff = (app.getAssets().getShortSide() * 0.98f - chipBar.getPanelHeight() * 0.5f) / bgActor.getHeight();

        }
        bgActor.setSize(bgActor.getWidth() * koeff, bgActor.getHeight() * koeff);
        bgActor.setPosition((app.getAssets().getScreenWidth() - bgActor.getWidth()) * 0.5f, chipBar.getPanelHeight());
        smileGroup.setBounds(bgActor.getX(), bgActor.getY(), bgActor.getWidth(), bgActor.getHeight());
        bgActor.setPosition(0, 0);
        smileGroup.addActor(bgActor);
        // This sample smile sets the aspect ratio used for every cell.
        Actor smile = new Image(app.getAssets().getGameAtlas().findRegion("smilie_0_"));
        // Cells share 90% of the panel width across five columns, with 5% left padding and 6%
        // bottom padding.
        float width = bgActor.getWidth() * .9f / 5;
        float height = smile.getHeight() * width / smile.getWidth();
        float left = bgActor.getWidth() * .05f;
        float bottom = bgActor.getHeight() * .06f;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                final int id = mapSmileId(i * 5 + j);
                smile = new Image(app.getAssets().getGameAtlas().findRegion("smilie_" + id + "_"));
                smile.setName("smile_" + id);
                // Grid row i = 0 is drawn at the top, at y = 4 × height.
                smile.setBounds(j * width + left, (4 - i) * height + bottom, width, height);
                smileGroup.addActor(smile);
                smile.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        if (app.getSounds().soundOn) {
                            app.getSounds().clickSound.play();
                        }
                        // Touching a cell sends that cell's mapped id and closes the picker; the
                        // smile itself appears when the server answers with "smile".
                        JSONObject params = new JSONObject();
                        try {
                            params.put("id", id);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        app.getConnector().send("smile", params);
                        smileOverlay.setVisible(false);
                        return true;
                    }

                });
            }
        }
        Drawable normal = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("round_button_cancel"));
        Drawable pressed = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("red circle"));

        final Image closeButton = new Image(normal);
        // Close button sizes and offsets are fixed fractions of the panel, so the button scales
        // with it.
        closeButton.setSize(smileGroup.getWidth() * 0.08169935f, smileGroup.getWidth() * 0.08196721f);
        closeButton.setPosition(smileGroup.getWidth() * 0.07540984f, smileGroup.getHeight() - smileGroup.getHeight() * 0.042075735f - closeButton.getHeight());
        closeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.setDrawable(pressed);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.setDrawable(normal);

            }

        });
        closeButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn) {
                    app.getSounds().clickSound.play();
                }
                smileOverlay.setVisible(false);
            }

        });
        smileGroup.addActor(closeButton);
        smileOverlay.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Gdx.input gives pixel coordinates with y pointing down. With the ScreenViewport
                // these equal stage coordinates once y is flipped, so a click outside the panel's
                // rectangle closes the picker.
                if (Gdx.input.getX() < smileGroup.getX() || Gdx.input.getX() > smileGroup.getRight() || app.getAssets().getScreenHeight() - Gdx.input.getY() < smileGroup.getY() || app.getAssets().getScreenHeight() - Gdx.input.getY() > smileGroup.getTop()) {
                    smileOverlay.setVisible(false);
                }
            }

        });
        // Starts hidden; tapping the own seat opens it.
        smileOverlay.setVisible(false);
        smileOverlay.addActor(smileGroup);
        app.stage.addActor(smileOverlay);
    }

    /**
     * Rebuilds the friend rows from app.friendsData; fillFriendsTable leaves the table empty while
     * the invite overlay is closed.
     */
    public void reloadFriends(long ui) {
        if (friendsTable != null) {
            friendsTable.clear();
        }
        fillFriendsTable();

    }

    /**
     * Books a bet dropped at stage point (srcX, srcY) with chip type chipType. It acts only in
     * mode 2, on a slot that was hit, and when chipValues[chipType] × chipValueFor(slot) fits the
     * own balance; for example, a 10 chip on slot 177 needs 40. Totals, balance and picker are
     * updated at once, and "b" is sent.
     */
    public void placeBetAt(int chipType, float srcX, float srcY) {

        if (board != null) {
            board.clearHighlights();
            if (gameState.mode == 2) {
                final int betId = board.hitSlot(srcX, srcY);
                if (betId >= 0) {
                    if (app.chipValues[chipType] * chipValueFor(betId) <= places[0].balance) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("id", betId);
                            params.put("c", app.chipValues[chipType]);
                            app.getConnector().send("b", params);
                            gameState.totalBet += app.chipValues[chipType] * chipValueFor(betId);
                            board.infoLabel.setText(app.formatAmount(gameState.totalBet));
                            board.infoLabel.setVisible(gameState.totalBet > 0);
                            // One flying chip for each chip the slot takes, started 0.01 s apart.
                            for (int i = 0; i < chipValueFor(betId); i++) {

                                final Actor chip = new Image(app.getAssets().chipDrawables[chipType]);
                                chip.setSize(board.getSlotSize(), board.getSlotSize());

                                chip.setPosition(srcX - chip.getWidth() * 0.5f - board.groupX(board.slots[betId].getParent()) - board.slots[betId].getX(), srcY - chip.getHeight() * 0.5f - board.groupY(board.slots[betId].getParent()) - board.slots[betId].getY());

                                board.slots[betId].addActor(chip);
                                // Chips start slot-sized and shrink to half the smaller side of
                                // slot 1, which is chipRadius, the size the slot's own chip
                                // display uses.
                                final float scale = Math.min(board.slots[1].getWidth(), board.slots[1].getHeight()) * 0.5f / chip.getWidth();
                                if (app.getSounds().soundOn) {
                                    app.getSounds().chipSounds.get(random.nextInt(3) + 1).play();
                                }
                                chip.addAction(sequence(delay(i * 0.01f), parallel(moveTo((board.slots[betId].getWidth() - chip.getWidth() * scale) * 0.5f, (board.slots[betId].getHeight() - chip.getHeight() * scale) * 0.5f, chipMoveTime), scaleTo(scale, scale, chipMoveTime)), new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        this.actor.remove();
                                        this.actor = null;
                                        return true;
                                    }
                                }));

                            }
                            board.slots[betId].myBetsAmount += app.chipValues[chipType] * chipValueFor(betId);
                            board.slots[betId].allBetsAmount += app.chipValues[chipType] * chipValueFor(betId);
                            // places[0] is the own seat, which rotateSeats keeps at index 0.
                            places[0].addBalance(-app.chipValues[chipType] * chipValueFor(betId));
                            board.slots[betId].placeChip(chipMoveTime, chipRadius, app.getAssets().getPreferences().getBoolean("onlyMyBets", false));
                            chipBar.valuePicker.updateItemStates(places[0].balance);


                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        // Shown when the bet costs more than the own balance; nothing is sent.
                        app.getPlatform().showToast(app.getTranslator().translate("Error rb"), false);
                    }
                }
            }
        }
    }

    /**
     * When app.session.keepGame is set, the handlers and stage are kept; otherwise leaveGame
     * removes them first. The lobby opens in both cases.
     */
    @Override
    public void hide() {
        if (!app.session.keepGame) leaveGame();
        returnToLobby();
    }

    /**
     * Works like placeBetAt, but takes the picker's selected chip and starts the flying chips at
     * that picker item's stage position, which depends on the orientation.
     */
    public void placeSelectedBetAt(float srcX, float srcY) {

        if (board != null) {
            board.clearHighlights();
            if (gameState.mode == 2) {
                final int betId = board.hitSlot(srcX, srcY);
                if (betId >= 0) {
                    int chipIndex = chipBar.valuePicker.getCurrentIndex();
                    if (app.chipValues[chipIndex] * chipValueFor(betId) <= places[0].balance) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("id", betId);
                            params.put("c", app.chipValues[chipIndex]);
                            app.getConnector().send("b", params);
                            gameState.totalBet += app.chipValues[chipIndex] * chipValueFor(betId);
                            board.infoLabel.setText(app.formatAmount(gameState.totalBet));
                            board.infoLabel.setVisible(gameState.totalBet > 0);
                            Vector2 pos = chipBar.valuePicker.getItemStagePosition(chipIndex, app.getPlatform().isLandscape());
                            for (int i = 0; i < chipValueFor(betId); i++) {

                                final Actor chip = new Image(app.getAssets().chipDrawables[chipIndex]);
                                chip.setSize(board.getSlotSize(), board.getSlotSize());

                                chip.setPosition(pos.x - chip.getWidth() * 0.5f - board.groupX(board.slots[betId].getParent()) - board.slots[betId].getX(), pos.y - chip.getHeight() * 0.5f - board.groupY(board.slots[betId].getParent()) - board.slots[betId].getY());

                                board.slots[betId].addActor(chip);
                                final float scale = Math.min(board.slots[1].getWidth(), board.slots[1].getHeight()) * 0.5f / chip.getWidth();
                                if (app.getSounds().soundOn) {
                                    app.getSounds().chipSounds.get(random.nextInt(3) + 1).play();
                                }
                                chip.addAction(sequence(delay(i * 0.01f), parallel(moveTo((board.slots[betId].getWidth() - chip.getWidth() * scale) * 0.5f, (board.slots[betId].getHeight() - chip.getHeight() * scale) * 0.5f, chipMoveTime), scaleTo(scale, scale, chipMoveTime)), new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        this.actor.remove();
                                        this.actor = null;
                                        return true;
                                    }
                                }));

                            }
                            board.slots[betId].myBetsAmount += app.chipValues[chipIndex] * chipValueFor(betId);
                            board.slots[betId].allBetsAmount += app.chipValues[chipIndex] * chipValueFor(betId);
                            places[0].addBalance(-app.chipValues[chipIndex] * chipValueFor(betId));
                            board.slots[betId].placeChip(chipMoveTime, chipRadius, app.getAssets().getPreferences().getBoolean("onlyMyBets", false));
                            chipBar.valuePicker.updateItemStates(places[0].balance);


                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        app.getPlatform().showToast(app.getTranslator().translate("Error rb"), false);
                    }
                }
            }
        }

    }

    /**
     * Returns false for slot ids below 0, or when the chip value times chipValueFor(slot)
     * exceeds the own balance.
     */
    public boolean canPlaceBet(int chipIndex, int betId) {
        // chipValueFor returns 1 for negative ids, so computing it before the range check does not
        // change the result.
        int chipValue = getChipValue(betId);
        if (betId < 0 || app.chipValues[chipIndex] * chipValue > places[0].balance)
            return false;
        return true;
    }

    /**
     * Rebuilds the invite list from app.friendsData, with one row per user whose type is FRIEND,
     * in the map's iteration order. Does nothing unless the invite overlay exists.
     */
    public void fillFriendsTable() {
        if (friendsTable != null && inviteOverlay != null) {
            friendsTable.clear();
            for (Long key : app.friendsData.users.keySet()) {
                PlayerInfo pi = app.friendsData.users.get(key);
                if (pi.userType.equals(RSTUserGroup.USER_TYPE.FRIEND)) {
                    final Group row = new Group();
                    row.setSize(inviteOverlay.getWidth() * 0.86f, inviteOverlay.getHeight() * 0.15f);

                    Actor bg = new Image(app.getAssets().getUiAtlas().findRegion("ava_88x88_with_shadow"));
                    bg.setSize(row.getHeight() * 0.85f, row.getHeight() * 0.85f);
                    bg.setPosition(row.getHeight() * 0.07f, row.getHeight() * 0.08f);
                    row.addActor(bg);

                    final Image image = new Image(app.getAssets().getUiAtlas().findRegion("ava_default_rounded"));

                    // A cached avatar is shown directly; a missing non-empty one is loaded into
                    // the image afterwards.
                    if (app.getAvatarCache().has(pi.avatar, true)) {

                        image.setDrawable(app.getAvatarCache().get(pi.avatar, true).getDrawable());

                    }
                    image.setSize(row.getHeight() * 0.7f, row.getHeight() * 0.7f);
                    image.setPosition(row.getHeight() * 0.07f + row.getHeight() * 0.075f, row.getHeight() * 0.08f + row.getHeight() * 0.075f);
                    image.setName(pi.name);
                    row.addActor(image);

                    if (!pi.avatar.isEmpty() && !app.getAvatarCache().has(pi.avatar, true)) {
                        new AvatarLoader(image, true, false).load(pi.avatar);

                    }
                    // The score badge sits in the top-right corner of the avatar, sized by the
                    // app's badge ratios.
                    Actor score = app.createScoreBadge(pi.score, image);
                    score.setBounds(image.getRight() - app.badgeWidthRatio * image.getWidth(), image.getTop() - app.badgeHeightRatio * image.getHeight(), app.badgeWidthRatio * image.getWidth(), app.badgeHeightRatio * image.getHeight());
                    row.addActor(score);

                    // Two optional overlays, taken from the user's frame folder and achieve
                    // folder. A file that fails to load just leaves that layer out.
                    try {
                        Texture tex = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + pi.frame + "/" + "frame.png"), true);
                        tex.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
                        Actor frame = new Image(tex);
                        frame.setBounds(bg.getX(), bg.getY(), bg.getWidth(), bg.getHeight());
                        frame.setTouchable(Touchable.disabled);

                        row.addActor(frame);
                    } catch (Exception e) {

                    }
                    try {
                        Texture tex = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + pi.achieve + "/" + "frame.png"), true);
                        tex.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
                        Actor frame = new Image(tex);
                        frame.setBounds(bg.getX(), bg.getY(), bg.getWidth(), bg.getHeight());
                        frame.setTouchable(Touchable.disabled);

                        row.addActor(frame);
                    } catch (Exception e) {

                    }

                    Label nameLabel = new Label(pi.name, app.getAssets().getNameLabelStyle());
                    nameLabel.setFontScale(app.getDisplay().fontScale * 0.2f);
                    nameLabel.setHeight(row.getHeight() * 0.65f);
                    nameLabel.setPosition(image.getRight() + row.getHeight() * 0.07f, row.getHeight() * 0.05f);
                    row.addActor(nameLabel);
                    final TextureRegionDrawable normal = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("game_button_add_red"));
                    final TextureRegionDrawable pressed = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("game_button_add_red_press"));
                    final Image plus = new Image(normal);
                    plus.setSize(row.getHeight() * 0.8f, row.getHeight() * 0.8f);
                    plus.setPosition(row.getWidth() - plus.getWidth() * 1.1f, row.getHeight() * 0.1f);

                    row.addActor(plus);
                    row.addCaptureListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            plus.setDrawable(pressed);
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            plus.setDrawable(normal);

                        }

                    });
                    row.addListener(new ClickListener() {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            if (app.getSounds().soundOn) {
                                app.getSounds().clickSound.play();
                            }
                            plus.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("game_button_red_check")));
                            // Disabling the row after the first tap stops repeated invites to the
                            // same friend.
                            row.setTouchable(Touchable.disabled);
                            try {
                                JSONObject params = new JSONObject();
                                params.put("user_id", pi.id);

                                app.getConnector().send("invite_to_game", params);
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }

                    });
                    row.setName("" + pi.id);
                    friendsTable.add(row);
                    friendsTable.row();
                }

            }
        }
    }

    /**
     * Rebuilds the observer list from "obs". The frame textures of the previous rows are disposed
     * and the new ones recorded, so each refresh frees the last one's textures.
     */
    public void refreshObservers(JSONObject params) {

        if (obsTable != null && obsOverlay != null) {
            // The old rows leave the table before their textures are disposed, so no row on screen
            // draws a disposed texture.
            obsTable.clear();
            for (Texture t : obsTextures) t.dispose();
            obsTextures.clear();
            JSONArray observers = params.optJSONArray("obs");
            for (int i = 0; i < observers.length(); i++) {
                final JSONObject observer = observers.optJSONObject(i);
                final Group row = new Group();
                row.setSize(obsOverlay.getWidth() * 0.86f, obsOverlay.getHeight() * 0.15f);

                Actor bg = new Image(app.getAssets().getUiAtlas().findRegion("ava_88x88_with_shadow"));
                bg.setSize(row.getHeight() * 0.85f, row.getHeight() * 0.85f);
                bg.setPosition(row.getHeight() * 0.07f, row.getHeight() * 0.08f);
                row.addActor(bg);

                final Image image = new Image(app.getAssets().getUiAtlas().findRegion("ava_default_rounded"));

                if (app.getAvatarCache().has(observer.optString("avatar"), true)) {

                    image.setDrawable(app.getAvatarCache().get(observer.optString("avatar"), true).getDrawable());

                }
                image.setSize(row.getHeight() * 0.7f, row.getHeight() * 0.7f);
                image.setPosition(row.getHeight() * 0.07f + row.getHeight() * 0.075f, row.getHeight() * 0.08f + row.getHeight() * 0.075f);
                image.setName(observer.optString("name"));
                row.addActor(image);

                if (!observer.optString("avatar").isEmpty() && !app.getAvatarCache().has(observer.optString("avatar"), true)) {
                    new AvatarLoader(image, true, false).load(observer.optString("avatar"));

                }
                Actor score = app.createScoreBadge(observer.optLong("score"), image);
                score.setBounds(image.getRight() - app.badgeWidthRatio * image.getWidth(), image.getTop() - app.badgeHeightRatio * image.getHeight(), app.badgeWidthRatio * image.getWidth(), app.badgeHeightRatio * image.getHeight());
                row.addActor(score);

                try {
                    Texture tex = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + observer.optString("frame") + "/" + "frame.png"), true);
                    tex.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
                    // Recorded so that the next refresh disposes it.
                    obsTextures.add(tex);
                    Actor frame = new Image(tex);
                    frame.setBounds(bg.getX(), bg.getY(), bg.getWidth(), bg.getHeight());
                    frame.setTouchable(Touchable.disabled);

                    row.addActor(frame);
                } catch (Exception e) {

                }
                try {
                    Texture tex = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + observer.optString("achieve") + "/" + "frame.png"), true);
                    tex.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
                    obsTextures.add(tex);
                    Actor frame = new Image(tex);
                    frame.setBounds(bg.getX(), bg.getY(), bg.getWidth(), bg.getHeight());
                    frame.setTouchable(Touchable.disabled);

                    row.addActor(frame);
                } catch (Exception e) {

                }

                Label nameLabel = new Label(observer.optString("name"), app.getAssets().getNameLabelStyle());
                nameLabel.setFontScale(app.getDisplay().fontScale * 0.2f);
                nameLabel.setHeight(row.getHeight() * 0.65f);
                nameLabel.setPosition(image.getRight() + row.getHeight() * 0.07f, row.getHeight() * 0.05f);
                row.addActor(nameLabel);

                // Touching a row opens the user panel for self, a friend or another user, and asks
                // the server for that user's details.
                row.addListener(new InputListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        if (observer.optLong("id") == app.getConnector().userId) {
                            app.getAssets().getUserInfoPanel().showSelf();
                        } else {
                            if (app.isFriend(observer.optLong("id"))) {
                                app.getAssets().getUserInfoPanel().showFriend(observer.optLong("id"), observer.optString("name"));
                            } else {
                                app.getAssets().getUserInfoPanel().showUser(observer.optLong("id"), observer.optString("name"));
                            }
                        }
                        app.stage.addActor(app.getAssets().getUserInfoPanel());
                        JSONObject params = new JSONObject();
                        try {
                            params.put("id", observer.optLong("id"));
                            app.getConnector().send("get_user_info", params);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        return true;
                    }

                });
                obsTable.add(row);
                obsTable.row();
            }

        }
    }

    /**
     * Converts a server seat number into the current array index by matching initialSeat; once
     * seat 3 has been rotated to the front, seatIndexOf(3) returns 0. Gives -1 when no place
     * matches or before the table is built.
     */
    public int seatIndexOf(int seat) {
        if (places != null)
            for (int i = 0; i < 7; i++) {
                if (places[i].initialSeat == seat) {
                    return i;
                }
            }
        return -1;
    }

    /**
     * Undoes show(): the same 26 command names are unregistered, sounds stop, both timers are
     * cleared, the stage is disposed, and the table objects are dropped.
     */
    public void leaveGame() {
        app.getConnector().setEventHandler("game", null);
        app.getConnector().setEventHandler("game_public", null);
        app.getConnector().setEventHandler("player_pos", null);
        app.getConnector().setEventHandler("p", null);
        app.getConnector().setEventHandler("obs", null);
        app.getConnector().setEventHandler("b", null);
        app.getConnector().setEventHandler("sb", null);
        app.getConnector().setEventHandler("rb", null);
        app.getConnector().setEventHandler("mode", null);
        app.getConnector().setEventHandler("timer_on", null);
        app.getConnector().setEventHandler("timer_off", null);
        app.getConnector().setEventHandler("rebet_on", null);
        app.getConnector().setEventHandler("rebet_off", null);
        app.getConnector().setEventHandler("rebet", null);
        app.getConnector().setEventHandler("btn_on", null);
        app.getConnector().setEventHandler("btn_off", null);
        app.getConnector().setEventHandler("roll", null);
        app.getConnector().setEventHandler("game_reset", null);
        app.getConnector().setEventHandler("chip", null);
        app.getConnector().setEventHandler("win", null);
        app.getConnector().setEventHandler("smile", null);
        app.getConnector().setEventHandler("p_off", null);
        app.getConnector().setEventHandler("p_on", null);
        app.getConnector().setEventHandler("obs_list", null);
        app.getConnector().setEventHandler("stats", null);
        app.getConnector().setEventHandler("restore", null);
        app.getSounds().stopAllSounds();
        if (taskTimer != null)
            taskTimer.clear();
        if (pollTimer != null) {
            pollTimer.clear();
        }

        // The status bar and every overlay are on this stage, so all of them go away with it.
        if (app.stage != null) {
            app.stage.clear();
            app.stage.dispose();
            app.stage = null;
        }
        gameState = null;
        chipBar = null;
        board = null;
        infoPanel = null;
        places = null;
        if (wheel != null) {
            wheel.dispose();
            wheel = null;
        }
        // Tells the platform the game is over, just as the back-key path does before switching to
        // the lobby.
        app.getPlatform().setInGame(false);
        app.getPlatform().onGameLeft();
        gameStarted=false;
    }

    /**
     * Opens the friend-invite overlay and builds it when it does not exist. Closing it removes it
     * and clears both fields, so the next call rebuilds it. Requires chipBar for sizing.
     */
    public void showInviteOverlay() {
        if (inviteGroup != null) {
            inviteGroup.setVisible(true);

        } else {

            inviteGroup = new Group();
            inviteGroup.setSize(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight());

            inviteOverlay = new Group();
            inviteGroup.setName("inviteGroup");
            Actor bgActor = new Image(app.getAssets().getUiAtlas().findRegion("overlay_smilie"));
            bgActor.setSize(app.getAssets().getShortSide() * 0.9f, app.getAssets().getShortSide() * 0.9f * (bgActor.getHeight() / bgActor.getWidth()));
            float koeff = 1;
            // The same height limit as the smile picker, but this panel is centred on the screen.
            if (bgActor.getHeight() > app.getAssets().getShortSide() * 0.98f - chipBar.getPanelHeight() * 0.5f) {
                koeff = (app.getAssets().getShortSide() * 0.98f - chipBar.getPanelHeight() * 0.5f) / bgActor.getHeight();

            }
            bgActor.setSize(bgActor.getWidth() * koeff, bgActor.getHeight() * koeff);
            bgActor.setPosition((app.getAssets().getScreenWidth() - bgActor.getWidth()) * 0.5f, (app.getAssets().getScreenHeight() - bgActor.getHeight()) * 0.5f);
            inviteOverlay.setBounds(bgActor.getX(), bgActor.getY(), bgActor.getWidth(), bgActor.getHeight());
            bgActor.setPosition(0, 0);
            inviteOverlay.addActor(bgActor);

            Drawable normal = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("round_button_cancel"));
            Drawable pressed = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("red circle"));

            final Image closeButton = new Image(normal);
            closeButton.setSize(inviteOverlay.getWidth() * 0.08169935f, inviteOverlay.getWidth() * 0.08196721f);
            closeButton.setPosition(inviteOverlay.getWidth() * 0.07540984f, inviteOverlay.getHeight() - inviteOverlay.getHeight() * 0.042075735f - closeButton.getHeight());
            closeButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    closeButton.setDrawable(pressed);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    closeButton.setDrawable(normal);

                }

            });
            closeButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (app.getSounds().soundOn) {
                        app.getSounds().clickSound.play();
                    }
                    // Removing and clearing the fields means an "addInvitableFriend" event
                    // arriving later is ignored.
                    inviteGroup.remove();
                    inviteGroup = null;
                    inviteOverlay = null;
                }

            });
            inviteOverlay.addActor(closeButton);

            friendsTable = new Table();
            friendsPane = new ScrollPane(friendsTable);

            friendsPane.setSmoothScrolling(true);
            friendsPane.setScrollingDisabled(true, false);

            friendsPane.setName("friendsPane");
            friendsTable.setName("friendsTable");

            friendsPane.setSize(bgActor.getWidth() * 0.86f, bgActor.getHeight() * 0.75f);
            friendsPane.setPosition(bgActor.getX() + bgActor.getWidth() * 0.07f, bgActor.getY() + bgActor.getHeight() * 0.1f);

            friendsTable.setSize(bgActor.getWidth() * 0.86f, bgActor.getHeight() * 0.75f);
            friendsTable.top();

            inviteOverlay.addActor(friendsPane);

            bgActor.setName("inviteOverlay");
            inviteGroup.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (Gdx.input.getX() < inviteOverlay.getX() || Gdx.input.getX() > inviteOverlay.getRight() || app.getAssets().getScreenHeight() - Gdx.input.getY() < inviteOverlay.getY() || app.getAssets().getScreenHeight() - Gdx.input.getY() > inviteOverlay.getTop()) {
                        inviteGroup.remove();
                        inviteGroup = null;
                        inviteOverlay = null;
                    }
                }

            });
            inviteGroup.addActor(inviteOverlay);
            app.stage.addActor(inviteGroup);

            // The friend list is requested from the server only once, and only by an authorized
            // user; in that case the table stays empty for now. Otherwise it is filled from the
            // data already held.
            if (!app.friendsData.listRequested && app.getConnector().userStatus.equals(JsonIpServerConnector.USER_STATUS.AUTORIZED)) {
                app.getConnector().sendCommand("friend_list");
                app.friendsData.listRequested = true;
            } else {
                fillFriendsTable();
            }
        }

    }

    /**
     * Clears to dark green, advances the wheel while it spins, then acts and draws the stage.
     * Exceptions are printed, so one failing frame does not stop rendering.
     */
    public void render(float delta) {
        try {
            Gdx.gl.glClearColor(0, 0.24f, 0.17f, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            if (wheelSpinning) {
                wheel.updateFrame(delta);
            }
            // Until five deltas have been added the mean is 0 and the raw delta is used; after
            // that the five-frame average is used.
            app.stage.act(frameMean.getMean() == 0 ? delta : frameMean.getMean());
            frameMean.addValue(delta);
            app.stage.draw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the ScreenViewport, one stage unit equals one pixel after the update; the spinner is
     * centred again and the whole table laid out.
     */
    public void resize(int width, int height) {
        app.stage.getViewport().update(width, height, true);
        if (progressIcon != null) {
            progressIcon.setPosition((width - progressIcon.getWidth()) * 0.5f, (height - progressIcon.getHeight()) * 0.5f);
        }
        layoutTable(width, height);
    }
    /**
     * Opens the observer list overlay and builds it on first use. Unlike the invite overlay,
     * closing only hides it and clears its rows, so it is reused. Its height limit ignores the
     * chip panel.
     */
    public void showObserverOverlay() {
        if (obsGroup != null) {
            obsGroup.setVisible(true);

        } else {

            obsGroup = new Group();
            obsGroup.setSize(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight());

            obsOverlay = new Group();
            obsGroup.setName("obsGroup");
            Actor bgActor = new Image(app.getAssets().getUiAtlas().findRegion("overlay_smilie"));
            bgActor.setSize(app.getAssets().getShortSide() * 0.9f, app.getAssets().getShortSide() * 0.9f * (bgActor.getHeight() / bgActor.getWidth()));
            float koeff = 1;
            if (bgActor.getHeight() > app.getAssets().getShortSide() * 0.98f) {
                koeff = app.getAssets().getShortSide() * 0.98f / bgActor.getHeight();

            }
            bgActor.setSize(bgActor.getWidth() * koeff, bgActor.getHeight() * koeff);
            bgActor.setPosition((app.getAssets().getScreenWidth() - bgActor.getWidth()) * 0.5f, (app.getAssets().getScreenHeight() - bgActor.getHeight()) * 0.5f);
            obsOverlay.setBounds(bgActor.getX(), bgActor.getY(), bgActor.getWidth(), bgActor.getHeight());
            bgActor.setPosition(0, 0);
            obsOverlay.addActor(bgActor);

            Drawable normal = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("round_button_cancel"));
            Drawable pressed = new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("red circle"));

            final Image closeButton = new Image(normal);
            closeButton.setSize(obsOverlay.getWidth() * 0.08169935f, obsOverlay.getWidth() * 0.08196721f);
            closeButton.setPosition(obsOverlay.getWidth() * 0.07540984f, obsOverlay.getHeight() - obsOverlay.getHeight() * 0.042075735f - closeButton.getHeight());
            closeButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    closeButton.setDrawable(pressed);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    closeButton.setDrawable(normal);

                }

            });
            closeButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (app.getSounds().soundOn) {
                        app.getSounds().clickSound.play();
                    }
                    obsGroup.setVisible(false);
                    if (obsTable != null) {
                        obsTable.clear();
                    }
                }

            });
            obsOverlay.addActor(closeButton);
            obsTable = new Table();
            obsPane = new ScrollPane(obsTable);

            obsPane.setSmoothScrolling(true);
            obsPane.setScrollingDisabled(true, false);

            obsPane.setName("obsPane");
            obsTable.setName("obsTable");

            obsPane.setSize(bgActor.getWidth() * 0.86f, bgActor.getHeight() * 0.75f);
            obsPane.setPosition(bgActor.getX() + bgActor.getWidth() * 0.07f, bgActor.getY() + bgActor.getHeight() * 0.1f);

            obsTable.setSize(bgActor.getWidth() * 0.86f, bgActor.getHeight() * 0.75f);
            obsTable.top();

            obsOverlay.addActor(obsPane);

            bgActor.setName("obsOverlay");
            obsGroup.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The y value from Gdx.input is flipped to stage coordinates, so a tap outside
                    // the panel's rectangle hides the overlay.
                    if (Gdx.input.getX() < obsOverlay.getX() || Gdx.input.getX() > obsOverlay.getRight() || app.getAssets().getScreenHeight() - Gdx.input.getY() < obsOverlay.getY() || app.getAssets().getScreenHeight() - Gdx.input.getY() > obsOverlay.getTop()) {
                        obsGroup.setVisible(false);
                        if (obsTable != null) {
                            obsTable.clear();
                        }
                    }
                }

            });
            obsGroup.addActor(obsOverlay);
            app.stage.addActor(obsGroup);


        }

    }


    /**
     * Turns on continuous rendering and the in-game and keep-screen-on flags each time the screen
     * is shown.
     */
    public void show() {
        try {

        Gdx.graphics.setContinuousRendering(true);
        app.getPlatform().setInGame(true);
        app.getPlatform().setKeepScreenOn(true);



        random = new Random();
        wheelSpinning = false;
            // The stage, handlers and poll timer are built on this screen's first show(); the
            // stage left by the previous screen is replaced. A later show() only re-attaches input.
            if (pollTimer == null) {
                seatless = true;
            taskTimer.clear();
            // Messages left from before this screen are dropped, so no older game's commands are
            // dispatched here.
            app.getConnector().incomingMessages.clear();
            pollTask = new Timer.Task() {
                @Override
                public void run() {
                    processingCommand=false;

                }
            };

            // A ScreenViewport maps stage units one to one onto pixels, which the layout code and
            // the overlay hit tests rely on.
            app.stage = new Stage(new ScreenViewport()) {

                @Override
                public boolean keyDown(int keycode) {
                    // Both Android back and desktop Escape leave the table.
                    if ((keycode == Keys.BACK) || (keycode == Keys.ESCAPE)) {
                        app.onBackPressed();
                        // Without a seat there is nothing to confirm: "leave" is sent if a game is
                        // known, the stored game state is reset, and the lobby opens.
                        if (seatless) {
                            JSONObject params = new JSONObject();
                            if (currentGameId > -1) {
                                try {
                                    params.put("id", currentGameId);
                                    app.getConnector().send("leave", params);
                                    currentGameId = -1;
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                            } else {
                                if (currentGameId > -1) {
                                    try {
                                        params.put("id", currentGameId);
                                        app.getConnector().send("leave", params);
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                    currentGameId = -1;
                                }

                            }
                            app.getAssets().getPreferences().putLong("currentGame", -1);
                            app.getAssets().getPreferences().putInteger("currentPosition", -1);
                            app.getAssets().getPreferences().putBoolean("inGame", false);
                            app.getAssets().getPreferences().flush();
                            app.getPlatform().setInGame(false);
                            app.getPlatform().onGameLeft();
                            app.setScreen(app.lobbyScreen);
                        } else {
                            // a second press within two seconds leaves the seat
                            if (lastBackPress + 2000 > System.currentTimeMillis()) {
                                // While connected, the second press sends "surrender". While
                                // disconnected, a dialog asks first, because the server cannot be
                                // told.
                                if (!(app.getConnector().connectionStatus == JsonIpServerConnector.CONNECTION_STATUS.DISCONNECTED)) {
                                    app.getConnector().sendCommand("surrender");
                                } else {
                                    app.getPlatform().showDialog(new DialogListener() {

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onConfirm() {
                                            // The dialog callback hands its work to
                                            // Gdx.app.postRunnable, so the preferences and the
                                            // screen change run on the libGDX render thread.
                                            Gdx.app.postRunnable(new Runnable() {

                                                @Override
                                                public void run() {
                                                    app.getAssets().getPreferences().putLong("currentGame", -1);
                                                    app.getAssets().getPreferences().putInteger("currentPosition", -1);
                                                    app.getAssets().getPreferences().putBoolean("inGame", false);

                                                    app.getAssets().getPreferences().flush();
                                                    app.getPlatform().setInGame(false);
                                                    app.getPlatform().onGameLeft();
                                                    app.setScreen(app.lobbyScreen);
                                                }
                                            });

                                        }
                                    }, app.getTranslator().translate("The connection was lost"), app.getTranslator().translate("Yes"), app.getTranslator().translate("No"), true);
                                }

                            } else {
                                // The first press only shows a hint; the time stored below starts
                                // the two-second window.
                                app.getPlatform().showToast(app.getTranslator().translate("Press once again to stand up"), false);
                            }
                            lastBackPress = System.currentTimeMillis();
                        }

                    }
                    // The key is still passed on to the stage's normal handling.
                    return super.keyDown(keycode);
                }
            };

            // A fresh game state; the "game" handler fills it in.
            gameState = new BoardConfig();
            app.stage.addActor(app.statusBar);

            progressIcon = new Image(app.getAssets().getGameAtlas().findRegion("progress"));
            progressIcon.setBounds((app.getAssets().getScreenWidth() - app.getAssets().getShortSide() * 0.1f) * 0.5f, (app.getAssets().getScreenHeight() - app.getAssets().getShortSide() * 0.1f) * 0.5f, app.getAssets().getShortSide() * 0.1f, app.getAssets().getShortSide() * 0.1f);
            app.stage.addActor(progressIcon);
            progressIcon.setOrigin(progressIcon.getWidth() * 0.5f, progressIcon.getHeight() * 0.5f);
            // 360 × 1200 degrees over 1200 s is one turn per second, which keeps the spinner
            // turning until "game" removes it.
            progressIcon.addAction(rotateTo(360 * 1200, 1200));

            app.getConnector().setEventHandler("game", onGameStart);
            app.getConnector().setEventHandler("game_public", onGamePublic);
            app.getConnector().setEventHandler("player_pos", onPlayerPosition);
            app.getConnector().setEventHandler("p", onSeatChange);
            app.getConnector().setEventHandler("obs", onObserverCount);
            app.getConnector().setEventHandler("b", onBet);
            app.getConnector().setEventHandler("sb", onSoundEvent);
            app.getConnector().setEventHandler("rb", onReturnBet);
            app.getConnector().setEventHandler("mode", onModeChange);
            app.getConnector().setEventHandler("timer_on", onTimerOn);
            app.getConnector().setEventHandler("timer_off", onTimerOff);
            app.getConnector().setEventHandler("rebet_on", onRebetOn);
            app.getConnector().setEventHandler("rebet_off", onRebetOff);
            app.getConnector().setEventHandler("rebet", onRebet);
            app.getConnector().setEventHandler("btn_on", onBtnOn);
            app.getConnector().setEventHandler("btn_off", onBtnOff);
            app.getConnector().setEventHandler("roll", onRoll);
            app.getConnector().setEventHandler("game_reset", onGameReset);
            app.getConnector().setEventHandler("chip", onChip);
            app.getConnector().setEventHandler("win", onWin);
            app.getConnector().setEventHandler("smile", onSmile);
            app.getConnector().setEventHandler("p_off", onPlaceOff);
            app.getConnector().setEventHandler("p_on", onPlaceOn);
            app.getConnector().setEventHandler("obs_list", onObserverList);
            app.getConnector().setEventHandler("stats",onStats);
            app.getConnector().setEventHandler("restore", onRestore);
            processingCommand=false;
            pollTimer = new Timer();
            // dispatch queued server commands one at a time
            pollTimer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    if (!processingCommand) {
                        if (!app.getConnector().incomingMessages.isEmpty()) {
                            if (app.stage != null) {
                                // A null stage, as after leaveGame, leaves the message queued.
                                JSONObject event = app.getConnector().incomingMessages.poll();


                                String cmd = event.optString("cmd");
                                currentCmd = cmd;
                                JSONObject params = event.optJSONObject("params");
                                currentParams = params;
                                try {
                                    if (app.getConnector().getEventHandlers().get(cmd) != null) {
                                        // Until "game" has been handled, other commands are taken
                                        // off the queue and dropped without running.
                                        if (cmd.equals("game") || gameStarted == true)
                                            app.getConnector().getEventHandlers().get(cmd).handle(cmd, params);
                                    } else {
                                        processingCommand = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failing handler is logged with its command and params.
                                    // processingCommand is cleared so that dispatch does not
                                    // stall.
                                    LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
                                    data.put("cmd", cmd);
                                    data.put("parms", String.valueOf(params));
                                    data.put("error", e.getMessage());
                                    app.getPlatform().logEvent("ERROR_IN_CMD", data);
                                    processingCommand = false;
                                }
                                if (app.statusBar != null) {
                                    // Keeps the status bar above whatever the handler just added.
                                    app.statusBar.setZIndex(1000);
                                }
                            }
                        }
                    }

                }
            }, 1.0f, 0.1f);
        }
            // Input is attached on every show, and the back key is caught so that the stage's
            // keyDown gets it.
            Gdx.input.setInputProcessor(app.stage);
            Gdx.input.setCatchKey(Keys.BACK, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the overlays to the end of their parents' child lists. Each call draws the actor above
     * its siblings, and later calls end up above earlier ones. The observer icon and count move
     * only within the board.
     */
    public void raiseOverlays() {
        observerIcon.setZIndex(1000);
        observerCount.setZIndex(1000);
        if (infoPanel!=null) infoPanel.setZIndex(1000);
        if (inviteGroup != null) {
            inviteGroup.setZIndex(1000);
        }
        if (obsGroup != null) {
            obsGroup.setZIndex(1000);
        }
        if (smileOverlay != null) {
            smileOverlay.setZIndex(1000);
        }
        // The user info panel is raised only while visible.
        if (app.getAssets().getUserInfoPanel().isVisible()) {

            app.getAssets().getUserInfoPanel().setZIndex(1000);
        }
        if (app.statusBar != null) {
            app.statusBar.setZIndex(1000);
        }
        if (app.popupLayer != null) {
            app.popupLayer.setZIndex(1000);
        }
    }

    /**
     * Clears the stage and builds the table. The chip bar and timer bar come first because
     * cellSize depends on their heights; computeLayout needs menuButton's height; seats need the
     * seat arrays; chipRadius needs the board.
     */
    void buildTable() {
        app.stage.clear();
        margin = app.getAssets().getShortSide() * 0.02f;
        chipBar = new BetControls(gameState, margin);
        app.stage.addActor(chipBar);
        chipBar.setSeatState(-1);

        timerBar = new CountdownBar(0, app.getAssets().getScreenHeight() * 0.99f);
        app.stage.addActor(timerBar);

        // For example, a long side of 1920, short side 1080, timer bar 40 and chip bar 200 give
        // (1920 − 40 − 200 − 64.8 − 134.4) / 10 = 148.08.
        cellSize = (app.getAssets().getLongSide() - timerBar.getHeight() - chipBar.getHeight() - margin * 3 - app.getAssets().getLongSide() * 0.07f) / 10f;

        // The wheel is 1.3 times the short side and starts above the top edge; slideIn and
        // slideOut move it in and out.
        wheel = new RouletteWheel(app.getAssets().getShortSide() * -0.07f, app.getAssets().getScreenHeight(), app.getAssets().getShortSide() * 1.3f, app.getAssets().getShortSide() * 1.3f);
        app.stage.addActor(wheel);
        menuButton = new PressableButton(new NinePatchDrawable(app.getAssets().getUiAtlas().createPatch("btn_stretch_up")), new NinePatchDrawable(app.getAssets().getUiAtlas().createPatch("btn_stretch_down")), "btn_overlay_menu", cellSize * 1.1f, app.getAssets().getLongSide() * 0.07f);

        menuButton.setPosition(margin - cellSize * 0.05f, app.getAssets().getScreenHeight() - timerBar.getHeight() - margin - app.getAssets().getLongSide() * 0.07f);

        menuButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn) {
                    app.getSounds().clickSound.play();
                }

                app.gameMenu.panel.open();
            }

        });

        app.stage.addActor(menuButton);
        computeLayout(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight());
        places = new GamePlace[7];
        for (int i = 0; i < 7; i++) {
            places[i] = new GamePlace(i, seatX[i], seatY[i], cellSize, cellSize);
            app.stage.addActor(places[i]);
        }
        for (int i = 0; i < 7; i++) {
            // Listeners look seats up by array index, so rotateSeats attaches new ones after
            // reordering.
            places[i].content.addListener(createSeatListener(i));
        }
        board = new BetBoard(gameState, app.getAssets().getShortSide() - cellSize - margin * 2f, app.getAssets().getLongSide() - timerBar.getHeight() - chipBar.getHeight() - margin * 2f, margin);

        board.setPosition(cellSize + margin, chipBar.getTop() + margin);
        board.setTarget(cellSize + margin, chipBar.getTop() + margin);
        app.stage.addActor(board);
        // Every chip animation in the handlers is sized with this value.
        chipRadius = Math.min(board.slots[1].getWidth(), board.slots[1].getHeight()) * 0.5f;

        turnLabel = new ScaledLabel(app.getTranslator().translate("Your turn"), app.getAssets().getTurnStyle(), 0.3f, Touchable.disabled, app.getAssets().getShortSide(), app.getAssets().getShortSide() * 0.2f, Align.center, 0, board.getY());
        turnLabel.setWrap(true);
        turnLabel.setVisible(false);
        app.stage.addActor(turnLabel);

        infoPanel = new BetHistoryPanel();
        app.stage.addActor(infoPanel);

        topMessage = new ScaledLabel("error", app.getAssets().getShadowStyle(), 0.3f, Touchable.disabled, app.getAssets().getShortSide(), app.getAssets().getShortSide() * 0.2f, Align.center, 3, app.getAssets().getScreenHeight() * 0.5f - 3.0f);
        topMessage.setWrap(true);
        topMessage.setTouchable(Touchable.disabled);
        topMessage.setVisible(false);
        app.stage.addActor(topMessage);

        centerMessage = new ScaledLabel("error", app.getAssets().getMessageStyle(), 0.3f, Touchable.disabled, app.getAssets().getShortSide(), app.getAssets().getShortSide() * 0.2f, Align.center, 0, app.getAssets().getScreenHeight() * 0.5f);
        centerMessage.setWrap(true);
        centerMessage.setTouchable(Touchable.disabled);
        centerMessage.setVisible(false);
        app.stage.addActor(centerMessage);

        observerIcon = new Image(app.getAssets().getUiAtlas().findRegion("observer"));
        observerIcon.setSize(app.getAssets().getShortSide() * 0.05f * observerIcon.getWidth() / observerIcon.getHeight(), app.getAssets().getShortSide() * 0.05f);
        observerIcon.setPosition(board.getCenterX()- observerIcon.getWidth() * 0.5f, board.getCenterY());
        observerIcon.setVisible(false);
        observerIcon.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                app.getConnector().sendCommand("get_obs");
                if (app.getSounds().soundOn) {
                    app.getSounds().clickSound.play();
                }

                showObserverOverlay();
                return true;
            }

        });
        board.addActor(observerIcon);
        observerCount = new ScaledLabel("0", app.getAssets().getSmallLabelStyle(), 0.15f, Touchable.disabled, observerIcon.getWidth(), observerIcon.getHeight(), Align.center, observerIcon.getX(), observerIcon.getY());
        observerCount.setPosition(observerIcon.getX(), observerIcon.getY() - observerCount.getHeight());
        observerCount.setVisible(false);
        observerCount.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                app.getConnector().sendCommand("get_obs");
                if (app.getSounds().soundOn) {
                    app.getSounds().clickSound.play();
                }

                showObserverOverlay();
                return true;
            }
        });
        board.addActor(observerCount);

        bonus50Group = new Group();

        Actor star = new Image(app.getAssets().getGameAtlas().findRegion("star"));
        star.setSize(app.getAssets().getShortSide() * 0.05f, app.getAssets().getShortSide() * 0.05f);
        bonus50Group.setSize(star.getWidth(), star.getHeight() * 2);
        bonus50Group.setPosition(board.getFirstSlotCenterX() - bonus50Group.getWidth() * 0.5f, board.getFirstSlotCenterY() - bonus50Group.getHeight() * 0.5f);
        star.setPosition(0, star.getHeight());
        bonus50Group.addActor(star);
        ScaledLabel bonusLabel = new ScaledLabel("+50%", app.getAssets().getSmallLabelStyle(), 0.14f, Touchable.disabled, 0, star.getHeight(), Align.center, 0, 0);
        bonusLabel.setWidth(bonusLabel.getMinWidth());
        bonusLabel.setX((star.getWidth() - bonusLabel.getWidth()) * 0.5f);
        bonus50Group.addActor(bonusLabel);
        bonus50Group.setVisible(false);
        board.addActor(bonus50Group);
        bonus100Group = new Group();
        star = new Image(app.getAssets().getGameAtlas().findRegion("star"));
        star.setSize(app.getAssets().getShortSide() * 0.05f, app.getAssets().getShortSide() * 0.05f);
        bonus100Group.setSize(star.getWidth(), star.getHeight() * 2);
        bonus100Group.setPosition(board.getFirstSlotCenterX() - bonus100Group.getWidth() * 0.5f, board.getFirstSlotCenterY() - bonus100Group.getHeight() * 0.5f);
        star.setPosition(0, star.getHeight());
        bonus100Group.addActor(star);
        bonusLabel = new ScaledLabel("+100%", app.getAssets().getSmallLabelStyle(), 0.14f, Touchable.disabled, 0, star.getHeight(), Align.center, 0, 0);
        bonusLabel.setWidth(bonusLabel.getMinWidth());
        bonusLabel.setX((star.getWidth() - bonusLabel.getWidth()) * 0.5f);
        bonus100Group.addActor(bonusLabel);
        bonus100Group.setVisible(false);
        board.addActor(bonus100Group);
        // The smile picker needs the chip bar's panel height; the textures are loaded once the
        // cells have their names.
        buildSmileOverlay();
        loadSmileTextures();


        bonus50Group.setPosition(board.getFirstSlotCenterX() - bonus50Group.getWidth() * 0.5f, board.getFirstSlotCenterY() - bonus50Group.getHeight() * 0.5f);
        bonus100Group.setPosition(board.getFirstSlotCenterX() - bonus100Group.getWidth() * 0.5f, board.getFirstSlotCenterY() - bonus100Group.getHeight() * 0.5f);

        observerIcon.setPosition(board.getCenterX()- observerIcon.getWidth() * 0.5f, board.getCenterY());
        observerCount.setPosition(observerIcon.getX(), observerIcon.getY() - observerCount.getHeight());

        // A final full layout pass for the current screen size and orientation.
        layoutTable(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight());


    }

    /**
     * Places every widget for the given size. The "actionButton" preference moves the menu button,
     * seats and wheel to the opposite side. Null checks let resize run before buildTable.
     */
    void layoutTable(float width, float height) {
        boolean actionButtonLeft = app.getAssets().getPreferences().getBoolean("actionButton", false);
        if (chipBar != null) {
            chipBar.layout(width, height, wheel.expanded);
            if (smileOverlay != null && smileGroup != null) {
                layoutSmileOverlay(width, height);
            }

        }
        if (timerBar != null) {
            timerBar.layoutBar(width, height);
        }
        if (menuButton != null) {
            // In landscape the menu button sits beside the timer bar; in portrait it sits under
            // the timer bar.
            if (app.getPlatform().isLandscape()) {
                menuButton.setBounds(actionButtonLeft ? (width - timerBar.getWidth() - margin - app.getAssets().getLongSide() * 0.07f) : (timerBar.getWidth() + margin), height - margin - cellSize * 1.25f, app.getAssets().getLongSide() * 0.07f, cellSize * 1.1f);
                menuButton.relayout();
            } else {
                menuButton.setBounds(actionButtonLeft ? (width - margin + cellSize * 0.05f - cellSize * 1.1f) : (margin - cellSize * 0.05f), height - timerBar.getHeight() - margin - app.getAssets().getLongSide() * 0.07f, cellSize * 1.1f, app.getAssets().getLongSide() * 0.07f);
                menuButton.relayout();
            }
        }

        if (board != null && places != null) {
            computeLayout(width, height);

            if (app.getPlatform().isLandscape()) {
                // In landscape the board is pushed right by the chip panel or the timer bar,
                // depending on the preference.
                board.setTarget((actionButtonLeft ? chipBar.getPanelHeight() : timerBar.getWidth()) + margin, margin);
                for (int i = 0; i < 7; i++) {
                    // Landscape seats use the Shift row (with the preference) or the Hidden row;
                    // portrait seats use the Alt column or the default column.
                    places[i].setPosition(actionButtonLeft ? seatXShift[i] : seatXHidden[i], actionButtonLeft ? seatYShift[i] : seatYHidden[i]);
                }
                board.layoutBoard(width, height, wheel.expanded);
            } else {
                board.setTarget((actionButtonLeft ? margin : cellSize + margin), chipBar.getPanelHeight() + margin);
                for (int i = 0; i < 7; i++) {
                    places[i].setPosition(actionButtonLeft ? seatXAlt[i] : seatX[i], actionButtonLeft ? seatYAlt[i] : seatY[i]);
                }
                board.layoutBoard(width, height, wheel.expanded);
            }
            turnLabel.setPosition((width - app.getAssets().getShortSide()) * 0.5f, board.getY());
            if (observerIcon!=null && observerCount!=null) {
                observerIcon.setPosition(board.getCenterX() - observerIcon.getWidth() * 0.5f, board.getCenterY());
                observerCount.setPosition(observerIcon.getX(), observerIcon.getY() - observerCount.getHeight());
            }
            if (bonus50Group!=null && bonus100Group!=null) {
                bonus50Group.setPosition(board.getFirstSlotCenterX() - bonus50Group.getWidth() * 0.5f, board.getFirstSlotCenterY() - bonus50Group.getHeight() * 0.5f);
                bonus100Group.setPosition(board.getFirstSlotCenterX() - bonus100Group.getWidth() * 0.5f, board.getFirstSlotCenterY() - bonus100Group.getHeight() * 0.5f);
            }
        }

        if (infoPanel!=null) {
            infoPanel.reposition(width, height);
        }

        if (wheel != null) {
            // With the preference set, the wheel is shifted by 0.2 × cellSize + (longSide − 0.4 ×
            // cellSize) / 8.
            wheel.placeAt(width, height, app.getAssets().getPreferences().getBoolean("actionButton", false) ? ((0.2f * cellSize + (app.getAssets().getLongSide() - cellSize * 0.4f) / 8f)) : 0);
        }
        if (topMessage != null && centerMessage != null) {
            topMessage.setPosition((width - app.getAssets().getShortSide()) * 0.5f + 3, app.getAssets().getScreenHeight() * 0.5f - 3);
            centerMessage.setPosition((width - app.getAssets().getShortSide()) * 0.5f, app.getAssets().getScreenHeight() * 0.5f);
        }

        // Open overlays are stretched to the new size and their panels centred again.
        if (inviteGroup != null) {
            inviteGroup.setSize(width, height);

            inviteOverlay.setPosition((width - inviteOverlay.getWidth()) * 0.5f, (height - inviteOverlay.getHeight()) * 0.5f);

        }
        if (obsGroup != null) {
            obsGroup.setSize(width, height);

            obsOverlay.setPosition((width - obsOverlay.getWidth()) * 0.5f, (height - obsOverlay.getHeight()) * 0.5f);

        }
    }

    /**
     * In portrait the picker sits on top of the chip panel; in landscape it is centred vertically.
     */
    void layoutSmileOverlay(float width, float height) {
        smileOverlay.setSize(width, height);
        smileGroup.setPosition((width - smileGroup.getWidth()) * 0.5f, chipBar.getPanelHeight());
        if (width > height) {
            smileGroup.setY((height - smileGroup.getHeight()) * 0.5f);
        }

    }

    // rotates the seats so that the player's own seat ends up at index 0
    void rotateSeats(int seatIdx) {
        // index is the current array position of server seat seatIdx. Rotating right (7 − index) %
        // 7 times moves it to 0; index 3 takes 4 steps and index 0 none. The landscape path with
        // the preference set rotates left index times, which has the same effect. Each step's
        // moves start seatMoveDelay later, so the seats walk one place at a time.
        int step, n = 7;
        GamePlace temp;
        int index = seatIndexOf(seatIdx);
        if (app.getPlatform().isLandscape()) {
            if (app.getAssets().getPreferences().getBoolean("actionButton", false)) {
                for (int i = 0; i < index; i++) {
                    temp = places[0];
                    for (int j = 0; j < 6; j++) {
                        places[j] = places[j + 1];
                        places[j].addAction(delay(seatMoveDelay * i, moveTo(seatXShift[j], seatYShift[j], seatMoveDelay)));
                        // Listeners are bound to array indexes, so every seat that moves gets a
                        // new listener for its new index.
                        places[j].content.clearListeners();
                        places[j].content.addListener(createSeatListener(j));
                    }
                    places[6] = temp;
                    places[6].addAction(delay(seatMoveDelay * i, moveTo(seatXShift[6], seatYShift[6], seatMoveDelay)));
                    places[6].content.clearListeners();
                    places[6].content.addListener(createSeatListener(6));
                }
            } else {
                step = (n - index) % 7;
                for (int i = 0; i < step; i++) {
                    temp = places[6];
                    for (int j = 6; j > 0; j--) {
                        places[j] = places[j - 1];
                        places[j].addAction(delay(seatMoveDelay * i, moveTo(seatXHidden[j], seatYHidden[j], seatMoveDelay)));
                        places[j].content.clearListeners();
                        places[j].content.addListener(createSeatListener(j));

                    }
                    places[0] = temp;
                    places[0].addAction(delay(seatMoveDelay * i, moveTo(seatXHidden[0], seatYHidden[0], seatMoveDelay)));
                    places[0].content.clearListeners();
                    places[0].content.addListener(createSeatListener(0));
                }
            }
        } else {
            if (app.getAssets().getPreferences().getBoolean("actionButton", false)) {
                step = (n - index) % 7;
                for (int i = 0; i < step; i++) {
                    temp = places[6];
                    for (int j = 6; j > 0; j--) {

                        places[j] = places[j - 1];
                        places[j].addAction(delay(seatMoveDelay * i, moveTo(seatXAlt[j], seatYAlt[j], seatMoveDelay)));
                        places[j].content.clearListeners();
                        places[j].content.addListener(createSeatListener(j));
                    }
                    places[0] = temp;
                    places[0].addAction(delay(seatMoveDelay * i, moveTo(seatXAlt[0], seatYAlt[0], seatMoveDelay)));
                    places[0].content.clearListeners();
                    places[0].content.addListener(createSeatListener(0));
                }
            } else {
                step = (n - index) % 7;
                for (int i = 0; i < step; i++) {
                    temp = places[6];
                    for (int j = 6; j > 0; j--) {
                        places[j] = places[j - 1];
                        places[j].addAction(delay(seatMoveDelay * i, moveTo(seatX[j], seatY[j], seatMoveDelay)));
                        places[j].content.clearListeners();
                        places[j].content.addListener(createSeatListener(j));
                    }
                    places[0] = temp;
                    places[0].addAction(delay(seatMoveDelay * i, moveTo(seatX[0], seatY[0], seatMoveDelay)));
                    places[0].content.clearListeners();
                    places[0].content.addListener(createSeatListener(0));
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            // Observer styling follows the final array index of each seat.
            places[i].setObserverStyle(i);
        }

    }

    /**
     * Does nothing while the connector is already returning to the lobby.
     */
    void returnToLobby() {
        if (!app.getConnector().returningToLobby) {
            app.openLobby(false, true);
        }

    }

    // seat positions for portrait (X/Y, Alt) and landscape (Hidden, Shift) layouts
    void computeLayout(float w, float h) {
        // Portrait columns run from index 0, just above the chip panel, upwards, and index 1 is
        // highest: seatY[i] adds (7 − i) sevenths of the free height. In landscape, Hidden puts
        // index 0 at the right and index 1 furthest left, while Shift runs left to right. Both
        // rows share one y value.
        seatX = new float[7];
        seatXAlt = new float[7];
        seatXHidden = new float[7];
        seatXShift = new float[7];
        seatY = new float[7];
        seatYAlt = new float[7];
        seatYHidden = new float[7];
        seatYShift = new float[7];
        for (int i = 0; i < 7; i++) {
            seatX[i] = margin;
            seatXAlt[i] = w - cellSize - margin;

        }

        seatY[0] = margin + chipBar.getPanelHeight();
        seatYAlt[0] = margin + chipBar.getPanelHeight();
        for (int i = 1; i < 7; i++) {
            seatY[i] = seatY[0] + (7 - i) * (app.getAssets().getLongSide() - seatY[0] - timerBar.getHeight() - margin - menuButton.getHeight()) / 7f;
            seatYAlt[i] = seatYAlt[0] + (7 - i) * (app.getAssets().getLongSide() - seatYAlt[0] - timerBar.getHeight() - margin - menuButton.getHeight()) / 7f;
        }

        seatXHidden[0] = w - chipBar.getPanelHeight() - margin - cellSize;
        for (int i = 1; i < 7; i++) {
            seatXHidden[i] = (w - chipBar.getPanelHeight() - margin - cellSize - (7 - i) * (app.getAssets().getLongSide() - chipBar.getPanelHeight() - margin - cellSize) / 7f);
        }

        seatXShift[0] = margin + chipBar.getPanelHeight();
        for (int i = 1; i < 7; i++) {

            seatXShift[i] = (margin + chipBar.getPanelHeight() + i * (app.getAssets().getLongSide() - chipBar.getPanelHeight() - margin - cellSize) / 7f);
        }
        for (int i = 0; i < 7; i++) {
            seatYShift[i] = h - margin - 1.4f * cellSize;
            seatYHidden[i] = h - margin - 1.4f * cellSize;
        }
    }


    public void dispose() {


    }

    /**
     * Reacts only to clicks inside the seat's avatar. An empty seat, while observing, sends
     * "player_sit" with the server seat number. Another player's seat opens their info and asks
     * for details. The own seat opens the smile picker when smiles are enabled.
     */
    ClickListener createSeatListener(final int id) {
        return new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (x >= places[id].avatarImage.getX() && x <= places[id].avatarImage.getRight() && y >= places[id].avatarImage.getY() && y <= places[id].avatarImage.getTop()) {
                    if (places[id].placeType.equals(GamePlace.PLACE_TYPE.EMPTY)) {
                        if (gameState.position == -1) {
                            if (app.getSounds().soundOn) {
                                app.getSounds().clickSound.play();
                            }
                            JSONObject params = new JSONObject();
                            try {
                                params.put("id", places[id].initialSeat);
                                app.getConnector().send("player_sit", params);
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    } else if (places[id].placeType.equals(GamePlace.PLACE_TYPE.PLAYER)) {
                        if (app.getSounds().soundOn) {
                            app.getSounds().clickSound.play();
                        }

                        app.getAssets().getUserInfoPanel().showUser(places[id].playerData.optLong("id"), places[id].playerData.optString("name"));


                        app.stage.addActor(app.getAssets().getUserInfoPanel());
                        JSONObject params = new JSONObject();
                        try {
                            params.put("id", places[id].playerData.optLong("id"));
                            app.getConnector().send("get_user_info", params);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    } else if (places[id].placeType.equals(GamePlace.PLACE_TYPE.MY)) {
                        if (app.getAssets().getPreferences().getBoolean("Show smiles", true)) {

                            if (app.getSounds().soundOn) {
                                app.getSounds().clickSound.play();
                            }
                            smileOverlay.setVisible(true);
                        }

                    }

                }

            }

        };
    }

    // maps a cell of the 5x5 smile grid to a smile id
    int mapSmileId(int id) {
        // Cells 0–4 (top row) become ids 16–20, and the last column (9, 14, 19, 24) becomes 21–24.
        // The remaining cells become 0–15 row by row: 5 gives 0, 10 gives 4, 23 gives 15. Anything
        // else gives 0.
        if (id > -1 && id < 5) {
            return id + 16;
        }
        if (id == 9) {
            return 21;
        }
        if (id == 14) {
            return 22;
        }
        if (id == 19) {
            return 23;
        }
        if (id == 24) {
            return 24;
        }
        if (id > 4 && id < 9) {
            return id - 5;
        }
        if (id > 9 && id < 14) {
            return id - 6;
        }
        if (id > 14 && id < 19) {
            return id - 7;
        }
        if (id > 19 && id < 24) {
            return id - 8;
        }
        return 0;
    }

    public void pause() {

    }

    public void resume() {

    }

    // number of chips a single bet on this slot takes
    int chipValueFor(int betId) {
        // Every amount is multiplied by this and every chip loop runs it as a count: 1 up to slot
        // 139, 5 for 140–176, then 4, 9, 5 and 6 for 177–180, and 1 for anything else, negative
        // ids included.
        if (betId <= 139) {
            return 1;
        }
        if (betId <= 176) {
            return 5;
        }
        if (betId == 177) {
            return 4;
        }
        if (betId == 178) {
            return 9;
        }
        if (betId == 179) {
            return 5;
        }
        if (betId == 180) {
            return 6;
        }
        return 1;
    }

    /**
     * Public access to chipValueFor; canPlaceBet uses it.
     */
    public int getChipValue(int betId) {

        return chipValueFor(betId);

    }




}
