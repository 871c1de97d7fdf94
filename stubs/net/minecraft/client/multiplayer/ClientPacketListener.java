// Stand-in for Minecraft's ClientPacketListener: only the tab list of online players, by UUID.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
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
}
