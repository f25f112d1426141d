/*
 * A Label whose constructor sets the font scale, touchability, bounds and alignment in one go.
 */
package widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.pelmelin.GameApp;

/**
 * Label placed and sized in one call. The font scale is given relative to the display's font
 * scale, so the same value gives the same text size on every screen.
 */
public class ScaledLabel extends Label {

    public ScaledLabel(CharSequence text, LabelStyle style, float scale, Touchable touchable,
                       float width, float height, int align, float x, float y) {
        super(text, style);
        // Example: a display fontScale of 2 and a scale of 0.3 give a font scale of 0.6.
        setFontScale(((GameApp) Gdx.app.getApplicationListener()).getDisplay().fontScale * scale);
        setTouchable(touchable);
        setBounds(x, y, width, height);
        setAlignment(align);
    }
}
