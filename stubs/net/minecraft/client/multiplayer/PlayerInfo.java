// Stand-in for Minecraft's PlayerInfo: a tab-list entry with the player's profile, game mode and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        // The game keeps enforcesSecureChat, but here it is dropped.
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    /** What a game-mode update packet sets; called by the host. */
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    /** No skin server here: the profile's default skin. */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(profile.getId());
    }
}
