/*
 * Keeps a single client connection to a roulette game server on top of JsonIpServerConnector, and
 * restores and saves the player and server state it needs in libGDX preferences. A watchdog Timer
 * in connectTimer is re-armed on connect, on every incoming message and on every heartbeat. If it
 * expires, ServerConnectTask picks the saved or default server and calls resetConnection, which
 * closes the socket and connects again. Outgoing commands pass through send, which delays each one
 * by sendDelay and drops any that the current userStatus does not allow. loadUserData, or
 * bindGame, must run before the other methods, because they read the game field that bindGame
 * sets.
 */
package com.pelmelin.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import com.pelmelin.GameApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouletteConnector extends JsonIpServerConnector {
    /**
     * Shared singleton; reattachInstance sets it back to null when reloading user data fails.
     */
    protected static RouletteConnector instance;
    public String pendingText = null;
    /**
     * Null until bindGame runs, so methods that touch game before then throw NullPointerException.
     */
    GameApp game;

    public RouletteConnector() {
        super();
    }

    /**
     * Creates the connector on first use; the constructor neither binds the game nor loads user
     * data.
     */
    public static RouletteConnector getInstance() {
        if (instance == null) {
            instance = new RouletteConnector();
        }
        return instance;
    }

    /**
     * Rebinds the existing singleton to the running application. Through reflection it sets public
     * fields named "sound" and "player" on the options object around the reload, and only prints
     * reflection failures. Returns null, and clears the singleton, if loadUserData throws.
     */
    public static RouletteConnector reattachInstance() {
        GameApp game = (GameApp) Gdx.app.getApplicationListener();
        Class<?> c = ((GameApp) Gdx.app.getApplicationListener()).getAssets().getOptions().getClass();
        try {
            c.getField("sound").set(game.getAssets().getOptions(), "set");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            // If instance is still null, the NullPointerException raised here is caught below and
            // the method returns null.
            instance.loadUserData();
        } catch (Exception e) {
            instance = null;
            e.printStackTrace();
            return null;
        }
        try {
            c.getField("player").set(game.getAssets().getOptions(), "tin");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return instance;
    }

    // last server
    public void clearLastServer() {
        // Holds the same "SERVERS_ROUL" store that saveLastServer writes and ServerConnectTask
        // reads.
        Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
        // The saved server is cleared only outside a game and outside the game list, lookup and
        // create screens; otherwise it is kept so those screens can return to the same server.
        if (!game.getAssets().getPreferences().getBoolean("inGame", false) && game.getScreen() != null && !game.getScreen().equals(game.gameListScreen) && !game.getScreen().equals(game.gameLookupScreen) && !game.getScreen().equals(game.createGameScreen)) {
            prefs.putString("lastHost", "");
            prefs.putInteger("lastPort", -1);
            prefs.flush();
            game.getServerList().save();
            resetConnection();
        }
    }

    /**
     * Sends the "c" client-info message. The "d" key is left out when the platform gives no device
     * id; send lets "c" through while the user is NOT_CONFIRMED.
     */
    public void sendClientInfo() {
        String version = game.getPlatform().getVersionName();
        String language = game.getPlatform().getLanguage();
        String deviceId = game.getPlatform().getDeviceId();
        String timezone = game.getPlatform().getTimeZone();
        int androidVersion = game.getPlatform().getOsVersion();

        JSONObject m = new JSONObject();
        try {
            m.put("pl", "android");
            m.put("p", 14);
            m.put("n", "roul.android");
            m.put("v", version);
            m.put("l", language);
            if (deviceId != null)
                m.put("d", deviceId);
            m.put("tz", timezone);
            m.put("and", androidVersion);
            send("c", m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetConnection() {
        // Marked disconnected before closing, so nothing running meanwhile sees a live status. A
        // failure in game.onConnectionReset() does not stop the reconnect.
        connectionStatus = CONNECTION_STATUS.DISCONNECTED;
        try {
            game.onConnectionReset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels the watchdog before connect schedules a fresh one, so only one reconnect task
        // stays pending.
        closeSelector();
        if (game.loadingDialog != null)
            game.loadingDialog.show();
        connect();
    }

    /**
     * send forwards "google_register" only once userStatus is CONFIRMED or AUTORIZED, and drops it
     * silently otherwise; captcha is left out when null, and "gavatar" is the inverse of
     * gravatarDisabled.
     */
    public void sendGoogleRegister() {

        JSONObject m = new JSONObject();
        try {

            m.put("name", userName);

            if (captcha != null)
                m.put("captcha", captcha);
            m.put("gavatar", !gravatarDisabled);
            m.put("id_token", googleRegisterToken);
            send("google_register", m);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws ParseException only when a stored "dtp" string does not match the
     * yyyy-MM-dd'T'HH:mm:ss pattern; other failures fall back to defaults.
     */
    public void loadUserData() throws ParseException {
        // user data
        bindGame();
        connectionStatus = CONNECTION_STATUS.DISCONNECTED;

        authToken = null;
        try {
            // A failure reading the token leaves authToken null instead of stopping the load.
            authToken = game.getAssets().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        userName = game.getAssets().getPreferences().getString("name", game.getTranslator().translate("Your name"));
        points = game.getAssets().getPreferences().getLong("points", 0);
        coins = game.getAssets().getPreferences().getLong("coins", 0);
        score = game.getAssets().getPreferences().getLong("score", 0);
        gcmRegistered = game.getAssets().getPreferences().getBoolean("isGcmRegistred", false);
        fcmToken = game.getAssets().getPreferences().getString("fcmToken", "");
        userAchievementCount = game.getAssets().getPreferences().getInteger("userAchc", 0);
        achievementsTotal = game.getAssets().getPreferences().getInteger("numOfAchs", 50);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // Falls back to the current time when session.serverTime is missing or does not parse.
            this.serverDate = format.parse(game.session.serverTime);
        } catch (Exception e) {
            this.serverDate = new Date();
        }
        // When no "dtp" is stored, the default is serverDate formatted to whole seconds, so
        // parsing it back gives a time equal to or just before serverDate, and serverTimeAhead
        // comes out false; it is true only when the stored string is strictly later.
        serverDateString = game.getAssets().getPreferences().getString("dtp", format.format(this.serverDate));
        this.serverTimeAhead = format.parse(this.serverDateString).after(this.serverDate);
        // connect data
        lastRequestId = -1;
        lastResponseId = -1;
        userList = null;
        messageCodeOnly = false;

        userStatus = USER_STATUS.NOT_CONFIRMED;
    }

    public String serverToConnect;
    boolean reconnecting;
    public String lastError;

    /**
     * Runs on the Timer thread once the watchdog expires without being re-armed. It reconnects to
     * the saved server when one is valid, and otherwise to the default server.
     */
    public class ServerConnectTask extends TimerTask {
        @Override
        public void run() {
            Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
            String lastHost = prefs.getString("lastHost", "");
            int lastPort = prefs.getInteger("lastPort", -1);
            // Only a positive port and a non-empty host count as a saved server; otherwise the
            // default is selected, the current host and port are removed from the list and the
            // requested server name is cleared.
            if (lastPort > 0 && !lastHost.isEmpty()) {
                host = lastHost;
                port = lastPort;
            } else {
                game.getServerList().selectDefaultServer();
                game.getServerList().forgetServer(host, port);
                game.getServerList().save();
                game.serverToConnect = "";
            }
            resetConnection();
            // Outside a game the saved server is forgotten, so the next timeout does not reuse it.
            // Inside a game it is kept, but the inGame flag is cleared unless the roulette screen
            // is showing.
            if (!game.getAssets().getPreferences().getBoolean("inGame", false)) {
                prefs.putString("lastHost", "");
                prefs.putInteger("lastPort", -1);
                prefs.flush();
            } else {
                if (game.getScreen() != null && !game.getScreen().equals(game.rouletteScreen)) {
                    game.getAssets().getPreferences().putBoolean("inGame", false);
                    game.getAssets().getPreferences().flush();
                }
            }
        }
    }

    /**
     * Static, so every instance shares one watchdog; each re-arm cancels the old Timer before
     * scheduling a new one.
     */
    public static Timer connectTimer;
    Timer messageTimer = new Timer();

    /**
     * Called from onConnected, so the server that answered last is the one ServerConnectTask and
     * onAuthorized read back.
     */
    public void saveLastServer() {
        Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
        prefs.putString("lastServName", serverName);
        prefs.putString("lastHost", host);
        prefs.putInteger("lastPort", port);
        prefs.flush();
    }

    @Override
    public void closeSelector() {
        // Cancels the watchdog first, so no reconnect fires after a deliberate close, then drops
        // the Google id token and puts the user back to NOT_CONFIRMED.
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        googleIdToken = null;
        userStatus = USER_STATUS.NOT_CONFIRMED;
        super.closeSelector();
    }

    @Override
    public boolean connect() {
        // In message-code-only mode no watchdog is armed, because that connection is closed right
        // after its single message.
        if (!messageCodeOnly) {
            if (connectTimer != null) {
                connectTimer.cancel();
                connectTimer = null;
            }
            connectTimer = new Timer();
            // The delay comes from the server list; if nothing arrives within it,
            // ServerConnectTask reconnects.
            connectTimer.schedule(new ServerConnectTask(), game.getServerList().reconnectTimeout());
        }
        game.connecting = true;

        game.logger.info("Try connect to " + game.getServerList().getServerName(host, port) + " " + host + ":" + port);

        return super.connect();
    }

    @Override
    protected synchronized void dispatch(String messageType, JSONObject params) {
        // Outside the roulette screen, rendering is switched to on-demand and one frame is
        // requested, so the message shows without continuous redraws.
        if (!game.getScreen().equals(game.rouletteScreen)) {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
        }
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        connectTimer = new Timer();
        connectTimer.schedule(new ServerConnectTask(), game.getServerList().reconnectTimeout());
        // Messages of type "gd" and "g" with params are not logged; a message without params is
        // always logged by its type.
        if (params != null) {
            if (!messageType.equals("gd") && !messageType.equals("g"))
                game.logger.info("new message recieved: " + messageType + ", params: " + params.toString());
        } else
            game.logger.info("new message recieved: " + messageType);

        if (messageType.equals("authorized")) {
            onAuthorized(params);
        }
        super.dispatch(messageType, params);
    }

    @Override
    protected boolean queuesEvents() {
        // only the table screen polls incomingMessages; the list screens are called directly
        return game.getScreen() == game.rouletteScreen;
    }

    @Override
    protected void onConnected() {
        try {
            if (messageCodeOnly) {
                connectedOnce = true;
                connectionStatus = CONNECTION_STATUS.CONNECTED;
                userStatus = USER_STATUS.NOT_CONFIRMED;

                JSONObject m = new JSONObject();
                m.put("code", messageCode);
                m.put("msg", userMessage);
                send("send_user_msg_code", m);
            } else {
                game.offlineMode = false;
                connectedOnce = true;
                connectionStatus = CONNECTION_STATUS.CONNECTED;
                // store server name
                serverName = game.getServerList().getServerName(host, port);
                // Saved before the wrong-server check, so the server actually reached becomes the
                // new last server even when it was not the one asked for.
                saveLastServer();
                // A non-empty game.serverToConnect that differs from the server actually reached
                // triggers the error handling, and it is then cleared so the error fires once.
                if (!game.serverToConnect.isEmpty() && !serverName.equals(game.serverToConnect)) {
                    game.logger.info("Show error message. Current server " + serverName + ". ServerToConnect " + game.serverToConnect);
                    game.showWrongServerError();
                    game.serverToConnect = "";
                    // Only a joinState of 3 is reset to -1; other join states survive the
                    // wrong-server error.
                    if (game.joinState == 3)
                        game.joinState = -1;
                }
                sendClientInfo();
                if (game.loadingDialog != null)
                    game.loadingDialog.hide();
                if (!game.getScreen().equals(game.rouletteScreen)) {
                    Gdx.graphics.setContinuousRendering(false);
                    Gdx.graphics.requestRendering();
                }
                game.connecting = false;
                reconnecting = false;
                game.onServerConnected();
                game.logger.info("Connected to " + serverName + " " + host + ":" + port);
            }
            super.onConnected();
        } catch (Throwable thrown) {
            // Rethrows any failure, JSONException included, unchanged and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onHeartbeat() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        connectTimer = new Timer();
        connectTimer.schedule(new ServerConnectTask(), game.getServerList().reconnectTimeout());
        super.onHeartbeat();
    }

    @Override
    public synchronized void send(String command, final JSONObject message) {
        if (command.equals("send_user_msg_code")) {
            super.send(command, message);
            (new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    closeSelector();
                }
            }, 500);
        } else {
            (new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    if ((userStatus.equals(USER_STATUS.NOT_CONFIRMED) && (command.equals("c") || command.equals("sign")
                     ))
                     || (userStatus.equals(USER_STATUS.CONFIRMED)
                     && (command.equals("get_captcha") || command.equals("google_register") || command.equals("google_auth")
                     || command.equals("get_users_by_tokens") || command.equals("auth") || command.equals("remove_deletion")))
                     || userStatus.equals(USER_STATUS.AUTORIZED)) {
                        game.logger.info(userStatus + " send message: " + command);
                        RouletteConnector.super.send(command, message);
                        // Once a command is allowed through, later sends are no longer delayed.
                        sendDelay = 0;
                    }
                    else {
                        try {
                            if (command.equals("lookup_stop")) {
                                if (game.getScreen().equals(game.gameListScreen))
                                    game.gameListScreen.resetLists();
                                else if (game.getScreen().equals(game.gameLookupScreen))
                                    game.gameLookupScreen.clearState();
                            } else if (command.equals("join")) {
                                if (game.getScreen().equals(game.rouletteScreen))
                                    game.setScreen(game.gameListScreen);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }, sendDelay);
        }
    }

    /**
     * Chooses Google sign-in with googleIdToken or token sign-in with authToken; the Google
     * pending flag is cleared as soon as the message is queued, not when the server answers.
     */
    public void authenticate(boolean byGoogle) {
        if (byGoogle) {
            JSONObject m = new JSONObject();
            try {
                m.put("id_token", googleIdToken);
                send("google_auth", m);
                game.googleAuthPending = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject m = new JSONObject();
            try {
                m.put("token", authToken);
                send("auth", m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the session authorized and takes the user id, which is 0 when "id" is missing. A game
     * and position saved together set joinState to 4 and point host and port at the last saved
     * server, but only when the server list knows a name for it.
     */
    protected void onAuthorized(JSONObject message) {
        authorized = true;
        userId = message.optLong("id");
        long currentGame = game.getAssets().getPreferences().getLong("currentGame", -1);
        int currentPosition = game.getAssets().getPreferences().getInteger("currentPosition", -1);
        if (currentGame != -1 && currentPosition != -1) {
            game.joinState = 4;
            if (game.getServerList() != null) {
                Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
                String lastHost = prefs.getString("lastHost", "");
                int lastPort = prefs.getInteger("lastPort", -1);
                String server = game.getServerList().getServerName(lastHost, lastPort);
                if (!server.isEmpty()) {
                    host = lastHost;
                    port = lastPort;
                    serverName = server;
                }
            }
        }

    }

    // Forgets what the previous server sent, before connecting to another one; the bet list is
    // asked for again when it is null.
    public void resetSession() {
        // authorized is also set again by onAuthorized when the next "authorized" message arrives.
        authorized = false;
        betValues = null;
    }

    public boolean hasSavedServer() {
        // Accepts port 0, unlike ServerConnectTask, which needs a positive saved port.
        return !game.session.host.isEmpty() && game.session.port > -1;
    }

    public void bindGame() {
        // Takes the running application listener as the game; every later access to game depends
        // on this call.
        this.game = (GameApp) Gdx.app.getApplicationListener();
    }

    // lets a checked exception pass through a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at run time, so the original throwable is thrown as it is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Set to true by both branches of onConnected and never cleared in this class.
     */
    protected boolean connectedOnce;
    /**
     * Set by onAuthorized and cleared by resetSession.
     */
    protected boolean authorized;

    // variables
    public String statusText;
    /**
     * Filled in before authenticate(true) and cleared by closeSelector on every disconnect.
     */
    public String googleIdToken;
    public long userId;
    public String authToken;
    public String sessionKey;
    public String lastRequestText;
    public String lastResponseText;
    public String lastMessageText;
    public String rawServerDate = "";
    public String serverDateString;
    public Date serverDate;
    /**
     * Computed once in loadUserData by comparing the stored "dtp" string with serverDate.
     */
    public boolean serverTimeAhead;
    public long lastPingTime;
    public long lastSyncTime;
    public long lastInfoTime;
    public long lastAuthTime;
    public long lastSeenTime;
    public long lastClearTime;
    public long lastConnectTime;

    /**
     * Both ids start at -1 after loadUserData.
     */
    public long lastRequestId;
    public long lastResponseId;

    /**
     * Used only in message-code-only mode, where onConnected sends them as "code" and "msg".
     */
    public String messageCode;
    public String userMessage;
    public String userName;
    public long points;
    public long coins;
    public long score;
    public JSONArray rewardList;
    public int achievementsTotal;
    public int userAchievementCount;
    public int pendingRequests;
    public int retryCount;
    public int attemptCount;
    public JSONArray offerList;
    public JSONArray userList;
    public String pendingKey;
    public String lastUserMessage;
    public JSONArray bonusList;
    public JSONArray inviteList;
    public JSONArray friendList;
    public String captcha;
    public String googleRegisterToken;
    public String fcmToken;
    public JSONArray noticeList;
    /**
     * Sent inverted as "gavatar" in sendGoogleRegister.
     */
    public boolean gravatarDisabled;
    public boolean gcmRegistered;
    /**
     * Set from the server list in onConnected and replaced in onAuthorized when a saved game sends
     * the client back to its last server.
     */
    public String serverName = "";
    public boolean sessionActive;
    /**
     * Null means the bet list must be asked for again; resetSession clears it.
     */
    public JSONArray betValues;
    public long credits;
    public long freeCredits;
    public long freeCreditsPeriod;
}
