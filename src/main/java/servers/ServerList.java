/*
 * Loads the server list from the bundled JSON file, looks entries up by name or address, and
 * points the connector at one by copying host, port and name into it. The saved last server lives
 * in preferences and is read fresh on each call; changes made by forgetServer reach storage only
 * when save() flushes them. requestServers is the entry point: it reloads the list and, when
 * asked, selects a server and connects.
 */
package servers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pelmelin.GameApp;
import com.pelmelin.net.RouletteConnector;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** The game servers (data/servers.json) and the last one used, kept in Preferences "SERVERS_ROUL". */
public class ServerList {
    /**
     * toMap builds a new name-keyed map on each call, in list order; a later entry with a repeated
     * name replaces the earlier one's value.
     */
    public static class Entries extends ArrayList<ServerEntry> {
        public HashMap<String, ServerEntry> toMap() {
            HashMap<String, ServerEntry> map = new LinkedHashMap<>();
            for (ServerEntry e : this) map.put(e.name, e);
            return map;
        }
    }

    public final Entries servers = new Entries();
    final Preferences prefs = Gdx.app.getPreferences("SERVERS_ROUL");

    /**
     * Rebuilds from the file on every call, so entries read before are dropped; a malformed file
     * makes the JSON parser throw after the clear, leaving the list empty.
     */
    public void refresh() {
        servers.clear();
        JSONArray list = new JSONArray(Gdx.files.internal("data/servers.json").readString("UTF-8"));
        for (int i = 0; i < list.length(); i++) servers.add(new ServerEntry(list.getJSONObject(i)));
    }

    public int getServerCount() {
        return servers.size();
    }

    public boolean isKnownServer(String name) {
        return servers.toMap().containsKey(name);
    }

    /** Host and port of the last server used ("" and -1 when none is saved). */
    public String getHost() {
        return prefs.getString("lastHost", "");
    }

    public int getPort() {
        return prefs.getInteger("lastPort", -1);
    }

    public String getServerName(String host, int port) {
        for (ServerEntry e : servers) if (e.host.equals(host) && e.port == port) return e.name;
        return "";
    }

    /** Image of the server the connector is on, "" when it has none. */
    public String getAvatarFileName() {
        ServerEntry e = servers.toMap().get(connector().serverName);
        return e == null ? "" : e.getImageName(app().getTranslator().getLanguage());
    }

    /** Points the connector at the first server of the list. */
    public void selectDefaultServer() {
        // Needs a non-empty list: get(0) on an empty one throws IndexOutOfBoundsException.
        select(servers.get(0));
    }

    /** Points the connector at the named server, if it is in the list. */
    public void setServer(String name) {
        ServerEntry e = servers.toMap().get(name);
        if (e != null) select(e);
    }

    void select(ServerEntry e) {
        connector().host = e.host;
        connector().port = e.port;
        connector().serverName = e.name;
    }

    /** Reloads the list; when asked, connects to the requested server, else the chosen one, else the first. */
    public void requestServers(boolean connect) {
        refresh();
        if (!connect) return;
        // The server asked for by the app wins; a connector that already has a host keeps it; only
        // one with no host falls back to the first entry.
        ServerEntry wanted = servers.toMap().get(app().serverToConnect);
        if (wanted != null) select(wanted);
        else if (connector().host == null) selectDefaultServer();
        connector().connect();
    }

    /** Forgets the saved server if it is host:port. */
    public void forgetServer(String host, int port) {
        if (getHost().equals(host) && getPort() == port) {
            prefs.putString("lastHost", "");
            prefs.putInteger("lastPort", -1);
            prefs.putString("lastServName", "");
        }
    }

    public void save() {
        prefs.flush();
    }

    /** Time without any message after which the connector reconnects (the stand-in heartbeats every 5 s). */
    public long reconnectTimeout() {
        // Milliseconds; 15000 is three 5-second heartbeat periods.
        return 15000;
    }

    GameApp app() {
        return (GameApp) Gdx.app.getApplicationListener();
    }

    RouletteConnector connector() {
        return app().getConnector();
    }
}
