// Stand-in for Minecraft's ClientPacketListener: the tab list of online players, by UUID, and the item cooldown packet.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundCooldownPacket;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    /** What the player-info update packet does for a joining player; called by the host. */
    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().getId(), info);
    }

    /** What the player-info remove packet does; called by the host. */
    public void removePlayerInfo(UUID id) {
        playerInfoMap.remove(id);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    /** The local player's item cooldown starts. */
    @Override
    public void handleItemCooldown(ClientboundCooldownPacket packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            player.getCooldowns().addCooldown(packet.item(), packet.duration());
        }
    }
}
