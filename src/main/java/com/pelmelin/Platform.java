/*
 * Gives the app its platform-dependent answers for the desktop. Orientation and size come from the
 * window and the AppController, toasts and yes/no dialogs are scene2d actors on the app's stage,
 * and version, device id and OS version are fixed values. Toasts and dialogs carry an action that
 * requests a frame on every act, so they keep animating when rendering is on demand; that action
 * stops once the actor leaves the stage. getString reads data/settings.properties on first use and
 * keeps it for later calls.
 */
package com.pelmelin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import widgets.DialogListener;

/** What the desktop offers in place of the phone: window shape, toasts and dialogs on the stage, flags and version. */
public class Platform {
    final GameApp app;
    Properties data;
    /**
     * Plain flags: setInGame, setKeepScreenOn and setBusy only store them here.
     */
    public boolean inGame, keepScreenOn, busy;

    Platform(GameApp app) {
        this.app = app;
    }

    public boolean isLandscape() {
        // A square window counts as portrait.
        return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }

    public boolean isTablet() {
        // A tablet when the AppController's short side is 720 or more.
        return app.getAssets().getShortSide() >= 720;
    }

    /** The desktop has no system bars, so screens keep their usual layout. */
    public boolean useFullHeight() {
        return false;
    }

    public boolean alignToBottom() {
        return false;
    }

    Drawable background() {
        // A new drawable on each call, the white pixel tinted black at 80% alpha, so callers can
        // put it into their own styles.
        return new TextureRegionDrawable(app.getAssets().getWhitePixel()).tint(new Color(0, 0, 0, 0.8f));
    }

    Label.LabelStyle textStyle() {
        // A fresh style on each call, so showToast can give its copy a background without changing
        // the dialog text.
        return new Label.LabelStyle(app.getFonts().regularFont, Color.WHITE);
    }

    /** Frames keep coming while the actor is on the stage, also where a screen renders on demand. */
    Action keepRendering() {
        return Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                Gdx.graphics.requestRendering();
            }
        }));
    }

    /** A message at the bottom of the stage that fades out after 2 s, or 3.5 s when long. */
    public void showToast(String message, boolean longDuration) {
        Label.LabelStyle style = textStyle();
        style.background = background();
        Label toast = new Label(message, style);
        toast.setAlignment(Align.center);
        // fontScale times 0.2: with a 1080-pixel short side that is 10.8 × 0.2 = 2.16.
        toast.setFontScale(app.getDisplay().fontScale * 0.2f);
        toast.pack();
        // pack fits the label to its text, then 20% is added to the width as side padding, and the
        // centre alignment keeps the text in the middle.
        toast.setWidth(toast.getWidth() * 1.2f);
        // Centred horizontally, with its bottom edge at 15% of the stage height.
        toast.setPosition((app.stage.getWidth() - toast.getWidth()) * 0.5f, app.stage.getHeight() * 0.15f);
        toast.addAction(keepRendering());
        // removeActor at the end also stops keepRendering, because actions only run while the
        // actor is on the stage.
        toast.addAction(Actions.sequence(Actions.delay(longDuration ? 3.5f : 2f), Actions.fadeOut(0.3f), Actions.removeActor()));
        app.stage.addActor(toast);
    }

    /** A modal yes/no dialog; a cancelable one also closes with Escape/Back, as "no". */
    public void showDialog(final DialogListener listener, String message, String yes, String no, boolean cancelable) {
        final Dialog dialog = new Dialog("", new Window.WindowStyle(app.getFonts().regularFont, Color.WHITE, background())) {
            @Override
            protected void result(Object confirmed) {
                // The buttons carry Boolean objects, true for yes and false for no, and the cancel
                // keys also pass false, so the cast holds for every way the dialog closes.
                if ((Boolean) confirmed) listener.onConfirm();
                else listener.onCancel();
            }
        };
        Label text = new Label(message, textStyle());
        text.setWrap(true);
        text.setAlignment(Align.center);
        text.setFontScale(app.getDisplay().fontScale * 0.2f);
        // The text wraps within 80% of the short side, so a long message grows downward instead of
        // widening the dialog.
        dialog.getContentTable().add(text).width(app.getAssets().getShortSide() * 0.8f).pad(20);
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(null, null, null, app.getFonts().regularFont);
        // Null drawables give plain text buttons with no background.
        dialog.button(yes, true, buttonStyle).button(no, false, buttonStyle);
        for (Actor b : dialog.getButtonTable().getChildren()) {
            ((TextButton) b).getLabel().setFontScale(app.getDisplay().fontScale * 0.2f);
            dialog.getButtonTable().getCell(b).pad(10, 30, 20, 30);
        }
        // from the next frame: the key press that opened the dialog (the table's Back) would close it at once
        if (cancelable) Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dialog.key(Input.Keys.ESCAPE, false).key(Input.Keys.BACK, false);
            }
        });
        dialog.addAction(keepRendering());
        // Dialog.show centres the dialog on the stage, and as a modal dialog it keeps input from
        // the actors behind until it closes.
        dialog.show(app.stage);
    }

    public void setInGame(boolean inGame) {
        this.inGame = inGame;
    }

    public void setKeepScreenOn(boolean on) {
        keepScreenOn = on;
    }

    public void onGameLeft() {
        app.logger.info("game left");
    }

    public void logEvent(String name, Map<String, String> params) {
        app.logger.info(name + " " + params);
    }

    public void onNewWeek() {
        app.logger.info("new week");
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public String getVersionName() {
        return "1.0";
    }

    public String getLanguage() {
        return app.getLanguageManager().getLanguage();
    }

    /** The desktop has no device id; the client info leaves it out. */
    public String getDeviceId() {
        return null;
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public int getOsVersion() {
        return 0;
    }

    /** A value of data/settings.properties, or null when the file or key is absent. */
    public String getString(String key) {
        // Loaded only once: after the first call data is never null, so a missing or unreadable
        // file gives null for every key without another attempt.
        if (data == null) {
            data = new Properties();
            if (Gdx.files.internal("data/settings.properties").exists()) {
                try {
                    data.load(Gdx.files.internal("data/settings.properties").reader("UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.getProperty(key);
    }
}
