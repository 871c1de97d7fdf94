/*
 * Defines a payload with no fields, so it works as a bare signal identified only by its
 * "true_name_start" channel id in the mod's namespace.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TrueNameStartPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TrueNameStartPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "true_name_start"));
    public static final TrueNameStartPayload INSTANCE = new TrueNameStartPayload();
    /**
     * The unit codec writes no bytes and decodes every packet to the shared INSTANCE, so the
     * receiver never builds a new object.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameStartPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
