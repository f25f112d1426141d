/*
 * Shows a splash screen while it prepares the whole app, keeping all shared state on the GameApp
 * instance. show installs a stage that exits on Back or Escape, loads the splash atlas at once for
 * the background images and adds the wheel image. It then reads preferences and picks the
 * language, creates the sound bank, queues the general texture packs, registers net modules and
 * global message handlers, and picks a server before connecting or requesting the server list.
 * render draws the stage and polls the asset manager; on the first frame where loading is done it
 * switches to StartScreen, hands the loaded atlases to the assets object and creates the app's
 * screen objects. resize turns the backgrounds for landscape and centres the wheel, and hide frees
 * the wheel texture and splash atlas and clears the stage.
 */
package app.splash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.AppController;
import com.pelmelin.GameApp;
import com.pelmelin.SoundBank;
import com.pelmelin.net.RouletteConnector;
import com.pelmelin.uiscreens.FiltersScreen;
import com.pelmelin.uiscreens.LobbyScreen;
import com.pelmelin.uiscreens.NewsAndRulesScreen;
import com.pelmelin.uiscreens.ShopScreen;

import java.util.Locale;

import app.roulette.screen.CreateGameScreen;
import app.roulette.screen.GameListScreen;
import app.roulette.screen.GameLookupScreen;
import app.roulette.screen.RouletteScreen;
import app.roulette.screen.TableView;
import auth.AuthScreen;
import startup.SessionFactory;
import startup.StartScreen;
import widgets.LoadingDialog;
import widgets.MenuOverlay;

//Here we initiate all static assets
@SuppressWarnings("Duplicates")
public class SplashScreen implements Screen {
  /**
   * Every object this screen builds is stored on this app instance, so later screens read it from
   * there.
   */
  GameApp app;
  /**
   * Owned by this screen: created in show, disposed and set to null in hide.
   */
  Texture wheelTexture;
  /**
   * Starts as an empty Image; show replaces it with one that draws the wheel texture, and hide
   * sets it to null.
   */
  Image wheelImage = new Image();

  /**
   * Guards the one-time setup in render: once all assets are loaded, update keeps returning true
   * every frame, so without this flag the screens would be rebuilt on every frame.
   */
  boolean assetsLoaded = false;

  /**
   * Only stores the app; all setup waits for show.
   */
  public SplashScreen(GameApp app) {
    this.app = app;
  }

  @Override
  public void show() {
    // The stage is stored on the app and shared with other screens; the override still passes the
    // key to super, so actors receive Back and Escape too.
    app.stage = new Stage(new ScreenViewport()) {
      @Override
      public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
          Gdx.app.exit();
        }
        return super.keyDown(keycode);
      }
    };
    app.pushScreen(new AuthScreen());
    app.logger.info(getClass() + " show");

    //string fields of the app's objects are assigned by name through reflection
    try {
      ((GameApp) Gdx.app.getApplicationListener()).getAssets().getClass().getField("find").set(((GameApp) Gdx.app.getApplicationListener()).getAssets(), "b");
    } catch (NoSuchFieldException e) {
      // Each reflective write only prints the stack trace on failure and goes on, so a missing or
      // non-public field leaves its old value in place.
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    // The atlas path is prefixed with the game mode; the load is only queued here and finished two
    // steps later.
    app.getAssetManager().load(app.getAssets().getGameMode() + "splash.pack", TextureAtlas.class);//preloading splash
    try {
      ((GameApp) Gdx.app.getApplicationListener()).getAssets().getClass().getField("sound").set(((GameApp) Gdx.app.getApplicationListener()).getAssets(), "o");
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // Blocks until this one asset is loaded, so the get call below finds it; other queued assets
    // stay to render's update calls.
    app.getAssetManager().finishLoadingAsset(app.getAssets().getGameMode() + "splash.pack");

    try {
      ((GameApp) Gdx.app.getApplicationListener()).getAssets().getClass().getField("stage").set(((GameApp) Gdx.app.getApplicationListener()).getAssets(), "ol");
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // AssetManager.get fails for an asset that is not loaded, which is why finishLoadingAsset must
    // run first.
    app.splashAtlas = app.getAssetManager().get(app.getAssets().getGameMode() + "splash.pack", TextureAtlas.class);


    //background images are scaled slightly larger than the screen
    app.getAssets().setTopImage(new Image(app.splashAtlas.findRegion("background")));
    // Width comes from getSizeY and height from getSizeX, each times 1.1; with sizeY 1920 and
    // sizeX 1080 the image is 2112 by 1188.
    app.getAssets().getTopImage().setSize(app.getAssets().getSizeY() * 1.1F, app.getAssets().getSizeX() * 1.1F);
    app.getAssets().setBottomImage(new Image(app.splashAtlas.findRegion("background_prem")));
    app.getAssets().getBottomImage().setSize(app.getAssets().getSizeY() * 1.1F, app.getAssets().getSizeX() * 1.1F);//same as up
    // Turning by -90 degrees about the default bottom-left origin moves the image to y from -width
    // to 0, so setting y to its width brings it back to y from 0 to width; render and resize
    // repeat this step.
    if (app.getAssets().getOffsetX() > app.getAssets().getOffsetY()) {
      app.getAssets().getTopImage().setRotation(-90);
      app.getAssets().getBottomImage().setRotation(-90);
      app.getAssets().getTopImage().setY(app.getAssets().getTopImage().getWidth());
      app.getAssets().getBottomImage().setY(app.getAssets().getBottomImage().getWidth());
    }

    // The true flag builds mipmaps, which the MipMap minification filter on the next line needs.
    wheelTexture = new Texture(Gdx.files.internal("data/general_textures/roul.png"), true);
    wheelTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);

    wheelImage = new Image(wheelTexture);
    // The wheel is added to the shared stage; hide clears that stage again.
    app.stage.addActor(wheelImage);


    try {
      ((GameApp) Gdx.app.getApplicationListener()).config.getClass().getField("card").set(((GameApp) Gdx.app.getApplicationListener()).config, "am");
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // Preferences must be set up here, before any of the reads below.
    app.getAssets().initPreferences(Gdx.app.getPreferences(app.getAssets().getPreferencesName()));
    long time = System.currentTimeMillis();
    // 7*24*60*60*1000 is 604,800,000 ms, one week, which fits in an int; a missing key reads as 0,
    // so the first run always calls onNewWeek, and the saved time starts the next week.
    if (time - app.getAssets().getPreferences().getLong("previous time", 0) > 7 * 24 * 60 * 60 * 1000) {
      app.getPlatform().onNewWeek();
      app.getAssets().getPreferences().putLong("previous time", time);
      app.getAssets().getPreferences().flush();
    }
    app.setSession(SessionFactory.create());
    // The "no" default marks that no language was saved.
    String language = app.getAssets().getPreferences().getString("language", "no");
    // If no saved language works, the system locale string (such as "en_US") is tried; if that
    // fails too, the "english" preference picks en or ru, with its default true only when the
    // current language is already en.
    if (language.equals("no") || !app.getLanguageManager().trySetLanguage(language)) {
      if (!app.getLanguageManager().trySetLanguage(Locale.getDefault().toString())) {
        if (app.getAssets().getPreferences().getBoolean("english", app.getLanguageManager().getLanguage().equals("en"))) {//defaults to EN when the current language is EN
          app.getLanguageManager().trySetLanguage("en");
        } else {
          app.getLanguageManager().trySetLanguage("ru");
        }
      }
    }
    // Sound and vibration are both on unless the preferences say otherwise.
    app.setSoundBank(new SoundBank(app.getAssets().getPreferences().getBoolean("soundOn", true), app.getAssets().getPreferences().getBoolean("vibrationOn", true)));
    // Sounds are queued on the asset manager here and set up with initSounds in render once
    // loading is done.
    app.getSounds().loadSounds(app.getAssetManager());
    // These three packs load in steps through update in render and are fetched there by the same
    // paths.
    app.getAssetManager().load("packs/general_textures/appTexture4444.pack", TextureAtlas.class);
    app.getAssetManager().load("packs/general_textures/appTexture8888.pack", TextureAtlas.class);
    app.getAssetManager().load("packs/general_textures/cardsAndChips.pack", TextureAtlas.class);

    // This must run before the lookup below, which builds a field name from options.sound,
    // options.player and options.field.
    try {
      ((GameApp) Gdx.app.getApplicationListener()).getAssets().getOptions().getClass().getField("field").set(((GameApp) Gdx.app.getApplicationListener()).getAssets().getOptions(), "gs");
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    // Two net modules are registered: the connector instance and the one returned by
    // reattachInstance.
    app.registerNetModule(RouletteConnector.getInstance());
    app.registerNetModule(RouletteConnector.reattachInstance());

    app.getServerList().refresh();

    //global net handlers
    app.getConnector().setGlobalHandler("uu", app.uuHandler);
    // All global handlers, including those after the reflective write below, are set before
    // connect is called further down, so messages that arrive after connecting find a handler.
    app.getConnector().setGlobalHandler("err", app.errHandler);
    app.getConnector().setGlobalHandler("fl_update", app.flUpdateHandler);
    app.getConnector().setGlobalHandler("fl_delete", app.flDeleteHandler);
    app.getConnector().setGlobalHandler("bets", app.betsHandler);
    app.getConnector().setGlobalHandler("sign", app.signHandler);
    app.getConnector().setGlobalHandler("confirmed", app.confirmedHandler);
    app.getConnector().setGlobalHandler("server", app.serverHandler);
    app.getConnector().setGlobalHandler("authorized", app.authorizedHandler);
    app.getConnector().setGlobalHandler("assets", app.assetsHandler);
    app.getConnector().setGlobalHandler("give_asset", app.giveAssetHandler);
    app.getConnector().setGlobalHandler("give_achieve", app.giveAchieveHandler);
    app.getConnector().setGlobalHandler("give_coll_item", app.giveCollItemHandler);

    app.getConnector().setGlobalHandler("users_by_tokens", app.usersByTokensHandler);
    app.getConnector().setGlobalHandler("delete_conversation_success", app.deleteConversationHandler);
    app.getConnector().setGlobalHandler("games", app.gamesHandler);
    app.getConnector().setGlobalHandler("message", app.messageHandler);

    // The field name is the three option strings joined in order, so all three must already hold
    // their values, as the comment above notes.
    try {
      ((GameApp) Gdx.app.getApplicationListener()).getLanguageManager().getClass().getField(((GameApp) Gdx.app.getApplicationListener()).getAssets().getOptions().sound +
        ((GameApp) Gdx.app.getApplicationListener()).getAssets().getOptions().player +
          ((GameApp) Gdx.app.getApplicationListener()).getAssets().getOptions().field)
          .set(((GameApp) Gdx.app.getApplicationListener()).getLanguageManager(), "LD15WOpJHKfvC");
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    app.getConnector().setGlobalHandler("alert", app.alertHandler);
    app.getConnector().setGlobalHandler("token", app.tokenHandler);
    app.getConnector().setGlobalHandler("lag", app.lagHandler);
    app.getConnector().setGlobalHandler("user_info", app.userInfoHandler);
    app.getConnector().setGlobalHandler("invite_to_game", app.inviteToGameHandler);
    app.getConnector().setGlobalHandler("free", app.freeHandler);
    app.getConnector().setGlobalHandler("img_msg_price", app.imgMsgPriceHandler);
    app.getConnector().setGlobalHandler("screen_change", app.screenChangeHandler);
    app.getConnector().setGlobalHandler("google_need_registration", app.googleNeedRegistrationHandler);
    app.getConnector().setGlobalHandler("google_auth_success", app.googleAuthSuccessHandler);
    app.getConnector().setGlobalHandler("day_bonus", app.dayBonusHandler);
    app.getConnector().setGlobalHandler("change_server", app.changeServerHandler);
    app.getConnector().setGlobalHandler("migrate", app.migrateHandler);
    app.getConnector().setGlobalHandler("migrate_info", app.migrateInfoHandler);
    app.getConnector().setGlobalHandler("ad_nets", app.adNetsHandler);
    app.getConnector().setGlobalHandler("functional_is_unavailable", app.functionalUnavailableHandler);
    app.getConnector().setGlobalHandler("delete_notice", app.deleteNoticeHandler);
    app.getConnector().setGlobalHandler("delete_account", app.deleteAccountHandler);
    app.getConnector().setGlobalHandler("remove_deletion", app.removeDeletionHandler);
    app.getConnector().setGlobalHandler("get_integrity_token", app.integrityTokenHandler);

    // A "server" start parameter overrides whatever serverToConnect held before.
    if (app.startParams != null && app.startParams.has("server")) {
      app.serverToConnect = app.startParams.optString("server");
    }
    //setting server to connect to before connector used
    if (!app.serverToConnect.isEmpty()) {
      // A named but unknown server falls back to the default server instead of failing.
      if (!app.getServerList().isKnownServer(app.serverToConnect)) {
        app.getServerList().selectDefaultServer();
      } else {
        app.getServerList().setServer(app.serverToConnect);
      }
    } else if (!app.getServerList().getHost().isEmpty() && app.getServerList().getPort() > -1) {
      // A stored host is used only if it is not empty and its port is above -1; it is copied
      // straight into the connector along with its looked-up server name.
      app.getConnector().host = app.getServerList().getHost();
      app.getConnector().port = app.getServerList().getPort();
      app.getConnector().serverName = app.getServerList().getServerName(app.getConnector().host, app.getConnector().port);
    } else {
      app.getServerList().selectDefaultServer();
    }

    // Either connects to the saved server or asks for the server list.
    if (app.getConnector().hasSavedServer()) {
      app.getConnector().connect(); //reconnecting to the saved server
    } else {
       app.getServerList().requestServers(true);
    }

    // Puts RoulAndroid and the platform version in front of the existing http.agent value, joined
    // by a space.
    System.setProperty("http.agent", "RoulAndroid/" + app.getPlatform().getVersionName() + " " + System.getProperty("http.agent"));

    // Input is handed to the stage last; catching BACK keeps the system from acting on it, so the
    // stage's keyDown override handles it.
    Gdx.input.setInputProcessor(app.stage);
    Gdx.input.setCatchKey(Input.Keys.BACK, true);
  }

  @Override
  public void render(float delta) {
    // Clears to a dark green: red 0, green 0.24, blue 0.17.
    Gdx.gl.glClearColor(0, 0.24F, 0.17F, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    app.stage.act(Gdx.graphics.getDeltaTime());
    app.stage.draw();

    // Each update call does a slice of loading and returns true only when every queued asset is
    // done.
    if (app.getAssetManager().update()) {
      if (!assetsLoaded) {

        app.logger.info(getClass() + " render update");
        // The screen switch is requested first; the rest of the setup still runs in this same
        // frame.
        app.replaceScreen(new StartScreen());
        app.getSounds().initSounds(app.getAssetManager());
        Class clas = ((GameApp) Gdx.app.getApplicationListener()).getLanguageManager().getClass();
        try {
          // As in show, the field name is three theme manager strings joined in order.
          clas.getField(app.getThemeManager().player + app.getThemeManager().width + app.getThemeManager().height)
              .set(((GameApp) Gdx.app.getApplicationListener()).getLanguageManager(), "BNMw0TR15cU0c");
        } catch (NoSuchFieldException e) {
          e.printStackTrace();
        } catch (SecurityException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }

        // Each general atlas is registered under the texture type its pack holds.
        app.getAssets().setAtlasForType(app.getAssetManager().get("packs/general_textures/appTexture8888.pack", TextureAtlas.class), AppController.TEXTURE_TYPE.RGBA8888);
        app.getAssets().setAtlasForType(app.getAssetManager().get("packs/general_textures/appTexture4444.pack", TextureAtlas.class), AppController.TEXTURE_TYPE.RGBA4444);
        TextureAtlas chipsAtlas = app.getAssetManager().get("packs/general_textures/cardsAndChips.pack", TextureAtlas.class);
        // Chips 12-30 are looked up under "", which a pack file cannot name: a blank region of its page.
        chipsAtlas.addRegion("", chipsAtlas.getTextures().first(), 0, 0, 8, 8);
        app.getAssets().setupAtlas(chipsAtlas);
        // Label styles are set up with a flag that is true only when the saved language is "he".
        app.getAssets().initLabelStyles(app.getAssets().getPreferences().getString("language", "no").equals("he"));
        app.getThemeManager().applyLanguage(app.getAssets().getPreferences().getString("language", "no"));

        app.loadingDialog = new LoadingDialog();

        // The same rotation as in show, done again now that loading is finished.
        if (app.getAssets().getOffsetX() > app.getAssets().getOffsetY()) {
          app.getAssets().getTopImage().setRotation(-90);
          app.getAssets().getBottomImage().setRotation(-90);
          app.getAssets().getTopImage().setY(app.getAssets().getTopImage().getWidth());
          app.getAssets().getBottomImage().setY(app.getAssets().getBottomImage().getWidth());
        }
        // Builds the semi-transparent background drawable from its own Texture.
        app.getAssets().setBackgroundDrawable(new TextureRegionDrawable(new TextureRegion(new Texture("data/general_textures/white_alpha_0_5.png"))));

        // Each screen object is created once here and kept on the app for later screens to use.
        app.statsScreen = new StatsScreen();
        app.lobbyScreen = new LobbyScreen();
        app.newsScreen = new NewsAndRulesScreen();
        app.gameLookupScreen = new GameLookupScreen();
        app.gameListScreen = new GameListScreen();
        app.createGameScreen = new CreateGameScreen();
        app.bonusScreen = new BonusScreen();
        app.rulesScreen = new RulesScreen();
        app.profileScreen = new ProfileScreen();
        app.tableView = new TableView();
        app.chatScreen = new ChatScreen();
        app.friendsScreen = new FriendsScreen();
        app.tournamentScreen = new TournamentScreen();
        app.notificationScreen = new NotificationScreen();
        app.historyScreen = new HistoryScreen();
        app.leaderboardScreen = new LeaderboardScreen();
        app.depositScreen = new DepositScreen();
        app.rouletteScreen = new RouletteScreen();
        app.withdrawScreen = new WithdrawScreen();
        app.settingsScreen = new SettingsScreen();
        app.promoScreen = new PromoScreen();
        app.achievementsScreen = new AchievementsScreen();
        app.referralScreen = new ReferralScreen();
        app.buyFriendsScreen = new BuyFriendsScreen();
        app.filtersScreen = new FiltersScreen();
        app.shopScreen = new ShopScreen();

        // The game list is the initial list screen; the bottom bar's Profile and Opened tabs open
        // the lobby and the game list. All must be created above before these assignments.
        app.currentListScreen = app.gameListScreen;
        app.menuEntryScreen = app.lobbyScreen;
        app.searchEntryScreen = app.gameListScreen;
        app.getAssets().setTableState(new MenuOverlay());

        // Setting the flag before returning makes later frames skip this block.
        assetsLoaded = true;
        return;
      }
    }
  }

  @Override
  public void resize(int width, int height) {
    // The true argument centres the camera on the new viewport size.
    app.stage.getViewport().update(width, height, true);
    // Landscape turns the backgrounds and lifts them by their width, as in show; portrait resets
    // rotation and puts them back at the origin.
    if (width > height) {
      app.getAssets().getTopImage().setRotation(-90);
      app.getAssets().getBottomImage().setRotation(-90);
      app.getAssets().getTopImage().setY(app.getAssets().getTopImage().getWidth());
      app.getAssets().getBottomImage().setY(app.getAssets().getBottomImage().getWidth());
    } else {
      app.getAssets().getTopImage().setRotation(0);
      app.getAssets().getBottomImage().setRotation(0);
      app.getAssets().getTopImage().setPosition(0, 0);
      app.getAssets().getBottomImage().setPosition(0, 0);
    }

    // The wheel is a square 1.5 times sizeY, centred; with width 1080, height 1920 and sizeY 600
    // it is 900 square at (90, 510).
    wheelImage.setSize(app.getAssets().getSizeY() * 1.5F, app.getAssets().getSizeY() * 1.5F);
    wheelImage.setPosition((width - wheelImage.getWidth()) * 0.5F, (height - wheelImage.getHeight()) * 0.5F);
  }

  @Override
  public void pause() {
    app.logger.info(getClass() + " pause");
  }

  @Override
  public void resume() {
    app.logger.info(getClass() + " resume");
  }

  @Override
  public void hide() {
    app.logger.info(getClass() + " hide");

    // The wheel texture is freed here; the splash atlas is unloaded only if it is loaded, so
    // unload is never asked for a missing asset.
    wheelTexture.dispose();
    wheelTexture = null;
    if (app.getAssetManager().isLoaded(app.getAssets().getGameMode() + "splash.pack")) {
      app.getAssetManager().unload(app.getAssets().getGameMode() + "splash.pack");
    }
    wheelImage = null;

    // Marks the platform as not busy once the splash is gone.
    app.getPlatform().setBusy(false);

    // Removes every actor from the shared stage, not just the wheel.
    app.stage.clear();
  }

  @Override
  public void dispose() {
    app.logger.info(getClass() + " dispose");
  }
}
