// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; what is sent to it is kept on the player
// and, when the client in this JVM runs as that player, handled by the client's connection.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Kept on the player; when the client runs as this player, the client's connection handles it too. */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        player.received.add(new ServerPlayer.PacketReceived(packet));
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            ((Packet<ClientGamePacketListener>) packet).handle(mc.getConnection());
        }
    }
}
