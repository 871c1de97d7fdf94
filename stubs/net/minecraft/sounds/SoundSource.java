// Stand-in for Minecraft's SoundSource: the volume channel a sound plays on.
package net.minecraft.sounds;

/**
 * Four channels only; the game's enum has ten, each with a name from getName.
 */
public enum SoundSource {
    MASTER, MUSIC, HOSTILE, PLAYERS
}
