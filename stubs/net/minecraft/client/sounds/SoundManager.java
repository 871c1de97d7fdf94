// Stand-in for Minecraft's SoundManager: no audio; keeps the sounds started, in order, and which are still active.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every sound started, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    /** Sounds playing now: looping ones until stopped, others until the next tick. */
    public final List<SoundInstance> active = new ArrayList<>();

    /**
     * Starts the sound at once and ignores getDelay(), while the game's sound engine holds a sound
     * with a positive delay back for that many ticks first.
     */
    public void play(SoundInstance sound) {
        played.add(sound);
        active.add(sound);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    /** One client tick: tickable sounds update, stopped and one-shot sounds end. */
    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    active.remove(sound);
                }
            } else if (!sound.isLooping()) {
                active.remove(sound);
            }
        }
    }
}
