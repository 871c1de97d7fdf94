/*
 * Pairs the "true_name_submit" channel id with a codec that carries a single name string and
 * nothing else.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TrueNameSubmitPayload(String name) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TrueNameSubmitPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "true_name_submit"));
    /**
     * The name is written as length-prefixed UTF-8, and decoding rebuilds the record through its
     * canonical constructor. Adding a field means adding another codec and getter pair before the
     * constructor reference, in the same order as the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameSubmitPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, TrueNameSubmitPayload::name,
                    TrueNameSubmitPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
