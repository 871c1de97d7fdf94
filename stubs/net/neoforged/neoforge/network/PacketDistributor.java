// Stand-in for NeoForge's PacketDistributor: sends payloads between the server and the client running in the same JVM.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * The player's connection records each payload; the client handler runs when the client is
     * running as this player.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) {
            send(player, p);
        }
    }

    /** Every player in the entity's level tracks it here, plus the entity itself if it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level) {
            // Every player in the level gets the payload here, whether or not it tracks the
            // entity, unlike NeoForge, which sends only to the players tracking the entity and to
            // the entity itself if it is a player.
            for (ServerPlayer player : level.players()) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    /** Sent from the client to the server player with the client player's UUID. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc == null || mc.player == null ? null : mc.getSingleplayerServer();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(mc.player.getUUID());
        if (player == null) {
            throw new IllegalStateException("No server connection to send " + payload.type().id() + " to");
        }
        // The server handler runs at once on the calling client thread, before this method
        // returns, unlike NeoForge, where the packet is handled later on the server.
        toServer(player, payload);
        for (CustomPacketPayload p : payloads) {
            toServer(player, p);
        }
    }

    private static void toServer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.handle(NetworkRegistry.transmit(payload, false, player.level().registryAccess()), false, player);
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = NetworkRegistry.transmit(payload, true, player.level().registryAccess());
        player.connection.send(new ClientboundCustomPayloadPacket(received));
        Minecraft mc = Minecraft.getInstance();
        // The client handler runs synchronously on the calling thread in this stub, unlike
        // NeoForge, where it runs later on the client after the packet arrives.
        if (mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            NetworkRegistry.handle(received, true, mc.player);
        }
    }
}
