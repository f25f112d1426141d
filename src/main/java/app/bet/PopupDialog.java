/*
 * Shows a modal-style popup: a screen-sized group holding a centred panel with a background image,
 * a close button in its top-left corner and a vertically scrolling list. The constructor must set
 * app and panel before the helpers run, because both use them to size and skin their actors.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.GameApp;

public class PopupDialog extends Group {
    Group panel;
    VerticalGroup itemList;
    ScrollPane scrollPane;
    Image smilieImage;
    GameApp app;

    public PopupDialog(float width, float height) {
        this(width, height, "");
    }

    /**
     * The close button swaps to the red image while pressed and restores it on release; a click
     * plays the click sound when sound is on and removes the whole popup from its parent.
     */
    void addCloseButton() {
        final Drawable cancelDrawable =
                new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("round_button_cancel"));
        final Drawable redDrawable =
                new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("red circle"));
        final Image button = new Image(cancelDrawable);
        // A square 8% of the panel width, inset from the top by 4% of the panel height and from
        // the left by 1.5 times that.
        button.setSize(panel.getWidth() * .08f, panel.getWidth() * .08f);
        button.setPosition(1.5f * (panel.getHeight() * .04f), panel.getHeight() - panel.getHeight() * .04f -
                button.getHeight());
        // swap to the pressed look while the button is held
        button.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x,
                                     float y, int pointer, int mouseButton) {
                button.setDrawable(redDrawable);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int mouseButton) {
                button.setDrawable(cancelDrawable);
            }
        });
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getSounds().soundOn)
                    app.getSounds().clickSound.play();
                remove();
            }
        });
        panel.addActor(button);
    }

    /**
     * The scroll area fills 86% of the panel width and 75% of its height, with horizontal
     * scrolling disabled so only vertical scrolling works, and items pinned to the top.
     */
    void buildScrollList() {
        itemList = new VerticalGroup();
        scrollPane = new ScrollPane(itemList);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSize(panel.getWidth() * .86f,
                panel.getHeight() * .75f);
        scrollPane.setPosition(panel.getWidth() * .07f,
                panel.getHeight() * .1f);
        itemList.setSize(scrollPane.getWidth(),
                scrollPane.getHeight());
        itemList.top();
        panel.addActor(scrollPane);
    }

    public PopupDialog(float width, float height, String title) {
        app = (GameApp) Gdx.app.getApplicationListener();
        // The outer group spans the whole screen, so hits outside the panel land on it instead of
        // actors behind.
        setBounds(0, 0, app.getAssets().getScreenWidth(),
                app.getAssets().getScreenHeight());
        panel = new Group();
        panel.setBounds((getWidth() - width) * .5f,
                (getHeight() - height) * .5f, width, height);
        addActor(panel);
        smilieImage = new Image(app.getAssets().getUiAtlas().findRegion("overlay_smilie"));
        smilieImage.setBounds(0, 0, panel.getWidth(),
                panel.getHeight());
        panel.addActor(smilieImage);
        addCloseButton();
        buildScrollList();
    }
}
