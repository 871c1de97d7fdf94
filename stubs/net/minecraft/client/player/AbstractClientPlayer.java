// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it; game mode and skin come from its tab-list entry.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // The game passes the level's shared spawn angle, but here the starting yaw is always 0.
        super(level, level.getSharedSpawnPos(), 0F, profile);
    }

    protected PlayerInfo getPlayerInfo() {
        Minecraft mc = Minecraft.getInstance();
        // This is looked up on every call, while the game keeps the entry once it is found.
        return mc == null ? null : mc.getConnection().getPlayerInfo(getUUID());
    }

    @Override
    public boolean isSpectator() {
        PlayerInfo info = getPlayerInfo();
        return info != null && info.getGameMode() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        PlayerInfo info = getPlayerInfo();
        return info != null && info.getGameMode() == GameType.CREATIVE;
    }

    /** The tab-list skin, or the default skin for this UUID when the player is not listed. */
    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }
}
