/*
 * Shows the live list of open game tables fed by server events, with a filter summary strip at the
 * top and a toggle that includes full tables. show() builds the stage, then sendLookupStart()
 * registers three handlers and sends "lookup_start" with the saved filters. The "gl" handler
 * rebuilds the tables map and the tablesSort id order, "g" adds or updates one row, and "gd"
 * removes one. All three share those two collections, and refreshList() turns tablesSort into rows
 * in tableList, with tables that have players kept ahead of empty ones by insertTable() and
 * moveToEnd(). While a row is held down, "g" and "gd" events are queued in pendingCommands and
 * replayed on release; hide() and pause() send "lookup_stop" and drop the handlers.
 */
package app.roulette.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.GameApp;
import com.pelmelin.roul.controllers.OptionsController;
import com.pelmelin.utils.RoulBottomBar;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.bet.ServerSelectPanel;
import handlers.CommandHandler;
import widgets.AvatarLoader;
import widgets.CreateButton;
import widgets.PokerTableItem;
import widgets.ScaledLabel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class {@code GameListScreen} represents the game tables screen on the
 * application.
 */
public class GameListScreen implements Screen {

    /**
     * Scale passed to every PokerTableItem; show() lowers it to 0.1 on tablets together with
     * rowHeight.
     */
    float rowScale = 0.19f;
    // set while a table row is pressed; server updates are queued until it is released
    boolean touchHeld = false;
    /**
     * Each queued entry has the form {"cmd": event name, "params": event data}, so
     * processPendingCommands() can route it again by name.
     */
    public Queue<JSONObject> pendingCommands = new LinkedBlockingQueue<JSONObject>();
    /**
     * Handlers for the "gl", "g" and "gd" events; sendLookupStart() registers them with the
     * connector and sendLookupStop() sets those names to null.
     */
    CommandHandler gamesListListener;
    CommandHandler gameRemoveListener;
    CommandHandler gameUpdateListener;
    public CreateButton titleLabel;
    GameApp app;
    VerticalGroup tableList;
    ScrollPane scroll;
    Image statusShutter;
    TextureRegionDrawable nextDrawable;
    TextureRegionDrawable nextPressedDrawable;
    float rowHeight;
    Group statusGroup;
    Image statusBackground;
    Image statusTopShutter;
    ScaledLabel statusTitle;
    Group statusBetGroup;
    ServerSelectPanel serverSelect;
    Image buttonLoop;
    Image toggleCheck;
    /**
     * When false, refreshList() leaves out rows whose checkedSeats equals totalSeats;
     * fullListShown records whether the current lookup already asked the server for full tables.
     */
    boolean showFullGames;
    boolean fullListShown;
    /**
     * One row per table id; rows stay here while refreshList() detaches and re-adds them.
     */
    HashMap<Long, PokerTableItem> tables;
    /**
     * Display order of the ids in tables; refreshList() walks it in order, so every id here must
     * also be a key of tables.
     */
    JSONArray tablesSort;

    /**
     * Creates the screen and its server command handlers.
     */
    public GameListScreen() {
        // Handles a complete table list. It replaces both collections, builds a row for each
        // entry, and orders the rows as they arrive.
        gamesListListener = new CommandHandler() {

            @Override
            public void handle(String name, JSONObject data) {
                // New collections each time, so rows from an earlier list are dropped rather than
                // merged.
                tables = new HashMap<Long, PokerTableItem>();
                tablesSort = new JSONArray();
                JSONArray arr = data.optJSONArray("g");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject gi = arr.optJSONObject(i);
                    // Entries with "pr" set get no row, matching the "g" handler.
                    if (!gi.optBoolean("pr")) {
                        // The map was just emptied, so this only skips an id repeated within the
                        // same list.
                        if (findTable(gi.optLong("id")) == null) {
                            final JSONObject fGi = gi;
                            Actor act = new PokerTableItem(app.getAssets().getScreenWidth(), rowHeight, rowScale, gi, false, nextDrawable, nextPressedDrawable, new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    try {
                                        JSONObject jj = new JSONObject();
                                        jj.put("id", fGi.optLong("id"));
                                        // A new RouletteScreen is made for each join, and its game
                                        // id is set before setScreen. "join" with {"id": id} is
                                        // sent only after the switch.
                                        app.rouletteScreen = null;
                                        app.rouletteScreen = new RouletteScreen();
                                        app.rouletteScreen.currentGameId = fGi.optLong("id");
                                        app.setScreen(app.rouletteScreen);
                                        app.getConnector().send("join", jj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // touchDown returns true so the row also receives the matching
                            // touchUp. That touchUp clears touchHeld and replays any events queued
                            // during the press.
                            act.addListener(new InputListener() {
                                @Override
                                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                    touchHeld = false;
                                    processPendingCommands();
                                }

                                @Override
                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                    touchHeld = true;
                                    return true;
                                }
                            });
                            // The actor name is the id as text.
                            act.setName("" + gi.optLong("id"));
                            tables.put(gi.optLong("id"), (PokerTableItem) act);
                            tablesSort.put(gi.optLong("id"));
                            // Example: arrivals A(pc 0), B(pc 2), C(pc 0), D(pc 1) give [A], then
                            // [B,A], then [B,A,C], then [B,D,A,C], because each table with players
                            // is moved in front of the first empty one. Exceptions from the move
                            // are swallowed.
                            try {
                                if (gi.optInt("pc") > 0) {
                                    insertTable(gi.optLong("id"));
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                refreshList();

                updateTableFlags();
            }
        };

        gameUpdateListener = new CommandHandler() {

            @Override
            public void handle(String name, JSONObject data) {
                // Events for entries with "pr" set are ignored entirely and are not queued either.
                if (!data.optBoolean("pr")) {
                    if (!touchHeld) {
                        // A new table is appended to tablesSort and the list rebuilt (full-table
                        // filter, dividers); one that already has players is moved first.
                        if (findTable(data.optLong("id")) == null) {
                            //add table
                            final JSONObject fGi = data;
                            // The row is built exactly as in the "gl" handler, with the same join
                            // click and touch tracking.
                            Actor act = new PokerTableItem(app.getAssets().getScreenWidth(), rowHeight, rowScale, data, false, nextDrawable, nextPressedDrawable, new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    try {
                                        JSONObject jj = new JSONObject();
                                        jj.put("id", fGi.optLong("id"));
                                        app.rouletteScreen = null;
                                        app.rouletteScreen = new RouletteScreen();
                                        app.rouletteScreen.currentGameId = fGi.optLong("id");
                                        app.setScreen(app.rouletteScreen);
                                        app.getConnector().send("join", jj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            act.addListener(new InputListener() {
                                @Override
                                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                    touchHeld = false;
                                    processPendingCommands();
                                }

                                @Override
                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                    touchHeld = true;
                                    return true;
                                }
                            });
                            act.setName("" + data.optLong("id"));
                            tables.put(data.optLong("id"), (PokerTableItem) act);
                            tablesSort.put(data.optLong("id"));
                            // The new row is first shown at the end. If it already has players,
                            // insertTable() moves it ahead of the first empty table and the list
                            // is rebuilt again.
                            refreshList();
                            try {
                                if (data.optInt("pc") > 0) {
                                    insertTable(data.optLong("id"));
                                    refreshList();

                                }
                            } catch (Exception e) {

                            }
                        } else {
                            //update table
                            long id = data.optLong("id");
                            PokerTableItem tItem = findTable(id);
                            if (tItem != null) {
                                // checked stays 0 when "cp" is absent.
                                int seats = data.optInt("p");
                                int checked = 0;
                                if (data.has("cp")) {
                                    checked = data.optInt("cp");
                                }
                                int players = data.optInt("pc");
                                long owner = data.optLong("o");
                                String title = data.optString("name");
                                // The old player count and full state are read before update(), so
                                // the checks below can compare old and new values.
                                int playersOld = tItem.getPlayerCount();
                                boolean wasFull = tItem.checkedSeats == tItem.totalSeats;
                                tItem.update(checked, seats, players, owner, title);

                                try {
                                    // Example: going from 0 players to 2 moves the row in front of
                                    // the first empty table, and going from 2 to 0 moves it to the
                                    // end of tablesSort. Any exception here is swallowed.
                                    if (playersOld == 0 && tItem.getPlayerCount() > 0) {
                                        insertTable(data.optLong("id"));
                                        refreshList();
                                    }
                                    if (playersOld > 0 && tItem.getPlayerCount() == 0) {
                                        moveToEnd(data.optLong("id"));
                                        refreshList();
                                    }

                                    // With showFullGames false, refreshList() filters on checked
                                    // against total seats, so a table reaching or leaving that
                                    // state needs a rebuild.
                                    if (!showFullGames && (checked == seats || wasFull)) {
                                        refreshList();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    } else {
                        // While a row is held, the event is stored with its name instead of being
                        // applied. processPendingCommands() replays it on touchUp, so the list
                        // does not change during the press.
                        try {
                            JSONObject cc = new JSONObject();
                            cc.put("cmd", name);
                            cc.put("params", data);
                            pendingCommands.offer(cc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        gameRemoveListener = new CommandHandler() {

            @Override
            public void handle(String name, JSONObject data) {
                // "gd" events are queued the same way while a row is held; "pr" is not checked
                // here.
                if (!touchHeld) {
                    // An id with no row is ignored.
                    if (tables.containsKey(data.optLong("id"))) {
                        removeTable(data.optLong("id"));
                        refreshList();
                    }
                } else {
                    try {
                        JSONObject cc = new JSONObject();
                        cc.put("cmd", name);
                        cc.put("params", data);
                        pendingCommands.offer(cc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        app = (GameApp) Gdx.app.getApplicationListener();
    }

    /**
     * Drains the queue in arrival order. touchHeld is already false when touchUp calls this, so
     * each replayed event is applied at once rather than queued again.
     */
    void processPendingCommands() {
        while (!pendingCommands.isEmpty()) {
            JSONObject cc = pendingCommands.poll();
            String cmd = cc.optString("cmd");
            JSONObject params = cc.optJSONObject("params");
            // The handler is looked up by name at replay time; an entry whose name has no
            // registered handler is dropped.
            if (app.getConnector().getEventHandlers().get(cmd) != null) {
                app.getConnector().getEventHandlers().get(cmd).handle(cmd, params);
            }
        }
    }

    /**
     * Same teardown as hide(), but it neither sends "lookup_stop" nor disposes the stage.
     * tablesSort is null afterwards until show() creates it again.
     */
    public void reset() {
        app.stage.clear();
        scroll.clear();
        tableList.clear();
        touchHeld = false;
        pendingCommands.clear();
        tables.clear();
        tablesSort = null;
    }

    /**
     * Clears widgets, touch state and the queue, but keeps tables and tablesSort.
     */
    public void resetLists() {
        scroll.clear();
        tableList.clear();
        touchHeld = false;
        pendingCommands.clear();
    }

    /**
     * Builds the top strip summarising the filters: icons for the game types and speeds, and the
     * bet range. Touching anywhere on the strip opens filtersScreen.
     */
    private Group buildStatusGroup() {
        Group status = new Group();
        // Anchored to the top of the screen, with a height of 0.2 heightUnit.
        status.setBounds(0, app.getAssets().getScreenHeight() - app.getAssets().getHeightUnit() * 0.2f, app.getAssets().getScreenWidth(),
                app.getAssets().getHeightUnit() * 0.2f);

        statusBackground = new Image(app.getAssets().getWhitePixel());
        statusBackground.setColor(Color.BLACK);
        statusBackground.setSize(status.getWidth(), status.getHeight());
        status.addActor(statusBackground);

        status.addActor(statusTitle = new ScaledLabel(app.getTranslator().translate("Filters settings"), app.getAssets().getTitleFont(), 0.2F, Touchable.disabled, status.getWidth(), app.getAssets().getHeightUnit() * 0.03f, Align.center, 0.0F, status.getHeight() - app.getAssets().getHeaderTexture().getHeight() * 0.284f - app.getAssets().getHeightUnit() * 0.03f));

        // Icon size is half the title's Y, capped at 0.09375 of the short side. For example, a
        // title Y of 100 gives 50, but a short side of 480 caps it at 45.
        float tableParamSize = statusTitle.getY() / 2f;
        if (tableParamSize > app.getAssets().getShortSide() * 0.09375f)
            tableParamSize = app.getAssets().getShortSide() * 0.09375f;
        Actor tHoldemImage;
        // Icons sit in slots of one icon width: tOmahaImage at slot 0, tHoldemImage at 1, the
        // regular icon at 3 and the fast icon at 4. Slot 2 stays empty.
        tHoldemImage = new Image(app.getAssets().getAtlas().findRegion("icon_param_type_1_"));
        tHoldemImage.setSize(tableParamSize, tableParamSize);
        tHoldemImage.setPosition(tableParamSize, statusTitle.getY() / 4f);
        status.addActor(tHoldemImage);
        // Each icon drops to 0.2 alpha when its option is off.
        if (!app.getAssets().getOptions().isWithoutTrackEnabled()) {
            tHoldemImage.setColor(1f, 1f, 1f, 0.2f);
        }

        Actor tOmahaImage;
        tOmahaImage = new Image(app.getAssets().getAtlas().findRegion("icon_param_type_2_"));
        tOmahaImage.setSize(tableParamSize, tableParamSize);
        tOmahaImage.setPosition(0, statusTitle.getY() / 4f);
        status.addActor(tOmahaImage);
        if (!app.getAssets().getOptions().isWithTrackEnabled()) {
            tOmahaImage.setColor(1f, 1f, 1f, 0.2f);
        }

        Actor tRegularImage;
        tRegularImage = new Image(app.getAssets().getAtlas().findRegion("icon_params_fast_false"));
        tRegularImage.setSize(tableParamSize, tableParamSize);
        tRegularImage.setPosition(3 * tableParamSize, statusTitle.getY() / 4f);
        status.addActor(tRegularImage);
        if (!app.getAssets().getOptions().isNotFastGamesEnabled()) {
            tRegularImage.setColor(1f, 1f, 1f, 0.2f);
        }

        Actor tFastImage;
        tFastImage = new Image(app.getAssets().getAtlas().findRegion("icon_params_fast_true"));
        tFastImage.setSize(tableParamSize, tableParamSize);
        tFastImage.setPosition(4 * tableParamSize, statusTitle.getY() / 4f);
        status.addActor(tFastImage);
        if (!app.getAssets().getOptions().isFastGamesEnabled()) {
            tFastImage.setColor(1f, 1f, 1f, 0.2f);
        }

        tHoldemImage.setName("tHoldemImage");
        tOmahaImage.setName("tOmahaImage");

        statusBetGroup = new Group();
        // Right-aligned and half the short side wide, it holds the next button and the bet range
        // label.
        statusBetGroup.setBounds((status.getWidth() - app.getAssets().getShortSide() * 0.5f), 0, app.getAssets().getShortSide() * 0.5f, status.getHeight() - statusTitle.getHeight() - app.getAssets().getHeaderTexture().getHeight() * 0.284f);

        // These drawables are also given to every table row; show() creates them too, and this
        // call reassigns both fields.
        nextDrawable = new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("button_next"));
        nextPressedDrawable = new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("button_next_press"));
        final Image statusButton = new Image(nextDrawable);
        statusButton.setBounds(statusBetGroup.getWidth() - app.getAssets().getButtonSize() * 1.5f, (statusBetGroup.getHeight() + statusTitle.getHeight() - app.getAssets().getButtonSize()) * 0.5f, app.getAssets().getButtonSize(), app.getAssets().getButtonSize());
        statusBetGroup.addActor(statusButton);

        // Label text is the formatted left and right bet limits joined with " - ".
        long betMinLong = app.getAssets().getOptions().getBetLeft();
        long betMaxLong = app.getAssets().getOptions().getBetRight();

        float statusLabelY = tableParamSize * 1.1f;

        ScaledLabel statusLabel = new ScaledLabel(app.formatAmount(betMinLong) + " - "
                + app.formatAmount(betMaxLong), app.getAssets().getLabelFont(), 0.45F * tableParamSize
                / (app.getAssets().getHeightUnit() * 0.15f),
                Touchable.disabled,
                statusBetGroup.getWidth() - app.getAssets().getButtonSize() * 1.5f
                        - tableParamSize * 1.5f, tableParamSize * 0.6f,
                Align.right, 0.0F, statusLabelY + tableParamSize * 0.18f);
        // The X is set after construction so the label's right edge sits 1.5 button sizes from the
        // group's right edge, next to the button.
        statusLabel.setX(statusBetGroup.getWidth() - app.getAssets().getButtonSize() * 1.5f - statusLabel.getWidth());
        statusBetGroup.addActor(statusLabel);

        status.addActor(statusBetGroup);

        // The pressed drawable is shown on touchDown and the screen switches right away. touchUp
        // restores the normal drawable.
        status.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                if (app.getSounds().soundOn) {
                    app.getSounds().clickSound.play();
                }
                statusButton.setDrawable(nextPressedDrawable);
                app.setScreen(app.filtersScreen);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                statusButton.setDrawable(nextDrawable);
            }
        });

        // Negative Y hangs the shutter just below the strip, over the top of the list.
        statusTopShutter = new Image(app.getAssets().getAtlas().findRegion("shutter"));
        statusTopShutter.setWidth(app.getAssets().getScreenWidth());
        statusTopShutter.setY(-statusTopShutter.getHeight());
        status.addActor(statusTopShutter);

        return status;
    }

    /**
     * Requires statusGroup, because the scroll height subtracts the strip's height.
     */
    void createList() {
        tableList = new VerticalGroup();
        scroll = new ScrollPane(tableList);
        scroll.setSmoothScrolling(true);
        // Horizontal scrolling is disabled, so the list scrolls only vertically.
        scroll.setScrollingDisabled(true, false);
        // The scroll area fills the space between the bottom bar and the status strip.
        scroll.setBounds(0, app.getAssets().getBottomBar().getHeight(), app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight() - app.getAssets().getBottomBar().getHeight() - statusGroup.getHeight());
        tableList.setSize(scroll.getWidth(), scroll.getHeight());
        tableList.top();

        // Hidden spacer kept as child 0 of tableList; refreshList() re-adds it first each time.
        statusShutter = new Image(app.getAssets().getAtlas().findRegion("shutter"));
        statusShutter.setSize(app.getAssets().getScreenWidth(), statusShutter.getHeight() * 0.5f);
        statusShutter.setVisible(false);
        statusShutter.setName("additional");
        tableList.addActor(statusShutter);
    }

    // moves the table to the end of the sort order
    void moveToEnd(long id) throws JSONException {
        // Needs at least two entries. It shifts the later ids one slot left, then writes id into
        // the last slot. Example: [A,B,C] with A gives [B,C,A].
        if (tablesSort.length() > 1) {
            int pos = -1;
            for (int i = 0; i < tablesSort.length(); i++) {
                if (tablesSort.optLong(i) == id) {
                    pos = i;
                    break;
                }
            }
            for (int i = pos; i < tablesSort.length(); i++) {
                tablesSort.put(i, tablesSort.opt(i + 1));
            }
            tablesSort.put(tablesSort.length() - 1, id);
        }
    }

    /**
     * statusShutter is re-added first so it stays child 0, which updateTableFlags() skips. Every
     * id in tablesSort must have a row in tables. With showFullGames false, rows whose checkedSeats
     * equals totalSeats are left out.
     */
    void refreshList() {
        // clearChildren only detaches the rows; they remain in tables and are re-added below.
        tableList.clearChildren();
        tableList.addActor(statusShutter);
        for (int i = 0; i < tablesSort.length(); i++) {
            PokerTableItem t = tables.get(tablesSort.optLong(i));
            // Full tables are added only when showFullGames is set.
            if (showFullGames || t.checkedSeats != t.totalSeats) {
                tableList.addActor(t);
            }
        }
        updateTableFlags();
    }

    /**
     * Returns null for an id with no row.
     */
    PokerTableItem findTable(long id) {
        if (tables.containsKey(id)) {
            return tables.get(id);
        } else {
            return null;
        }
    }

    @Override
    public void hide() {
        // The three handlers are removed before tablesSort is set to null, because the handlers
        // and refreshList() read it.
        sendLookupStop();
        // show() makes a new stage each time, so this one is disposed.
        app.stage.clear();
        // show() builds a new Stage each time, so this one is not reused.
        app.stage.dispose();
        scroll.clear();
        tableList.clear();
        touchHeld = false;
        pendingCommands.clear();
        tables.clear();
        tablesSort = null;
    }

    void removeTable(long id) {
        // Rebuilds tablesSort without every occurrence of id, then drops the row from tables.
        JSONArray ss = new JSONArray();
        for (int i = 0; i < tablesSort.length(); i++) {
            if (tablesSort.optLong(i) != id) {
                ss.put(tablesSort.opt(i));
            }
        }
        tablesSort = ss;
        tables.remove(id);
    }

    /**
     * Sets the list width and height from the new screen size, minus the bottom bar and the status
     * strip.
     */
    void resizeList(float width, float height) {
        scroll.setSize(width, height - app.getAssets().getBottomBar().getHeight() - statusGroup.getHeight());
        tableList.setSize(scroll.getWidth(), scroll.getHeight());
        tableList.top();

        Array<Actor> list = tableList.getChildren();
        list.ordered = false;
        for (int i = 0; i < list.size; i++) {
            // Only children of exactly PokerTableItem class get a new row width; any other child
            // is treated as statusShutter.
            if (list.get(i).getClass().equals(PokerTableItem.class)) {
                PokerTableItem ii = (PokerTableItem) list.get(i);
                ii.setRowWidth(width);
            } else {
                statusShutter.setWidth(width);
            }
        }
    }

    void sendLookupStart() {
        // Handlers are registered before the request is sent, so the first reply is handled.
        app.getConnector().setEventHandler("gl", gamesListListener);
        app.getConnector().setEventHandler("g", gameUpdateListener);
        app.getConnector().setEventHandler("gd", gameRemoveListener);

        JSONObject jj = new JSONObject();
        try {
            // The filter sends "pr" as [false], and "full" as [false] or [false, true].
            JSONArray aa = new JSONArray();
            aa.put(false);
            jj.put("pr", aa);

            aa = new JSONArray();
            aa.put(false);
            // "full" is [false], or [false, true] when showFullGames is set.
            if (showFullGames) {
                aa.put(true);
            }
            jj.put("full", aa);

            // bet limits are rounded down to their leading digit
            long bMin = app.getAssets().getOptions().getBetLeft();
            // Example: bMin 3456 gives log10 of about 3.54, truncated to 3. The long division 3456
            // / 1000 is 3, and 3 × 1000 sends 3000. bMin 75 sends 70.
            jj.put(
                    "min",
                    (long) (bMin
                            / (long) Math.pow(10,
                            (long) Math.log10(bMin))
                            * Math.pow(
                            10,
                            (long) Math
                                    .log10(bMin))));

            long bMax = app.getAssets().getOptions().getBetRight();
            jj.put(
                    "max",
                    (long) (bMax
                            / (long) Math.pow(10,
                            (long) Math.log10(bMax))
                            * Math.pow(
                            10,
                            (long) Math
                                    .log10(bMax))));

            // Holds the ordinals of the enabled track types. If neither option is on, it is an
            // empty array.
            aa = new JSONArray();
            if (app.getAssets().getOptions().isWithoutTrackEnabled()) {
                aa.put(OptionsController.GAME_TYPE.WITHOUTTRACK.ordinal());
            }
            if (app.getAssets().getOptions().isWithTrackEnabled()) {
                aa.put(OptionsController.GAME_TYPE.WITHTRACK.ordinal());
            }
            jj.put("type", aa);

            // Holds false for regular games and true for fast games, each added only when its
            // option is on.
            aa = new JSONArray();
            if (app.getAssets().getOptions().isNotFastGamesEnabled()) {
                aa.put(false);
            }
            if (app.getAssets().getOptions().isFastGamesEnabled()) {
                aa.put(true);
            }
            jj.put("fast", aa);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        app.getConnector().send("lookup_start", jj);
    }

    public void sendLookupStop() {
        // Clearing the three names also stops any queued events from being replayed through
        // processPendingCommands().
        app.getConnector().setEventHandler("gl", null);
        app.getConnector().setEventHandler("g", null);
        app.getConnector().setEventHandler("gd", null);
        app.getConnector().sendCommand("lookup_stop");
    }

    // moves the table in front of the first table without players
    void insertTable(long id) throws JSONException {
        // Needs at least two entries. gap is the first position whose table has no players, and
        // pos is where id currently sits.
        if (tablesSort.length() > 1) {
            int gap = -1;
            int pos = -1;
            for (int i = 0; i < tablesSort.length(); i++) {
                // Every id in tablesSort must have a row in tables, or this lookup fails.
                if (tables.get(tablesSort.optLong(i)).getPlayerCount() <= 0) {
                    gap = i;
                    break;
                }
            }
            for (int i = 0; i < tablesSort.length(); i++) {
                if (tablesSort.optLong(i) == id) {
                    pos = i;
                    break;
                }
            }
            // Nothing moves if no table is empty or id already comes before the first empty table.
            if (gap < 0 || pos < gap) return;
            // Example: [B,A,C,D] with id D, gap 1 and pos 3 shifts A and C right and puts D at 1,
            // giving [B,D,A,C].
            for (int i = pos; i > gap; i--) {
                tablesSort.put(i, tablesSort.opt(i - 1));
            }
            tablesSort.put(gap, id);
        }
    }

    /**
     * Highlights every row except the last one, which is unhighlighted; it then asks for a frame.
     */
    void updateTableFlags() {
        Array<Actor> list = tableList.getChildren();
        list.ordered = false;
        if (list.size > 1) {
            // Starts at 1 to skip statusShutter, which is child 0, and stops before the last
            // child.
            for (int i = 1; i < list.size - 1; i++) {
                if (list.get(i).getClass().equals(PokerTableItem.class)) {
                    PokerTableItem row = (PokerTableItem) list.get(i);
                    row.setHighlighted(true);
                }
            }
            if (list.get(list.size - 1).getClass().equals(PokerTableItem.class)) {
                PokerTableItem lastRow = (PokerTableItem) list.get(list.size - 1);
                lastRow.setHighlighted(false);
            }
        }
        // show() turns off continuous rendering, so the changed rows are drawn only because of
        // this request.
        Gdx.graphics.requestRendering();
    }

    /**
     * Keeps the strip at the top and the bet group right-aligned at the new width.
     */
    void layoutStatus(float width, float height) {
        statusGroup.setY(height - app.getAssets().getHeightUnit() * 0.2f);
        statusGroup.setWidth(width);
        statusBackground.setWidth(width);
        statusTopShutter.setWidth(width);
        statusTitle.setWidth(width);
        statusBetGroup.setX(width - statusBetGroup.getWidth());
    }

    public void clearTitle() {
        titleLabel.hideAvatar();
    }

    /**
     * Refreshes the server list and sets up the title avatar, which acts as the server picker when
     * there is a choice.
     */
    public void updateBottomBar() {
        app.getServerList().refresh();
        titleLabel.showAvatar();
        // With more than one server, the avatar loads the avatar file name if it is non-empty, and
        // a click opens ServerSelectPanel.
        if (app.getServerList().getServerCount() > 1) {
            String address = app.getServerList().getAvatarFileName();
            if (!address.isEmpty()) {
                AvatarLoader gravatar = new AvatarLoader(titleLabel.avatarImage, false, false);
                titleLabel.avatarImage.setName(address);
                gravatar.load(address);
            }
            // Old listeners are removed first, so repeated calls do not stack click handlers.
            titleLabel.avatarImage.clearListeners();
            InputListener buttonListener = new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!app.offlineMode) {
                        // Offline mode is checked at click time, not when the listener is added.
                        serverSelect = new ServerSelectPanel(app.getAssets().getShortSide() * 0.75f, app.getAssets().getShortSide() * 0.9f);
                        app.stage.addActor(serverSelect);
                        serverSelect.populateServers(app.getServerList().servers.toMap());
                    }
                }
            };
            titleLabel.avatarImage.addListener(buttonListener);
        } else {
            // With one server or none, the avatar gets no image and no listener.
            titleLabel.avatarImage.clearListeners();
            titleLabel.avatarImage.setDrawable(null);
        }
    }


    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0.24f, 0.17f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The step uses Gdx.graphics.getDeltaTime() rather than the delta argument.
        app.stage.act(Gdx.graphics.getDeltaTime());
        app.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true re-centres the camera on the new viewport.
        app.stage.getViewport().update(width, height, true);
        resizeList(width, height);
        app.getAssets().getBottomBar().resize(width, app.getAssets().getBottomBar().getHeight());
        titleLabel.updateSize(width, height);

        // The toggle and buttonLoop are moved to follow the resized title, inset by 10% of its
        // height.
        toggleCheck.setPosition(titleLabel.getHeight() * 0.1f,
                titleLabel.getY() + titleLabel.getHeight() * 0.1f);
        buttonLoop.setPosition(toggleCheck.getRight() + titleLabel.getHeight() * 0.1f,
                titleLabel.getY() + titleLabel.getHeight() * 0.1f);
        layoutStatus(width, height);
    }

    @Override
    public void show() {
        // Rendering becomes on demand; frames come from requestRendering() calls such as the one
        // in updateTableFlags().
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        app.currentScreen = this;
        // A new Stage is made on each show, and hide() disposes it. Back or Escape calls
        // onBackPressed() and then returns to lobbyScreen.
        app.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    app.onBackPressed();
                    app.setScreen(app.lobbyScreen);
                }
                return super.keyDown(keycode);
            }
        };
        Gdx.input.setInputProcessor(app.stage);
        // Catching BACK keeps the key inside the stage's keyDown instead of the system's default
        // handling.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        app.stage.addActor(app.getAssets().getBottomBar());
        // Rows are 0.1 heightUnit tall, or 0.06 on tablets.
        rowHeight = app.getAssets().getHeightUnit() * 0.1f;
        // showFullGames is stored under "isShowFullGames". fullListShown starts equal to it, so a
        // toggle re-sends "lookup_start" only if the list began without that flag.
        showFullGames = app.getAssets().getPreferences().getBoolean("isShowFullGames", false);
        fullListShown = showFullGames;

        if (app.getPlatform().isTablet()) {
            rowHeight = app.getAssets().getHeightUnit() * 0.06f;
            rowScale = 0.1f;
        }

        nextDrawable = new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("button_next"));
        nextPressedDrawable = new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("button_next_press"));

        // The strip must be built before createList(), which sizes the scroll from its height.
        statusGroup = buildStatusGroup();

        titleLabel = new CreateButton(app.getTranslator().translate("Opened games"), Align.center);

        final TextureRegionDrawable checkDrawable = new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("button_check"));
        final TextureRegionDrawable checkboxDrawable = new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("button_checkbox"));
        // The toggle shows a red check when full tables are included and a grey empty checkbox
        // when they are not.
        toggleCheck = new Image(checkDrawable);
        toggleCheck.setColor(Color.RED);
        toggleCheck.setBounds(titleLabel.getHeight() * 0.1f,
                titleLabel.getY() + titleLabel.getHeight() * 0.1f,
                titleLabel.getHeight() * 0.8f, titleLabel.getHeight() * 0.8f);

        if (!showFullGames) {
            toggleCheck.setDrawable(checkboxDrawable);
            toggleCheck.setColor(Color.GRAY);
        }
        buttonLoop = new Image(app.getAssets().getAtlas().findRegion("observer_menu"));
        // Width follows the region's aspect ratio at 80% of the title height.
        buttonLoop.setBounds(toggleCheck.getRight() + titleLabel.getHeight() * 0.1f,
                titleLabel.getY() + titleLabel.getHeight() * 0.1f, titleLabel.getHeight() * 0.8f * buttonLoop.getWidth() / buttonLoop.getHeight(), titleLabel.getHeight() * 0.8f);

        // Each touch flips showFullGames, updates the check image, saves the choice and rebuilds
        // the list locally.
        buttonLoop.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                showFullGames = !showFullGames;
                if (app.getSounds().soundOn) {
                    app.getSounds().clickSound.play();
                }
                if (!showFullGames) {
                    toggleCheck.setDrawable(checkboxDrawable);
                    toggleCheck.setColor(Color.GRAY);
                } else {
                    toggleCheck.setDrawable(checkDrawable);
                    toggleCheck.setColor(Color.RED);
                    // A new lookup is sent only the first time full tables are wanted since
                    // show(). Turning the option off sends nothing, because refreshList() filters
                    // the rows locally.
                    if (!fullListShown) {
                        sendLookupStart();
                    }
                    fullListShown = true;
                }
                // Flushed at once so the setting is kept for the next show().
                app.getAssets().getPreferences().putBoolean("isShowFullGames", showFullGames);
                app.getAssets().getPreferences().flush();

                refreshList();
                return true;
            }
        });

        // The toggle shares buttonLoop's capture listener, so touching either one flips the
        // setting.
        toggleCheck.addCaptureListener(buttonLoop.getCaptureListeners().first());

        if (!app.offlineMode) {
            updateBottomBar();
        } else {
            titleLabel.hideAvatar();
        }

        // Actors are drawn in the order they are added, so the overlay added last sits above
        // everything.
        createList();
        app.stage.addActor(scroll);
        app.stage.addActor(statusGroup);
        app.stage.addActor(titleLabel);
        app.stage.addActor(toggleCheck);
        app.stage.addActor(buttonLoop);

        // Bet values are requested only once, while the connector has none yet.
        if (app.getConnector().betValues == null) {
            app.getConnector().sendCommand("gb");
            app.getConnector().setGlobalHandler("bets", app.betsHandler);
        }
        app.getAssets().getBottomBar().selectTab(RoulBottomBar.Tab.SEARCH);

        // The collections are created before the lookup request, so the "gl" and "g" handlers have
        // maps to fill.
        tables = new HashMap<Long, PokerTableItem>();
        tablesSort = new JSONArray();
        sendLookupStart();
        app.stage.addActor(app.overlay);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void pause() {
        // Stops server updates while the app is paused.
        sendLookupStop();
    }

    @Override
    public void resume() {
        // Restarts the lookup with the current filters; rows already in tables are kept until a
        // new "gl" list replaces them.
        sendLookupStart();
    }
}
