/*
 * Pairs the "true_name_sync" channel id with a codec for one flag, eligible, so the payload
 * carries a single yes/no state.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TrueNameSyncPayload(boolean eligible) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TrueNameSyncPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "true_name_sync"));
    /**
     * BOOL writes the flag as one byte, and decoding hands it to the canonical constructor. Any
     * field added later must keep the codec pairs in record-component order, or the two sides will
     * read each other's bytes wrongly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, TrueNameSyncPayload::eligible,
                    TrueNameSyncPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
