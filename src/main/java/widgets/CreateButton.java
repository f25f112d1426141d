/*
 * Builds a full-width header group pinned to the top of the screen, its height derived from the
 * header texture, with the title across it and a square avatar slot at the right; updateSize
 * re-pins it after a resize without changing its height.
 */
package widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.pelmelin.GameApp;

/**
 * Header bar across the top of the list and create screens: the screen title over the header
 * texture, and on the right a square picture (the server's or account's) that the screens fill
 * and make clickable. The bar places itself at the top of the screen when built.
 */
public class CreateButton extends Group {

    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    public Image avatarImage;
    Image background;
    ScaledLabel title;

    public CreateButton(String text, int align) {
        float width = app.getAssets().getScreenWidth();
        // The lists reserve headerTexture height * 0.284 for the bar at the top of the screen.
        float height = app.getAssets().getHeaderTexture().getHeight() * 0.284f;
        // The stage origin is bottom left, so y = screen height minus bar height puts the bar's
        // top edge at the screen's top.
        setBounds(0, app.getAssets().getScreenHeight() - height, width, height);
        background = new Image(app.getAssets().getHeaderTexture());
        background.setSize(width, height);
        background.setTouchable(Touchable.disabled);
        addActor(background);
        addActor(title = new ScaledLabel(text, app.getAssets().getTitleFont(), 0.3f, Touchable.disabled, width, height, align, 0, 0));
        avatarImage = new Image();
        // The square's side is 0.8 of the bar height, leaving 0.1 above, below and to the right:
        // for a bar 100 high the picture sits at x = width - 90, y = 10, 80 wide.
        avatarImage.setBounds(width - height * 0.9f, height * 0.1f, height * 0.8f, height * 0.8f);
        addActor(avatarImage);
    }

    public void hideAvatar() {
        avatarImage.setVisible(false);
    }

    public void showAvatar() {
        avatarImage.setVisible(true);
    }

    /**
     * Keeps the bar at the top and full width after the screen size changed.
     */
    public void updateSize(float width, float height) {
        setBounds(0, height - getHeight(), width, getHeight());
        background.setWidth(width);
        title.setWidth(width);
        avatarImage.setX(width - getHeight() * 0.9f);
    }
}
