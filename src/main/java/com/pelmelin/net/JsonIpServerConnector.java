/*
 * Keeps one line-based JSON connection to host:port. connect installs a fresh socket under the
 * lock and starts a daemon reader that connects, makes the writer and reads until the stream ends.
 * The socket field marks which reader is current, so closeSelector or a newer connect makes an
 * older reader finish without clearing the newer state. send writes under the same lock, so
 * nothing goes out before the writer exists. Subclasses hook in through onConnected, onHeartbeat
 * and queuesEvents.
 */
package com.pelmelin.net;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import handlers.CommandHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP client for a server that speaks one JSON object per line, {"cmd": name, "params": {...}},
 * in UTF-8. A reader thread per connection splits the lines into messages: the heartbeat
 * {"cmd":"hb"} goes to onHeartbeat(), every other message to dispatch(), both on the GL thread while
 * an application runs and on the reader thread otherwise.
 */
public class JsonIpServerConnector {
    private static final String HEARTBEAT = "hb";

    public enum CONNECTION_STATUS {
        DISCONNECTED, CONNECTED
    }

    public enum USER_STATUS {
        NOT_CONFIRMED, CONFIRMED, AUTORIZED
    }

    public String host;
    public int port;
    /**
     * The reader sets this to CONNECTED once the writer exists; closeSelector, or the current
     * reader when it ends, sets it to DISCONNECTED.
     */
    public CONNECTION_STATUS connectionStatus = CONNECTION_STATUS.DISCONNECTED;
    public USER_STATUS userStatus = USER_STATUS.NOT_CONFIRMED;
    public int sendDelay;
    public boolean messageCodeOnly;
    public boolean returningToLobby;
    public String smileFolder;
    // Commands that have an event handler, queued as {"cmd": name, "params": {...}} for the
    // screen to poll on its own timer.
    public Queue<JSONObject> incomingMessages = new ConcurrentLinkedQueue<JSONObject>();

    /**
     * Concurrent maps, because handlers may be registered on any thread while the dispatch thread
     * reads them.
     */
    private final Map<String, CommandHandler> eventHandlers = new ConcurrentHashMap<String, CommandHandler>();
    private final Map<String, CommandHandler> globalHandlers = new ConcurrentHashMap<String, CommandHandler>();
    /**
     * Guards socket and writer; comparing socket with a reader's own socket tells whether that
     * reader is still current.
     */
    private final Object lock = new Object();
    private Socket socket;
    private Writer writer;

    public JsonIpServerConnector() {
    }

    /** Starts connecting to host:port on a new thread and returns at once. */
    public boolean connect() {
        // host and port are copied now, so changing them later does not redirect this attempt.
        final Socket s = new Socket();
        final String h = host;
        final int p = port;
        synchronized (lock) {
            socket = s;
            // Until the reader has connected and made the writer, send drops every message.
            writer = null;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s, h, p);
            }
        }, "server-reader");
        // A daemon thread does not keep the JVM running on its own.
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void read(Socket s, String h, int p) {
        try {
            // Blocks the reader thread; a refused or unreachable address throws, which ends in the
            // catch below and then the cleanup.
            s.connect(new InetSocketAddress(h, p));
            synchronized (lock) {
                // closed while connecting
                if (socket != s) {
                    s.close();
                    return;
                }
                writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            }
            // Set only after the writer exists, so onConnected can send at once.
            connectionStatus = CONNECTION_STATUS.CONNECTED;
            callback(new Runnable() {
                @Override
                public void run() {
                    onConnected();
                }
            });
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine returns null when the server closes the stream, which leads to the cleanup
            // below.
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty())
                    continue;
                final JSONObject message;
                try {
                    message = new JSONObject(line);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                // A message without cmd gives an empty command, and missing params reach the
                // handlers as null.
                final String command = message.optString("cmd");
                if (command.equals(HEARTBEAT)) {
                    // on dispatch()'s thread: both restart the connector's one reconnect countdown
                    callback(new Runnable() {
                        @Override
                        public void run() {
                            onHeartbeat();
                        }
                    });
                } else {
                    callback(new Runnable() {
                        @Override
                        public void run() {
                            dispatch(command, message.optJSONObject("params"));
                        }
                    });
                }
            }
        } catch (IOException e) {
            synchronized (lock) {
                // quiet when closed on purpose
                if (socket == s)
                    e.printStackTrace();
            }
        }
        synchronized (lock) {
            // a newer connection has taken over
            if (socket != s)
                return;
            // Nulling writer makes send drop messages instead of writing to the dead socket.
            socket = null;
            writer = null;
        }
        connectionStatus = CONNECTION_STATUS.DISCONNECTED;
    }

    /**
     * postRunnable queues the work for a later frame in the order posted; with no Gdx.app it runs
     * at once on the reader thread.
     */
    private void callback(final Runnable r) {
        final Runnable safe = new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    // a failing handler must not end the reader or the GL thread
                    e.printStackTrace();
                }
            }
        };
        if (Gdx.app != null)
            Gdx.app.postRunnable(safe);
        else
            safe.run();
    }

    /** Closes the connection, if any. Safe to call again and from any thread. */
    public void closeSelector() {
        Socket s;
        synchronized (lock) {
            // Taking the socket out before closing makes the reader's blocked read fail quietly
            // and skip its cleanup, since socket no longer equals the reader's own socket.
            s = socket;
            socket = null;
            writer = null;
        }
        connectionStatus = CONNECTION_STATUS.DISCONNECTED;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Writes one message line; dropped when not connected. Safe from any thread. */
    public void send(String command, JSONObject params) {
        JSONObject message = new JSONObject();
        message.put("cmd", command);
        message.put("params", params);
        // Writes and flushes the whole line under the lock, so messages from two threads never mix
        // within a line.
        synchronized (lock) {
            if (writer == null)
                return;
            try {
                writer.write(message.toString() + "\n");
                writer.flush();
            } catch (IOException e) {
                // A failed write is only printed; the status and the socket stay as they are.
                e.printStackTrace();
            }
        }
    }

    public void sendCommand(String command) {
        send(command, new JSONObject());
    }

    /**
     * Moves the login state on "confirmed" and "authorized", hands commands that have an event
     * handler to it (queued into incomingMessages while queuesEvents()) and calls the global
     * handler of the command.
     */
    protected void dispatch(String command, JSONObject params) {
        // The login state moves before any handler runs, so the handlers of these commands already
        // see the new status.
        if (command.equals("confirmed"))
            userStatus = USER_STATUS.CONFIRMED;
        else if (command.equals("authorized"))
            userStatus = USER_STATUS.AUTORIZED;
        CommandHandler event = eventHandlers.get(command);
        // While queuesEvents is true the event handler is not called here, and the message waits
        // in incomingMessages; the global handler below runs in either case.
        if (event != null && queuesEvents()) {
            JSONObject message = new JSONObject();
            message.put("cmd", command);
            message.put("params", params);
            incomingMessages.offer(message);
        } else if (event != null) {
            event.handle(command, params);
        }
        CommandHandler handler = globalHandlers.get(command);
        if (handler != null)
            handler.handle(command, params);
    }

    /** Whether event commands wait in incomingMessages for a screen that polls it. */
    protected boolean queuesEvents() {
        // Subclasses return false to have event handlers called straight from dispatch.
        return true;
    }

    /**
     * Runs once per successful connect, on the dispatch thread, before any message of that
     * connection is dispatched.
     */
    protected void onConnected() {
    }

    /**
     * Called for each heartbeat line in place of dispatch.
     */
    protected void onHeartbeat() {
    }

    /** A null handler removes the one registered for the command. */
    public void setEventHandler(String command, CommandHandler handler) {
        if (handler == null)
            eventHandlers.remove(command);
        else
            eventHandlers.put(command, handler);
    }

    public Map<String, CommandHandler> getEventHandlers() {
        return eventHandlers;
    }

    /**
     * Works like setEventHandler: a null handler removes the command's handler.
     */
    public void setGlobalHandler(String command, CommandHandler handler) {
        if (handler == null)
            globalHandlers.remove(command);
        else
            globalHandlers.put(command, handler);
    }
}
