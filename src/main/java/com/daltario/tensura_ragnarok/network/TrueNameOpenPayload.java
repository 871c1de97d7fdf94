/*
 * Empty server-to-client signal; its type id alone tells the client to open the True Name entry
 * screen.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: open the True Name entry screen. */
public record TrueNameOpenPayload() implements CustomPacketPayload {
    public static final Type<TrueNameOpenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "true_name_open"));
    public static final TrueNameOpenPayload INSTANCE = new TrueNameOpenPayload();
    /**
     * StreamCodec.unit writes no bytes and decodes every packet to INSTANCE; encoding checks that
     * the value equals INSTANCE, which every instance of this field-less record does.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameOpenPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
