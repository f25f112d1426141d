/*
 * Lists private games as rows in a vertically scrolling list and keeps the list in step with
 * server messages. show() builds a fresh stage, header and list, then registerListeners() maps
 * "gl" to a full rebuild, "g" to adding or updating one row and "gd" to removing one, and sends
 * lookup_start; pause() and hide() unregister and send lookup_stop. Rows are named with their game
 * id so the handlers find them again by name. While a row is touched, "g" and "gd" messages wait
 * in pendingCommands and are replayed through the connector's handlers when the touch ends, so
 * rows do not change under a finger.
 */
package app.roulette.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import com.pelmelin.GameApp;
import handlers.CommandHandler;
import app.bet.ServerSelectPanel;
import widgets.AvatarLoader;
import widgets.CreateButton;
import widgets.PasswordPanel;
import widgets.PokerTableItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLookupScreen implements Screen {
    GameApp game;
    public CreateButton header;

    TextureRegionDrawable nextButtonUp, nextButtonDown;
    VerticalGroup list;
    ScrollPane scrollPane;
    /**
     * rowHeight is set in show; rowScale starts at 0.19 and becomes 0.1 in compact mode.
     */
    float rowHeight, rowScale = 0.19f;

    PasswordPanel passwordPanel;
    ServerSelectPanel popup;
    /**
     * Set by any row's touchDown and cleared by its touchUp; while true the "g" and "gd" handlers
     * queue messages instead of editing rows.
     */
    boolean touchHeld = false;
    /**
     * Holds {"cmd": name, "params": obj} entries in arrival order until dispatchPending() empties
     * the queue.
     */
    public Queue<JSONObject> pendingCommands = new LinkedBlockingQueue<JSONObject>();

    public GameLookupScreen() {
        game = (GameApp) Gdx.app.getApplicationListener();
    }

    public void refreshHeaderList() {
        header.hideAvatar();
    }

    CommandHandler listListener = new CommandHandler() {
        @Override
        public void handle(String name, JSONObject obj) {
            // The message must carry a "g" array. The list is cleared, then each entry with "pr"
            // true becomes a new row unless an actor with its id as name is already on the stage,
            // in which case that actor is updated; entries without "pr" are skipped. This handler
            // does not look at touchHeld.
            JSONArray array = obj.optJSONArray("g");
            list.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                if (entry.optBoolean("pr")) {
                    if (game.stage.getRoot().findActor("" + entry.optLong("id")) == null) {
                        PokerTableItem item = new PokerTableItem(game.getAssets().getScreenWidth(), rowHeight,
                                rowScale, entry, true, nextButtonUp, nextButtonDown,
                                new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        // The id comes from the captured entry, so the click opens
                                        // the password panel for the game this row was built for.
                                        passwordPanel.openFor(entry.optLong("id"));
                                        game.stage.addActor(passwordPanel);
                                    }
                                });

                        // Marks a touch in progress; touchUp clears the mark and then replays
                        // whatever arrived meanwhile.
                        item.addCaptureListener(new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                touchHeld = true;
                                return true;
                            }

                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                touchHeld = false;
                                dispatchPending();
                            }
                        });
                        item.setName("" + entry.optLong("id"));

                        list.addActor(item);
                    } else {
                        long id = entry.optLong("id");
                        PokerTableItem item = (PokerTableItem) game.stage.getRoot().findActor("" + id);
                        if (item != null) {
                            int status = entry.optInt("p");
                            // A missing "cp" becomes 0; the other fields fall back to the org.json
                            // opt defaults.
                            item.update(entry.has("cp") ? entry.optInt("cp") : 0,
                                    status, entry.optInt("pc"), entry.optLong("o"),
                                    entry.optString("name"));
                        }
                    }
                }
            }

            unhighlightLast();
        }
    };

    public void clearState() {
        // Leaves the stage and handlers in place; clearing touchHeld makes the next "g" and "gd"
        // messages apply at once.
        scrollPane.clear();
        list.clear();
        touchHeld = false;
        pendingCommands.clear();
    }

    CommandHandler updateListener = new CommandHandler() {
        @Override
        public void handle(String name, JSONObject obj) {
            // Entries without "pr" true are ignored, not queued. With no touch held, an unknown id
            // is appended as an unhighlighted row after the current last row is highlighted, and a
            // known id updates the existing row; during a touch the whole message is queued under
            // its command name.
            if (obj.optBoolean("pr")) {
                if (!touchHeld) {
                    if (game.stage.getRoot().findActor("" + obj.optLong("id")) == null) {
                        highlightLast();
                        PokerTableItem item = new PokerTableItem(game.getAssets().getScreenWidth(),
                                rowHeight, rowScale, obj, true, nextButtonUp, nextButtonDown,
                                new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        passwordPanel.openFor(obj.optLong("id"));
                                        game.stage.addActor(passwordPanel);
                                    }
                                });

                        item.addCaptureListener(new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                touchHeld = true;
                                return true;
                            }

                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                touchHeld = false;
                                dispatchPending();
                            }
                        });
                        item.setName("" + obj.optLong("id"));
                        list.addActor(item);
                        item.setHighlighted(false);
                    } else {
                        long id = obj.optLong("id");
                        PokerTableItem item = (PokerTableItem) game.stage.getRoot().findActor("" + id);
                        if (item != null) {
                            int status = obj.optInt("p");
                            item.update(obj.has("cp") ? obj.optInt("cp") : 0,
                                    status, obj.optInt("pc"), obj.optLong("o"),
                                    obj.optString("name"));
                        }
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("cmd", name);
                        json.put("params", obj);
                        pendingCommands.offer(json);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
        }
    };

    CommandHandler deleteListener = new CommandHandler() {
        @Override
        public void handle(String name, JSONObject obj) {
            // Unlike the "g" handler this does not check "pr". During a touch the message is
            // queued; otherwise the loop keeps the last child whose name matches the id, and an
            // unknown id leaves the list unchanged.
            if (touchHeld) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", name);
                    json.put("params", obj);
                    pendingCommands.offer(json);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                return;
            }
            String delete = "" + obj.optLong("id");
            Array<Actor> items = list.getChildren();
            items.ordered = false;
            int index = -1;
            for (int i = 0; i < items.size; i++) {
                Actor item = items.get(i);
                if (item.getName().equals(delete)) {
                    index = i;
                }
            }
            if (index != -1) {
                removeItem(index);
            }
        }
    };

    void unhighlightLast() {
        // Casts the last child to PokerTableItem, so the list must hold only such rows. The
        // rendering request is needed because show() turns off continuous rendering.
        Array<Actor> actors = list.getChildren();
        actors.ordered = false;
        int size = actors.size;
        if (size > 0) {
            PokerTableItem item = (PokerTableItem) actors.get(size - 1);
            item.setHighlighted(false);
        }
        Gdx.graphics.requestRendering();
    }

    void highlightLast() {
        // Same as unhighlightLast() but turns the highlight on.
        Array<Actor> actors = list.getChildren();
        actors.ordered = false;
        int size = actors.size;
        if (size > 0) {
            PokerTableItem item = (PokerTableItem) actors.get(size - 1);
            item.setHighlighted(true);
        }
        Gdx.graphics.requestRendering();
    }

    void dispatchPending() {
        // Runs after touchHeld is cleared, so each replayed command edits rows directly instead of
        // being queued again. Handlers are looked up at replay time, and a command with no handler
        // found then is polled and discarded.
        while (!pendingCommands.isEmpty()) {
            JSONObject json = pendingCommands.poll();
            String command = json.optString("cmd");
            JSONObject obj = json.optJSONObject("params");
            if (game.getConnector().getEventHandlers().get(command) != null) {
                game.getConnector().getEventHandlers().get(command).handle(command, obj);
            }
        }
    }

    public void reset() {
        // Unlike hide(), this keeps the stage alive and the handlers registered, and leaves
        // touchHeld untouched.
        game.stage.clear();
        scrollPane.clear();
        list.clear();
        passwordPanel.clear();
        pendingCommands.clear();
    }

    /**
     * Moves the item at the given index to the end of the list and removes it
     */
    public void removeItem(int index) {
        // With ordered false, a removal from the middle would move the last child into the gap;
        // the adjacent swaps carry the target to the end first so the others keep their order.
        // Example: [A, B, C, D] with index 1 becomes [A, C, D, B], then [A, C, D].
        SnapshotArray<Actor> actors = list.getChildren();
        actors.ordered = false;
        int i = index;
        while (i < actors.size - 1) { //shift the item to the last position
            actors.swap(i, i + 1);
            i++;
        }

        list.removeActor(actors.get(actors.size - 1));
    }

    /**
     * Method used to resize contents
     *
     * @param width  Screen width
     * @param height Screen height
     */
    void resizeList(float width, float height) {
        // The list fills the height left over after the bottom bar and the header.
        scrollPane.setSize(width, height - game.getAssets().getBottomBar().getHeight() - header.getHeight());
        // Only sizes change; the pane keeps the y set in buildList(), just above the bottom bar.
        // Every row is then stretched to the new width.
        list.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        list.top();
        Array<Actor> items = list.getChildren();
        items.ordered = false;
        for (int i = 0; i < items.size; i++) {
            PokerTableItem item = (PokerTableItem) items.get(i);
            item.setRowWidth(width);
        }
    }

    void buildList() {
        // header must exist first, since its height is subtracted. Horizontal scrolling is off and
        // vertical on, and top() keeps rows packed at the top when they do not fill the pane.
        list = new VerticalGroup();
        scrollPane = new ScrollPane(list);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setBounds(0, game.getAssets().getBottomBar().getHeight(),
                game.getAssets().getScreenWidth(),
                game.getAssets().getScreenHeight() - game.getAssets().getBottomBar().getHeight() - header.getHeight());
        list.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        list.top();
    }

    @Override
    public void hide() {
        // Handlers are removed and lookup_stop sent before the stage is disposed.
        unregisterListeners();
        // show() makes a new stage each time, so this one is disposed.
        game.stage.clear();
        game.stage.dispose();
        scrollPane.clear();
        list.clear();
        passwordPanel.clear();
        pendingCommands.clear();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera; the bottom bar keeps its height and takes only the
        // new width.
        game.stage.getViewport().update(width, height, true);

        resizeList(width, height);
        game.getAssets().getBottomBar().resize(width, game.getAssets().getBottomBar().getHeight());
        header.updateSize(width, height);
        passwordPanel.resize(width, height);
    }

    void registerListeners() {
        // Replaces any earlier handlers under these names; runs from show() and resume(), and the
        // lookup request carries {"pr": [true]}.
        game.getConnector().setEventHandler("gl", listListener);
        game.getConnector().setEventHandler("g", updateListener);
        game.getConnector().setEventHandler("gd", deleteListener);
        // Ask the server to start the lookup of private games
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(true);
            obj.put("pr", array);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        game.getConnector().send("lookup_start", obj);
    }

    public void unregisterListeners() {
        game.getConnector().setEventHandler("gl", null);
        game.getConnector().setEventHandler("g", null);
        game.getConnector().setEventHandler("gd", null);
        game.getConnector().sendCommand("lookup_stop");
    }

    /**
     * The avatar image acts as a server picker only when more than one server is listed; otherwise
     * its listeners and drawable are removed. clearListeners() before addListener() keeps repeated
     * calls from stacking click handlers.
     */
    public void setupHeader() {
        game.getServerList().refresh();
        header.showAvatar();
        if (game.getServerList().getServerCount() > 1) {
            // Prepare clickListener
            String name = game.getServerList().getAvatarFileName();
            if (!name.isEmpty()) {
                AvatarLoader loader = new AvatarLoader(header.avatarImage, false, false);
                header.avatarImage.setName(name);
                loader.load(name);
            }
            header.avatarImage.clearListeners();
            header.avatarImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Does nothing offline; each online click builds a new ServerSelectPanel sized
                    // from 0.75 and 0.9 of the short screen side.
                    if (!game.offlineMode) {
                        popup = new ServerSelectPanel(game.getAssets().getShortSide() * 0.75f,
                                game.getAssets().getShortSide() * 0.9f);
                        game.stage.addActor(popup);
                        popup.populateServers(game.getServerList().servers.toMap());
                    }
                }
            });
        } else {
            header.avatarImage.clearListeners();
            header.avatarImage.setDrawable(null);
        }
    }

    @Override
    public void render(float delta) {
        // Clear the screen
        Gdx.gl.glClearColor(0, 0.24f, 0.17f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // Uses the graphics delta rather than the delta argument; with continuous rendering off,
        // frames come from requestRendering() calls or input.
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void pause() {
        // Stops the lookup while paused; resume() registers again and sends a new lookup_start.
        unregisterListeners();
    }

    @Override
    public void resume() {
        registerListeners();
    }

    @Override
    public void show() {
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

        // A new stage is made on each show() and disposed in hide(). Back or Escape first closes
        // the password panel if it is on the stage; only when remove() reports it had no parent
        // does the screen go back to the lobby.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBackPressed();
                    if (!passwordPanel.remove()) {
                        game.setScreen(game.lobbyScreen);
                    }
                }
                return super.keyDown(keyCode);
            }
        };

        Gdx.input.setInputProcessor(game.stage);
        // Catching BACK keeps the platform from acting on it, so the keyDown above receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        //Setup background
        game.stage.addActor(game.getAssets().getBottomBar());

        // Setup header
        header = new CreateButton(game.getTranslator().translate("Private games"), Align.center);

        if (!game.offlineMode) {
            setupHeader();
        } else {
            header.hideAvatar();
        }
        // Setup list item sizes
        rowHeight = game.getAssets().getHeightUnit() * 0.1f;
        // Tablets get shorter rows, 0.06 instead of 0.1 of the height unit, with rowScale 0.1.
        if (game.getPlatform().isTablet()) {
            rowHeight = game.getAssets().getHeightUnit() * 0.06f;
            rowScale = 0.1f;
        }
        nextButtonUp = new TextureRegionDrawable(game.getAssets().getAtlas().findRegion("button_next"));
        nextButtonDown = new TextureRegionDrawable(game.getAssets().getAtlas().findRegion("button_next_press"));
        passwordPanel = new PasswordPanel();
        // Build list
        buildList();

        // Full assembly && listeners
        game.stage.addActor(scrollPane);
        // Added after the scroll pane so the header draws above the list.
        game.stage.addActor(header);

        // Drawables, row sizes, passwordPanel and the list must all exist before this call, which
        // starts the lookup that feeds the handlers.
        registerListeners();
        // Overlay, added last
        game.stage.addActor(game.overlay);
    }

    @Override
    public void dispose() {
    }
}
