/*
 * Loads a fixed list of WAV sounds through an AssetManager and hands them out both as named fields
 * and as numbered families. loadSounds only queues the files, so initSounds must run after the
 * manager has finished loading, because it fetches every file back by the same path rule in get.
 * The order of NAMES fixes the order inside each family array, and all collects every sound so
 * stopAllSounds can silence them all.
 */
package com.pelmelin;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

/** The game's sounds (files under sounds/), loaded through the AssetManager. */
public class SoundBank {
    /**
     * Set by the constructor and public for others to change; nothing in this class reads them.
     */
    public boolean soundOn;
    public boolean vibrationOn;

    public Sound clickSound, turn, spin, win, bounceSound, introSound, rollSound;
    public final Array<Sound> chipSounds = new Array<>(), collectSounds = new Array<>(), rollSounds = new Array<>(),
            finishSounds = new Array<>(), effects = new Array<>();
    /**
     * Every sound of NAMES in NAMES order, the six single ones included.
     */
    final Array<Sound> all = new Array<>();

    static final String[] NAMES = {"click", "turn", "spin", "win", "bounce", "intro", "chip_0", "chip_1", "chip_2", "chip_3",
            "collect_0", "collect_1", "collect_2", "collect_3", "roll_0", "roll_1", "roll_2", "finish_0", "finish_1", "finish_2",
            "effect_0", "effect_1"};

    public SoundBank(boolean soundOn, boolean vibrationOn) {
        this.soundOn = soundOn;
        this.vibrationOn = vibrationOn;
    }

    /** Queues every sound; initSounds fetches them once the manager has loaded them. */
    public void loadSounds(AssetManager manager) {
        for (String name : NAMES) {
            manager.load("sounds/" + name + ".wav", Sound.class);
        }
    }

    public void initSounds(AssetManager manager) {
        clickSound = get(manager, "click");
        turn = get(manager, "turn");
        spin = get(manager, "spin");
        win = get(manager, "win");
        bounceSound = get(manager, "bounce");
        introSound = get(manager, "intro");
        // Fetches every name again, singles too, so that all holds each one; because of the list
        // order, chip_2 lands at index 2 of chipSounds.
        for (String name : NAMES) {
            Sound sound = get(manager, name);
            all.add(sound);
            if (name.startsWith("chip_")) chipSounds.add(sound);
            if (name.startsWith("collect_")) collectSounds.add(sound);
            if (name.startsWith("roll_")) rollSounds.add(sound);
            if (name.startsWith("finish_")) finishSounds.add(sound);
            if (name.startsWith("effect_")) effects.add(sound);
        }
        // This is roll_0, the first roll name in NAMES.
        rollSound = rollSounds.first();
    }

    Sound get(AssetManager manager, String name) {
        return manager.get("sounds/" + name + ".wav", Sound.class);
    }

    public void stopAllSounds() {
        for (Sound sound : all) {
            sound.stop();
        }
    }
}
