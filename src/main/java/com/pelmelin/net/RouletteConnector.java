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
    protected static RouletteConnector instance;
    public String pendingText = null;
    GameApp game;

    public RouletteConnector() {
        super();
    }

    public static RouletteConnector getInstance() {
        // Created on first use; later calls return the same object until reattachInstance drops
        // it.
        if (instance == null) {
            instance = new RouletteConnector();
        }
        return instance;
    }

    public static RouletteConnector reattachInstance() {
        GameApp game = (GameApp) Gdx.app.getApplicationListener();
        Class<?> c = ((GameApp) Gdx.app.getApplicationListener()).o().F().getClass();
        try {
            c.getField("sound").set(game.o().F(), "set");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // A missing instance (the call throws) or a failed load both drop the singleton and return
        // null; the reflective field writes before and after only log their failures.
        try {
            instance.loadUserData();
        } catch (Exception e) {
            instance = null;
            e.printStackTrace();
            return null;
        }
        try {
            c.getField("player").set(game.o().F(), "tin");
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
        Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
        // The saved server is cleared only outside a game and outside screens x, w and y;
        // otherwise it is kept so those screens can return to the same server.
        if (!game.o().J().getBoolean("inGame", false) && game.getScreen() != null && !game.getScreen().equals(game.x) && !game.getScreen().equals(game.w) && !game.getScreen().equals(game.y)) {
            prefs.putString("lastHost", "");
            prefs.putInteger("lastPort", -1);
            prefs.flush();
            game.v().s();
            resetConnection();
        }
    }

    public void sendClientInfo() {
        String version = game.A().o();
        String language = game.A().R();
        String deviceId = game.A().E();
        String timezone = game.A().D();
        int androidVersion = game.A().e();

        JSONObject m = new JSONObject();
        try {
            m.put("pl", "android");
            m.put("p", 14);
            m.put("n", "roul.android");
            m.put("v", version);
            m.put("l", language);
            // "d" is left out entirely when no device id is available.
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
        // failure in game.a0() does not stop the reconnect.
        connectionStatus = CONNECTION_STATUS.DISCONNECTED;
        try {
            game.a0();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeSelector();
        if (game.g0 != null)
            game.g0.b();
        connect();
    }

    public void sendGoogleRegister() {

        JSONObject m = new JSONObject();
        try {

            m.put("name", userName);

            // The captcha is sent only once one has been set.
            if (captcha != null)
                m.put("captcha", captcha);
            m.put("gavatar", !game.o().W);
            m.put("id_token", googleRegisterToken);
            send("google_register", m);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadUserData() throws ParseException {
        // user data
        bindGame();
        connectionStatus = CONNECTION_STATUS.DISCONNECTED;

        authToken = null;
        try {
            authToken = game.o().O();
        } catch (Exception e) {
            e.printStackTrace();
        }
        userName = game.o().J().getString("name", game.z().c("Your name"));
        points = game.o().J().getLong("points", 0);
        coins = game.o().J().getLong("coins", 0);
        score = game.o().J().getLong("score", 0);
        gcmRegistered = game.o().J().getBoolean("isGcmRegistred", false);
        fcmToken = game.o().J().getString("fcmToken", "");
        userAchievementCount = game.o().J().getInteger("userAchc", 0);
        achievementsTotal = game.o().J().getInteger("numOfAchs", 50);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // If the stored date cannot be parsed, the current time is used instead.
            this.serverDate = format.parse(game.F().T);
        } catch (Exception e) {
            this.serverDate = new Date();
        }
        // Without a stored "dtp", the string is made from serverDate. The format has whole seconds
        // only, so when parsed back it is never after serverDate and serverTimeAhead comes out
        // false.
        serverDateString = game.o().J().getString("dtp", format.format(this.serverDate));
        // A stored "dtp" that does not match the format throws ParseException out of this method.
        this.serverTimeAhead = format.parse(this.serverDateString).after(this.serverDate);
        // connect data
        lastRequestId = -1;
        lastResponseId = -1;
        userList = null;
        useMainThreadCallbacks = false;

        userStatus = USER_STATUS.NOT_CONFIRMED;
    }

    public String serverToConnect;
    boolean reconnecting;
    public String lastError;

    public class ServerConnectTask extends TimerTask {
        @Override
        public void run() {
            Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
            String lastHost = prefs.getString("lastHost", "");
            int lastPort = prefs.getInteger("lastPort", -1);
            // A saved server counts only when the port is above 0 and the host is non-empty; the
            // "" / -1 written by clearLastServer fails this test.
            if (lastPort > 0 && !lastHost.isEmpty()) {
                host = lastHost;
                port = lastPort;
            } else {
                game.v().a();
                game.v().o(host, port);
                game.v().s();
                game.X = "";
            }
            // This always reconnects, whichever host was chosen above.
            resetConnection();
            // Outside a game the saved server is forgotten, so the next timeout does not reuse it.
            // Inside a game it is kept, but the inGame flag is cleared unless screen game.K is
            // showing.
            if (!game.o().J().getBoolean("inGame", false)) {
                prefs.putString("lastHost", "");
                prefs.putInteger("lastPort", -1);
                prefs.flush();
            } else {
                if (game.getScreen() != null && !game.getScreen().equals(game.K)) {
                    game.o().J().putBoolean("inGame", false);
                    game.o().J().flush();
                }
            }
        }
    }

    public static Timer connectTimer;
    Timer messageTimer = new Timer();

    void saveLastServer() {
        Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
        prefs.putString("lastServName", serverName);
        prefs.putString("lastHost", host);
        prefs.putInteger("lastPort", port);
        prefs.flush();
    }

    @Override
    public void closeSelector() {
        // Cancelling the countdown stops a pending ServerConnectTask from reopening a connection
        // that was closed on purpose.
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        googleIdToken = null;
        // Resetting to NOT_CONFIRMED makes send() gate the next connection from the start.
        userStatus = USER_STATUS.NOT_CONFIRMED;
        super.closeSelector();
    }

    @Override
    public boolean connect() {
        if (!useMainThreadCallbacks) {
            // Any earlier countdown is cancelled first, so only one ServerConnectTask is pending
            // at a time.
            if (connectTimer != null) {
                connectTimer.cancel();
                connectTimer = null;
            }
            connectTimer = new Timer();
            connectTimer.schedule(new ServerConnectTask(), game.v().g.g());
        }
        game.j0 = true;

        game.a.info("Try connect to " + game.v().h(host, port) + " " + host + ":" + port);

        return super.connect();
    }

    @Override
    protected synchronized void dispatch(String messageType, JSONObject params) {
        // Outside screen game.r, rendering is switched to on-demand and one frame is requested, so
        // the message shows without continuous redraws.
        if (!game.getScreen().equals(game.r)) {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
        }
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        // Each incoming message restarts the reconnect countdown. If the server stays silent for
        // the full interval, ServerConnectTask resets the connection.
        connectTimer = new Timer();
        connectTimer.schedule(new ServerConnectTask(), game.v().g.g());
        if (params != null) {
            // Parameters for "gd" and "g" are not logged; only other messages log their full
            // params.
            if (!messageType.equals("gd") && !messageType.equals("g"))
                game.a.info("new message recieved: " + messageType + ", params: " + params.toString());
        } else
            game.a.info("new message recieved: " + messageType);

        if (messageType.equals("authorized")) {
            onAuthorized(params);
        }
        super.dispatch(messageType, params);
    }

    @Override
    protected void onConnected() {
        try {
            // In this mode the connection only delivers the user message code; send() then closes
            // it 500 ms later. The server is not saved and no client info is sent.
            if (useMainThreadCallbacks) {
                connectedOnce = true;
                connectionStatus = CONNECTION_STATUS.CONNECTED;
                userStatus = USER_STATUS.NOT_CONFIRMED;

                JSONObject m = new JSONObject();
                m.put("code", messageCode);
                m.put("msg", userMessage);
                send("send_user_msg_code", m);
            } else {
                game.t0 = false;
                connectedOnce = true;
                connectionStatus = CONNECTION_STATUS.CONNECTED;
                // store server name
                serverName = game.v().h(host, port);
                saveLastServer();
                // A non-empty game.X that differs from the server actually reached triggers the
                // error handling, and game.X is then cleared so the error fires once.
                if (!game.X.isEmpty() && !serverName.equals(game.X)) {
                    game.a.info("Show error message. Current server " + serverName + ". ServerToConnect " + game.X);
                    game.Y();
                    game.X = "";
                    if (game.b0 == 3)
                        game.b0 = -1;
                }
                sendClientInfo();
                if (game.g0 != null)
                    game.g0.hide();
                if (!game.getScreen().equals(game.r)) {
                    Gdx.graphics.setContinuousRendering(false);
                    Gdx.graphics.requestRendering();
                }
                game.j0 = false;
                reconnecting = false;
                game.c0();
                game.a.info("Connected to " + serverName + " " + host + ":" + port);
            }
            super.onConnected();
        } catch (Throwable thrown) {
            // Rethrows any Throwable unchanged, including a checked JSONException from put,
            // without declaring it.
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
        connectTimer.schedule(new ServerConnectTask(), game.v().g.g());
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
                    // Messages are filtered by the login state: before confirmation only "c" and
                    // "sign" pass, after confirmation only the login and registration commands
                    // listed, and once authorized everything passes. Anything else is dropped.
                    if ((userStatus.equals(USER_STATUS.NOT_CONFIRMED) && (command.equals("c") || command.equals("sign")
                     ))
                     || (userStatus.equals(USER_STATUS.CONFIRMED)
                     && (command.equals("get_captcha") || command.equals("google_register") || command.equals("google_auth")
                     || command.equals("get_users_by_tokens") || command.equals("auth") || command.equals("remove_deletion")))
                     || userStatus.equals(USER_STATUS.AUTORIZED)) {
                        game.a.info(userStatus + " send message: " + command);
                        RouletteConnector.super.send(command, message);
                        // A successful send resets the delay, so later sends run again after 0 ms.
                        errorCode = 0;
                    }
                    else {
                        try {
                            // A dropped "lookup_stop" or "join" still moves the UI off the waiting
                            // screen, so it does not wait for a reply that will never come. Any
                            // failure here is ignored.
                            if (command.equals("lookup_stop")) {
                                if (game.getScreen().equals(game.x))
                                    game.x.c();
                                else if (game.getScreen().equals(game.w))
                                    game.w.d();
                            } else if (command.equals("join")) {
                                if (game.getScreen().equals(game.K))
                                    game.setScreen(game.x);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }, errorCode);
        }
    }

    public void authenticate(boolean byGoogle) {
        if (byGoogle) {
            JSONObject m = new JSONObject();
            try {
                m.put("id_token", googleIdToken);
                // Passes the gate in send() only when CONFIRMED or AUTORIZED, as does "auth"
                // below.
                send("google_auth", m);
                game.k0 = false;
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

    protected void onAuthorized(JSONObject message) {
        authorized = true;
        // optLong yields 0 when "id" is absent.
        userId = message.optLong("id");
        long currentGame = game.o().J().getLong("currentGame", -1);
        int currentPosition = game.o().J().getInteger("currentPosition", -1);
        // Only when both a game and a position were saved (neither is -1) is the connector pointed
        // back at the last saved server. If that server's name lookup is empty, the current host
        // is kept.
        if (currentGame != -1 && currentPosition != -1) {
            game.b0 = 4;
            if (game.v() != null) {
                Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
                String lastHost = prefs.getString("lastHost", "");
                int lastPort = prefs.getInteger("lastPort", -1);
                String server = game.v().h(lastHost, lastPort);
                if (!server.isEmpty()) {
                    host = lastHost;
                    port = lastPort;
                    serverName = server;
                }
            }
        }

    }

    public boolean hasSavedServer() {
        return !game.F().a.isEmpty() && game.F().b > -1;
    }

    public void bindGame() {
        this.game = (GameApp) Gdx.app.getApplicationListener();
    }

    // lets a checked exception pass through a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected boolean connectedOnce;
    protected boolean authorized;

    // variables
    public String statusText;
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
    public boolean serverTimeAhead;
    public long lastPingTime;
    public long lastSyncTime;
    public long lastInfoTime;
    public long lastAuthTime;
    public long lastSeenTime;
    public long lastClearTime;
    public long lastConnectTime;

    public long lastRequestId;
    public long lastResponseId;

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
    public boolean gravatarDisabled;
    public boolean gcmRegistered;
    public String serverName = "";
    public boolean sessionActive;
}
