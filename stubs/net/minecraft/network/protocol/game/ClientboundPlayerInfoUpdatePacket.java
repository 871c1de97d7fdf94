// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: player-list entries to add or update.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries)
        implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this(actions, players.stream().map(p -> new Entry(p.getUUID(), p.getGameProfile())).toList());
    }

    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(EnumSet.allOf(Action.class), players);
    }

    public enum Action {
        ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME
    }

    /**
     * Only the id and profile are kept; the game's entries also hold listing, latency, game mode,
     * display name and chat session.
     */
    public record Entry(UUID profileId, GameProfile profile) {
    }
}
