// Stand-in for Minecraft's ClientboundCooldownPacket: an item cooldown of the player, in ticks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.Item;

public record ClientboundCooldownPacket(Item item, int duration) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleItemCooldown(this);
    }
}
