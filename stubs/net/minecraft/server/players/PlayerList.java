// Stand-in for Minecraft's PlayerList: the players on the server, the operators' permission levels and respawning.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: into the list and into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        // No NeoForge PlayerLoggedInEvent is posted here, unlike the game.
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** A player leaves: disconnected, out of its level and out of the list. */
    public void remove(ServerPlayer player) {
        // No NeoForge PlayerLoggedOutEvent is posted here, unlike the game.
        player.disconnect();
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /**
     * The player comes back as a new ServerPlayer with the same connection and id at the overworld's spawn, keeping
     * what restoreFrom carries over, and NeoForge's PlayerRespawnEvent is posted.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(player);
        player.remove(reason);
        // Always the overworld's shared spawn here, whereas the game uses the player's own respawn
        // point and its dimension when one is set and usable.
        ServerLevel level = server.overworld();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile());
        respawned.connection = player.connection;
        respawned.connection.player = respawned;
        respawned.restoreFrom(player, keepAllPlayerData);
        respawned.setId(player.getId());
        BlockPos spawn = level.getSharedSpawnPos();
        respawned.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(respawned);
        players.add(respawned);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned));
        return respawned;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The player with this name, ignoring case. */
    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) player.sendSystemMessage(message, overlay);
    }

    /** Makes the profile an operator at the server's operator level (4, the game's default). */
    public void op(GameProfile profile) {
        ops.put(profile.getId(), server.getOperatorUserPermissionLevel());
    }

    /** The profile's operator level, 0 for a non-operator. */
    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }
}
