// Stand-in for Minecraft's ServerItemCooldowns: a server player's item cooldowns, which tell its client when one starts.
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundCooldownPacket;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;

public class ServerItemCooldowns extends ItemCooldowns {
    private final ServerPlayer player;

    public ServerItemCooldowns(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Only a start is sent here; the game also sends a 0-tick cooldown packet when a cooldown
     * ends.
     */
    @Override
    protected void onCooldownStarted(Item item, int ticks) {
        super.onCooldownStarted(item, ticks);
        player.connection.send(new ClientboundCooldownPacket(item, ticks));
    }
}
