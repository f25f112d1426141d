/*
 * Holds the objects every screen shares and drives start-up. create() builds the stage, the
 * AppController and the fonts, measures the window, installs the global server handlers and only
 * then shows SplashScreen. Screens change through setScreen, through replaceScreen (next frame) or
 * through openLobby, while pushScreen only records a screen. Money is a long in hundredths
 * throughout: formatAmount, labelText, chipIndexFor and stackCounts all read chipValues, and the
 * chip and badge builders turn amounts into actors. The connector arrives later through
 * registerNetModule, so every method that uses connection needs it registered first.
 */
package com.pelmelin;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.net.RouletteConnector;
import com.pelmelin.uiscreens.ShopScreen;
import com.pelmelin.utils.RSTUserGroup;

import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import app.bet.ImageStackGroup;
import app.roulette.screen.CreateGameScreen;
import app.roulette.screen.GameListScreen;
import app.roulette.screen.GameLookupScreen;
import app.roulette.screen.RouletteScreen;
import app.roulette.screen.TableView;
import app.splash.SplashScreen;
import handlers.CommandHandler;
import servers.ServerList;
import startup.SessionFactory;
import users.PlayerInfo;
import widgets.LoadingDialog;

/** The application: shared objects, screens and the global server handlers. */
public class GameApp extends Game {

    /**
     * Writes to the libGDX application log under the tag GameApp; onBackPressed and Platform's
     * stub methods report through it.
     */
    public static class Logger {
        public void info(String message) {
            Gdx.app.log("GameApp", message);
        }
    }

    /** Reflective targets (see AppController); nothing else reads them. */
    public static class Settings {
        public String rstga = "", rstgam = "", pelmelin = "", controller = "";
    }

    public static class Config {
        public String card = "";
    }

    public static class Display {
        /** Font scale for this screen size; labels multiply it by their own factor. */
        public float fontScale = 1;
    }

    public static class Fonts {
        /**
         * Each field gets its own default BitmapFont at construction, which needs the libGDX
         * graphics context, so Fonts is only built inside create().
         */
        public final BitmapFont regularFont = new BitmapFont(), smallFont = new BitmapFont(), largeFont = new BitmapFont(), mainFont = new BitmapFont();
        public String font = "", get = "", put = "";
    }

    /** English strings from strings/<language>.properties; an unknown key is shown as it is. */
    public static class Translator {
        /**
         * Starts empty, so until trySetLanguage loads a file every translate call returns its key
         * unchanged.
         */
        final Properties strings = new Properties();
        String language = "en";

        public String translate(String key) {
            return strings.getProperty(key, key);
        }

        public String getLanguage() {
            return language;
        }
    }

    /**
     * An inner, non-static class because it loads and relabels the enclosing app's translator
     * directly.
     */
    public class LanguageManager {
        public String settings = "";

        /** Switches to a language that has a strings file; false leaves the language as it was. */
        public boolean trySetLanguage(String language) {
            // The file is checked before anything changes, so a language with no strings file
            // returns false with the current strings still loaded.
            if (!Gdx.files.internal("strings/" + language + ".properties").exists()) return false;
            // Cleared first so keys that exist only in the previous language do not linger and
            // show in the wrong language.
            translator.strings.clear();
            try {
                translator.strings.load(Gdx.files.internal("strings/" + language + ".properties").reader("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // The language code is recorded only after the load has succeeded.
            translator.language = language;
            return true;
        }

        public String getLanguage() {
            return translator.language;
        }
    }

    public static class ThemeManager {
        public String player = "", width = "", height = "";
        public boolean rightToLeft;

        public void applyLanguage(String language) {
            // Only Hebrew, code "he", turns right-to-left on; any other language turns it off
            // again.
            rightToLeft = language.equals("he");
        }
    }

    /** Rank by score: a colour and a number per power of ten from 1000 up. */
    public static class RankManager {
        /**
         * Index 0 is the empty colour for scores under 1000; indexes 1 to 7 match the ranks rank()
         * can return.
         */
        static final String[] COLORS = {"", "ORANGE", "YELLOW", "GREEN", "BLUE", "PURPLE", "BROWN", "BLACK"};

        int rank(long score) {
            int r = 0;
            // Counts the powers of ten from 1000 that the score reaches, capped at 7: 999 gives 0,
            // 1000 gives 1 (ORANGE), 5000000 gives 4 (BLUE), and anything from 10^9 up gives 7
            // (BLACK).
            for (long t = 1000; t <= score && r < 7; t *= 10) r++;
            return r;
        }

        public String getRankColor(long score) {
            return COLORS[rank(score)];
        }

        public String getRankText(long score) {
            // Rank 0 shows no number; otherwise the rank as digits, so a score of 20000 gives "2".
            return rank(score) == 0 ? "" : String.valueOf(rank(score));
        }
    }

    public static class UserState {
        public boolean hasAlert;
    }

    public static class Tools {
        public final Random random = new Random();
    }

    public static class FriendsData {
        /**
         * Keyed by user id in arrival order; isFriend and the friend-list handlers read and change
         * it.
         */
        public final Map<Long, PlayerInfo> users = new LinkedHashMap<>();
        /**
         * Cleared by onConnectionReset so the friend list is asked for again after a reconnect.
         */
        public boolean listRequested;
    }

    /** Avatars already loaded, by address and shape. */
    public static class AvatarCache {
        /**
         * The key is the rounded flag's text placed before the address, such as "true" plus the
         * address, so a rounded and a square copy of one avatar are cached separately.
         */
        final Map<String, Image> images = new HashMap<>();

        public boolean has(String url, boolean rounded) {
            return images.containsKey(rounded + url);
        }

        public Image get(String url, boolean rounded) {
            return images.get(rounded + url);
        }

        public void put(String url, boolean rounded, Image image) {
            images.put(rounded + url, image);
        }
    }

    /** The in-game menu: its panel is the open table's info panel. */
    public class GameMenu {
        public final MenuPanel panel = new MenuPanel();
    }

    public class MenuPanel {
        public void open() {
            // Does nothing when no table is open or when its info panel has not been built yet.
            if (rouletteScreen != null && rouletteScreen.infoPanel != null) rouletteScreen.infoPanel.show();
        }
    }

    /**
     * Created in create() with a ScreenViewport, so one stage unit is one pixel; toasts and
     * dialogs are placed on this stage.
     */
    public Stage stage;
    public JSONObject startParams;
    public TextureAtlas splashAtlas;
    public final Settings settings = new Settings();
    public final Config config = new Config();
    public final Logger logger = new Logger();
    public LoadingDialog loadingDialog;
    public SessionFactory.Session session;

    /** Name of the server asked for ("" = none). */
    public String serverToConnect = "";
    /** -1 none, 3 join the invited game after the server switch, 4 rejoin the saved game. */
    public int joinState = -1;
    public JSONObject joinParams;
    public boolean offlineMode, googleAuthPending, connecting, reconnectRequested;

    /** Chip values in hundredths, ascending; chip i shows AppController.chipDrawables[i]. */
    public final long[] chipValues = {100, 200, 500, 1000, 2500, 5000, 10000, 50000, 250000, 500000, 1000000, 5000000,
            10000000L, 25000000L, 50000000L, 100000000L, 250000000L, 500000000L, 1000000000L, 2500000000L, 5000000000L,
            10000000000L, 25000000000L, 50000000000L, 100000000000L, 250000000000L, 500000000000L, 1000000000000L,
            2500000000000L, 5000000000000L, 10000000000000L};
    /** Values shown on the chip buttons (labelText). */
    public final long[] labels = chipValues;

    public final Set<Long> ignoredPlayers = new HashSet<>();
    public final FriendsData friendsData = new FriendsData();
    public final Tools tools = new Tools();
    public final GameMenu gameMenu = new GameMenu();
    /** Layers the screens keep above their own actors. */
    public final Group statusBar = new Group(), overlay = new Group();
    public Actor popupLayer;
    /**
     * Fractions of the avatar's size used by createScoreBadge: a 100×100 avatar gets a 45×25
     * badge.
     */
    public float badgeWidthRatio = 0.45f, badgeHeightRatio = 0.25f;

    public RouletteScreen rouletteScreen;
    public GameListScreen gameListScreen;
    public GameLookupScreen gameLookupScreen;
    public CreateGameScreen createGameScreen;
    public TableView tableView;
    public ShopScreen shopScreen;
    public Screen lobbyScreen, newsScreen, statsScreen, bonusScreen, rulesScreen, profileScreen, chatScreen, friendsScreen,
            tournamentScreen, notificationScreen, historyScreen, leaderboardScreen, depositScreen, withdrawScreen,
            settingsScreen, promoScreen, achievementsScreen, referralScreen, buyFriendsScreen, filtersScreen,
            currentScreen, currentListScreen, menuEntryScreen, searchEntryScreen;

    public CommandHandler uuHandler, errHandler, flUpdateHandler, flDeleteHandler, betsHandler, signHandler,
            confirmedHandler, serverHandler, authorizedHandler, assetsHandler, giveAssetHandler, giveAchieveHandler,
            giveCollItemHandler, usersByTokensHandler, deleteConversationHandler, gamesHandler, messageHandler,
            alertHandler, tokenHandler, lagHandler, userInfoHandler, inviteToGameHandler, freeHandler,
            imgMsgPriceHandler, screenChangeHandler, googleNeedRegistrationHandler, googleAuthSuccessHandler,
            dayBonusHandler, changeServerHandler, migrateHandler, migrateInfoHandler, adNetsHandler,
            functionalUnavailableHandler, deleteNoticeHandler, deleteAccountHandler, removeDeletionHandler,
            integrityTokenHandler;

    /**
     * Not set at construction: assets, assetManager, serverList and fonts are filled in create(),
     * connection and sounds only when registerNetModule and setSoundBank are called.
     */
    AppController assets;
    RouletteConnector connection;
    SoundBank sounds;
    AssetManager assetManager;
    ServerList serverList;
    Fonts fonts;
    final Translator translator = new Translator();
    final LanguageManager languageManager = new LanguageManager();
    final ThemeManager themeManager = new ThemeManager();
    /**
     * Platform keeps only this reference and reaches assets and fonts when its methods run, so
     * those methods need create() to have run.
     */
    final Platform platform = new Platform(this);
    final Display display = new Display();
    final RankManager rankManager = new RankManager();
    final UserState userState = new UserState();
    final AvatarCache avatarCache = new AvatarCache();
    /** Screens kept by pushScreen for later. */
    public final Array<Screen> screenStack = new Array<>();

    @Override
    public void create() {
        stage = new Stage(new ScreenViewport());
        assetManager = new AssetManager();
        // The AppController has to exist before measure(), which writes the screen sizes into it,
        // and before the fonts and handlers that read it.
        assets = new AppController();
        assets.setGameMode("packs/roul/");
        measure();
        fonts = new Fonts();
        serverList = new ServerList();
        // childrenOnly lets touches on the empty parts of these layers reach the actors below,
        // while their children still receive input.
        statusBar.setTouchable(Touchable.childrenOnly);
        overlay.setTouchable(Touchable.childrenOnly);
        // Set here because GlobalHandlers.install assigns every other handler but this one.
        inviteToGameHandler = new GameInviteListener(this);
        GlobalHandlers.install(this);
        // Comes last, so all handlers and shared objects exist when SplashScreen starts using
        // them.
        setScreen(new SplashScreen(this));
    }

    /** Screen sizes the splash and layouts read from the AppController. */
    void measure() {
        int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
        // sizeX is always the long side and sizeY the short one whatever the orientation, while
        // the offsets keep the raw width and height; a 1920×1080 window gives 1920, 1080 and a
        // fontScale of 10.8.
        assets.setSizeX(Math.max(w, h));
        assets.setSizeY(Math.min(w, h));
        assets.setOffsetX(w);
        assets.setOffsetY(h);
        display.fontScale = Math.min(w, h) / 100f;
    }

    @Override
    public void render() {
        super.render();
        // assets load a step per frame: frames keep coming while any are queued, even when rendering is on demand
        if (!assetManager.isFinished()) Gdx.graphics.requestRendering();
    }

    @Override
    public void resize(int width, int height) {
        // measure() runs before super.resize so the screen's own resize already sees the new
        // sizes.
        measure();
        super.resize(width, height);
    }

    @Override
    public void dispose() {
        // super.dispose hides the current screen first; the connection is closed only if one was
        // registered.
        super.dispose();
        if (connection != null) connection.closeSelector();
        assetManager.dispose();
    }

    /** Keeps s on the screen stack; the screen showing stays until it is replaced. */
    public void pushScreen(Screen s) {
        screenStack.add(s);
    }

    /** Shows s in place of the current screen from the next frame, never inside the current screen's show(). */
    public void replaceScreen(final Screen s) {
        // postRunnable runs on the render thread before the next frame, so the old screen's hide
        // and the new screen's show happen outside the caller's current call chain.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                setScreen(s);
            }
        });
    }

    /** Opens the lobby unless another screen has been chosen meanwhile; with later, after the switch under way. */
    public void openLobby(final boolean always, boolean later) {
        // The screen showing at call time; the lobby opens later only if that screen is still
        // current, or when always is true.
        final Screen leaving = getScreen();
        Runnable open = new Runnable() {
            @Override
            public void run() {
                if (always || getScreen() == leaving) {
                    // The flag is raised only around the lobby's show and lowered right after, so
                    // the lobby can tell a return from other ways in; connection must already be
                    // registered.
                    connection.returningToLobby = true;
                    setScreen(lobbyScreen);
                    connection.returningToLobby = false;
                }
            }
        };
        if (later) Gdx.app.postRunnable(open);
        else open.run();
    }

    public void onBackPressed() {
        logger.info("back from " + getScreen());
    }

    public void registerNetModule(RouletteConnector connector) {
        // A null connector is ignored and any earlier one is kept.
        if (connector != null) connection = connector;
    }

    public void setSession(SessionFactory.Session session) {
        this.session = session;
    }

    public void setSoundBank(SoundBank soundBank) {
        sounds = soundBank;
    }

    /** Closes the connection before host and port change. */
    public void disconnect() {
        // Needs a registered connector; without one this call fails.
        connection.closeSelector();
    }

    public void reconnect() {
        connection.resetConnection();
    }

    public void showWrongServerError() {
        platform.showToast(translator.translate("Could not reach the requested server"), true);
    }

    public void onServerConnected() {
        reconnectRequested = false;
    }

    /** Before a reconnect: the friend list has to be asked for again. */
    public void onConnectionReset() {
        // Only the flag is reset; the cached friends stay in the map until updates replace or
        // remove them.
        friendsData.listRequested = false;
    }

    public boolean isFriend(long userId) {
        PlayerInfo info = friendsData.users.get(userId);
        // Only entries marked FRIEND count, and an unknown id gives false.
        return info != null && info.userType == RSTUserGroup.USER_TYPE.FRIEND;
    }

    /** Whether the date "yyyy-MM-dd'T'HH:mm:ss" is still ahead. */
    public boolean isDtpActive(String dtp) {
        try {
            // Parsed in the default time zone and compared with the current time; text that does
            // not parse, such as "soon", counts as inactive.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dtp).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /** Money is kept in hundredths and shown in whole units. */
    public String formatAmount(long amount) {
        // Integer division drops the hundredths, so 2599 gives "25".
        return String.valueOf(amount / 100);
    }

    /** Short text for an amount in hundredths: 2500 → "25", 250000 → "2.5K". */
    public String labelText(long amount) {
        // Works in whole units: 250000 hundredths become 2500.0, then one division gives 2.5 with
        // i = 1.
        double value = amount / 100d;
        int i = 0;
        // Divides by 1000 at most four times, up to T; larger values stay as a growing number of
        // T.
        while (value >= 1000 && i < 4) {
            value /= 1000;
            i++;
        }
        // A whole value prints without ".0". The suffix is the i-th character of " KMBT", trimmed
        // so that i = 0 adds nothing. For example, 100000000 becomes 1000000, then 1 after two
        // divisions, which gives "1M".
        return (value == (long) value ? String.valueOf((long) value) : String.valueOf(value)) + " KMBT".substring(i, i + 1).trim();
    }

    /** Index of the highest chip not above value (0 for less than the smallest). */
    public int chipIndexFor(long value) {
        // Walks down from the largest chip: 3000 stops at 2500, index 4. Any value under 100 ends
        // at index 0 because the loop never tests that chip.
        int i = chipValues.length - 1;
        while (i > 0 && chipValues[i] > value) i--;
        return i;
    }

    /** How many chips of each value make up amount, highest chips first. */
    public long[] stackCounts(long amount) {
        long[] counts = new long[chipValues.length];
        // Greedy from the largest chip: 2600 gives one chip at index 4 (2500) and one at index 0
        // (100); any remainder under 100 is counted nowhere.
        for (int i = chipValues.length - 1; i >= 0; i--) {
            counts[i] = amount / chipValues[i];
            amount %= chipValues[i];
        }
        return counts;
    }

    public Group createChipStack(long amount, float size) {
        ImageStackGroup stack = new ImageStackGroup(size);
        stack.setValue(amount);
        return stack;
    }

    /** A chip stack with the amount beside it, as wide as both. */
    public Group createAmountGroup(long amount, float height) {
        Group group = new Group();
        // The stack size comes from the height through the 1.4166666 ratio, so a height of 85
        // gives 60; the label starts 20% of the stack's width past the stack's left edge.
        ImageStackGroup stack = new ImageStackGroup(height / 1.4166666f);
        stack.setValue(amount);
        Label label = new Label(formatAmount(amount), assets.getYellowStyle());
        // Scales the font so that its line height is 60% of the group height.
        label.setFontScale(height * 0.6f / label.getStyle().font.getLineHeight());
        label.setSize(label.getPrefWidth(), height);
        label.setPosition(stack.getWidth() * 1.2f, 0);
        group.addActor(stack);
        group.addActor(label);
        // getRight() is the label's x plus its width, so the group spans from the stack's left
        // edge to the end of the text.
        group.setSize(label.getRight(), height);
        return group;
    }

    /** The score on a dark plate, sized from the avatar by the badge ratios. */
    public Group createScoreBadge(long score, Image avatar) {
        Group badge = new Group();
        badge.setSize(avatar.getWidth() * badgeWidthRatio, avatar.getHeight() * badgeHeightRatio);
        // Touches pass through the badge to the avatar under it.
        badge.setTouchable(Touchable.disabled);
        Image plate = new Image(assets.getWhitePixel());
        // Tinting the white pixel black at 60% alpha makes a translucent plate.
        plate.setColor(0, 0, 0, 0.6f);
        plate.setSize(badge.getWidth(), badge.getHeight());
        badge.addActor(plate);
        // labelText expects hundredths, so the score is multiplied by 100: a score of 2500 shows
        // "2.5K".
        Label label = new Label(labelText(score * 100), assets.getYellowStyle());
        label.setFontScale(badge.getHeight() * 0.8f / label.getStyle().font.getLineHeight());
        label.setBounds(0, 0, badge.getWidth(), badge.getHeight());
        label.setAlignment(Align.center);
        badge.addActor(label);
        return badge;
    }

    public AppController getAssets() {
        return assets;
    }

    public RouletteConnector getConnector() {
        return connection;
    }

    public SoundBank getSounds() {
        return sounds;
    }

    public Translator getTranslator() {
        return translator;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    public Platform getPlatform() {
        return platform;
    }

    public ServerList getServerList() {
        return serverList;
    }

    /** The server picker of GameJoinCallback: the server list. */
    public ServerList getMenu() {
        return serverList;
    }

    public Display getDisplay() {
        return display;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public Fonts getFonts() {
        return fonts;
    }

    public RankManager getRankManager() {
        return rankManager;
    }

    public UserState getUserState() {
        return userState;
    }

    public AvatarCache getAvatarCache() {
        return avatarCache;
    }
}
