/*
 * Checks three things after sign-in: the connector's status is AUTORIZED, the assets keep the
 * token the server sent, and the client's "c" command carried a "v" field.
 */
package com.pelmelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmelin.net.JsonIpServerConnector;

import org.junit.jupiter.api.Test;

class SignInTest {

    @Test
    void signsInThroughTheConnectorAndKeepsTheToken() throws Exception {
        try (TestClient client = new TestClient()) {
            client.signedIn();
            assertEquals(JsonIpServerConnector.USER_STATUS.AUTORIZED, client.app.getConnector().userStatus);
            // Takes the server's "->" line for the token command and keeps the hex run after
            // "token": so only a lowercase hex token is matched.
            String token = client.serverLog.stream().filter(l -> l.contains("-> {\"cmd\": \"token\""))
                    .findFirst().get().replaceAll(".*\"token\": \"([0-9a-f]+)\".*", "$1");
            assertEquals(token, client.app.getAssets().getToken());
            assertTrue(client.awaitReceived("c").contains("\"v\""));
        }
    }
}
