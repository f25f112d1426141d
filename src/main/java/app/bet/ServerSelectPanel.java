/*
 * A popup list with one row for each server choice, showing an image and a title in the current
 * language, plus a checkmark on the server the connector currently names. Clicking a row compares
 * that server's host and port with the connector's. Only when they differ does it store the new
 * address, save it, reset the session and request a reconnect. The panel closes after any click.
 */
package app.bet;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Iterator;

import servers.ServerEntry;
import widgets.AvatarLoader;
import widgets.ScaledLabel;

public class ServerSelectPanel extends PopupDialog {
    public ServerSelectPanel(float w, float h) {
        super(w, h);
    }

    /**
     * Rows follow the HashMap's key iteration order, which is unspecified.
     */
    public void populateServers(final HashMap<String, ServerEntry> servers) {
        Iterator<String> it = servers.keySet().iterator();
        while (it.hasNext()) {
            final String k = it.next();
            final ServerEntry server = servers.get(k);
            Group child = new Group();
            // Row height is 10% of the screen width.
            child.setSize(itemList.getWidth(), this.app.getAssets().getScreenWidth() * 0.1f);

            Image avatar = new Image(this.app.getAssets().getAtlas().findRegion("white"));
            // The image keeps a 140:88 aspect ratio at 90% of the row height; a 72 px row gives
            // 64.8 × 103.1 px.
            avatar.setSize((140.0f * (child.getHeight() * 0.9f)) / 88.0f, child.getHeight() * 0.9f);
            avatar.setPosition(0.0f, (child.getHeight() - avatar.getHeight()) * 0.5f);
            avatar.setName(server.getImageName(this.app.getTranslator().getLanguage()));
            new AvatarLoader(avatar, false, false).load(server.getImageName(this.app.getTranslator().getLanguage()));
            child.addActor(avatar);

            // The title starts 0.2 image-widths right of the image and is given the row width
            // minus three image-widths.
            ScaledLabel name = new ScaledLabel(server.getTitle(this.app.getTranslator().getLanguage()), this.app.getAssets().getFont(), 0.17f, Touchable.disabled, child.getWidth() - avatar.getWidth() * 3.0f, child.getHeight() * 0.9f, Align.left, avatar.getRight() + (avatar.getWidth() * 0.2f), child.getHeight() * 0.05f);
            child.addActor(name);
            Actor checkmark = new Image(this.app.getAssets().getAtlas().findRegion("game_button_red_check"));
            checkmark.setSize(avatar.getHeight(), avatar.getHeight());
            // The checkmark is a square of image height, inset from the row's right end by half an
            // image width.
            checkmark.setPosition((child.getWidth() - checkmark.getWidth()) - (avatar.getWidth() * 0.5f), (child.getHeight() - checkmark.getHeight()) * 0.5f);
            // Matches on the map key, not on host and port.
            checkmark.setVisible(k.equals(this.app.getConnector().serverName));
            child.addActor(checkmark);
            child.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Logging only; the decision is made by the test below.
                    ServerSelectPanel.this.app.logger.info("Change server from " + ServerSelectPanel.this.app.getConnector().serverName + " " + ServerSelectPanel.this.app.getConnector().host + ":" + ServerSelectPanel.this.app.getConnector().port + " to " + k + " " + server.getHost() + ":" + server.getPort() + " " + (ServerSelectPanel.this.app.getConnector().host != server.getHost() && ServerSelectPanel.this.app.getConnector().port != server.getPort()));
                    // Host is compared with equals and port by value; choosing the current address
                    // just closes the panel.
                    if (!(server.getHost().equals(ServerSelectPanel.this.app.getConnector().host) && ServerSelectPanel.this.app.getConnector().port == server.getPort())) {
                        ServerSelectPanel.this.app.disconnect();
                        // Host, port and server name are stored before saveLastServer and
                        // reconnect run.
                        ServerSelectPanel.this.app.getConnector().host = server.getHost();
                        ServerSelectPanel.this.app.getConnector().port = server.getPort();
                        ServerSelectPanel.this.app.serverToConnect = k;
                        ServerSelectPanel.this.app.getConnector().saveLastServer();
                        ServerSelectPanel.this.app.getConnector().resetSession();
                        ServerSelectPanel.this.app.reconnectRequested = true;
                        ServerSelectPanel.this.app.reconnect();
                    }
                    ServerSelectPanel.this.remove();
                }
            });
            this.itemList.addActor(child);
        }
    }
}
