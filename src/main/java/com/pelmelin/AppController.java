/*
 * Holds the client's shared state for the roulette app: screen metrics, texture atlases, chip
 * drawables, label styles, stored preferences and round and table data, mostly through plain
 * getters and setters. Atlases arrive in two steps: setAtlasForType fills the large or small slot
 * by texture format, and setupAtlas sets the main atlas and builds the chip drawables from it.
 * getAtlas later merges all three into one lookup atlas, so all three must be set before its first
 * call. initLabelStyles builds every colour style from the app's fonts, and many accessors near
 * the end are aliases that hand out the same style objects. Several methods also set public String
 * fields on other app objects to empty strings by reflection before doing their own work.
 */
package com.pelmelin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.roul.controllers.OptionsController;
import com.pelmelin.utils.RoulBottomBar;

import java.util.HashMap;

import widgets.RoundState;
import widgets.TableState;

public class AppController {

    /**
     * screenScale and contentWidth are only stored and returned here; nothing in this class
     * derives or checks them.
     */
    private float screenScale;
    private float contentWidth;

    /**
     * Filled by setAtlasForType for RGBA4444 (smallAtlas) and RGBA8888 (largeAtlas); getAtlas
     * reads both when it merges, so neither may still be null at that point.
     */
    private TextureAtlas smallAtlas;
    private TextureAtlas largeAtlas;

    /**
     * Main atlas set by setupAtlas. getRegion searches only this atlas, never the merged one, and
     * throws NullPointerException if it is called before setupAtlas.
     */
    public TextureAtlas atlas;

    /**
     * Built by setupAtlas with 31 slots; null until then, so indexing it earlier fails.
     */
    public Drawable[] chipDrawables;

    /**
     * The background texture and drawable are only stored here; this class neither creates nor
     * disposes them.
     */
    private Texture backgroundTexture;
    private TextureRegionDrawable backgroundDrawable;

    private String gameMode;
    private String roomId;

    private boolean active;
    private boolean ready;
    private float balanceAmount;

    private RoundState roundState;
    private TableState tableState;

    private float timer;

    /**
     * Starts empty, so getLastError returns a non-null value until setLastError is given null.
     */
    private String lastError = "";

    private Image topImage;
    private Image bottomImage;
    private Image centerImage;

    private RoulBottomBar bottomBar;

    private float bet;
    private float sizeX;
    private float sizeY;
    private float offsetX;
    private float offsetY;

    /**
     * All assigned by initLabelStyles and null before it runs. In hebrew mode orangeStyle,
     * goldStyle, greenStyle, purpleStyle and brownStyle are never assigned, so their getters
     * return null in that mode.
     */
    private Label.LabelStyle whiteStyle;
    private Label.LabelStyle yellowStyle;
    private Label.LabelStyle blackStyle;
    private Label.LabelStyle whiteFontStyle;
    private Label.LabelStyle redStyle;
    private Label.LabelStyle darkGrayStyle;
    private Label.LabelStyle grayStyle;
    private Label.LabelStyle greenStyle;
    private Label.LabelStyle goldStyle;
    private Label.LabelStyle orangeStyle;
    private Label.LabelStyle cyanStyle;
    private Label.LabelStyle purpleStyle;
    private Label.LabelStyle brownStyle;
    private Label.LabelStyle shadowStyle;
    private Label.LabelStyle amberStyle;

    private String pendingMessage;

    /**
     * Sound starts off until setSoundEnabled is called.
     */
    private boolean soundEnabled = false;

    private OptionsController options;

    /**
     * Either passed in by initPreferences or opened lazily by getToken under preferencesName;
     * saveToken needs one of those to have run first.
     */
    private Preferences preferences;

    /**
     * Chooses which atlas slot setAtlasForType fills.
     */
    public enum TEXTURE_TYPE {RGBA4444, RGBA8888}

    /**
     * Before returning gameMode, sets the public field named controller on the app's settings
     * object to an empty string through reflection. Every reflection failure is printed and
     * swallowed, so the stored mode is returned whether or not the field was changed.
     */
    public String getGameMode() {
        // blanks a field of the settings object, looked up by name
        try {
            ((GameApp)Gdx.app.getApplicationListener()).settings.getClass().getField("controller").set(((GameApp)Gdx.app.getApplicationListener()).settings, "");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return gameMode;
    }

    /**
     * Name of the preferences store that getToken opens when initPreferences has not supplied one.
     */
    final String preferencesName = "PELMELIN_ROUL";

    /**
     * Like getGameMode, first sets the settings field named pelmelin to an empty string by
     * reflection, printing and ignoring any failure, then returns the constant store name.
     */
    public String getPreferencesName() {
        // blanks a field of the settings object, looked up by name
        try {
            ((GameApp)Gdx.app.getApplicationListener()).settings.getClass().getField("pelmelin").set(((GameApp)Gdx.app.getApplicationListener()).settings,"");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return preferencesName;
    }

    /**
     * Opens the store only on first use when no Preferences object was given; returns null when no
     * token has been saved yet.
     */
    public String getToken() {
        if(preferences == null)
        {
            preferences = Gdx.app.getPreferences(preferencesName);
        }
        // Same key that saveToken writes, so a token saved there is read back here.
        return preferences.getString("PELMELIN-ROUL-TOKEN", null);
    }

    /**
     * Stores the atlas in largeAtlas for RGBA8888 and in smallAtlas for every other type; a null
     * type throws NullPointerException from the equals call.
     */
    public void setAtlasForType(TextureAtlas atlases, TEXTURE_TYPE type) {
        if (type.equals(TEXTURE_TYPE.RGBA8888)) {
            // the field name is assembled from three strings held by the fonts object
            try {
                ((GameApp)Gdx.app.getApplicationListener()).getTranslator().getClass().getField(((GameApp)Gdx.app.getApplicationListener()).getFonts().font + ((GameApp)Gdx.app.getApplicationListener()).getFonts().get + ((GameApp)Gdx.app.getApplicationListener()).getFonts().put).set(((GameApp)Gdx.app.getApplicationListener()).getTranslator(), "");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            largeAtlas = atlases;
        } else {
            smallAtlas = atlases;
        }
    }

    /**
     * Also the atlas getRegion reads. getAtlas caches its merge on the first call, so calling
     * setupAtlas again later changes getRegion results but not the merged atlas.
     */
    public void setupAtlas(TextureAtlas atlas) {
        this.atlas = atlas;

        // Slots 0 to 11 follow the chip values in ascending order, so for example index 6 holds
        // the region named 100 and index 11 the region named 50000.
        chipDrawables = new Drawable[31];
        chipDrawables[0] = new TextureRegionDrawable(getRegion("1"));
        chipDrawables[1] = new TextureRegionDrawable(getRegion("2"));
        chipDrawables[2] = new TextureRegionDrawable(getRegion("5"));
        chipDrawables[3] = new TextureRegionDrawable(getRegion("10"));
        chipDrawables[4] = new TextureRegionDrawable(getRegion("25"));
        chipDrawables[5] = new TextureRegionDrawable(getRegion("50"));
        chipDrawables[6] = new TextureRegionDrawable(getRegion("100"));
        chipDrawables[7] = new TextureRegionDrawable(getRegion("500"));
        chipDrawables[8] = new TextureRegionDrawable(getRegion("2500"));
        chipDrawables[9] = new TextureRegionDrawable(getRegion("5000"));
        chipDrawables[10] = new TextureRegionDrawable(getRegion("10000"));
        chipDrawables[11] = new TextureRegionDrawable(getRegion("50000"));
        // Slots 12 to 30 are all looked up with one shared name, so these nineteen entries are
        // separate drawables over the same region.
        chipDrawables[12] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[13] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[14] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[15] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[16] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[17] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[18] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[19] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[20] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[21] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[22] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[23] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[24] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[25] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[26] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[27] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[28] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[29] = new TextureRegionDrawable(getRegion(""));
        chipDrawables[30] = new TextureRegionDrawable(getRegion(""));
    }

    /**
     * Needs the app's fonts to exist. Each call replaces every style it assigns, but styles the
     * chosen branch skips keep whatever value they had before.
     */
    public void initLabelStyles(boolean hebrew) {
        GameApp app = (GameApp) Gdx.app.getApplicationListener();

        // Hebrew mode builds every style from regularFont, including whiteFontStyle, which uses
        // largeFont in the other branch.
        if (hebrew) {
            whiteStyle = new Label.LabelStyle(app.getFonts().regularFont, Color.WHITE);
            yellowStyle = new Label.LabelStyle(app.getFonts().regularFont, Color.YELLOW);
            blackStyle = new Label.LabelStyle(app.getFonts().regularFont, Color.BLACK);

            whiteFontStyle = new Label.LabelStyle(app.getFonts().regularFont, Color.WHITE);

            grayStyle = new Label.LabelStyle(app.getFonts().regularFont, Color.GRAY);
            darkGrayStyle = new Label.LabelStyle(app.getFonts().regularFont, Color.DARK_GRAY);

            redStyle = new Label.LabelStyle(app.getFonts().regularFont, Color.RED);
            // Same components as Color.CYAN, built as a new Color object so it is not shared with
            // the library constant.
            cyanStyle = new Label.LabelStyle(app.getFonts().regularFont, new Color(0,1,1,1));
            shadowStyle = new Label.LabelStyle(app.getFonts().regularFont, Color.BLACK);
            amberStyle = new Label.LabelStyle(app.getFonts().regularFont, new Color(0.69411767f, 0.4f, 0, 1));

        } else {
            // Outside hebrew mode white, yellow and black use smallFont and the rest use
            // largeFont, so getLabelStyle and getNumberStyle draw with different fonts.
            whiteStyle = new Label.LabelStyle(app.getFonts().smallFont, Color.WHITE);
            yellowStyle = new Label.LabelStyle(app.getFonts().smallFont, Color.YELLOW);
            blackStyle = new Label.LabelStyle(app.getFonts().smallFont, Color.BLACK);

            whiteFontStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.WHITE);

            grayStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.GRAY);
            darkGrayStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.DARK_GRAY);

            redStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.RED);
            orangeStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.ORANGE);
            goldStyle = new Label.LabelStyle(app.getFonts().largeFont, new Color(1,0.9254902f,0,1));
            greenStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.GREEN);
            cyanStyle = new Label.LabelStyle(app.getFonts().largeFont, new Color(0, 1,1,1));
            purpleStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.PURPLE);
            brownStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.BROWN);
            shadowStyle = new Label.LabelStyle(app.getFonts().largeFont, Color.BLACK);
            amberStyle = new Label.LabelStyle(app.getFonts().largeFont, new Color(0.69411767f, 0.4f, 0, 1));

        }
    }

    /**
     * Keeps the given Preferences for getToken and saveToken and creates a fresh
     * OptionsController, replacing any earlier one. Around that, it sets two fields to empty
     * strings by reflection, one on the app and one on the assets object; each failure is printed
     * and does not stop the remaining steps.
     */
    public void initPreferences(Preferences preferences) {
        // the field name is assembled from three strings held by the app controller
        try {
            ((GameApp)Gdx.app.getApplicationListener()).getClass().getField(((GameApp)Gdx.app.getApplicationListener()).getAssets().find + ((GameApp)Gdx.app.getApplicationListener()).getAssets().sound + ((GameApp)Gdx.app.getApplicationListener()).getAssets().stage).set(((GameApp)Gdx.app.getApplicationListener()), "");
        } catch (NoSuchFieldException e) {
            // Although the comment above says the app controller, the three name parts come from
            // getAssets(), and the field is set on the application listener.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        this.preferences = preferences;
        options = new OptionsController();

        // Second reflective write: the name is joined from three settings strings and the field is
        // set on the assets object, after options already exists.
        try {
            ((GameApp)Gdx.app.getApplicationListener()).getAssets().getClass().getField(((GameApp)Gdx.app.getApplicationListener()).settings.rstga + ((GameApp)Gdx.app.getApplicationListener()).settings.rstgam + ((GameApp)Gdx.app.getApplicationListener()).settings.pelmelin).set(((GameApp)Gdx.app.getApplicationListener()).getAssets(),"");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public Label.LabelStyle getWhiteFontStyle() {
        return whiteFontStyle;
    }

    public Label.LabelStyle getGoldStyle() {
        return goldStyle;
    }

    public Label.LabelStyle getBlackStyle() {
        return blackStyle;
    }

    public Label.LabelStyle getWhiteStyle() {
        return whiteStyle;
    }

    public Label.LabelStyle getYellowStyle() {
        return yellowStyle;
    }

    /**
     * Null until initPreferences has run.
     */
    public OptionsController getOptions() {
        return options;
    }

    public Label.LabelStyle getAmberStyle() {
        return amberStyle;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public float getBalanceAmount() {
        return balanceAmount;
    }

    public boolean isActive() {
        return active;
    }

    public RoundState getRoundState() {
        return roundState;
    }

    public TableState getTableState() {
        return tableState;
    }

    public TextureRegionDrawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public float getBet() {
        return bet;
    }

    public void setSizeX(float size) {
        sizeX = size;
    }

    public void setSizeY(float size) {
        sizeY = size;
    }

    public void setOffsetY(float offset) {
        offsetY = offset;
    }

    public void setOffsetX(float offset) {
        offsetX = offset;
    }

    public void setCenterImage(Image image) {
        centerImage = image;
    }

    public void setSoundEnabled(boolean checked) {
        soundEnabled = checked;
    }

    public void setBackgroundTexture(Texture texture) {
        backgroundTexture = texture;
    }

    public void setTopImage(Image image) {
        topImage = image;
    }

    public float getSizeX() {
        return sizeX;
    }

    public void setBottomImage(Image image) {
        bottomImage = image;
    }

    public float getSizeY() {
        return sizeY;
    }

    public void setBottomBar(RoulBottomBar bar) {
        bottomBar = bar;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setLastError(String errorMessage) {
        lastError = errorMessage;
    }

    public TextureAtlas getSmallAtlas() {
        return smallAtlas;
    }

    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    public TextureAtlas getLargeAtlas() {
        return largeAtlas;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setScreenScale(float scale) {
        screenScale = scale;
    }

    public Image getCenterImage() {
        return centerImage;
    }

    public void setContentWidth(float width) {
        contentWidth = width;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setTimer(float time) {
        timer = time;
    }

    public Texture getBackgroundTexture() {
        return backgroundTexture;
    }

    public Image getTopImage() {
        return topImage;
    }

    public void setGameMode(String mode) {
        gameMode = mode;
    }

    public Image getBottomImage() {
        return bottomImage;
    }

    public void setRoomId(String room) {
        roomId = room;
    }

    public RoulBottomBar getBottomBar() {
        return bottomBar;
    }

    public String getLastError() {
        return lastError;
    }

    public void setBalanceAmount(float amount) {
        balanceAmount = amount;
    }

    /**
     * Returns findRegion's result directly, which is null when the atlas has no region of that
     * name.
     */
    public TextureRegion getRegion(String name) {
        return atlas.findRegion(name);
    }

    public void setActive(boolean isActive) {
        active = isActive;
    }

    public float getScreenScale() {
        return screenScale;
    }

    public void setRoundState(RoundState state) {
        roundState = state;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public void setReady(boolean isReady) {
        ready = isReady;
    }

    public float getTimer() {
        return timer;
    }

    public void setTableState(TableState state) {
        tableState = state;
    }

    public Label.LabelStyle getShadowStyle() {
        return shadowStyle;
    }

    /**
     * Writes under the key getToken reads and flushes at once so the token persists; throws
     * NullPointerException if neither initPreferences nor getToken has set preferences.
     */
    public void saveToken(String token) {
        preferences.putString("PELMELIN-ROUL-TOKEN", token);
        preferences.flush();
    }

    public Label.LabelStyle getCyanStyle() {
        return cyanStyle;
    }

    public void setBackgroundDrawable(TextureRegionDrawable drawable) {
        backgroundDrawable = drawable;
    }

    public Label.LabelStyle getBrownStyle() {
        return brownStyle;
    }

    public void setBet(float betAmount) {
        bet = betAmount;
    }

    public Label.LabelStyle getDarkGrayStyle() {
        return darkGrayStyle;
    }

    public Label.LabelStyle getGrayStyle() {
        return grayStyle;
    }

    public Label.LabelStyle getGreenStyle() {
        return greenStyle;
    }

    public Label.LabelStyle getOrangeStyle() {
        return orangeStyle;
    }

    public Label.LabelStyle getPurpleStyle() {
        return purpleStyle;
    }

    public Label.LabelStyle getRedStyle() {
        return redStyle;
    }

    /**
     * allAtlas is the cached merge built by getAtlas; whitePixel and headerTexture are created on
     * first request and reused after that.
     */
    private TextureAtlas allAtlas;
    private Texture whitePixel, headerTexture;
    private UserInfoPanel userInfoPanel;

    public float getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    public float getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    /**
     * On a 1920 by 1080 screen this returns 1080, and getButtonSize then gives 108.
     */
    public float getShortSide() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public float getLongSide() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    /** Height the table layout fills. */
    public float getLayoutHeight() {
        return getScreenHeight();
    }

    /** Unit for row and strip heights in the list screens. */
    public float getHeightUnit() {
        return getScreenHeight();
    }

    /** The regions of all loaded packs (appTexture8888, appTexture4444, cardsAndChips), looked up in that order. */
    public TextureAtlas getAtlas() {
        // Only atlas is checked, so largeAtlas and smallAtlas must already be set or addAll throws
        // NullPointerException. findRegion returns the first match, so a name found in several
        // packs resolves to the large pack's region. The merge is built once and reused, so later
        // atlas changes are not seen.
        if (allAtlas == null && atlas != null) {
            allAtlas = new TextureAtlas();
            allAtlas.getRegions().addAll(largeAtlas.getRegions());
            allAtlas.getRegions().addAll(smallAtlas.getRegions());
            allAtlas.getRegions().addAll(atlas.getRegions());
        }
        return allAtlas;
    }

    /**
     * This accessor and the four after it all return the same merged atlas from getAtlas.
     */
    public TextureAtlas getUiAtlas() {
        return getAtlas();
    }

    public TextureAtlas getGameAtlas() {
        return getAtlas();
    }

    public TextureAtlas getTableAtlas() {
        return getAtlas();
    }

    public TextureAtlas getPanelAtlas() {
        return getAtlas();
    }

    public TextureAtlas getRouletteAtlas() {
        return getAtlas();
    }

    /**
     * The accessors from here on are aliases over the colour styles and return the same objects,
     * so changing one style's fields changes every alias that shares it.
     */
    public Label.LabelStyle getLabelStyle() {
        return whiteStyle;
    }

    public Label.LabelStyle getNameLabelStyle() {
        return whiteStyle;
    }

    public Label.LabelStyle getPlainLabelStyle() {
        return whiteStyle;
    }

    public Label.LabelStyle getSmallLabelStyle() {
        return grayStyle;
    }

    public Label.LabelStyle getPressedLabelStyle() {
        return darkGrayStyle;
    }

    public Label.LabelStyle getNumberStyle() {
        return whiteFontStyle;
    }

    public Label.LabelStyle getMessageStyle() {
        return whiteFontStyle;
    }

    public Label.LabelStyle getAmountStyle() {
        return yellowStyle;
    }

    public Label.LabelStyle getTurnStyle() {
        return yellowStyle;
    }

    public Label.LabelStyle getBlueLabelStyle() {
        return cyanStyle;
    }

    public Label.LabelStyle getTitleFont() {
        return whiteFontStyle;
    }

    public Label.LabelStyle getButtonFont() {
        return whiteStyle;
    }

    public Label.LabelStyle getLabelFont() {
        return whiteStyle;
    }

    public Label.LabelStyle getFont() {
        return whiteStyle;
    }

    public Label.LabelStyle font() {
        return whiteStyle;
    }

    public Label.LabelStyle getValueFont() {
        return yellowStyle;
    }

    /** Line height of the label font in pixels. */
    public float getFontSize() {
        // Throws NullPointerException until initLabelStyles has set whiteStyle.
        return whiteStyle.font.getLineHeight();
    }

    /**
     * One tenth of the shorter screen side, so buttons keep the same size in portrait and
     * landscape.
     */
    public float getButtonSize() {
        return getShortSide() * 0.1f;
    }

    /** Space the system keeps at the bottom of the screen; none on the desktop. */
    public float getBottomInset() {
        return 0;
    }

    /**
     * Builds a 1x1 white texture on first call and reuses it afterwards; the pixmap is needed only
     * to create the texture, so it is disposed straight away.
     */
    public Texture getWhitePixel() {
        if (whitePixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            whitePixel = new Texture(pixmap);
            pixmap.dispose();
        }
        return whitePixel;
    }

    public Texture getHeaderTexture() {
        if (headerTexture == null) {
            // Loaded from the internal files on first call; later calls return the same texture.
            headerTexture = new Texture(Gdx.files.internal("data/general_textures/header.png"));
        }
        return headerTexture;
    }

    public UserInfoPanel getUserInfoPanel() {
        if (userInfoPanel == null) {
            // Created on first request, so every caller shares one panel.
            userInfoPanel = new UserInfoPanel();
        }
        return userInfoPanel;
    }

    /**
     * Public strings that all start empty.
     */
    public String rstgame = "";
    public String find = "";
    public String sound = "";
    public String stage = "";

    public String game = "";

    /**
     * Both flags start false.
     */
    public boolean joined = false;
    public boolean connected = false;

    HashMap<String, Drawable> drawableCache = new HashMap<>();

}
