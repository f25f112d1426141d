package app.splash;

import com.badlogic.gdx.ScreenAdapter;

/** Built once by SplashScreen after the assets load; no job opens it. */
public class BuyFriendsScreen extends ScreenAdapter {
}
