package auth;

import com.badlogic.gdx.ScreenAdapter;

/** Sign-in screen pushed by SplashScreen at start-up; signing in runs through the saved token, so it shows nothing. */
public class AuthScreen extends ScreenAdapter {
}
