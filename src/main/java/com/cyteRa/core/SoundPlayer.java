/*
 * Wraps one Sound loaded through Assets under the given name, playing it once at full or chosen
 * volume or looping it, and keeps the id returned by the latest play call.
 */
package com.cyteRa.core;

import com.badlogic.gdx.audio.Sound;

public class SoundPlayer {
    private final Sound sound;
    private final String name;
    private long soundId = 0;

    public SoundPlayer(String name) {
        this.name = name;

        this.sound = Assets.loadSound(name);
    }

    public void play() {
        soundId = sound.play(1.0F);
    }

    public void playWithVolume(float volume) {
        soundId = sound.play(volume);
    }

    public void playLooped(float volume, boolean looped) {
        soundId = sound.loop(volume);
    }

    public Sound getSound() {
        return sound;
    }

}
