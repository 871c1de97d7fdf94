/*
 * One-flag server-to-client packet: RagnarokNetwork.sendTrueNameMusic builds it, and the
 * registered handler passes play to TrueNameClient.setMusic.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: start ({@code true}) or stop ({@code false}) the True Name music,
 * handled client-side via {@link com.daltario.tensura_ragnarok.client.TrueNameClient}.
 */
public record TrueNameMusicPayload(boolean play) implements CustomPacketPayload {
    public static final Type<TrueNameMusicPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "true_name_music"));
    /**
     * The single boolean is written as one byte, which is the whole packet body.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameMusicPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, TrueNameMusicPayload::play, TrueNameMusicPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
