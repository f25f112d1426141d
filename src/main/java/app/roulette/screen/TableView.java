package app.roulette.screen;

import com.badlogic.gdx.ScreenAdapter;

/** Built once by SplashScreen after the assets load; nothing opens it. */
public class TableView extends ScreenAdapter {
}
