/*
 * A thin strip that counts down by sliding its line image out of the group's own bounds over a
 * period of duration seconds, then blinking it during the final quarter. layoutBar places the
 * strip along a screen edge: a vertical strip in landscape, or a horizontal strip along the top in
 * portrait. When a countdown is already running, layoutBar calls updateAnimation, which rebuilds
 * the actions from the time already elapsed so the countdown carries on in the new geometry.
 * setDuration must come before startAnimation, because duration sets both the travel time and the
 * blink timing. reset hides the line and marks the bar as idle.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.pelmelin.GameApp;

public class CountdownBar extends Group {
    Image lineImage;
    GameApp game;
    /**
     * Whole seconds; it is used both as the slide time and as the number of blink cycles.
     */
    int duration;


    public CountdownBar(float x, float y) {
        this.game = (GameApp) Gdx.app.getApplicationListener();
        // Initial size is the full screen width and 1% of the screen height; layoutBar replaces it
        // later.
        setBounds(x, y, this.game.getAssets().getScreenWidth(), this.game.getAssets().getScreenHeight() * 0.01f);
        this.lineImage = new Image(this.game.getAssets().getAtlas().findRegion("timer_line"));
        this.lineImage.setBounds(0.0f, 0.0f, getWidth(), getHeight());
        // Hidden until startAnimation, so an idle bar draws nothing.
        this.lineImage.setVisible(false);
        addActor(this.lineImage);
    }

    public void layoutBar(float w, float h) {
        if (this.game.getPlatform().isLandscape()) {
            if (this.game.getAssets().getPreferences().getBoolean("actionButton", false)) {
                // In landscape the strip is 1% of the width and full height, pushed to the right
                // edge when the actionButton preference is set and to the left edge otherwise.
                setBounds(0.99f * w, 0.0f, w * 0.01f, h);
            } else {
                setBounds(0.0f, 0.0f, w * 0.01f, h);
            }
            this.lineImage.setBounds(0.0f, 0.0f, getWidth(), getHeight());
        } else {
            setBounds(0.0f, 0.99f * h, w, h * 0.01f);
            this.lineImage.setBounds(0.0f, 0.0f, getWidth(), getHeight());
        }
        // A startTime of 0 means no countdown is running, so only an active countdown is resynced
        // after a relayout.
        if (this.startTime != 0) {
            updateAnimation();
        }
    }

    /**
     * Wall-clock start in milliseconds; 0 doubles as the idle marker, set by reset.
     */
    long startTime = 0;

    public void reset() {
        this.lineImage.setVisible(false);
        this.startTime = 0;
    }

    public void startAnimation() {
        this.startTime = System.currentTimeMillis();
        this.lineImage.clearActions();
        // Restores full opacity, since a blink cut short by clearActions can leave alpha at 0.
        this.lineImage.addAction(Actions.alpha(1.0f));
        if (this.game.getPlatform().isLandscape()) {
            this.lineImage.setBounds(0.0f, 0.0f, getWidth(), getHeight());
            // The line slides down by its own height while a delayed blink loop runs alongside it;
            // with duration 10, the move takes 10 s, blinking starts at 7.5 s and repeats ten 0.5
            // s fade-out/fade-in cycles.
            this.lineImage.addAction(Actions.parallel(Actions.moveTo(this.lineImage.getX(), 0.0f - this.lineImage.getHeight(), (float) this.duration), Actions.delay(((float) this.duration) * 0.75f, Actions.repeat(this.duration, Actions.sequence(Actions.alpha(0.0f, 0.25f), Actions.alpha(1.0f, 0.25f))))));
        } else {
            this.lineImage.setBounds(0.0f, 0.0f, getWidth(), getHeight());
            this.lineImage.addAction(Actions.parallel(Actions.moveTo((0.0f - this.lineImage.getWidth()), this.lineImage.getY(), (float) this.duration), Actions.delay(((float) this.duration) * 0.75f, Actions.repeat(this.duration, Actions.sequence(Actions.alpha(0.0f, 0.25f), Actions.alpha(1.0f, 0.25f))))));
        }
        this.lineImage.setVisible(true);
    }

    void updateAnimation() {
        // Elapsed time in seconds, fraction included: 2700 ms gives 2.7.
        float elapsed = (System.currentTimeMillis() - this.startTime) / 1000f;
        // Fraction of the countdown already used: 2.7 s of 10 gives 0.27, so the image is offset
        // by 27% of its length.
        float progress = elapsed / ((float) this.duration);
        this.lineImage.clearActions();
        this.lineImage.addAction(Actions.alpha(1.0f));
        // Time left before blinking, clamped at 0: with duration 10 and 8 s elapsed, 7.5 - 8 is
        // negative, so blinking resumes at once.
        float delay = ((float) this.duration) * 0.75f - elapsed > 0.0f ? ((float) this.duration) * 0.75f - elapsed : 0.0f;
        if (this.game.getPlatform().isLandscape()) {
            // Jumps straight to the position the line would have reached by now, then animates
            // only for the remaining time.
            this.lineImage.setPosition(0.0f, 0.0f - (this.lineImage.getHeight() * progress));
            this.lineImage.addAction(Actions.parallel(Actions.moveTo(this.lineImage.getX(), 0.0f - this.lineImage.getHeight(), ((float) this.duration) - elapsed), Actions.delay(delay, Actions.repeat(this.duration, Actions.sequence(Actions.alpha(0.0f, 0.25f), Actions.alpha(1.0f, 0.25f))))));
            return;
        }
        this.lineImage.setPosition(0.0f - (this.lineImage.getWidth() * progress), 0.0f);
        this.lineImage.addAction(Actions.parallel(Actions.moveTo((0.0f - this.lineImage.getWidth()), this.lineImage.getY(), ((float) this.duration) - elapsed), Actions.delay(delay, Actions.repeat(this.duration, Actions.sequence(Actions.alpha(0.0f, 0.25f), Actions.alpha(1.0f, 0.25f))))));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
