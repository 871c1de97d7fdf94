/*
 * Defines the server-to-client packet carrying one player's disguise: the player's network entity
 * id plus three strings for look, profile and display name. RagnarokNetwork hands it to
 * DisguiseClient on arrival.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: disguise data for the player {@code playerId}: the {@code look}, the {@code profile} and the
 * display {@code name}.
 */
public record DisguisePayload(int playerId, String look, String profile, String name) implements CustomPacketPayload {
    /**
     * Registered under the mod-namespaced id disguise; both sides route the packet by this id.
     */
    public static final Type<DisguisePayload> TYPE = new Type<>(TensuraRagnarok.id("disguise"));
    /**
     * Fields are written and read in the order listed: a VarInt id, then three length-prefixed
     * UTF-8 strings. Reordering them changes the wire format on both sides. A plain ByteBuf is
     * enough, since nothing here needs registry access.
     */
    public static final StreamCodec<ByteBuf, DisguisePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DisguisePayload::playerId,
            ByteBufCodecs.STRING_UTF8, DisguisePayload::look,
            ByteBufCodecs.STRING_UTF8, DisguisePayload::profile,
            ByteBufCodecs.STRING_UTF8, DisguisePayload::name,
            DisguisePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
