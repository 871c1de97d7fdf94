package com.daltario.tensura_ragnarok.item.relic;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.mojang.datafixers.util.Pair;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers used by relic abilities: effects, timed attribute modifiers and magic circles.
 */
public final class RelicMagic {

    private RelicMagic() {}

    /** Applies Presence Concealment for the given number of ticks. */
    public static void conceal(LivingEntity entity, int ticks) {
        // The effect runs at amplifier 2 (level III), not ambient, with particles hidden and the
        // icon shown.
        entity.addEffect(new MobEffectInstance(effect(TensuraMobEffects.PRESENCE_CONCEALMENT), ticks,
                2, false, false, true));
    }

    /** Adds an attribute modifier and removes it again after the given ticks. */
    public static void timed(ServerLevel level, LivingEntity entity, Holder<Attribute> attribute, String id,
                             double amount, AttributeModifier.Operation operation, int ticks) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        // The id is shared by every entity and call that uses the same id string.
        ResourceLocation modifierId = TensuraRagnarok.id("relic/" + id);
        // Any modifier with this id is cleared first, so casting again replaces the boon rather
        // than adding a second one under the same id.
        instance.removeModifier(modifierId);
        AttributeModifier boon = new AttributeModifier(modifierId, amount, operation);
        instance.addTransientModifier(boon);
        // The removal runs later on the scheduler and looks the attribute up again at that point,
        // rather than holding on to the earlier instance. It takes only this cast's boon, so a
        // recast's boon lasts its own full time.
        RagnarokScheduler.schedule(level, ticks, () -> {
            AttributeInstance later = entity.getAttribute(attribute);
            if (later != null && later.getModifier(modifierId) == boon) {
                later.removeModifier(modifierId);
            }
        });
    }

    /**
     * Spawns a spinning magic circle at {@code position}. With {@code targeted} it is cast as a
     * targeted magic circle instead of being added directly, facing the caster's head rotation.
     */
    public static void circle(LivingEntity entity, MagicCircleVariant variant, float size, int life,
                              Vec3 position, boolean targeted) {
        if (targeted) {
            // The circle is raised 0.02 blocks above the given position. The cast gives the null
            // argument a concrete parameter type.
            MagicCircle.castTargetedMagicCircle(size, life, position.add(0, 0.02, 0), variant, true,
                    entity, new CompoundTag(), (ManasSkillInstance) null, 0, Pair.of(0.0, 0.0));
            return;
        }
        // The circle is fixed at the given position rather than following the caster, and it
        // copies the caster's head yaw and pitch.
        MagicCircle circle = new MagicCircle(entity.level(), entity);
        circle.setSize(size);
        circle.setLife(life);
        circle.setVariant(variant);
        circle.setSpinning(true);
        circle.setFollowViewDistance(-1);
        circle.setFollowPosition(false);
        circle.setPos(position.x, position.y, position.z);
        circle.setYRot(entity.getYHeadRot());
        circle.setXRot(entity.getXRot());
        entity.level().addFreshEntity(circle);
        // The start animation is triggered only after the entity has been added to the level.
        circle.triggerAnim("controller", "start");
    }

    public static Holder<MobEffect> effect(RegistrySupplier<MobEffect> effect) {
        return TensuraMobEffects.getReference(effect);
    }
}
