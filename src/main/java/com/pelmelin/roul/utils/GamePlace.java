/*
 * Draws and updates one seat at the table as a scene2d Group. The constructor stacks a
 * placeholder, avatar, name and balance plates, crown, score badge, power glow, frame and
 * achievement overlays and a check bubble inside `content`, then calls reset() to show an empty
 * seat. setPlayer fills the seat from a JSON object and compares it with the previous playerData,
 * so score, "pw", frame, achieve and "dtp" visuals are rebuilt only when they change; reset()
 * clears playerData so the next setPlayer re-applies them. playerId is the shared gate: setState
 * ignores calls while it is not positive, and updateRankStyle hides the rank label while it is -1.
 */
package com.pelmelin.roul.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.GameApp;

import widgets.AvatarLoader;
import widgets.ScaledLabel;

import org.json.JSONObject;

public class GamePlace extends Group {

    public enum PLACE_TYPE {EMPTY, MY, PLAYER}
    /**
     * -1 means no state applied yet; setState only runs transitions for a value different from
     * this, so after reset() any state from 0 up is applied.
     */
    public int state = -1;
    /**
     * -1 marks an empty seat; setPlayer assigns the JSON "id", which optLong turns into 0 when it
     * is absent.
     */
    public long playerId = -1;
    GameApp app = ((GameApp) Gdx.app.getApplicationListener());
    /**
     * Public and changeable by callers; initialSeat keeps the index passed to the constructor.
     */
    public int seat;
    public int initialSeat;
    public Group content;
    /**
     * Last JSON applied by setPlayer; its fields are the baseline that decides what the next
     * setPlayer redraws.
     */
    public JSONObject playerData;
    public Image placeholderImage;
    Image observerImage, pwImage, nameBackground;
    public Image avatarImage;
    ScaledLabel nameLabel;
    Image nameBackgroundMirror;
    public ScaledLabel balanceLabel;
    public Image disconnectIcon;
    Image crownImage;
    Group scoreBadge;
    /**
     * Textures for the frame and achieve overlays are created in setPlayer and disposed by this
     * object.
     */
    Texture frameTexture;
    Image frameImage;
    Texture achieveTexture;
    Image achieveImage;
    AvatarLoader avatarLoader;
    public PLACE_TYPE placeType;
    public ScaledLabel rankLabel;

    Image bubbleImage, checkImage;

    Group checkGroup;
    /** Carries the delayed "your turn" reminder; invisible, it only runs actions. */
    public final Actor turnIndicator = new Actor();

    /**
     * Set when setPlayer shows the crown; only reset() clears it.
     */
    public boolean dealerMarked;
    /**
     * reset() sets this to 0. addBalance adds to whatever it holds and relabels the balance.
     */
    public long balance;
    /**
     * Seconds the check bubble takes to grow back to full size in setState.
     */
    float animDuration = 0.2f;

    public GamePlace(int seat, float x, float y, float width, float height) {
        this.seat = seat;
        initialSeat = seat;
        this.playerData = new JSONObject();

        // The group is 40% taller than the given height: content sits 0.2*height up and is height
        // tall, leaving a band below for the name plate and one above for the balance plate. With
        // height 100 the group is 140 tall and content spans 20 to 120.
        this.setBounds(x, y, width, 1.4f * height);

        content = new Group();
        addActor(turnIndicator);
        content.setBounds(0, height * 0.2f, width, height);

        placeholderImage = new Image(app.getAssets().getUiAtlas().findRegion("expected_player"));
        // Square placeholder with both sides 1.2 times the content width, shifted left and down by
        // 10% of content; with a 100x100 content it covers -10..110 on each axis.
        placeholderImage.setBounds(content.getWidth() * -0.1f, content.getHeight() * -0.1f,
                content.getWidth() * 1.2f, content.getWidth() * 1.2f);
        content.addActor(placeholderImage);
        observerImage = new Image(app.getAssets().getUiAtlas().findRegion("slot_observer"));
        // The observer icon is 55% of the placeholder and centred inside it.
        observerImage.setSize(placeholderImage.getWidth() * 0.55f, placeholderImage.getHeight() * 0.55f);
        observerImage.setPosition(placeholderImage.getX() + (placeholderImage.getWidth() - observerImage.getWidth()) * 0.5f,
        placeholderImage.getY() + (placeholderImage.getHeight() - observerImage.getHeight()) * 0.5f);
        if (seat == 0) {
            observerImage.setColor(Color.LIGHT_GRAY);
        }
        content.addActor(observerImage);

        avatarImage = new Image(app.getAssets().getUiAtlas().findRegion("ava_default_rounded"));
        avatarImage.setBounds(0, 0, content.getWidth(), content.getHeight());
        // pwImage is added before avatarImage so the glow draws behind it. Its lower-left corner
        // sits 0.64453125 of its own size left of and below the avatar's top-right corner.
        pwImage = new Image(app.getAssets().getGameAtlas().findRegion("pw_light_7_"));
        pwImage.setSize(width * 0.8f, width * 0.8f);
        pwImage.setPosition(avatarImage.getRight() - pwImage.getWidth() * 0.64453125f,
                avatarImage.getTop() - pwImage.getHeight() * 0.64453125f);
        pwImage.setVisible(false);
        content.addActor(pwImage);
        content.addActor(avatarImage);

        nameBackground = new Image(app.getAssets().getUiAtlas().findRegion("ava_place_for_name"));
        // Same size as the avatar but moved down by 20% of content height into the band below
        // content; nameLabel takes 90% of its width with a 5% inset and its bottom 20% of height.
        nameBackground.setBounds(avatarImage.getX(), avatarImage.getY() - content.getHeight() * 0.2f,
                avatarImage.getWidth(), avatarImage.getHeight());
        content.addActor(nameBackground);
        nameLabel = new ScaledLabel("name", app.getAssets().getNameLabelStyle(), 0.12f, Touchable.disabled,
                nameBackground.getWidth() * 0.9f, nameBackground.getHeight() * 0.2f, Align.center,
                nameBackground.getX() + nameBackground.getWidth() * 0.05f, nameBackground.getY());
        nameLabel.setEllipsis(true);
        content.addActor(nameLabel);
        nameBackgroundMirror = new Image(app.getAssets().getUiAtlas().findRegion("ava_place_for_name"));
        // scaleY -1 flips it around its bottom-left origin, so it draws downward from its y.
        // Placed at the avatar top plus 0.2*height, it covers exactly the mirror of nameBackground
        // above the avatar.
        nameBackgroundMirror.setScaleY(-1);
        nameBackgroundMirror.setBounds(avatarImage.getX(), avatarImage.getTop() + content.getHeight() * 0.2f,
                avatarImage.getWidth(), avatarImage.getHeight());
        content.addActor(nameBackgroundMirror);
        // Right-aligned at the avatar top; reset() hides it, and addBalance later replaces the
        // text.
        balanceLabel = new ScaledLabel(app.formatAmount(123000L), app.getAssets().getNameLabelStyle(), 0.12f, Touchable.disabled,
                nameBackgroundMirror.getWidth() * 0.9f, nameBackgroundMirror.getHeight() * 0.2f,
                Align.right, nameBackgroundMirror.getX() + nameBackgroundMirror.getWidth() * 0.05f, avatarImage.getTop());
        balanceLabel.setEllipsis(true);
        content.addActor(balanceLabel);

        disconnectIcon = new Image(app.getAssets().getGameAtlas().findRegion("disconnect"));
        // Width matches the avatar and height keeps the region's aspect ratio, read from the
        // image's natural size before setSize runs; the icon is then centred vertically in
        // content.
        disconnectIcon.setSize(avatarImage.getWidth(), avatarImage.getWidth() *
                disconnectIcon.getHeight() / disconnectIcon.getWidth());
        disconnectIcon.setPosition(avatarImage.getX() + disconnectIcon.getWidth() * 0.045454547f,
                (content.getHeight() - disconnectIcon.getHeight()) * 0.5f);
        disconnectIcon.setVisible(false);
        content.addActor(disconnectIcon);

        crownImage = new Image(app.getAssets().getGameAtlas().findRegion("crown_small"));
        crownImage.setBounds(avatarImage.getX(), avatarImage.getTop(),
                avatarImage.getWidth() * 0.25f, avatarImage.getHeight() * 0.25f);
        content.addActor(crownImage);

        // Inset from the avatar's top-right corner by 20% of the badge's own width on both axes;
        // setScoreBadge repeats this placement and must stay in step.
        scoreBadge = app.createScoreBadge(100L, avatarImage);
        scoreBadge.setPosition(avatarImage.getRight() - scoreBadge.getWidth() - scoreBadge.getWidth() * 0.2f,
                avatarImage.getTop() - scoreBadge.getHeight() - scoreBadge.getWidth() * 0.2f);
        content.addActor(scoreBadge);

        frameImage = new Image(avatarImage.getDrawable());
        // A 9% margin on each side makes the overlay 1.18 times the avatar; a 100-wide avatar
        // gives -9..109. It keeps the avatar's drawable and stays hidden until setPlayer loads a
        // texture.
        frameImage.setBounds(avatarImage.getX() - avatarImage.getWidth() * 0.09f, avatarImage.getY() - avatarImage.getHeight() * 0.09f,
                avatarImage.getWidth() * (1.0f + 0.09f * 2), avatarImage.getHeight() * (1.0f + 0.09f * 2));
        frameImage.setVisible(false);
        content.addActor(frameImage);

        achieveImage = new Image(avatarImage.getDrawable());
        achieveImage.setBounds(avatarImage.getX() - avatarImage.getWidth() * 0.09f, avatarImage.getY() - avatarImage.getHeight() * 0.09f,
                avatarImage.getWidth() * (1.0f + 0.09f * 2), avatarImage.getHeight() * (1.0f + 0.09f * 2));
        achieveImage.setVisible(false);
        content.addActor(achieveImage);

        bubbleImage = new Image(app.getAssets().getGameAtlas().findRegion("player_bubble"));
        checkGroup = new Group();
        // Bubble width is 60% of the avatar, height keeps the bubble region's aspect ratio at that
        // width, and its bottom sits 30% of the avatar width below the avatar's top.
        checkGroup.setBounds(0, avatarImage.getTop() - avatarImage.getWidth() * 0.3f,
                avatarImage.getWidth() * 0.6f, bubbleImage.getHeight() * 0.6f *
                avatarImage.getWidth() / bubbleImage.getWidth());
        bubbleImage.setBounds(0, 0, checkGroup.getWidth(), checkGroup.getHeight());
        checkGroup.addActor(bubbleImage);
        content.addActor(checkGroup);
        checkImage = new Image(app.getAssets().getUiAtlas().findRegion("btn_game_check"));
        // The check icon takes 60% of bubble width, centred by the 20% left offset, with its top
        // 0.3 of bubble width (times the icon aspect) below the bubble top.
        checkImage.setBounds(bubbleImage.getWidth() * 0.2f, bubbleImage.getTop() -
                        bubbleImage.getWidth() * (0.15f + 0.75f) * checkImage.getHeight() / checkImage.getWidth(),
                bubbleImage.getWidth() * 0.6f, bubbleImage.getWidth() * 0.6f *
                        checkImage.getHeight() / checkImage.getWidth());
        checkGroup.addActor(checkImage);
        checkGroup.setVisible(false);

        addActor(content);

        // Spans the full group width and sits 15% of the group height below its origin; this
        // constructor does not add it as a child of this group.
        rankLabel = new ScaledLabel("", app.getAssets().getNameLabelStyle(), 0.12f, Touchable.disabled,
                this.getWidth(), getHeight() * 0.1f, Align.center,
                0.0f, getHeight() * -0.15f);
        rankLabel.setEllipsis(true);
        rankLabel.setVisible(false);

        // Must come after every image exists, because reset() touches each of them to set the
        // empty-seat look.
        reset();

    }

    public void setState(int state) {
        // Empty seats (playerId -1) and a playerId of 0 are ignored. Only a changed state runs
        // transitions; repeating state 2 re-hides the check, while other repeats do nothing.
        if (playerId > 0) {
            if (state != this.state) {
                this.state = state;
                // Any positive state restores full opacity; Actions.alpha with no duration applies
                // on the next act.
                if (state > 0) {
                    content.addAction(Actions.alpha(1));
                }
                String imgRegionName = "";
                switch (state) {
                    case 0:
                        // State 0 dims the seat to half opacity.
                        content.addAction(Actions.alpha(0.5f));
                        hideCheckmark();
                        break;
                    case 1:
                        hideCheckmark();
                        break;
                    case 2:
                        hideCheckmark();
                        break;
                    case 3:
                        // Only state 3 shows the bubble; states 1, 2 and 4 hide it, and values
                        // outside 0..4 change only the stored state and opacity.
                        bubbleImage.setDrawable(new TextureRegionDrawable(app.getAssets().getGameAtlas().findRegion("player_bubble")));
                        imgRegionName = "check";
                        break;
                    case 4:
                        hideCheckmark();
                }
                if (!imgRegionName.isEmpty()) {
                    checkImage.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("btn_game_" + imgRegionName)));
                    // The pop grows from the bottom-right corner: scale snaps to 0.3, the group
                    // becomes visible, then scales to 1 over animDuration, so the bubble first
                    // appears already shrunk.
                    checkGroup.setOrigin(Align.bottomRight);
                    checkGroup.addAction(Actions.sequence(
                            Actions.scaleTo(0.3f, 0.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    checkGroup.setVisible(true);
                                }
                            }),
                            Actions.scaleTo(1.0f, 1.0f, animDuration)
                    ));
                }
            } else if (state == 2) {
                hideCheckmark();
            }
        }
    }

    public void showFloatingAmount(long amount) {
        // Each call adds its own short-lived group, so several amounts can float at once. With
        // content width 100 the panel is 70x40, starting 15 in from content's left and 80 above
        // getContentY().
        final Group blindGroup = new Group();
        blindGroup.setBounds(getContentX() + (getContentWidth() - getContentWidth() * 0.7f) * 0.5f,
                getContentY() + getContentWidth() - getContentWidth() * 0.20f,
                getContentWidth() * 0.7f, getContentWidth() * 0.4f);
        Label lab = new ScaledLabel(app.formatAmount(amount), app.getAssets().getPlainLabelStyle(), 0.1f,
                Touchable.disabled, blindGroup.getWidth(), blindGroup.getHeight(),
                Align.center, 0.0f, 0.0f);
        Image imb = new Image(app.getAssets().getGameAtlas().findRegion("panel"));
        imb.setSize(blindGroup.getWidth(), blindGroup.getHeight());
        imb.setPosition(0, 0);
        // Over 3 seconds the group scales to 1.6 and moves so its scaled width (112 in the
        // example) is centred in this group. Scaling uses the default bottom-left origin, which is
        // why the target x subtracts the scaled width.
        blindGroup.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(1.6f, 1.6f, 3.0f),
                        Actions.moveTo((getWidth() - imb.getWidth() * 1.6f) * 0.5f,
                                (getContentY() + getContentWidth() - imb.getHeight() * 0.80f),
                                3.0f)
                ),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // removes the group this action runs on
                        actor.remove();
                        actor = null;
                        return true;
                    }
                }
        ));
        // Children are added after the action is queued; actions only run during act, so this
        // order does not change the result.
        blindGroup.addActor(imb);
        lab.setPosition(imb.getX() + (imb.getWidth() - lab.getWidth()) * 0.5f,
                imb.getY() + (imb.getHeight() - lab.getHeight()) * 0.5f);
        blindGroup.addActor(lab);
        addActor(blindGroup);
    }

    public void clearAvatar() {
        // Only takes effect for a player in app.ignoredPlayers; the "noplayer" name lets a later
        // setPlayer with a real avatar URL load it again.
        if (app.ignoredPlayers.contains(playerId)) {
            Image newAvatar = new Image(app.getAssets().getUiAtlas().findRegion("ava_default_rounded"));
            avatarImage.setDrawable(newAvatar.getDrawable());
            avatarImage.setName("noplayer");
            avatarImage.setVisible(true);
            nameLabel.setText("");
        }
    }

    public void setObserverVisible(boolean status) {
        if (status) {
            observerImage.setVisible(true);
        } else {
            observerImage.setVisible(false);
        }
    }

    public void setDisconnectVisible(boolean status) {
        if (status) {
            disconnectIcon.setVisible(true);
        } else {
            disconnectIcon.setVisible(false);
        }
    }

    public void reset() {
        // Clearing playerData below makes the next setPlayer treat score, "pw", frame, achieve and
        // "dtp" as changed unless they equal the JSON defaults of 0 or "".
        balance = 0;
        state = -1;
        playerData = new JSONObject();
        dealerMarked = false;
        playerId = -1;
        placeholderImage.setVisible(true);
        observerImage.setVisible(true);
        avatarImage.setVisible(false);
        avatarImage.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("ava_default_rounded")));
        avatarImage.setName("noplayer");
        nameBackground.setVisible(false);
        nameBackgroundMirror.setVisible(false);
        nameLabel.setVisible(false);
        balanceLabel.setVisible(false);
        crownImage.setVisible(false);
        scoreBadge.setVisible(false);
        pwImage.setVisible(false);
        frameImage.setVisible(false);
        // The textures were created by setPlayer, so this object disposes them itself.
        if (frameTexture != null) {
            frameTexture.dispose();
        }
        achieveImage.setVisible(false);
        if (achieveTexture != null) {
            achieveTexture.dispose();
        }
        disconnectIcon.setVisible(false);
        rankLabel.setVisible(false);
        rankLabel.setText("");
        rankLabel.setStyle(app.getAssets().getNameLabelStyle());
        placeType = PLACE_TYPE.EMPTY;
        hideCheckmark();
    }

    public void setPlayer(final JSONObject data, long timeout, PLACE_TYPE type) {
        placeType = type;
        nameBackgroundMirror.setVisible(true);
        avatarImage.setVisible(true);
        // optLong yields 0 when "id" is missing, which setState then treats as no player.
        playerId = data.optLong("id");
        // A JSON null avatar or an ignored player gets the default image and the "noplayer" name.
        if (data.isNull("avatar") || app.ignoredPlayers.contains(playerId)) {
            Image newAvatar = new Image(app.getAssets().getUiAtlas().findRegion("ava_default_rounded"));
            avatarImage.setDrawable(newAvatar.getDrawable());
            avatarImage.setName("noplayer");
            avatarImage.setVisible(true);
        } else {
            String url = data.optString("avatar");
            // avatarImage's name holds the last requested URL, so the loader runs only for a URL
            // different from it.
            if (!url.equals(avatarImage.getName())) {
                avatarImage.setName(url);
                avatarLoader = new AvatarLoader(avatarImage, true, false);
                avatarLoader.load(url);
            } else {
                avatarImage.setName("noplayer");
                avatarImage.setVisible(true);
            }
        }
        // Ignored players keep a blank name even when data carries one.
        if (app.ignoredPlayers.contains(playerId)) {
            nameLabel.setText("");
        } else {
            nameLabel.setText(data.optString("name"));
        }
        nameLabel.setVisible(true);
        nameBackground.setVisible(true);
        updateRankStyle();
        // Each comparison is against the previous player's data; optLong, optInt and optString
        // return 0 or "" for missing keys, so a key missing on both sides causes no redraw.
        if (data.optLong("score") != playerData.optLong("score")) {
            setScoreBadge(data.optLong("score"));
        }
        if (data.optInt("pw", 0) != playerData.optInt("pw", 0)) {
            setPowerLevel(data.optInt("pw", 0));
        }
        if (!data.optString("frame").equals(playerData.optString("frame"))) {
            try {
                // The path comes straight from the "frame" value. The new texture loads first and
                // the old one is disposed only after success, so a failed load keeps the current
                // overlay and the exception is dropped; mipmaps are generated for the MipMap
                // filter.
                Texture loaded = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" +
                        data.optString("frame") + "/frame.png"), true);
                if (frameTexture != null) frameTexture.dispose();
                frameTexture = loaded;
                frameTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                frameImage.setDrawable(new TextureRegionDrawable(new TextureRegion(frameTexture)));
                frameImage.setVisible(true);
            } catch (Exception e) {}
        }
        if (!data.optString("achieve").equals(playerData.optString("achieve"))) {
            try {
                // Same pattern for the "achieve" value, which is also read from a file named
                // frame.png inside its own folder.
                Texture loaded = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" +
                        data.optString("achieve") + "/frame.png"), true);
                if (achieveTexture != null) achieveTexture.dispose();
                achieveTexture = loaded;
                achieveTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                achieveImage.setDrawable(new TextureRegionDrawable(new TextureRegion(achieveTexture)));
                achieveImage.setVisible(true);
            } catch (Exception e) {}
        }
        // The crown is only ever turned on here, when the "dtp" value changed and app.isDtpActive
        // accepts it; reset() hides it and clears dealerMarked.
        if (!data.optString("dtp").equals(playerData.optString("dtp"))) {
            if (app.isDtpActive(data.optString("dtp"))) {
                crownImage.setVisible(true);
                dealerMarked = true;
            }
        }
        placeholderImage.setVisible(false);
        observerImage.setVisible(false);
        // Assigned last so the comparisons above still see the previous data; the object is kept
        // by reference.
        playerData = data;
    }

    public void setObserverStyle(int style) {
        if (style == 0) {
            observerImage.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("slot_observer_2_")));
        } else {
            observerImage.setDrawable(new TextureRegionDrawable(app.getAssets().getUiAtlas().findRegion("slot_observer")));
        }
    }

    public void addBalance(long amount) {
        // Adds to the running total, and negative amounts lower it: 500 plus -200 leaves 300, and
        // the label shows formatAmount(300).
        this.balance += amount;
        balanceLabel.setText(app.formatAmount(this.balance));
    }

    public void setPowerLevel(int level) {
        // Levels fall into bands of seven: below 7 hides the glow, 7..13, 14..20 and 21..27 pick
        // their regions, and 28 or more uses pw_light_28_; level 15 picks pw_light_14_.
        if (level < 7) {
            pwImage.setVisible(false);
        } else {
            if (level >= 7 && level < 14) {
                pwImage.setDrawable(new TextureRegionDrawable(app.getAssets().getGameAtlas().findRegion("pw_light_7_")));
            } else if (level >= 14 && level < 21) {
                pwImage.setDrawable(new TextureRegionDrawable(app.getAssets().getGameAtlas().findRegion("pw_light_14_")));
            } else if (level >= 21 && level < 28) {
                pwImage.setDrawable(new TextureRegionDrawable(app.getAssets().getGameAtlas().findRegion("pw_light_21_")));
            } else {
                pwImage.setDrawable(new TextureRegionDrawable(app.getAssets().getGameAtlas().findRegion("pw_light_28_")));
            }
            pwImage.setVisible(true);
        }
    }

    public void setScoreBadge(long score) {
        // The old badge is removed and a new one is built for the score, since its content depends
        // on the value.
        scoreBadge.remove();
        scoreBadge = app.createScoreBadge(score, avatarImage);
        scoreBadge.setPosition(avatarImage.getRight() - scoreBadge.getWidth() - scoreBadge.getWidth() * 0.2f,
                avatarImage.getTop() - scoreBadge.getHeight() - scoreBadge.getWidth() * 0.2f);
        scoreBadge.setZIndex(avatarImage.getZIndex());
        content.addActor(scoreBadge);
    }

    public void updateRankStyle() {
        // An empty seat always hides the rank label.
        if (playerId != -1) {
            String rank = app.getRankManager().getRankColor(playerId);
            Label.LabelStyle rankStyle;
            if (rank.equals("ORANGE")) {
                rankStyle = app.getAssets().getOrangeStyle();
            } else if (rank.equals("YELLOW")) {
                rankStyle = app.getAssets().getYellowStyle();
            } else if (rank.equals("GREEN")) {
                rankStyle = app.getAssets().getGreenStyle();
            } else if (rank.equals("BLUE")) {
                rankStyle = app.getAssets().getBlueLabelStyle();
            } else if (rank.equals("PURPLE")) {
                rankStyle = app.getAssets().getPurpleStyle();
            } else if (rank.equals("BROWN")) {
                rankStyle = app.getAssets().getBrownStyle();
            } else if (rank.equals("BLACK")) {
                rankStyle = app.getAssets().getBlackStyle();
            } else {
                // Any colour name not matched above falls back to the plain style.
                rankStyle = app.getAssets().getPlainLabelStyle();
            }
            // The style is reassigned only when it differs from the current one.
            if (rankStyle != rankLabel.getStyle()) {
                rankLabel.setStyle(rankStyle);
            }
            String r = app.getRankManager().getRankText(playerId);
            // An empty rank text hides the label instead of showing a blank line.
            if (!r.isEmpty()) {
                rankLabel.setText(r);
                rankLabel.setVisible(true);
            } else {
                rankLabel.setVisible(false);
            }
        } else {
            rankLabel.setVisible(false);
        }
    }

    public float getContentWidth() {
        return content.getWidth();
    }

    public float getContentX() {
        return content.getX();
    }

    public float getContentY() {
        // Adds the placeholder's negative y offset, giving the placeholder's bottom in group
        // coordinates: with height 100, 20 + (-10) = 10.
        return content.getY() + placeholderImage.getY();
    }

    public void hideCheckmark() {
        // Hides the whole check group, bubble and icon together.
        checkGroup.setVisible(false);
    }

}
