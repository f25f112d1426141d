/*
 * Builds the game, passes the last server=NAME argument in startParams, runs it in a 1280×800
 * window until that window closes, and then exits the JVM.
 */
package com.pelmelin.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pelmelin.GameApp;

import org.json.JSONObject;

/** Starts the client in a desktop window. Argument server=NAME asks for that server of data/servers.json. */
public class DesktopLauncher {
    public static void main(String[] args) {
        GameApp app = new GameApp();
        for (String arg : args) {
            if (arg.startsWith("server=")) {
                // Each match replaces startParams, so with several server= arguments only the last
                // one is kept.
                app.startParams = new JSONObject().put("server", arg.substring("server=".length()));
            }
        }
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Roulette");
        config.setWindowedMode(1280, 800);
        new Lwjgl3Application(app, config);
        // connector timers may still hold threads once the window has closed
        System.exit(0);
    }
}
