/*
 * Builds one lambda for each global command and stores it in the app's handler fields, ready for
 * SplashScreen to register; GameApp.create calls install just before showing SplashScreen.
 * Handlers that touch the stage or a screen post their work to the next frame, while those that
 * only update connector fields, save a value or send a reply run at once. The friend handlers keep
 * friendsData and the open table in step, and the authorized handler routes the player into a
 * game, to the lobby, or back into the screen that was open during a server switch.
 */
package com.pelmelin;

import com.badlogic.gdx.Gdx;
import com.pelmelin.net.RouletteConnector;
import com.pelmelin.uiscreens.LobbyScreen;
import com.pelmelin.utils.RSTUserGroup;

import org.json.JSONObject;

import app.roulette.screen.RouletteScreen;
import auth.AuthScreen;
import handlers.CommandHandler;
import startup.StartScreen;
import users.PlayerInfo;

/**
 * The app-wide server commands SplashScreen registers (all but invite_to_game). The connector
 * itself moves userStatus on "confirmed"/"authorized" and reads the user id on "authorized".
 * The connector calls them on the GL thread (JsonIpServerConnector posts each message).
 */
class GlobalHandlers {

    static void install(final GameApp app) {
        app.uuHandler = (cmd, p) -> {
            RouletteConnector c = app.getConnector();
            // optString and optLong fall back to the current values, so fields missing from the
            // message keep what the connector already had.
            c.userName = p.optString("name", c.userName);
            c.credits = p.optLong("credits", c.credits);
            c.score = p.optLong("score", c.score);
            // read back by RouletteConnector.loadUserData on the next start
            app.getAssets().getPreferences().putString("name", c.userName).putLong("score", c.score).flush();
            // Only the lobby is refreshed, and only while it is the screen showing.
            if (app.getScreen() == app.lobbyScreen)
                ((LobbyScreen) app.lobbyScreen).showProfile();
        };
        // Errors and alerts share one handler: the message's msg text as a short toast, or an
        // empty toast when msg is absent.
        app.errHandler = app.alertHandler = (cmd, p) -> Gdx.app.postRunnable(() -> app.getPlatform().showToast(p.optString("msg"), false));
        app.functionalUnavailableHandler = (cmd, p) -> Gdx.app.postRunnable(() -> app.getPlatform().showToast(app.getTranslator().translate("Functional is unavailable"), false));
        // {kind, user: {id, name, avatar, score, frame, achieve}}, one per friend (the reply to "friend_list"),
        // the shape RouletteScreen.addInvitableFriend reads
        app.flUpdateHandler = (cmd, p) -> Gdx.app.postRunnable(() -> {
            JSONObject u = p.optJSONObject("user");
            PlayerInfo friend = new PlayerInfo();
            friend.id = u.optLong("id");
            friend.name = u.optString("name");
            friend.avatar = u.optString("avatar");
            friend.score = u.optLong("score");
            friend.frame = u.optString("frame");
            friend.achieve = u.optString("achieve");
            friend.userType = RSTUserGroup.USER_TYPE.FRIEND;
            // put replaces an earlier entry with the same id, so a repeated update changes that
            // friend in place and keeps its position in the ordered map.
            app.friendsData.users.put(friend.id, friend);
            if (app.rouletteScreen != null)
                app.rouletteScreen.addInvitableFriend(p);
        });
        app.flDeleteHandler = (cmd, p) -> Gdx.app.postRunnable(() -> {
            // Removing an id that is not listed does nothing; the open table's friend table is
            // rebuilt either way.
            app.friendsData.users.remove(p.optLong("id"));
            if (app.rouletteScreen != null)
                app.rouletteScreen.fillFriendsTable();
        });
        // The create form on show built its slider on the default list meanwhile: it now spans the
        // server's list, as layoutScreen does with a known one.
        app.betsHandler = (cmd, p) -> {
            RouletteConnector c = app.getConnector();
            // Stored even when another screen is showing, so a form opened later can read it.
            c.betValues = p.optJSONArray("bets");
            if (c.betValues != null && app.getScreen() == app.createGameScreen) {
                // The first and last entries become the slider's bounds, which takes the list as
                // ascending; an empty array gives 0 for both.
                app.getAssets().getOptions().setBetMin(c.betValues.optLong(0));
                app.getAssets().getOptions().setBetMax(c.betValues.optLong(c.betValues.length() - 1));
                app.createGameScreen.rebuildSlider();
            }
        };
        // Sends the payload straight back as a "sign" command.
        app.signHandler = (cmd, p) -> app.getConnector().send("sign", p);
        // Passes whether a Google id token is held, which picks the way authenticate signs in.
        app.confirmedHandler = (cmd, p) -> app.getConnector().authenticate(app.getConnector().googleIdToken != null);
        app.tokenHandler = (cmd, p) -> {
            app.getConnector().authToken = p.optString("token");
            // Saved so that the next start can sign in with it.
            app.getAssets().saveToken(app.getConnector().authToken);
        };
        // Also run by StartScreen.show, in case sign-in ended before the screens were built.
        app.authorizedHandler = (cmd, p) -> Gdx.app.postRunnable(() -> {
            // No lobby means the screens are not built yet; the later call from StartScreen.show
            // handles this case.
            if (app.lobbyScreen == null)
                return;
            if (app.joinState == 3 || app.joinState == 4) {
                // 3: the invite accepted before the server switch; 4: the game saved when the app
                // was left
                long id = app.joinState == 3 ? app.joinParams.optLong("game_id") : app.getAssets().getPreferences().getLong("currentGame", -1);
                JSONObject join = new JSONObject().put("id", id);
                if (app.joinState == 3 && app.joinParams.has("password"))
                    join.put("password", app.joinParams.optString("password"));
                // Reset before the switch, so a repeated authorized does not join the game again.
                app.joinState = -1;
                // A new table screen is made each time. The game id is set before setScreen so
                // that its show already knows the game, and the join request follows.
                app.rouletteScreen = new RouletteScreen();
                app.rouletteScreen.currentGameId = id;
                app.setScreen(app.rouletteScreen);
                app.getConnector().send("join", join);
            } else if (app.getScreen() instanceof StartScreen || app.getScreen() instanceof AuthScreen) {
                app.setScreen(app.lobbyScreen);
            } else if (app.getScreen() == app.gameListScreen || app.getScreen() == app.gameLookupScreen) {
                // signed in again after a server switch: the list asks the new server
                app.getScreen().resume();
            } else if (app.getScreen() == app.createGameScreen) {
                // the same after a switch from the form: shown again, it asks for the new bet list
                app.setScreen(app.createGameScreen);
            }
        });
        app.freeHandler = (cmd, p) -> {
            // Both values are only stored on the connector for later readers.
            app.getConnector().freeCredits = p.optLong("credits");
            app.getConnector().freeCreditsPeriod = p.optLong("period");
        };
        app.changeServerHandler = (cmd, p) -> {
            app.serverToConnect = p.optString("server");
            // The server list is pointed at the new name first, so the connection reset reconnects
            // to that server.
            app.getMenu().setServer(app.serverToConnect);
            app.getConnector().resetConnection();
        };
        // Nothing in the client uses what these commands bring.
        CommandHandler ignore = (cmd, p) -> { };
        app.serverHandler = app.assetsHandler = app.giveAssetHandler = app.giveAchieveHandler = app.giveCollItemHandler = ignore;
        app.usersByTokensHandler = app.deleteConversationHandler = app.gamesHandler = app.messageHandler = ignore;
        // Posted because the user info panel lives on the stage.
        app.userInfoHandler = (cmd, p) -> Gdx.app.postRunnable(() -> app.getAssets().getUserInfoPanel().showInfo(p));
        app.lagHandler = app.imgMsgPriceHandler = app.screenChangeHandler = ignore;
        app.googleNeedRegistrationHandler = app.googleAuthSuccessHandler = app.dayBonusHandler = ignore;
        app.migrateHandler = app.migrateInfoHandler = app.adNetsHandler = app.deleteNoticeHandler = ignore;
        app.deleteAccountHandler = app.removeDeletionHandler = app.integrityTokenHandler = ignore;
    }
}
