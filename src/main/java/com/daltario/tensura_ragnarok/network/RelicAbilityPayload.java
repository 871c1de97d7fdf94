/*
 * Client-to-server request to trigger a relic's ability, identified only by the relic item's
 * registry id; RagnarokNetwork resolves the id on the server.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: use the ability of the relic item with this registry id.
 */
public record RelicAbilityPayload(ResourceLocation relic) implements CustomPacketPayload {
    public static final Type<RelicAbilityPayload> TYPE = new Type<>(TensuraRagnarok.id("relic_ability"));
    /**
     * ResourceLocation.STREAM_CODEC writes the id as one string and parses it back, so an id that
     * does not parse fails decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RelicAbilityPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, RelicAbilityPayload::relic,
            RelicAbilityPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
