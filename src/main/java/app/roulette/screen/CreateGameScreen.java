/*
 * Builds and runs the create-game screen: a libGDX Screen whose show() makes a fresh stage, adds
 * the bottom bar, create button and password panel, and then calls layoutScreen(). layoutScreen()
 * builds an options area with game type, speed and a private toggle with a Create button, then a
 * bet panel with a logarithmic slider. Every choice is written straight into the shared options
 * object from app.getAssets(). Create compares bet × buy-in factor with the connector's credits,
 * then either shows a shop or free-credit dialog, or switches to a new RouletteScreen and sends a
 * "create" message. resize() removes both groups and runs layoutScreen() again, and hide() clears
 * and disposes the stage that show() created.
 */
package app.roulette.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.GameApp;
import com.pelmelin.roul.controllers.OptionsController;
import com.pelmelin.utils.RSTStretchingButton;
import com.pelmelin.utils.SideToggleButton;
import com.pelmelin.utils.StretchingGameButton;

import app.bet.ServerSelectPanel;

import widgets.AvatarLoader;
import widgets.CreateButton;
import widgets.DialogListener;
import widgets.PasswordPanel;
import widgets.ScaledLabel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no game state of its own beyond layout values and actor references; the bet, type, speed,
 * private flag and password all live in the shared options object, so they carry over between
 * visits to this screen.
 */
public class CreateGameScreen implements Screen {
    /**
     * Nine-patch drawables for left, centre and right button pieces; show() rebuilds them from the
     * atlas each time the screen is shown.
     */
    NinePatchDrawable btnUpLeft, btnDownLeft, btnUpCenter, btnDownCenter, btnUpRight, btnDownRight;
    public CreateButton createButton;
    PasswordPanel passwordPanel;
    /**
     * Height available to the options and bet panels, set in layoutScreen(); most positions and
     * sizes below are fractions of it.
     */
    float panelHeight;
    /**
     * Both groups are rebuilt on every layoutScreen() call, and resize() removes the old pair from
     * the stage before calling it.
     */
    Group optionsGroup, betGroup;
    float optionsHeight, optionsWidth, labelScale;
    Drawable checkedDrawable, uncheckedDrawable;
    ScaledLabel privateLabel, buyInLabel, buyInValueLabel, betLabel, betAmountLabel;
    /**
     * Stage-space X of each entry in the connector's betValues, in the same order; rebuildSlider()
     * fills it and getBetAtPosition() searches it.
     */
    JSONArray sliderPositions;
    /**
     * sliderSteps is the number of power-of-ten labels under the bet line and is never below 2;
     * sliderMinX and sliderMaxX are the integer clamp limits for the handle's left edge.
     */
    int sliderSteps = 2, sliderMinX, sliderMaxX;
    Image betLine, sliderHandle;
    Label[] sliderLabels;
    /**
     * Only set from the saved options when the private row is built with the private flag already
     * on.
     */
    String password = "";
    /**
     * Read once, when the object is constructed, so the instance must be created after the libGDX
     * application and its listener exist.
     */
    GameApp app = (GameApp) Gdx.app.getApplicationListener();
    ServerSelectPanel serverSelect;

    /**
     * Builds the bet row under the create button: the buy-in amount and labels, the bet line, the
     * draggable handle and the labels under the line. It needs createButton, panelHeight and the
     * options' bet limits to be set first, and rebuildSlider() must follow, because the touch
     * handlers look values up in sliderPositions.
     */
    private void buildBetPanel() {
        betGroup = new Group();
        // The group is full screen width and 20% of panelHeight tall, with its top edge level with
        // the bottom of the create button.
        betGroup.setBounds(0, createButton.getY() - panelHeight * 0.2f, app.getAssets().getScreenWidth(), panelHeight * 0.2f);
        // The buy-in shown is bet × buy-in factor; the amount group is right-aligned at 95% of the
        // row width using its own width.
        buyInAmount = app.createAmountGroup(app.getAssets().getOptions().getBet() * app.getAssets().getOptions().getBuyInFactor(), panelHeight * 0.05f);
        buyInAmount.setPosition(betGroup.getWidth() * 0.95f - buyInAmount.getWidth(), panelHeight * 0.12f);
        betGroup.addActor(buyInAmount);
        buyInValueLabel = new ScaledLabel(app.formatAmount(app.getAssets().getOptions().getBet() * app.getAssets().getOptions().getBuyInFactor()), app.getAssets().getLabelStyle(),
                0.25f, Touchable.disabled, betGroup.getWidth() * 0.75f - buyInAmount.getWidth() * 1.05f, panelHeight * 0.06f, Align.right, betGroup.getWidth() * 0.2f, panelHeight * 0.14f);
        betGroup.addActor(buyInValueLabel);
        buyInLabel = new ScaledLabel(app.getTranslator().translate("Buy-In"), app.getAssets().getLabelStyle(), 0.28f, Touchable.disabled, betGroup.getWidth() * 0.15f, panelHeight * 0.06f, Align.left, betGroup.getWidth() * 0.05f, panelHeight * 0.14f);
        betGroup.addActor(buyInLabel);
        betLabel = new ScaledLabel(app.getTranslator().translate("Bet"), app.getAssets().getSmallLabelStyle(), 0.14f, Touchable.disabled, betGroup.getWidth() * 0.15f, panelHeight * 0.03f, Align.left, betGroup.getWidth() * 0.05f, panelHeight * 0.11f);
        betGroup.addActor(betLabel);
        betAmountLabel = new ScaledLabel(app.formatAmount(app.getAssets().getOptions().getBet()), app.getAssets().getSmallLabelStyle(), 0.14f, Touchable.disabled, betGroup.getWidth() * 0.75f - buyInAmount.getWidth() * 1.05f, panelHeight * 0.03f, Align.right, betGroup.getWidth() * 0.2f, panelHeight * 0.11f);
        betGroup.addActor(betAmountLabel);
        // Touching anywhere on the bet line jumps the handle there; the handle's own listener
        // handles dragging.
        betLine = new Image(app.getAssets().getAtlas().findRegion("bet_line"));
        betLine.setBounds(betGroup.getWidth() * 0.05f, panelHeight * 0.03f, betGroup.getWidth() * 0.9f, panelHeight * 0.06f);
        betLine.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Uses the pointer's raw screen X rather than the event's local x, centres the
                // handle on it, then clamps the handle's left edge to [sliderMinX, sliderMaxX].
                float _x = Gdx.input.getX() - sliderHandle.getWidth() / 2;
                if (_x < sliderMinX) {
                    _x = sliderMinX;
                } else if (_x > sliderMaxX) {
                    _x = sliderMaxX;
                }
                sliderHandle.setX(_x);
                // The handle moves freely, but the bet snaps to one of the connector's betValues
                // through getBetAtPosition().
                app.getAssets().getOptions().setBet(getBetAtPosition(_x));
                // The buy-in amount group is thrown away and rebuilt for the new amount, then
                // right-aligned again using the new group's width.
                buyInAmount.remove();
                buyInAmount = app.createAmountGroup(app.getAssets().getOptions().getBet() * app.getAssets().getOptions().getBuyInFactor(), panelHeight * 0.05f);
                buyInAmount.setPosition(betGroup.getWidth() * 0.95f - buyInAmount.getWidth(), panelHeight * 0.12f);
                betGroup.addActor(buyInAmount);
                app.getAssets().getOptions().setBet(app.getAssets().getOptions().getBet());
                buyInValueLabel.setText(app.formatAmount(app.getAssets().getOptions().getBet() * app.getAssets().getOptions().getBuyInFactor()));
                betAmountLabel.setText(app.formatAmount( app.getAssets().getOptions().getBet()));
                // Returning true claims the touch so that this listener also receives the later
                // drag and up events.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });
        betGroup.addActor(betLine);

        // One label per power of ten: floor(log10(max/min)) + 1, plus one more when log10(max) has
        // a fractional part. Example: min 100 and max 1000 give ratio 10, so log10 is 1 and the
        // count is 2; log10(1000) is exactly 3, so nothing is added and the count stays 2.
        sliderSteps = (int)Math.log10(app.getAssets().getOptions().getBetMax() / app.getAssets().getOptions().getBetMin())+1;
        if ((Math.log10(app.getAssets().getOptions().getBetMax()) - (int)Math.log10(app.getAssets().getOptions().getBetMax()))>0) {
            sliderSteps++;
        }
        // A count of at least 2 keeps the (sliderSteps - 1) divisors below from being zero.
        if (sliderSteps < 2) sliderSteps = 2;
        sliderHandle = new Image(app.getAssets().getAtlas().findRegion("roller_in_square"));
        sliderHandle.setSize(betLine.getHeight() * 3, betLine.getHeight() * 3);
        // The clamp limits are inset from both ends of the bet line by the same fraction of its
        // width, then shifted left by half the handle width so that they refer to the handle's
        // left edge.
        sliderMinX = (int) (betLine.getX() + betLine.getWidth() * 0.023102310f - sliderHandle.getWidth() / 2);
        sliderMaxX = (int) (betLine.getX() + betLine.getWidth() - betLine.getWidth() * 0.023102310f - sliderHandle.getWidth() / 2);
        // Places the handle on a log scale, where each power of ten gets 1/(sliderSteps - 1) of
        // the track. Example: min 100, bet 1000 and 7 steps put it 1/6 of the way from sliderMinX
        // to sliderMaxX.
        sliderHandle.setPosition((float) (sliderMinX + (sliderMaxX - sliderMinX) * ((Math.log10(app.getAssets().getOptions().getBet()) - Math.log10(app.getAssets().getOptions().getBetMin())) / (sliderSteps - 1))), betLine.getY() + betLine.getHeight() / 2 - sliderHandle.getWidth() / 2);
        sliderHandle.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The handle only claims the touch here; the position and bet update happen while
                // dragging.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Same clamp, snap and buy-in rebuild as the bet line's touchDown, repeated on
                // every drag event.
                float _x = Gdx.input.getX() - sliderHandle.getWidth() / 2;
                if (_x < sliderMinX) {
                    _x = sliderMinX;
                } else if (_x > sliderMaxX) {
                    _x = sliderMaxX;
                }
                sliderHandle.setX(_x);
                app.getAssets().getOptions().setBet(getBetAtPosition(_x));
                buyInAmount.remove();
                buyInAmount = app.createAmountGroup(app.getAssets().getOptions().getBet() * app.getAssets().getOptions().getBuyInFactor(), panelHeight * 0.05f);
                buyInAmount.setPosition(betGroup.getWidth() * 0.95f - buyInAmount.getWidth(), panelHeight * 0.12f);
                betGroup.addActor(buyInAmount);
                app.getAssets().getOptions().setBet(app.getAssets().getOptions().getBet());
                buyInValueLabel.setText(app.formatAmount(app.getAssets().getOptions().getBet() * app.getAssets().getOptions().getBuyInFactor()));
                betAmountLabel.setText(app.formatAmount( app.getAssets().getOptions().getBet()));
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });
        // These labels are removed and rebuilt by rebuildSlider(), which layoutScreen() calls
        // right after this method.
        sliderLabels = new Label[sliderSteps];
        for (int i = 0; i < sliderSteps; i++) {
            // Label i shows 10^(i + log10(min)), truncated to a long; for min 100 the labels read
            // 100, 1000, 10000 and so on.
            sliderLabels[i] = new Label(app.formatAmount((long) Math.pow(10, i + Math.log10(app.getAssets().getOptions().getBetMin()))), app.getAssets().getSmallLabelStyle());
            sliderLabels[i].setTouchable(Touchable.disabled);
            sliderLabels[i].setFontScale(app.getDisplay().fontScale * 0.12f);
            sliderLabels[i].setHeight(panelHeight * 0.05f);
            // Labels are spread evenly across the track width, so each one sits at the slider
            // position of its own power of ten.
            sliderLabels[i].setPosition(betLine.getX() + (sliderMaxX - sliderMinX) * i / (sliderSteps - 1),
                    betLine.getY() - sliderLabels[i].getHeight());
            betGroup.addActor(sliderLabels[i]);
        }
        // The last label is moved further right by half its minimum width, relative to sliderMaxX.
        sliderLabels[sliderSteps - 1].setX(betLine.getX() + sliderMaxX + sliderLabels[sliderSteps - 1].getMinWidth() * 0.5f);
        // The handle is added after the labels, so it is drawn on top of them.
        betGroup.addActor(sliderHandle);
        app.stage.addActor(betGroup);
    }

    /**
     * Builds the bottom options row: a check box and label on the left that toggle the private
     * flag, and the Create button on the right half. It also sets the checkedDrawable and
     * uncheckedDrawable fields that uncheckPrivate() compares against.
     */
    private Group buildPrivateOption(float w, float h, float upX, float upY) {
        Group group = new Group();
        group.setBounds(upX, upY, w, h);
        TextureAtlas.AtlasRegion ar = app.getAssets().getAtlas().findRegion("button_check");
        checkedDrawable = new TextureRegionDrawable(ar);
        ar = app.getAssets().getAtlas().findRegion("button_checkbox");
        uncheckedDrawable = new TextureRegionDrawable(ar);
        // The box starts in the state of the saved private flag.
        final Image privateCheckBox = app.getAssets().getOptions().isPrivate() ? new Image(checkedDrawable) : new Image(uncheckedDrawable);
        // The name lets uncheckPrivate() find this image through the stage root without holding a
        // reference to it.
        privateCheckBox.setName("isPrivateCheckBox");
        privateCheckBox.setSize(group.getHeight() * 0.8f, group.getHeight() * 0.8f);
        privateCheckBox.setPosition(0, group.getHeight() * 0.1f);
        group.addActor(privateCheckBox);
        privateLabel = new ScaledLabel(app.getTranslator().translate("Private game"), app.getAssets().getLabelStyle(), labelScale, Touchable.enabled, group.getWidth() * 0.45f - privateCheckBox.getWidth() * 1.2f, h, Align.left, privateCheckBox.getX() + privateCheckBox.getWidth() * 1.2f, 0);
        privateLabel.setWrap(true);
        // When already private, the label shows the saved password instead of the "Private game"
        // caption.
        if (app.getAssets().getOptions().isPrivate()) {
            privateLabel.setText(app.getTranslator().translate("Password") + ": " + app.getAssets().getOptions().getPassword());
            password = app.getAssets().getOptions().getPassword();
        }
        group.addActor(privateLabel);
        // A single listener on both the box and the label, so tapping either one toggles the flag.
        InputListener listener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();
                // The flag is flipped first, and the branch then follows the new value.
                app.getAssets().getOptions().setPrivate(!app.getAssets().getOptions().isPrivate());
                if (app.getAssets().getOptions().isPrivate()) {
                    privateCheckBox.setDrawable(checkedDrawable);
                    // Turning private on only shows the password panel; the label and saved
                    // password change later, through setPassword().
                    app.stage.addActor(passwordPanel);
                } else {
                    // Turning it off goes through uncheckPrivate(), which also clears the password
                    // and saves the options.
                    uncheckPrivate();
                }
                return true;
            }
        };
        privateCheckBox.addListener(listener);
        privateLabel.addListener(listener);
        NinePatch patch = app.getAssets().getAtlas().createPatch("btn_stretch_up");
        NinePatchDrawable up = new NinePatchDrawable(patch);
        patch = app.getAssets().getAtlas().createPatch("btn_stretch_down");
        NinePatchDrawable down = new NinePatchDrawable(patch);
        // Up and down nine-patches give the button its pressed look; the label inside it is
        // restyled separately below.
        Button submit = new Button(up, down);
        submit.setBounds(group.getWidth() * 0.55f, 0, group.getWidth() * 0.45f, group.getHeight());
        group.addActor(submit);
        final ScaledLabel createLabel = new ScaledLabel(app.getTranslator().translate("Create"), app.getAssets().getLabelStyle(),
                labelScale, Touchable.disabled, submit.getWidth(),
                submit.getHeight(), Align.center, 0, 0);
        submit.addActor(createLabel);
        // A capture listener sees the touch before the button's children, so the label switches to
        // the pressed style while the finger is down or over the button, and back again on release
        // or exit.
        submit.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                createLabel.setStyle(app.getAssets().getPressedLabelStyle());
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                createLabel.setStyle(app.getAssets().getLabelStyle());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                createLabel.setStyle(app.getAssets().getPressedLabelStyle());
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                createLabel.setStyle(app.getAssets().getLabelStyle());
            }
        });
        // Create needs bet × buy-in factor credits; anything above the connector's credits leads
        // to a dialog instead of starting a game.
        submit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (app.getAssets().getOptions().getBet() * app.getAssets().getOptions().getBuyInFactor() > app.getConnector().credits) {
                    // Free credits are offered only when both the bet and the current credits are
                    // below the free-credit amount; otherwise the player is sent to the shop.
                    if (app.getAssets().getOptions().getBet() < app.getConnector().freeCredits && app.getConnector().credits < app.getConnector().freeCredits) {
                        // The free-credit period is divided by 60 twice and truncated to an int
                        // before going into the message.
                        int h = (int) (app.getConnector().freeCreditsPeriod / 60 / 60);
                        // The message is joined from four translated pieces, with the free-credit
                        // amount divided by 100 and the value h placed between them.
                        String dialog_message = app.getTranslator().translate("Not enough credits. You can take1") + app.getConnector().freeCredits / 100 + app.getTranslator().translate("Not enough credits. You can take2") +
                        h + app.getTranslator().translate("Not enough credits. You can take3") + app.getConnector().freeCredits / 100 + app.getTranslator().translate("Not enough credits. You can take4");
                        app.getPlatform().showDialog(new DialogListener() {
                            @Override
                            public void onConfirm() {
                                // postRunnable defers the screen switch to the libGDX render
                                // thread, rather than running it inside the dialog callback.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.setScreen(app.shopScreen);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, dialog_message, app.getTranslator().translate("Yes"),
                                app.getTranslator().translate("No"), true);
                    } else {
                        app.getPlatform().showDialog(new DialogListener() {
                                      @Override
                                      public void onConfirm() {
                                          Gdx.app.postRunnable(new Runnable() {
                                              @Override
                                              public void run() {
                                                  // This branch asks the shop screen for its data
                                                  // before switching to it; the free-credit branch
                                                  // does not make that call.
                                                  app.shopScreen.requestShop();
                                                  app.setScreen(app.shopScreen);
                                              }
                                          });
                                      }

                                      @Override
                                      public void onCancel() {

                                      }
                                  }, app.getTranslator().translate("Not enough credits. Go to shop?"),
                                app.getTranslator().translate("Yes"),
                                app.getTranslator().translate("No"), true);

                    }
                } else {
                    try {
                        // A new RouletteScreen is built for every game, replacing any earlier one
                        // held by the app.
                        app.rouletteScreen = null;
                        app.rouletteScreen = new RouletteScreen();
                        // The screen is switched before the create request is sent; the message
                        // carries the bet, game type, speed flag and, only for private games, the
                        // password.
                        app.setScreen(app.rouletteScreen);
                        if (app.getSounds().soundOn) app.getSounds().clickSound.play();
                        JSONObject json = new JSONObject();
                        json.put("bet", app.getAssets().getOptions().getBet());
                        json.put("type", app.getAssets().getOptions().getGameType());
                        json.put("fast", app.getAssets().getOptions().isFast());
                        if (app.getAssets().getOptions().isPrivate())
                            json.put("password", app.getAssets().getOptions().getPassword());
                        // Sends the "create" command with the JSON built above; a JSONException
                        // from building it is only printed.
                        app.getConnector().send("create",json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        group.addActor(submit);
        return group;
    }

    /**
     * Turns a handle X into a bet from the connector's betValues. It relies on sliderPositions
     * lining up index by index with betValues and rising left to right.
     */
    private long getBetAtPosition(float x) {
        long bet = app.getAssets().getOptions().getBet();
        // An X in (position[i], position[i + 1]] gives betValues[i], the lower end of that gap.
        // Example: positions 20, 200.6 and 439.4 with values 100, 200 and 500 map X 300 to 200.
        for (int i = 0; i < sliderPositions.length() - 1; i++) {
            if ((x > sliderPositions.optDouble(i)) && (x <= sliderPositions.optDouble(i + 1))) {
                bet = app.getConnector().betValues.optLong(i);
            }
        }
        // The right clamp limit always picks the last, largest value; an X that falls in no gap
        // keeps the current bet.
        if (x == sliderMaxX)
            bet = app.getConnector().betValues.optLong(app.getConnector().betValues.length() - 1);
        return bet;
    }

    /**
     * Marks the game private, shows the password in the label and saves the options at once.
     */
    public void setPassword(String password) {
        app.getAssets().getOptions().setPrivate(true);
        app.getAssets().getOptions().setPassword(password);
        privateLabel.setText(app.getTranslator().translate("Password") + ": " + password);
        app.getAssets().getOptions().save();
    }

    /**
     * Builds the upper half of the options area: "Without track" and "With track" buttons stacked
     * at 2 and 3 block heights, with the "Game type" title above them.
     */
    Group buildGameTypeOptions() {
        final Group group = new Group();
        group.setBounds(0, optionsHeight * 0.5f, optionsWidth, optionsHeight * 0.5f);
        // Block height is 20% of the group height but never below 52, and block width is the group
        // width but never below 52.
        final float blockHeight = group.getHeight() * 0.2f > 52 ? group.getHeight() * 0.2f : 52;
        final float blockWidth = group.getWidth() < 52 ? 52 : group.getWidth();
        final StretchingGameButton withoutTrackButton = new StretchingGameButton(
                0,
                blockHeight * 2,
                blockWidth,
                blockHeight,
                app.getTranslator().translate("Without track"),
                new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("icon_param_type_1_1_")),
                new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("icon_param_type_1_2_"))
                , RSTStretchingButton.POSITION_TYPE.FULL);
        group.addActor(withoutTrackButton);
        final StretchingGameButton withTrackButton = new StretchingGameButton(
                0,
                blockHeight * 3,
                blockWidth,
                blockHeight,
                app.getTranslator().translate("With track"),
                new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("icon_param_type_2_1_")),
                new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("icon_param_type_2_2_")),
                RSTStretchingButton.POSITION_TYPE.FULL);
        group.addActor(withTrackButton);
        // The current type's button gets its normal images, and the other button gets its selected
        // images.
        if (app.getAssets().getOptions().getGameType() == OptionsController.GAME_TYPE.WITHTRACK.ordinal()) {
            withTrackButton.showNormalImages();
        } else {
            withoutTrackButton.showNormalImages();
        }
        // Tapping the button that is not checked swaps the two image sets and stores the type's
        // enum ordinal; tapping the checked one only cancels its actions and restores its state.
        withoutTrackButton.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();
                if (!withoutTrackButton.isChecked()) {
                    withoutTrackButton.showNormalImages();
                    withTrackButton.showSelectedImages();
                    app.getAssets().getOptions().setGameType(OptionsController.GAME_TYPE.WITHOUTTRACK.ordinal());
                } else {
                    withoutTrackButton.clearActions();
                    withoutTrackButton.restoreState();
                }
                return true;
            }
        });
        withTrackButton.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();
                if (!withTrackButton.isChecked()) {
                    withTrackButton.showNormalImages();
                    withoutTrackButton.showSelectedImages();
                    app.getAssets().getOptions().setGameType(OptionsController.GAME_TYPE.WITHTRACK.ordinal());
                } else {
                    withTrackButton.clearActions();
                    withTrackButton.restoreState();
                }
                return true;
            }
        });
        // The title fills the space left above the four block heights used by the buttons.
        group.addActor(new ScaledLabel(app.getTranslator().translate("Game type"), app.getAssets().getLabelStyle(), this.labelScale, Touchable.disabled, group.getWidth(), group.getHeight() - blockHeight * 4, Align.center, 0, blockHeight * 4));
        return group;
    }

    /**
     * Builds the speed toggle: two half-width buttons, slow on the left and fast on the right,
     * with a "Speed" title above them, centred in the middle band of the options area.
     */
    Group buildSpeedOptions() {
        final Group group = new Group();
        group.setBounds(optionsWidth * 0.25f, optionsHeight * 0.37f, optionsWidth * 0.5f, optionsHeight * 0.25f);
        // Both sizes have a floor of 52, like the game-type blocks.
        final float blockHeight = group.getHeight() * 0.5f > 52 ? group.getHeight() * 0.5f : 52;
        final float blockWidth = group.getWidth() * 0.5f < 52 ? 52 : group.getWidth() * 0.5f;
        final SideToggleButton slow = new SideToggleButton(
                0,
                0,
                blockWidth,
                blockHeight,
                "",
                new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("icon_fast_false_up")),
                new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("icon_fast_false_down")),
                RSTStretchingButton.POSITION_TYPE.LEFT);
        group.addActor(slow);
        final SideToggleButton fast = new SideToggleButton(
                blockWidth,
                0,
                blockWidth,
                blockHeight,
                "",
                new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("icon_fast_true_up")),
                new TextureRegionDrawable(app.getAssets().getAtlas().findRegion("icon_fast_true_down")),
                RSTStretchingButton.POSITION_TYPE.RIGHT);
        group.addActor(fast);
        // The saved fast flag decides which button starts with normal images.
        if (app.getAssets().getOptions().isFast())
            fast.showNormalImages();
        else
            slow.showNormalImages();
        // Same swap-or-restore logic as the game-type buttons, storing a boolean in the fast flag.
        slow.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();
                if (!slow.isChecked()) {
                    slow.showNormalImages();
                    fast.showSelectedImages();
                    app.getAssets().getOptions().setFast(false);
                } else {
                    slow.clearActions();
                    slow.restoreState();
                }
                return true;
            }
        });
        fast.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (app.getSounds().soundOn) app.getSounds().clickSound.play();
                if (!fast.isChecked()) {
                    fast.showNormalImages();
                    slow.showSelectedImages();
                    app.getAssets().getOptions().setFast(true);
                } else {
                    fast.clearActions();
                    fast.restoreState();
                }
                return true;
            }
        });
        // The title takes the group height left above the button row.
        group.addActor(new ScaledLabel(app.getTranslator().translate("Speed"), app.getAssets().getLabelStyle(), this.labelScale, Touchable.disabled, group.getWidth(), group.getHeight() - blockHeight, Align.center, 0, blockHeight));
        return group;
    }


    /**
     * The build order fixes the stacking in optionsGroup; the private row sits at the bottom and
     * is 12% of the options height.
     */
    void buildOptions() {
        optionsGroup.addActor(buildGameTypeOptions());
        optionsGroup.addActor(buildSpeedOptions());
        optionsGroup.addActor(buildPrivateOption(optionsGroup.getWidth(), optionsGroup.getHeight() * 0.12f, 0, 0));
    }

    /**
     * Computes panel sizes for the given screen size, builds the options area, makes sure a bet
     * list exists, then builds the bet panel and slider. It is called from show() and from
     * resize(), each time with fresh groups.
     */
    void layoutScreen(float screenWidth, float screenHeight) {
        // Example: height 1000, create button 150 and bottom bar 100 give 0.9 × 750 = 675, or the
        // full 750 when the platform asks for full height.
        panelHeight = 0.9f * (screenHeight - createButton.getHeight() - app.getAssets().getBottomBar().getHeight());
        if (app.getPlatform().useFullHeight()) {
            panelHeight = (screenHeight - createButton.getHeight() - app.getAssets().getBottomBar().getHeight());
        }
        // Uses the stored screen height from the assets rather than the screenHeight parameter.
        float screenGroupHeight = app.getAssets().getScreenHeight() - createButton.getHeight() - app.getAssets().getBottomInset();
        optionsGroup = new Group();
        optionsHeight = panelHeight * 0.8f;
        optionsWidth = screenWidth * 0.9f;
        // In landscape the width is also based on the height, which keeps the options area from
        // growing with wide screens.
        if (screenWidth > screenHeight) optionsWidth = screenHeight * 0.9f;
        // Centred horizontally, and centred vertically in the space above the bottom bar.
        optionsGroup.setBounds((app.getAssets().getScreenWidth() - optionsWidth) * 0.5f, app.getAssets().getBottomBar().getHeight() + (screenGroupHeight - panelHeight) * 0.5f, optionsWidth, optionsHeight);
        // Some platforms pin the group to the bottom inset instead.
        if (app.getPlatform().alignToBottom()) {
            optionsGroup.setY(app.getAssets().getBottomInset());
        }
        app.stage.addActor(optionsGroup);
        buildOptions();

        if (app.getConnector().betValues == null) {
            // ask the server for the bet list and use default steps meanwhile
            app.getConnector().sendCommand("gb");
            // The default ladder is stored on the connector, so later layouts take the else branch
            // and reuse it.
            sliderPositions = new JSONArray();
            app.getConnector().betValues = new JSONArray();
            app.getConnector().betValues.put(100);
            app.getConnector().betValues.put(200);
            app.getConnector().betValues.put(500);
            app.getConnector().betValues.put(1000);
            app.getConnector().betValues.put(2000);
            app.getConnector().betValues.put(5000);
            app.getConnector().betValues.put(10000);
            app.getConnector().betValues.put(20000);
            app.getConnector().betValues.put(50000);
            app.getConnector().betValues.put(100000);
            app.getConnector().betValues.put(200000);
            app.getConnector().betValues.put(500000);
            app.getConnector().betValues.put(1000000);
            app.getConnector().betValues.put(2000000);
            app.getConnector().betValues.put(5000000);
            app.getConnector().betValues.put(10000000);
            app.getConnector().betValues.put(20000000);
            app.getConnector().betValues.put(50000000);
        } else {
            // The options' min and max bet are taken from the first and last entries, which
            // assumes betValues is sorted in ascending order.
            app.getAssets().getOptions().setBetMin(app.getConnector().betValues.optLong(0));
            app.getAssets().getOptions().setBetMax(app.getConnector().betValues.optLong(app.getConnector().betValues.length() - 1));
        }
        // buildBetPanel() must come first, because rebuildSlider() uses its betLine, sliderHandle
        // and betGroup.
        buildBetPanel();
        rebuildSlider();
    }

    /**
     * Clears the private state only when the named check box currently shows the checked drawable,
     * and then saves the options.
     */
    public void uncheckPrivate() {
        // Group.findActor searches all descendants by name, so this finds the box inside the
        // nested options groups.
        if (((Image) app.stage.getRoot().findActor("isPrivateCheckBox")).getDrawable().equals(checkedDrawable)) {
            ((Image) app.stage.getRoot().findActor("isPrivateCheckBox")).setDrawable(uncheckedDrawable);
            app.getAssets().getOptions().setPrivate(false);
            app.getAssets().getOptions().setPassword("");
            privateLabel.setText(app.getTranslator().translate("Private game"));
            app.getAssets().getOptions().save();
        }
    }

    /**
     * Recomputes the clamp limits, label count, handle position and per-value slider positions
     * from the current options and betValues, then replaces the labels under the line. It needs
     * the bet panel to be built.
     */
    public void rebuildSlider() {

        sliderMinX = (int) (betLine.getX() + betLine.getWidth() * 0.02310231f - sliderHandle.getWidth() / 2);
        sliderMaxX = (int) (betLine.getX() + betLine.getWidth() - betLine.getWidth() * 0.02310231f - sliderHandle.getWidth() / 2);
        // The old labels are removed from betGroup before the new array replaces them.
        if (sliderLabels != null) {
            for (int i = 0; i < sliderLabels.length; i++) {
                sliderLabels[i].remove();
            }
        }

        // Same step-count rule as in buildBetPanel(), repeated because the bet limits may have
        // changed since then.
        sliderSteps = (int) Math.log10(app.getAssets().getOptions().getBetMax() / app.getAssets().getOptions().getBetMin()) + 1;

        if ((Math.log10(app.getAssets().getOptions().getBetMax()) - (int) Math.log10(app.getAssets().getOptions().getBetMax())) > 0)
            sliderSteps++;
        if (sliderSteps < 2) sliderSteps = 2;
        sliderHandle.setPosition((float) (sliderMinX + (sliderMaxX - sliderMinX) * ((Math.log10(app.getAssets().getOptions().getBet()) - Math.log10(app.getAssets().getOptions().getBetMin())) / (sliderSteps - 1))), betLine.getY() + betLine.getHeight() / 2 - sliderHandle.getWidth() / 2);
        // Moves the handle to the end of betGroup's children as they stand now; the labels added
        // below come after it.
        sliderHandle.setZIndex(100);
        sliderPositions = new JSONArray();
        // Each bet value is mapped with the same log formula as the handle, so getBetAtPosition()
        // can compare handle X values directly.
        for (int i = 0; i < app.getConnector().betValues.length(); i++) {
            try {
                // org.json's put(double) throws for non-finite numbers, which log10 gives for zero
                // or negative values; such an entry is printed and skipped.
                sliderPositions.put((sliderMaxX - sliderMinX) * (Math.log10(app.getConnector().betValues.optDouble(i)) - Math.log10(app.getAssets().getOptions().getBetMin())) / (sliderSteps - 1) + sliderMinX);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sliderLabels = new Label[sliderSteps];
        for (int i = 0; i < sliderSteps; i++) {
            sliderLabels[i] = new Label(app.formatAmount((long) Math.pow(10, i + Math.log10(app.getAssets().getOptions().getBetMin()))), app.getAssets().getSmallLabelStyle());
            sliderLabels[i].setTouchable(Touchable.disabled);
            sliderLabels[i].setFontScale(app.getDisplay().fontScale * 0.12f);
            sliderLabels[i].setHeight(panelHeight * 0.05f);
            sliderLabels[i].setPosition(betLine.getX() + (sliderMaxX - sliderMinX) * i / (sliderSteps - 1),
                    betLine.getY() - sliderLabels[i].getHeight());
            betGroup.addActor(sliderLabels[i]);
        }
        // Needed because show() turns continuous rendering off, so changes only appear when a
        // frame is requested.
        Gdx.graphics.requestRendering();
    }

    @Override
    public void show() {
        // Frames are drawn only on request or input, which is why slider changes call
        // requestRendering().
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        // Each show() creates a new stage, which hide() disposes; every actor reference is rebuilt
        // against it.
        app.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                // Back and Escape both run the app's back handling and return to the lobby, and
                // the key is still passed on to the stage.
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    app.onBackPressed();
                    app.setScreen(app.lobbyScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(app.stage);
        // Catching BACK stops the Android back key from being handled by the system.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        btnUpLeft = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_up_left"));
        btnDownLeft = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_down_left"));
        btnUpCenter = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_up_center"));
        btnDownCenter = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_down_center"));
        btnUpRight = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_up_right"));
        btnDownRight = new NinePatchDrawable(app.getAssets().getAtlas().createPatch("btn_stretch_down_right"));
        app.stage.addActor(app.getAssets().getBottomBar());
        createButton = new CreateButton(app.getTranslator().translate("Create game"), Align.center);
        // In offline mode the avatar is hidden; otherwise setupInfoButton() decides whether it can
        // be tapped.
        if (!app.offlineMode)
            setupInfoButton();
        else
            createButton.hideAvatar();
        // Must be set before layoutScreen(), because every option label is built with this scale.
        labelScale = 0.21f;
        app.stage.addActor(createButton);
        // Created before layout, because the private row's listener adds this panel to the stage.
        passwordPanel = new PasswordPanel();
        layoutScreen(app.getAssets().getScreenWidth(), app.getAssets().getScreenHeight());
        // The overlay is added last, so it is drawn above everything else on the stage.
        app.stage.addActor(app.overlay);
    }

    @Override
    public void render(float delta) {
        // Clears to a fixed background colour, then updates and draws the stage.
        Gdx.gl.glClearColor(0, 0.24f, 0.17f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        app.stage.act(Gdx.graphics.getDeltaTime());
        app.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The true flag re-centres the camera, so stage coordinates start at the lower-left corner
        // of the new size.
        app.stage.getViewport().update(width, height, true);
        app.getAssets().getBottomBar().resize(width, app.getAssets().getBottomBar().getHeight());
        createButton.updateSize(width, height);

        // The old groups are detached here, and layoutScreen() replaces them with new ones; the
        // create button, bottom bar and password panel stay on the stage.
        optionsGroup.remove();
        betGroup.remove();
        layoutScreen(width, height);
    }

    /**
     * Holds the current buy-in amount group, which is replaced each time the bet changes.
     */
    Group buyInAmount;

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Removes every actor, including the bottom bar and overlay added in show. show makes a
        // new stage each time, so this one is disposed.
        app.stage.clear();
        app.stage.dispose();
    }

    @Override
    public void dispose() {

    }

    /**
     * Hides the avatar on the create button.
     */
    public void resetCreateButton() {
        createButton.hideAvatar();
    }

    /**
     * Shows the avatar. Only with more than one server does it get a picture and a tap handler.
     */
    public void setupInfoButton() {
        // The server list is refreshed before its count is read.
        app.getServerList().refresh();
        createButton.showAvatar();
        // With more than one server, the avatar gets a picture and a tap handler that opens server
        // selection.
        if (app.getServerList().getServerCount() > 1) {
            String avatarFileName = app.getServerList().getAvatarFileName();
            // An empty file name leaves the avatar image as it is; otherwise the image is named
            // after the file and loaded.
            if (!avatarFileName.isEmpty()) {
                AvatarLoader avatarLoader = new AvatarLoader(createButton.avatarImage, false, false);
                createButton.avatarImage.setName(avatarFileName);
                avatarLoader.load(avatarFileName);
            }
            // Old listeners are removed first, so calling this again does not stack click
            // handlers.
            createButton.avatarImage.clearListeners();
            createButton.avatarImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Offline mode is checked again when the avatar is tapped, not only when this
                    // method runs.
                    if (!app.offlineMode) {
                        // The panel is sized from the short screen side (75% by 90%) and is filled
                        // from the refreshed server list.
                        serverSelect = new ServerSelectPanel(app.getAssets().getShortSide()*0.75f, app.getAssets().getShortSide() * 0.9f);
                        app.stage.addActor(serverSelect);
                        serverSelect.populateServers(app.getServerList().servers.toMap());
                    }
                }
            });
        } else {
            // A single server gets no picture and no tap action.
            createButton.avatarImage.clearListeners();
            createButton.avatarImage.setDrawable(null);
        }

    }
}
