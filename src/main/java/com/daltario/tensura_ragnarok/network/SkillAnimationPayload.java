/*
 * Server-to-client packet telling clients to start or stop an animation on the entity with the
 * given network id. name picks the animation, fade is passed on to the animation code, and stop
 * marks a stop request, for which RagnarokNetwork sends an empty name. Clients without
 * PlayerAnimator drop it.
 */
package com.daltario.tensura_ragnarok.network;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: play (or stop) a PlayerAnimator animation {@code name} on entity {@code entityId}. */
public record SkillAnimationPayload(int entityId, String name, int fade, boolean stop) implements CustomPacketPayload {
    public static final Type<SkillAnimationPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "skill_animation"));
    /**
     * Field order sets the wire layout: VarInt id, UTF-8 name, VarInt fade, one-byte boolean.
     * Changing it means changing RagnarokNetwork's VERSION too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillAnimationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SkillAnimationPayload::entityId,
            ByteBufCodecs.STRING_UTF8, SkillAnimationPayload::name,
            ByteBufCodecs.VAR_INT, SkillAnimationPayload::fade,
            ByteBufCodecs.BOOL, SkillAnimationPayload::stop,
            SkillAnimationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
