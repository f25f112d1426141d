/*
 * Immutable record of one server read from a JSON object; the title and image ignore the language
 * asked for.
 */
package servers;

import org.json.JSONObject;

/** One game server of the list in data/servers.json. */
public class ServerEntry {
    final String name, host, image;
    final int port;

    /**
     * Missing keys give empty strings and a port of -1 rather than failing.
     */
    ServerEntry(JSONObject json) {
        name = json.optString("name");
        host = json.optString("host");
        port = json.optInt("port", -1);
        image = json.optString("image");
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getTitle(String language) {
        return name;
    }

    public String getImageName(String language) {
        return image;
    }
}
