// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; what is sent to it is kept on the player.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        player.received.add(new ServerPlayer.PacketReceived(packet));
    }
}
