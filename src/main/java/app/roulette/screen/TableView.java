package app.roulette.screen;

import com.badlogic.gdx.ScreenAdapter;

/** Built once by SplashScreen after the assets load; no job opens it. */
public class TableView extends ScreenAdapter {
}
