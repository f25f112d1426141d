/*
 * Shows an amount as a stack of up to four chip images, choosing each layer's drawable from the
 * counts game.stackCounts returns for the value.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.pelmelin.GameApp;

public class ImageStackGroup extends Group {
    Image[] images;
    GameApp game;
    long value;

    public ImageStackGroup(float size) {
        game = (GameApp) Gdx.app.getApplicationListener();
        setSize(size, 0.41666666f * size + size);
        value = 0;
        images = new Image[4];
        for (int i= 0; i < 4; i++) {
            images[i] = new Image(game.getAssets().chipDrawables[0]);
            // Each layer is a square as wide as the group, raised width/12 above the one below, so
            // four layers span 1.25 widths of height.
            images[i].setBounds(0, i * getWidth() / 12f, getWidth(), getWidth());
            images[i].setVisible(false);
            addActor(images[i]);
        }
    }

    public void setValue(long value) {
        this.value = value;

        for (int i = 0; i < 4; i++) {
            images[i].setDrawable(game.getAssets().chipDrawables[0]);
            images[i].setVisible(false);
        }

        // values must hold at least 31 entries. The first pass sets index to the number of chips,
        // capped at 4; the fill writes slots index-1 downward, so the highest chip takes the
        // topmost shown layer. Example: count 2 at 5 and 1 at 2 give index 3, slots 2 and 1 get
        // chip 5, slot 0 chip 2. No chips leaves every image hidden.
        long[] values = game.stackCounts(value);
        int index = 4;
        int chip = 30;
        // First pass: number of images to fill, at most 4
        int count = 0;
        for (int i = 30; i > -1; i--) {
            count += values[i];
            if (count >= 4) {
                break;
            }
        }
        if (count < 4) {
            index = count;
        }
        // Fill the images from the highest chip down
        while (chip > -1) {
            for (int i = 0; i < (values[chip] < 4 ? values[chip] : 4); i++) {
                if (index > 0) {
                    index--;
                    images[index].setDrawable(game.getAssets().chipDrawables[chip]);
                    images[index].setVisible(true);
                }
            }
            chip--;
        }
    }
}
