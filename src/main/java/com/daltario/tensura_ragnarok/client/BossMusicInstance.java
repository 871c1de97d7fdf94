/*
 * Plays the boss-fight track on the music channel as one looping sound that never moves or fades
 * by itself.
 */
package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.registry.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * The True Name boss music: loops with no gap and is heard at full volume wherever the player
 * stands, until TrueNameClient stops it.
 */
public class BossMusicInstance extends AbstractTickableSoundInstance {

    public BossMusicInstance() {
        super(ModSounds.BOSS_FIGHT_MUSIC.get(), SoundSource.MUSIC, SoundInstance.createUnseededRandom());
        this.looping = true;
        this.delay = 0;
        this.volume = 1.0F;
        // Being relative with no attenuation keeps the volume the same wherever the listener
        // stands.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
    }

    /**
     * Empty, so volume and position never change and the loop runs until it is stopped from
     * outside.
     */
    @Override
    public void tick() {
    }
}
