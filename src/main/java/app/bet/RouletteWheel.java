/*
 * Draws a roulette wheel from two shader-drawn layers, plus a ball and its shadow, and replays a
 * prerecorded spin one frame at a time. loadPattern reads per-frame x, y, depth, angle and action
 * arrays from a JSON string supplied by the platform. It converts them to local pixels through
 * layoutPositions, compiles both shaders and parks the ball hidden. Each updateFrame call then
 * advances one index: it turns the inner layer, moves the ball and shadow, and plays sounds keyed
 * by the action code. reset drops the arrays and shaders, and dispose also frees the textures.
 * placeAt, slideIn and slideOut move the whole group on or off screen according to orientation,
 * the actionButton preference and expanded.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelmelin.GameApp;

public class RouletteWheel extends Group {
    /**
     * Per-frame depth; each unit offsets the shadow 30 px right and 30 px down from the ball.
     */
    float[] depths;

    WheelRimImage staticWheel;
    SpinningWheelImage spinningWheel;
    Image ball;
    Image ballShadow;
    GameApp game;
    /**
     * Chooses between the on-screen position (true) and the off-screen position (false) in
     * placeAt.
     */
    public boolean expanded = false;
    /**
     * Stored by placeAt and handed back to placeAt when a slide finishes.
     */
    float layoutScale;
    public RouletteWheel(float x, float y, float w, float h) {
        this.game = (GameApp) Gdx.app.getApplicationListener();
        setBounds(x, y, w, h);
        // Children are added rim first, then the spinning layer, shadow and ball, which sets the
        // draw order from back to front.
        this.staticWheel = new WheelRimImage(0.0f, 0.0f, w, h);
        addActor(this.staticWheel);
        this.spinningWheel = new SpinningWheelImage(0.0f, 0.0f, w, h);
        addActor(this.spinningWheel);
        this.ballShadow = new Image(this.game.getAssets().getRouletteAtlas().findRegion("ball_shadow"));
        // Ball and shadow are squares one sixteenth of the wheel width; a 400 px wheel gives 25
        // px.
        this.ballShadow.setBounds(0.0f, 0.0f, getWidth() * 0.0625f, getWidth() * 0.0625f);
        this.ballShadow.setColor(Color.BLACK);
        addActor(this.ballShadow);
        this.ball = new Image(this.game.getAssets().getRouletteAtlas().findRegion("ball"));
        this.ball.setBounds(0.0f, 0.0f, getWidth() * 0.0625f, getWidth() * 0.0625f);
        addActor(this.ball);
    }

    /**
     * n selects the pattern family and a random suffix from 0 to 9 picks one of ten variants.
     * Returns the number of frames. A missing array key makes optJSONArray return null, so
     * ps.length() throws; that exception, like a JSON parse error, is rethrown by sneakyThrow.
     */
    public int loadPattern(int n) {
        try {
            JSONObject pattern = new JSONObject(this.game.getPlatform().getString("pos_" + n + "_" + this.game.tools.random.nextInt(10)));
            JSONArray ps = pattern.optJSONArray("x");
            this.xPositions = new float[ps.length()];
            for (int i = 0; i < ps.length(); i++) {
                this.xPositions[i] = (float) ps.optDouble(i);
            }
            ps = pattern.optJSONArray("y");
            this.yPositions = new float[ps.length()];
            for (int i = 0; i < ps.length(); i++) {
                this.yPositions[i] = (float) ps.optDouble(i);
            }
            ps = pattern.optJSONArray("z");
            this.depths = new float[ps.length()];
            for (int i = 0; i < ps.length(); i++) {
                this.depths[i] = (float) ps.optDouble(i);
            }
            ps = pattern.optJSONArray("r");
            this.angles = new float[ps.length()];
            for (int i = 0; i < ps.length(); i++) {
                this.angles[i] = (float) ps.optDouble(i);
            }
            ps = pattern.optJSONArray("s");
            this.actions = new int[ps.length()];
            for (int i = 0; i < ps.length(); i++) {
                this.actions[i] = ps.optInt(i);
            }
            // Picks one of the first three roll sounds for this spin.
            this.game.getSounds().rollSound = this.game.getSounds().rollSounds.get(this.game.tools.random.nextInt(3));
            // Must run after every array is filled and before any position is applied, because it
            // rewrites the raw percentages as pixels in place.
            layoutPositions();
            // Shaders are rebuilt on each load because reset disposes them, and applyRotation
            // needs a live shader.
            this.spinningWheel.compileShader();
            this.staticWheel.compileShader();
            this.spinningWheel.applyRotation(this.angles[0]);
            this.ball.setPosition(this.xPositions[0], this.yPositions[0]);
            // With depth 0.5, the shadow sits 15 px right of and 15 px below the ball.
            this.ballShadow.setPosition(this.xPositions[0] + (this.depths[0] * 30.0f), this.yPositions[0] - (this.depths[0] * 30.0f));
            // The ball stays hidden until a frame with action 4 reveals it.
            this.ball.setVisible(false);
            this.ballShadow.setVisible(false);
            // With the index back at 0, the first updateFrame shows frame 1.
            this.currentIndex = 0;
            startTime = 0;
            volume = 0.5f;
            stage = 1;
            Gdx.graphics.requestRendering();
            return this.xPositions.length;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    float[] xPositions;
    float[] yPositions;
    float[] angles;
    int[] actions;
    int currentIndex = 0;
    int stage;
    float volume = 0.5f;

    /**
     * The pattern holds one frame per 1/60 s, and each call advances exactly one index. Once the
     * index reaches the last element, the call does nothing, so the final entry serves only as an
     * extrapolation target. The angle is corrected for frame time, but the ball position is not.
     */
    public void updateFrame(float delta) {
        this.currentIndex++;
        if (this.currentIndex < this.angles.length - 1) {
            // Frame time measured in pattern frames: at 60 fps delta is about 0.0167, so f is
            // about 1 and neither branch changes the angle.
            float f = 60.0f * delta;
            // Faster than 60 fps: the current angle is moved only part of the way from the
            // previous one; at 120 fps f = 0.5, giving the halfway point.
            if (f < 1.0f) {
                // The angles run downward; a current angle above the previous one means the values
                // wrapped past 0. Example: previous 0.1 and current 6.2 make previous 6.383,
                // giving a small step of -0.183 instead of +6.1.
                if (this.angles[this.currentIndex] > this.angles[this.currentIndex - 1]) {
                    this.angles[this.currentIndex - 1] = (float) (this.angles[this.currentIndex - 1] + 6.283185307179586d);
                }
                // The interpolated value overwrites the array entry, so the next frame
                // interpolates from it.
                this.angles[this.currentIndex] = (float) ((this.angles[this.currentIndex - 1] + (this.angles[this.currentIndex] - this.angles[this.currentIndex - 1]) * f) % 6.283185307179586d);
                // Brings the previous entry, possibly raised by 2π above, back into the 0 to 2π
                // range.
                this.angles[this.currentIndex - 1] = (float) (this.angles[this.currentIndex - 1] % 6.283185307179586d);
            } else if (f > 1.0f) {
                if (this.angles[this.currentIndex + 1] > this.angles[this.currentIndex]) {
                    this.angles[this.currentIndex] = (float) (this.angles[this.currentIndex] + 6.283185307179586d);
                }
                this.angles[this.currentIndex] = (float) ((this.angles[this.currentIndex] + ((f - 1.0f) * (this.angles[this.currentIndex + 1] - this.angles[this.currentIndex]))) % 6.283185307179586d);
            }
            this.spinningWheel.applyRotation(this.angles[this.currentIndex]);
            this.ball.setPosition(this.xPositions[this.currentIndex], this.yPositions[this.currentIndex]);
            this.ballShadow.setPosition(this.xPositions[this.currentIndex] + (this.depths[this.currentIndex] * 30.0f), this.yPositions[this.currentIndex] - (this.depths[this.currentIndex] * 30.0f));
            // The ball is revealed whether or not sound is on.
            if (this.actions[this.currentIndex] == 4) {
                this.ball.setVisible(true);
                this.ballShadow.setVisible(true);
            }
            if (this.game.getSounds().soundOn) {
                // Action codes: -1 none, 0 bounce with fading volume, 1 bounce at 0.5, 2 stop
                // rolling, 3 effect, 4 start rolling, 5 finish sound and resume rolling.
                switch (this.actions[this.currentIndex]) {
                    case -1:
                        break;
                    case 0:
                        this.game.getSounds().rollSound.pause();
                        this.game.getSounds().bounceSound.play(this.volume);
                        // Each code-0 bounce is 0.1 quieter than the last, starting from 0.5; the
                        // clamp keeps the volume from going negative.
                        this.volume = this.volume - 0.1f > 0.0f ? this.volume - 0.1f : 0.0f;
                        break;
                    case 1:
                        this.game.getSounds().rollSound.pause();
                        this.game.getSounds().bounceSound.play(0.5f);
                        break;
                    case 2:
                        this.game.getSounds().rollSound.stop();
                        break;
                    case 3:
                        this.game.getSounds().effects.get(1).play(0.1f);
                        break;
                    case 4:
                        this.game.getSounds().introSound.stop();
                        this.game.getSounds().rollSound.play(0.1f);
                        break;
                    case 5:
                        this.game.getSounds().finishSounds.get(this.game.tools.random.nextInt(3)).play();
                        this.game.getSounds().rollSound.resume();
                        break;
                }
            }
        }
    }

    long startTime = 0;

    /**
     * After this, loadPattern must run again before updateFrame or layoutPositions, since both
     * read the arrays.
     */
    public void reset() {
        this.xPositions = null;
        this.yPositions = null;
        this.depths = null;
        this.angles = null;
        this.actions = null;
        this.spinningWheel.disposeShader();
        this.staticWheel.disposeShader();
    }

    /**
     * Animates toward the on-screen position; in landscape the top edge ends 7% above the screen
     * top.
     */
    public void slideIn(float duration) {
        float w = this.game.getAssets().getScreenWidth();
        float h = this.game.getAssets().getScreenHeight();
        if (this.game.getPlatform().isLandscape()) {
            if (this.game.getAssets().getPreferences().getBoolean("actionButton", false)) {
                addAction(Actions.moveTo(w * 0.3f, (h * 1.07f) - getHeight(), duration));
            } else {
                addAction(Actions.moveTo((w * 0.7f) - getWidth(), (h * 1.07f) - getHeight(), duration));
            }
        } else if (this.game.getAssets().getPreferences().getBoolean("actionButton", false)) {
            addAction(Actions.moveTo((w * 1.07f) - getWidth(), h * 0.3f, duration));
        } else {
            addAction(Actions.moveTo((-0.07f * w), h * 0.3f, duration));
        }
        // When the slide ends, placeAt snaps the group to a position derived from expanded, so
        // expanded must already be true for the wheel to stay on screen.
        addAction(Actions.delay(duration, Actions.run(new Runnable() {
            @Override
            public void run() {
                RouletteWheel.this.placeAt(RouletteWheel.this.game.getAssets().getScreenWidth(), RouletteWheel.this.game.getAssets().getScreenHeight(), RouletteWheel.this.layoutScale);
            }
        })));
    }

    /**
     * Each image holds its own light texture, so both are freed along with the base textures and
     * shaders.
     */
    public void dispose() {
        this.staticWheel.baseTexture.dispose();
        this.staticWheel.lightTexture.dispose();
        this.staticWheel.disposeShader();
        this.spinningWheel.baseTexture.dispose();
        this.spinningWheel.lightTexture.dispose();
        this.spinningWheel.disposeShader();
    }

    /**
     * The targets match placeAt's non-expanded positions, so the final snap agrees with the slide
     * when expanded is false.
     */
    public void slideOut(float duration) {
        float w = this.game.getAssets().getScreenWidth();
        float h = this.game.getAssets().getScreenHeight();
        if (this.game.getPlatform().isLandscape()) {
            if (this.game.getAssets().getPreferences().getBoolean("actionButton", false)) {
                addAction(Actions.moveTo(w, (h * 1.07f) - getHeight(), duration));
            } else {
                addAction(Actions.moveTo(-getWidth(), (h * 1.07f) - getHeight(), duration));
            }
        } else if (this.game.getAssets().getPreferences().getBoolean("actionButton", false)) {
            addAction(Actions.moveTo((w * 1.07f) - getWidth(), h, duration));
        } else {
            addAction(Actions.moveTo((-0.07f * w), h, duration));
        }
        addAction(Actions.delay(duration, Actions.run(new Runnable() {
            @Override
            public void run() {
                RouletteWheel.this.placeAt(RouletteWheel.this.game.getAssets().getScreenWidth(), RouletteWheel.this.game.getAssets().getScreenHeight(), RouletteWheel.this.layoutScale);
            }
        })));
    }

    public void placeAt(float w, float h, float scale) {
        this.layoutScale = scale;
        if (this.game.getPlatform().isLandscape()) {
            if (this.game.getAssets().getPreferences().getBoolean("actionButton", false)) {
                if (this.expanded) {
                    setPosition(0.3f * w, (h * 1.07f) - getHeight());
                } else {
                    setPosition(w, (h * 1.07f) - getHeight());
                }
            } else if (this.expanded) {
                setPosition((w * 0.7f) - getWidth(), (h * 1.07f) - getHeight());
            } else {
                setPosition(-getWidth(), (h * 1.07f) - getHeight());
            }
        } else if (this.game.getAssets().getPreferences().getBoolean("actionButton", false)) {
            if (this.expanded) {
                setPosition((w * 1.07f) - getWidth(), 0.3f * h);
            } else {
                setPosition((w * 1.07f) - getWidth(), h);
            }
        } else if (this.expanded) {
            setPosition(w * -0.07f, 0.3f * h);
        } else {
            setPosition(w * -0.07f, h);
        }
    }

    /**
     * Raw x and y are percentages from the centre, with ±100 reaching 0.7994792 of the half-size.
     * Example: a 400 px wide wheel and x = 50 give 200 × (1 + 0.5 × 0.7994792) - 12.5 ≈ 267.4.
     */
    public void layoutPositions() {
        int i = 0;
        while (i < this.xPositions.length) {
            this.xPositions[i] = (getWidth() * 0.5f) * (1.0f + ((this.xPositions[i] / 100.0f) * 0.7994792f)) - (this.ball.getWidth() * 0.5f);
            this.yPositions[i] = (getHeight() * 0.5f) * (1.0f + ((this.yPositions[i] / 100.0f) * 0.7994792f)) - (this.ball.getHeight() * 0.5f);
            i++;
        }
        // Finds the last frame with action 3 (index 0 is never checked), or falls back to the
        // second-to-last frame, then copies its depth to every later frame so the shadow offset
        // stays fixed from there on.
        int depthFreezeIndex = -1;
        i = this.actions.length - 2;
        for (int j = this.actions.length - 1; j > 0; j--) {
            if (this.actions[j] == 3) {
                depthFreezeIndex = j;
                break;
            }
        }
        if (depthFreezeIndex == -1) {
            depthFreezeIndex = i;
        }
        for (int j = depthFreezeIndex + 1; j < this.depths.length; j++) {
            this.depths[j] = this.depths[depthFreezeIndex];
        }
        // Parks the ball and shadow at the +100% x mark on the vertical centre line; loadPattern
        // moves them to frame 0 straight afterwards.
        this.ball.setPosition(((getWidth() * 0.5f) * 1.7994792f) - (this.ball.getWidth() * 0.5f), (getHeight() * 0.5f) - (this.ball.getHeight() * 0.5f));
        this.ballShadow.setPosition(((getWidth() * 0.5f) * 1.7994792f) - (this.ball.getWidth() * 0.5f), (getHeight() * 0.5f) - (this.ball.getHeight() * 0.5f));
    }

    // rethrows checked exceptions (such as JSON parse errors) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
