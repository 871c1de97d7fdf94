/*
 * Server-to-client packet for an aura effect: an entity's network id, an ARGB tint and a duration
 * in ticks. RagnarokNetwork.sendAura builds it, and GodAuraLayer handles it on the client.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: the aura on {@code entityId}, tinted {@code argb}, for {@code ticks}. */
public record GodAuraPayload(int entityId, int argb, int ticks) implements CustomPacketPayload {
    /**
     * The channel id is skill_aura, not the record's name; the id is what both sides match on.
     */
    public static final Type<GodAuraPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "skill_aura"));
    /**
     * argb goes as a fixed four-byte INT because colours with alpha set are large or negative and
     * would not shrink as a VarInt. The id and ticks are small non-negative values, so VarInt
     * keeps them short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GodAuraPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GodAuraPayload::entityId,
            ByteBufCodecs.INT, GodAuraPayload::argb,
            ByteBufCodecs.VAR_INT, GodAuraPayload::ticks,
            GodAuraPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
