/*
 * Server-to-client packet for a full-screen colour flash. RagnarokNetwork.sendFlash sends it to
 * players near a point, and ScreenFlash handles it; no position is carried, so the receiving
 * client just flashes.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: flash the screen with {@code argb} for {@code ticks}. */
public record ScreenFlashPayload(int argb, int ticks) implements CustomPacketPayload {
    public static final Type<ScreenFlashPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "screen_flash"));
    /**
     * The colour goes as a fixed four-byte INT because ARGB values with alpha set are large or
     * negative; ticks are small and non-negative, so they use a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenFlashPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ScreenFlashPayload::argb,
            ByteBufCodecs.VAR_INT, ScreenFlashPayload::ticks,
            ScreenFlashPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
