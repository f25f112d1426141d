/*
 * Runs the connector alone, with no GameApp, against one game server process on a free port. It
 * connects, sends "c" and expects "sign" back, then sends "sign" and expects "confirmed". It then
 * waits for a heartbeat and closes the connection twice. The overridden hooks and global handlers
 * feed latches and a queue, so the test thread can wait with timeouts for callbacks that arrive on
 * another thread.
 */
package com.pelmelin.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.Gdx;

import org.junit.jupiter.api.Test;

/** Connects to the stand-in server stubs/game_server.py and runs the first sign-in steps. */
class JsonIpServerConnectorTest {

    @Test
    void signInStepsAndHeartbeat() throws Exception {
        // no application here: an earlier test's one has exited, so callbacks run on the reader thread
        Gdx.app = null;
        int port;
        // Port 0 lets the OS pick a free port. The socket is closed right away so the server
        // process can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process server = new ProcessBuilder("python3", "stubs/game_server.py", "--host", "localhost",
                "--ports", String.valueOf(port), "--heartbeat", "0.2").redirectErrorStream(true).start();
        try {
            final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Skips output until the "listening on" line. A null line means the process exited
            // first, which assertNotNull reports.
            while ((line = out.readLine()) != null && !line.startsWith("listening on")) {
            }
            assertNotNull(line, "stand-in server did not start");
            // Keeps reading the process output after startup, so a full pipe cannot block the
            // server.
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (IOException e) {
                }
            });
            drain.setDaemon(true);
            drain.start();

            final CountDownLatch connected = new CountDownLatch(1);
            final CountDownLatch heartbeat = new CountDownLatch(1);
            // Handlers add only the command name, and poll with a timeout takes names in arrival
            // order.
            final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
            JsonIpServerConnector connector = new JsonIpServerConnector() {
                @Override
                protected void onConnected() {
                    connected.countDown();
                }

                @Override
                protected void onHeartbeat() {
                    heartbeat.countDown();
                }
            };
            // Registered before connect, so a reply cannot arrive before its handler exists.
            connector.setGlobalHandler("sign", (cmd, params) -> received.add(cmd));
            connector.setGlobalHandler("confirmed", (cmd, params) -> received.add(cmd));
            connector.host = "localhost";
            connector.port = port;
            assertTrue(connector.connect());
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            // Read after the latch, so onConnected has already run.
            assertEquals(JsonIpServerConnector.CONNECTION_STATUS.CONNECTED, connector.connectionStatus);

            connector.sendCommand("c");
            // Each reply is awaited before the next command is sent, which keeps the sign-in steps
            // in order.
            assertEquals("sign", received.poll(5, TimeUnit.SECONDS));
            connector.sendCommand("sign");
            assertEquals("confirmed", received.poll(5, TimeUnit.SECONDS));
            assertEquals(JsonIpServerConnector.USER_STATUS.CONFIRMED, connector.userStatus);
            assertTrue(heartbeat.await(5, TimeUnit.SECONDS));

            // A second close must leave the status DISCONNECTED without throwing.
            connector.closeSelector();
            connector.closeSelector();
            assertEquals(JsonIpServerConnector.CONNECTION_STATUS.DISCONNECTED, connector.connectionStatus);
        } finally {
            // Runs even when an assertion fails, so the process never outlives the test.
            server.destroy();
            server.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
