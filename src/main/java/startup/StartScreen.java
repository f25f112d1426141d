/*
 * Start-up screen that, when shown, runs the sign-in completion at once if the connector already
 * reports the user authorized.
 */
package startup;

import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.uiscreens.TitledScreen;

/**
 * Shown once the assets are loaded, while the client connects and signs in; the "authorized"
 * handler then leaves it for the lobby.
 */
public class StartScreen extends TitledScreen {
    @Override
    public void show() {
        super.show();
        // sign-in may have finished while the assets were still loading
        if (app.getConnector().userStatus == JsonIpServerConnector.USER_STATUS.AUTORIZED) {
            // Params are null, which CommandHandler permits.
            app.authorizedHandler.handle("authorized", null);
        }
    }
}
