/*
 * A full-screen group with a shade and a box holding a title, a text field and OK/Cancel buttons.
 * gameId selects the mode: it starts at -1 and is only set by openFor, so from then on the panel
 * stays in join mode. confirm() and cancel() both clear the field and take the panel off its stage
 * before acting, and resize() rescales the box whenever the screen size changes.
 */
package widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONObject;

import app.roulette.screen.RouletteScreen;
import com.pelmelin.GameApp;

/**
 * Asks for a game password over the dimmed screen. After openFor(id) it joins that private game
 * with the password; without it, it serves the create screen's private option: OK hands the
 * password to the create screen, Cancel unchecks the option. The caller adds the panel to the
 * stage; it removes itself when answered.
 */
public class PasswordPanel extends Group {

    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    /**
     * Negative means the create-screen mode; any id of 0 or above means a join.
     */
    long gameId = -1;
    Image shade;
    Group box;
    TextField field;

    public PasswordPanel() {
        BitmapFont font = app.getAssets().getWhiteStyle().font;
        float line = font.getLineHeight();
        TextureRegionDrawable white = new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("white"));
        shade = new Image(white);
        shade.setColor(0, 0, 0, 0.6f);
        addActor(shade);
        // The box is laid out in font units and scaled to the screen as a whole, so the text
        // field, which draws its font unscaled, fits it on any screen.
        box = new Group();
        box.setSize(line * 12, line * 5.5f);
        Image background = new Image(white);
        background.setColor(0, 0.24f, 0.17f, 1);
        background.setSize(box.getWidth(), box.getHeight());
        box.addActor(background);
        Label title = new Label(app.getTranslator().translate("Password"), app.getAssets().getWhiteStyle());
        title.setAlignment(Align.center);
        title.setBounds(0, line * 4, box.getWidth(), line);
        box.addActor(title);
        Drawable cursor = white.tint(Color.BLACK);
        cursor.setMinWidth(2);
        Drawable fieldBackground = white.tint(Color.WHITE);
        // Padding of 0.3 line on each side keeps the text off the field's edges.
        fieldBackground.setLeftWidth(line * 0.3f);
        fieldBackground.setRightWidth(line * 0.3f);
        field = new TextField("", new TextField.TextFieldStyle(font, Color.BLACK, cursor, white.tint(Color.SKY), fieldBackground));
        // Rows from the bottom of a box 5.5 lines high: buttons 0.5 to 2, field 2.5 to 3.8, title
        // 4 to 5.
        field.setBounds(line * 0.5f, line * 2.5f, box.getWidth() - line, line * 1.3f);
        field.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Either line-end character confirms, so Enter submits.
                if (c == '\r' || c == '\n') confirm();
            }
        });
        box.addActor(field);
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
                new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_up")),
                new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_down")), null, font);
        TextButton ok = new TextButton(app.getTranslator().translate("OK"), buttonStyle);
        ok.setBounds(line * 0.5f, line * 0.5f, box.getWidth() * 0.5f - line * 0.75f, line * 1.5f);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirm();
            }
        });
        box.addActor(ok);
        TextButton cancel = new TextButton(app.getTranslator().translate("Cancel"), buttonStyle);
        // With line = 20 the box is 240 wide: OK spans 10 to 115 and Cancel 125 to 230, leaving 10
        // at both edges and between the buttons.
        cancel.setBounds(box.getWidth() * 0.5f + line * 0.25f, line * 0.5f, ok.getWidth(), ok.getHeight());
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PasswordPanel.this.cancel();
            }
        });
        box.addActor(cancel);
        addActor(box);
        resize(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight());
    }

    /**
     * Prepares the panel to join the private game with this id.
     */
    public void openFor(long gameId) {
        this.gameId = gameId;
        field.setText("");
    }

    public void resize(float width, float height) {
        setBounds(0, 0, width, height);
        shade.setSize(width, height);
        // The largest scale that keeps the box within 80% of the width and 40% of the height.
        // Example: a 240x110 box on 1280x800 gives min(4.27, 2.91) = 2.91, a box about 698x320
        // whose top is at 680, so y = 360 and x is about 291.
        float scale = Math.min(width * 0.8f / box.getWidth(), height * 0.4f / box.getHeight());
        box.setScale(scale);
        // In the upper part of the screen, clear of an on-screen keyboard.
        box.setPosition((width - box.getWidth() * scale) * 0.5f, height * 0.85f - box.getHeight() * scale);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Keyboard focus goes to the field each time the panel is added; removal passes a null
        // stage, which is skipped.
        if (stage != null) stage.setKeyboardFocus(field);
    }

    void confirm() {
        String password = field.getText();
        // Cleared before removal so the next opening starts empty.
        field.setText("");
        remove();
        if (gameId < 0) {
            // The create screen receives the password, which may be empty.
            app.createGameScreen.setPassword(password);
            return;
        }
        JSONObject json = new JSONObject();
        json.put("id", gameId);
        json.put("password", password);
        // As from the public list: the table screen is shown first, since it takes the answer.
        app.rouletteScreen = new RouletteScreen();
        app.rouletteScreen.currentGameId = gameId;
        app.setScreen(app.rouletteScreen);
        app.getConnector().send("join", json);
    }

    void cancel() {
        field.setText("");
        remove();
        // Only the create-screen mode has an option to undo; in join mode the answer is simply
        // dropped.
        if (gameId < 0) app.createGameScreen.uncheckPrivate();
    }
}
