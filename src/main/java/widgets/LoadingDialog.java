/*
 * A group holding a dark shade and a centred translated message; show() builds these once, sizes
 * them to the current stage and adds the group to it, while hide() takes it off. Both post their
 * work, so calls made in order run in that order on the render thread.
 */
package widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.GameApp;

/**
 * Dims the current screen and says the client is connecting, while the connection is rebuilt.
 * It swallows touches meanwhile. show() and hide() may be called from the network thread; the
 * work is done on the render thread.
 */
public class LoadingDialog extends Group {

    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    Image shade;
    Label label;

    public void show() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // With no stage yet there is nothing to cover, and the call does nothing.
                if (app.stage == null) return;
                if (shade == null) {
                    shade = new Image(app.getAssets().getAtlas().findRegion("white"));
                    shade.setColor(0, 0, 0, 0.6f);
                    addActor(shade);
                    label = new Label(app.getTranslator().translate("Connecting..."), app.getAssets().getWhiteStyle());
                    label.setAlignment(Align.center);
                    addActor(label);
                }
                // Each screen builds its own stage, so the dialog goes onto the one shown now.
                setBounds(0, 0, app.stage.getWidth(), app.stage.getHeight());
                shade.setSize(getWidth(), getHeight());
                label.setFontScale(app.getDisplay().fontScale * 0.25f);
                label.setBounds(0, 0, getWidth(), getHeight());
                // Added after the screen's actors, it draws over them and is hit first; addActor
                // also takes it off any earlier stage it was left on.
                app.stage.addActor(LoadingDialog.this);
                Gdx.graphics.requestRendering();
            }
        });
    }

    public void hide() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Removing a group that is on no stage has no effect, so an unmatched hide() does
                // nothing.
                remove();
                Gdx.graphics.requestRendering();
            }
        });
    }
}
