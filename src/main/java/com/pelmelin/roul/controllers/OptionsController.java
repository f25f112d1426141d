/*
 * Keeps the table-creation options (bet limits, game type, fast and private flags, password and
 * the enabled filters) in fields. It loads them once from the GameApp preferences in the
 * constructor and writes them back through save(). Every setter except setBuyInFactor changes one
 * field and then calls save(), which rewrites all fourteen keys and flushes, so storage mirrors
 * the fields after such a setter returns. Getters return the cached fields without rereading
 * storage. The constructor and save() must use identical key names and value types, or saved
 * values are silently replaced by defaults on the next load.
 */
package com.pelmelin.roul.controllers;

import com.badlogic.gdx.Gdx;
import com.pelmelin.GameApp;

public class OptionsController {

    /**
     * These initializers repeat the defaults passed to the preference getters; the constructor
     * overwrites every one, so a new default only takes effect when it is changed in the
     * constructor call.
     */
    private long buyInFactor = 100;

    private long betMin = 100;
    private long betMax = 50000000;
    private long betLeft = 10000;
    private long betRight = 5000000000L;
    private boolean withoutTrackEnabled = true,  withTrackEnabled = true;
    private long bet = 100;
    /**
     * Held as a GAME_TYPE ordinal, so the saved integer depends on enum order: the default
     * WITHTRACK gives 2.
     */
    private int gameType = GAME_TYPE.WITHTRACK.ordinal();
    private boolean fast = false;
    private boolean isPrivate = false;
    private String password = "";

    /**
     * These three public strings are neither loaded nor written by save(), so their values last
     * only as long as this object.
     */
    public String sound = "", player = "", field = "";
    /**
     * No initializer; both flags stay false only until the constructor reads "sF" and "sNF", whose
     * defaults are true.
     */
    private boolean fastGamesEnabled, notFastGamesEnabled;

    public OptionsController() {
        // The cast requires the running application listener to be a GameApp; any other listener
        // throws ClassCastException here.
        GameApp app = ((GameApp) Gdx.app.getApplicationListener());
        buyInFactor = app.getAssets().getPreferences().getLong("buyInFactor", 100);
        betLeft = app.getAssets().getPreferences().getLong("betLeft", 10000);
        betRight = app.getAssets().getPreferences().getLong("betRight", 5000000000L);
        betMin = app.getAssets().getPreferences().getLong("betMin", 100);
        betMax = app.getAssets().getPreferences().getLong("betMax", 50000000);
        withoutTrackEnabled = app.getAssets().getPreferences().getBoolean("tWithoutTrack", true);
        withTrackEnabled = app.getAssets().getPreferences().getBoolean("tWithTrack", true);
        fastGamesEnabled = app.getAssets().getPreferences().getBoolean("sF", true);
        notFastGamesEnabled = app.getAssets().getPreferences().getBoolean("sNF", true);
        bet = app.getAssets().getPreferences().getLong("bet", 100);
        // The key contains a space and must match the one written in save().
        gameType = app.getAssets().getPreferences().getInteger("game type", GAME_TYPE.WITHTRACK.ordinal());
        fast = app.getAssets().getPreferences().getBoolean("fast", false);
        isPrivate = app.getAssets().getPreferences().getBoolean("isPrivate", false);
        password = app.getAssets().getPreferences().getString("password", "");
    }

    public void setNotFastGamesEnabled(boolean notFastGamesEnabled) {
        this.notFastGamesEnabled = notFastGamesEnabled;
        save();
    }

    public void setWithTrackEnabled(boolean withTrackEnabled) {
        this.withTrackEnabled = withTrackEnabled;
        save();
    }

    public void setWithoutTrackEnabled(boolean withoutTrackEnabled) {
        this.withoutTrackEnabled = withoutTrackEnabled;
        save();
    }

    /**
     * Writes every option, not only the changed one, so each setter call costs a full rewrite plus
     * a flush.
     */
    public void save () {
        GameApp app = ((GameApp) Gdx.app.getApplicationListener());
        app.getAssets().getPreferences().putLong("buyInFactor", buyInFactor);
        app.getAssets().getPreferences().putLong("betLeft", betLeft);
        app.getAssets().getPreferences().putLong("betRight", betRight);
        app.getAssets().getPreferences().putLong("betMin", betMin);
        app.getAssets().getPreferences().putLong("betMax", betMax);
        app.getAssets().getPreferences().putBoolean("tWithoutTrack", withoutTrackEnabled);
        app.getAssets().getPreferences().putBoolean("tWithTrack", withTrackEnabled);
        app.getAssets().getPreferences().putBoolean("sF", fastGamesEnabled);
        app.getAssets().getPreferences().putBoolean("sNF", notFastGamesEnabled);
        app.getAssets().getPreferences().putLong("bet", bet);
        app.getAssets().getPreferences().putInteger("game type", gameType);
        app.getAssets().getPreferences().putBoolean("fast", fast);
        app.getAssets().getPreferences().putBoolean("isPrivate", isPrivate);
        app.getAssets().getPreferences().putString("password", password);
        // libGDX Preferences keep puts in memory until flush, so without this call the values
        // would not survive a restart.
        app.getAssets().getPreferences().flush();
    }

    /**
     * Ordinals are NULL 0, WITHOUTTRACK 1 and WITHTRACK 2; gameType holds and persists these
     * integers, so inserting or reordering constants reinterprets saved values.
     */
    public enum GAME_TYPE {NULL, WITHOUTTRACK, WITHTRACK}

    public void setBet(long bet) {
        this.bet = bet;
        save();
    }

    public void setBetLeft(long betLeft) {
        this.betLeft = betLeft;
        save();
    }

    public void setBetMax(long betMax) {
        this.betMax = betMax;
        save();
    }

    public void setBetMin(long betMin) {
        this.betMin = betMin;
        save();
    }

    public void setBetRight(long betRight) {
        this.betRight = betRight;
        save();
    }

    public void setFast(boolean fast) {
        this.fast = fast;
        save();
    }

    public void setPassword(String password) {
        this.password = password;
        save();
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
        save();
    }

    /**
     * Any int is stored and saved as given; nothing here checks that it is a valid GAME_TYPE
     * ordinal.
     */
    public void setGameType(int gameType) {
        this.gameType = gameType;
        save();
    }

    public void setFastGamesEnabled(boolean fastGamesEnabled) {
        this.fastGamesEnabled = fastGamesEnabled;
        save();
    }

    public long getBet() {
        return bet;
    }

    public long getBetLeft() {
        return betLeft;
    }

    public long getBetMax() {
        return betMax;
    }

    public long getBetMin() {
        return betMin;
    }

    public long getBetRight() {
        return betRight;
    }

    public long getBuyInFactor() {
        return buyInFactor;
    }

    public String getPassword() {
        return password;
    }

    public int getGameType() {
        return gameType;
    }

    public boolean isFast() {
        return fast;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isFastGamesEnabled() {
        return fastGamesEnabled;
    }

    public boolean isNotFastGamesEnabled() {
        return notFastGamesEnabled;
    }

    public boolean isWithTrackEnabled() {
        return withTrackEnabled;
    }

    public boolean isWithoutTrackEnabled() {
        return withoutTrackEnabled;
    }


    /**
     * Unlike the other setters this does not call save(), so the new factor reaches storage only
     * when a later setter or an explicit save() writes it.
     */
    public void setBuyInFactor(long buyInFactor) {
        this.buyInFactor = buyInFactor;
    }
}
