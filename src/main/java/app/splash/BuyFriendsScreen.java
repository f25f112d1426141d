package app.splash;

import com.badlogic.gdx.ScreenAdapter;

/** Built once by SplashScreen after the assets load; nothing opens it. */
public class BuyFriendsScreen extends ScreenAdapter {
}
