/*
 * Starts the Python game server on two ports, then GameApp in a libGDX headless application, and
 * gives tests ways to wait for, send and inspect server traffic and to run code on the GL thread.
 * A daemon thread copies every output line of the server into serverLog. awaitReceived,
 * countReceived and params read that log, and push writes lines to the server's standard input.
 * GameApp's create is overridden to install the Mockito GL, a 1280x800 graphics spy, optional
 * preference clearing and the start server before super.create runs. close exits the app and stops
 * the process.
 */
package com.pelmelin;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.pelmelin.net.JsonIpServerConnector;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test harness: the stand-in game server (stubs/game_server.py) on the ports of the test's
 * data/servers.json, and GameApp started as the desktop launcher does, in a headless application
 * with a mocked GL and a 1280x800 window. Preferences live under target/home (see the pom).
 */
public class TestClient implements AutoCloseable {
    /** The ports of the test's data/servers.json. */
    public static final int PORT1 = Integer.getInteger("test.port1", 17101), PORT2 = Integer.getInteger("test.port2", 17102);

    /**
     * Runs on the headless application's own loop thread; onGl and awaitGl run code there.
     */
    public final GameApp app;
    /** What the stand-in printed: "[port] <- {...}" for each command it received. */
    public final List<String> serverLog = new CopyOnWriteArrayList<>();
    /**
     * Destroyed and waited for in close.
     */
    final Process server;
    /**
     * UTF-8 writer into the process's standard input; push writes one line at a time.
     */
    final Writer serverIn;

    public TestClient() throws Exception {
        this(true);
    }

    /** clearPreferences false keeps what an earlier client saved, as a restart does. */
    public TestClient(boolean clearPreferences) throws Exception {
        this(clearPreferences, null);
    }

    /** serverName, if not null, is the launcher's server=NAME argument. */
    public TestClient(boolean clearPreferences, String serverName) throws Exception {
        // One process serves both ports, and error output is merged into standard output, so it
        // lands in serverLog as well.
        server = new ProcessBuilder("python3", "stubs/game_server.py", "--ports", "" + PORT1, "" + PORT2, "--heartbeat", "1")
                .redirectErrorStream(true).start();
        serverIn = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) serverLog.add(line);
            } catch (Exception e) {
                // the stand-in has stopped
            }
        });
        // Daemon, so a readLine blocked on a live process never keeps the JVM running.
        reader.setDaemon(true);
        reader.start();
        // Each port prints its own "listening on" line, so a count of two means both are open
        // before the client connects.
        await(() -> serverLog.stream().filter(l -> l.startsWith("listening on")).count() == 2);

        final GL20 gl = mock(GL20.class);
        // The create calls return handle 1 rather than the mock's default 0.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        // Writes 1 into the result buffer for every shader query, so a GL_COMPILE_STATUS check
        // reads GL_TRUE.
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        // 1 only for GL_LINK_STATUS, so linking succeeds while other program queries, such as log
        // lengths, read 0.
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, (int) i.getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0))
                .when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        app = new GameApp() {
            @Override
            public void create() {
                // Set before super.create, so everything GameApp builds uses this GL.
                Gdx.gl = Gdx.gl20 = gl;
                // The spy keeps the headless graphics behaviour but reports a 1280x800 size.
                Graphics graphics = spy(Gdx.graphics);
                doReturn(1280).when(graphics).getWidth();
                doReturn(800).when(graphics).getHeight();
                Gdx.graphics = graphics;
                // Both preference files are cleared and flushed before super.create reads them, so
                // a default client starts empty.
                if (clearPreferences) {
                    Gdx.app.getPreferences("PELMELIN_ROUL").clear();
                    Gdx.app.getPreferences("PELMELIN_ROUL").flush();
                    Gdx.app.getPreferences("SERVERS_ROUL").clear();
                    Gdx.app.getPreferences("SERVERS_ROUL").flush();
                }
                if (serverName != null)
                    startParams = new JSONObject().put("server", serverName);
                super.create();
            }
        };
        // The HeadlessApplication constructor starts its loop thread, which calls create, and does
        // not wait for it; tests therefore call signedIn or await before using app.
        new HeadlessApplication(app);
    }

    /** Waits until the client has signed in and the lobby shows. */
    public TestClient signedIn() {
        // The null checks are needed because the connector and lobbyScreen are set on the loop
        // thread some time after construction.
        await(() -> app.getConnector() != null && app.getConnector().userStatus == JsonIpServerConnector.USER_STATUS.AUTORIZED
                && app.lobbyScreen != null && app.getScreen() == app.lobbyScreen);
        return this;
    }

    /** Runs task on the GL thread and returns its result. */
    public <T> T onGl(Callable<T> task) throws Exception {
        // postRunnable accepts the FutureTask as a Runnable. get rethrows a task failure as
        // ExecutionException, or throws TimeoutException after 10 s.
        FutureTask<T> future = new FutureTask<>(task);
        Gdx.app.postRunnable(future);
        return future.get(10, TimeUnit.SECONDS);
    }

    public void onGl(Runnable task) throws Exception {
        onGl(() -> {
            task.run();
            return null;
        });
    }

    /** Sends a JSON message line to every client through the stand-in's standard input. */
    public void push(String message) throws Exception {
        serverIn.write(message + "\n");
        serverIn.flush();
    }

    /** The params of the next command cmd the stand-in receives after skip earlier ones. */
    public String awaitReceived(String cmd, int skip) {
        // Log lines read "<- {"cmd":"NAME"" with no space after the colon. The closing quote keeps
        // "c" from also matching "change_server".
        String prefix = "<- {\"cmd\":\"" + cmd + "\"";
        // With skip 1, two matching lines must exist, and the second is returned. The whole log
        // line is returned, which params can parse.
        await(() -> serverLog.stream().filter(l -> l.contains(prefix)).count() > skip);
        return serverLog.stream().filter(l -> l.contains(prefix)).skip(skip).findFirst().get();
    }

    public String awaitReceived(String cmd) {
        return awaitReceived(cmd, 0);
    }

    public long countReceived(String cmd) {
        return serverLog.stream().filter(l -> l.contains("<- {\"cmd\":\"" + cmd + "\"")).count();
    }

    /** Waits until condition, read on the GL thread, holds. */
    public void awaitGl(BooleanSupplier condition) {
        await(() -> {
            try {
                // Each poll posts a task to the GL thread and blocks for up to 10 s; any failure
                // becomes an AssertionError that ends the wait.
                return onGl(condition::getAsBoolean);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The params of a command line of serverLog. */
    public static JSONObject params(String logLine) {
        // Parsing starts at the first '{', which skips the "[port] <- " prefix.
        return new JSONObject(logLine.substring(logLine.indexOf('{'))).getJSONObject("params");
    }

    /** Fires an input event of type at the centre of actor. */
    public static void fire(Actor actor, InputEvent.Type type) {
        // The centre in the actor's own coordinates is mapped to stage coordinates. The event is
        // fired on the actor itself, with no stage hit test.
        Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        InputEvent e = new InputEvent();
        e.setType(type);
        e.setStage(actor.getStage());
        e.setStageX(c.x);
        e.setStageY(c.y);
        actor.fire(e);
    }

    public static void tap(Actor actor) {
        // A touchDown followed by a touchUp, the pair a click listener needs.
        fire(actor, InputEvent.Type.touchDown);
        fire(actor, InputEvent.Type.touchUp);
    }

    public static void await(BooleanSupplier condition) {
        // Polls every 20 ms on the caller's thread and fails after a 15 s deadline.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() throws Exception {
        // exit only asks the loop to stop. The pause lets it end before the server process is
        // destroyed and waited for.
        Gdx.app.exit();
        Thread.sleep(300);
        server.destroy();
        server.waitFor();
    }
}
