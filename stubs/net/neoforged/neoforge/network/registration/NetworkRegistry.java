// Stand-in for NeoForge's NetworkRegistry: the registered payload types; encodes, decodes and handles payloads.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    private record Payload(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toClient) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the calling thread and the future is already complete,
            // unlike NeoForge, which queues the task for the main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private static final Map<ResourceLocation, Payload> PAYLOADS = new HashMap<>();

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, boolean toClient) {
        if (PAYLOADS.putIfAbsent(type.id(), new Payload(codec, handler, toClient)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    private static Payload lookup(CustomPacketPayload payload, boolean toClient) {
        Payload entry = PAYLOADS.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id() + ": it was never registered");
        }
        if (entry.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the " + (toClient ? "client" : "server"));
        }
        return entry;
    }

    /** Writes the payload with its codec into a buffer and reads it back, as the wire would. */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload transmit(CustomPacketPayload payload, boolean toClient, RegistryAccess access) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) lookup(payload, toClient).codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        codec.encode(buf, payload);
        CustomPacketPayload copy = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return copy;
    }

    /** Runs the handler registered for the payload on the receiving side, whose player is {@code player}. */
    @SuppressWarnings("unchecked")
    public static void handle(CustomPacketPayload payload, boolean toClient, Player player) {
        ((IPayloadHandler<CustomPacketPayload>) lookup(payload, toClient).handler()).handle(payload, new Context(player));
    }
}
