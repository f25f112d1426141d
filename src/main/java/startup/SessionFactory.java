/*
 * Reads the same preferences, keys and defaults as ServerList, so a new session starts with the
 * host and port saved last, or "" and -1 when none is saved.
 */
package startup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Builds the session record at start-up: the server kept from the last run and the current time. */
public class SessionFactory {
    public static class Session {
        /** When set, a table screen that is hidden keeps its game. */
        public boolean keepGame;
        /** Server time, "yyyy-MM-dd'T'HH:mm:ss"; the local clock until a server says otherwise. */
        public String serverTime;
        public String host;
        public int port;
    }

    /**
     * Returns a new Session on each call; keepGame is left false.
     */
    public static Session create() {
        Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");
        Session session = new Session();
        // Formatted in the device's default time zone, without a zone suffix.
        session.serverTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        session.host = prefs.getString("lastHost", "");
        session.port = prefs.getInteger("lastPort", -1);
        return session;
    }
}
