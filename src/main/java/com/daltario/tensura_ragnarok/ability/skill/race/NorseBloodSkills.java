/*
 * Groups the Norse-blood race skills as nested BaseRaceSkill subclasses; the private constructor
 * keeps the holder from being instantiated. Most of them act through hooks: periodic onRealTick
 * upkeep, onDamageEntity scaling the outgoing damage through its Changeable, or onKill.
 * ValhallaDenied works differently: a static LivingDeathEvent listener checks whether the dying
 * entity has learned it, and takes its cooldown from the Ashborn race.
 */
package com.daltario.tensura_ragnarok.ability.skill.race;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.race.AshbornRace;
import com.daltario.tensura_ragnarok.registry.skill.RaceSkills;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Intrinsics/extras for the Norse-blood races. */
public final class NorseBloodSkills {
    private NorseBloodSkills() {}


    /** Intrinsic – Breath of Odin: faster learning and mastery */
    public static class BreathOfOdin extends BaseRaceSkill {
        /**
         * One id serves both attributes; each AttributeInstance keeps its own modifiers, so the
         * two do not clash.
         */
        private static final ResourceLocation ID = TensuraRagnarok.id("breath_of_odin");

        public BreathOfOdin() {super(Skill.SkillType.INTRINSIC);}

        @Override
        public void onRealTick(ManasSkillInstance instance, LivingEntity entity) {
            // Reapplied every 20 ticks; the hasModifier guard stops stacking, and because the
            // modifiers are transient they are not saved, so this restores them after a reload.
            if (entity.tickCount % 20 != 0) return;
            add(entity, TensuraAttributes.ABILITY_LEARNING_GAIN);
            add(entity, TensuraAttributes.ABILITY_MASTERY_GAIN);
        }

        @Override
        public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
            super.onForgetSkill(instance, entity);
            remove(entity, TensuraAttributes.ABILITY_LEARNING_GAIN);
            remove(entity, TensuraAttributes.ABILITY_MASTERY_GAIN);
        }

        private static void add(LivingEntity entity, Holder<Attribute> attr) {
            AttributeInstance inst = entity.getAttribute(attr);
            if (inst != null && !inst.hasModifier(ID))
                inst.addTransientModifier(new AttributeModifier(ID, 1.0,
                        AttributeModifier.Operation.ADD_VALUE));
        }
        private static void remove(LivingEntity entity, Holder<Attribute> attr) {
            AttributeInstance inst = entity.getAttribute(attr);
            if (inst != null) inst.removeModifier(ID);
        }
    }

    /** Intrinsic – Midgard's Winters: freeze immunity, +10% damage in cold */
    public static class MidgardWinters extends BaseRaceSkill {
        private static final float COLD_BONUS = 0.10f;
        public MidgardWinters() {super(Skill.SkillType.INTRINSIC);}

        @Override
        public void onRealTick(ManasSkillInstance instance, LivingEntity entity) {
            // Clearing frozen ticks every tick keeps powder-snow freezing from ever building up.
            if (entity.getTicksFrozen() > 0) entity.setTicksFrozen(0);
        }

        public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity caster, LivingEntity target,
                                      DamageSource source, Changeable<Float> damage) {
            if (caster.level().isClientSide || damage.get() == null) return true;
            // Coldness is tested at the caster's block, not the target's; in a snowy biome a 10
            // damage hit becomes 11.
            if (caster.level().getBiome(caster.blockPosition()).value()
                    .coldEnoughToSnow(caster.blockPosition())) damage.set(damage.get() * (1 + COLD_BONUS));
            return true;
        }
    }

    /** Intrinsic – Berserkergang: fury while wounded */
    public static class Berserkergang extends BaseRaceSkill {
        /**
         * Threshold as a fraction of max health: with 20 max, rage starts below 8 health.
         */
        private static final float BELOW = 0.4f;
        private static final float BONUS = 0.20f;
        public Berserkergang() {super(Skill.SkillType.INTRINSIC);}

        private static boolean raging(LivingEntity entity) {
            return entity.getHealth() < entity.getMaxHealth() * BELOW;
        }

        @Override
        public void onRealTick(ManasSkillInstance instance, LivingEntity entity) {
            if (entity.tickCount % 10 != 0) return;
            if (!raging(entity) || !(entity.level() instanceof ServerLevel level)) return;
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30, 0, false, false, true));
            level.sendParticles(RagnarokVfx.mote(NorsePalette.FENRIR, 1.1f), entity.getX(), entity.getY() + entity.getBbHeight() * 0.6,
                    entity.getZ(), 2, 0.3, 0.4, 0.3, 0.01);
        }

        public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity caster, LivingEntity target,
                                      DamageSource source, Changeable<Float> damage) {
            if (caster.level().isClientSide || damage.get() == null) return true;
            // 20% more while raging, e.g. 10 becomes 12.
            if (raging(caster)) damage.set(damage.get() * (1 + BONUS));
            return true;
        }
    }

    /** Intrinsic – Endless Battle: heals on a kill */
    public static class EndlessBattle extends BaseRaceSkill {
        private static final float HEAL = 0.06f;
        public EndlessBattle() {super(Skill.SkillType.INTRINSIC);}

        @Override
        public void onKill(ManasSkillInstance instance, LivingEntity entity, LivingEntity target) {
            // At full health there is no heal and no hearts; otherwise it heals 6% of max, e.g.
            // 1.2 health with 20 max.
            if (!(entity.level() instanceof ServerLevel level) || entity.getHealth() >= entity.getMaxHealth()) return;
            entity.heal(entity.getMaxHealth() * HEAL);
            level.sendParticles(ParticleTypes.HEART, entity.getX(), entity.getY() + entity.getBbHeight() + 0.3,
                    entity.getZ(), 2, 0.3, 0.1, 0.3, 0);
        }
    }

    /** Extra – Chooser of the Slain: more damage to badly wounded targets */
    public static class ChooserOfTheSlain extends BaseRaceSkill {
        private static final float BELOW = 0.3f;
        private static final float BONUS = 0.25f;
        public ChooserOfTheSlain() {super(Skill.SkillType.EXTRA);}

        public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity caster, LivingEntity target,
                                      DamageSource source, Changeable<Float> damage) {
            if (caster.level().isClientSide || damage.get() == null) return true;
            // Uses the target's health before this hit lands; below 30% of max, 10 damage becomes
            // 12.5.
            if (target.getHealth() < target.getMaxHealth() * BELOW) damage.set(damage.get() * (1 + BONUS));
            return true;
        }
    }

    /** Ashborn, extra – Valhalla Denied: a cheat-death on a cooldown */
    public static class ValhallaDenied extends BaseRaceSkill {
        /**
         * Persistent-data key holding the game tick when the save is ready again; a missing key
         * reads 0, so the first lethal hit is eligible.
         */
        private static final String READY_AT = "RagnarokValhallaDenied";
        public ValhallaDenied() {super(Skill.SkillType.EXTRA);}

        public static void onLivingDeath(LivingDeathEvent event) {
            // A death already cancelled by an earlier listener is left alone, so one death never
            // consumes the cooldown twice.
            if (event.isCanceled()) return;
            LivingEntity entity = event.getEntity();
            if (!(entity.level() instanceof ServerLevel level)) return;
            // Only entities that have learned this skill are saved.
            if (SkillAPI.getSkillsFrom(entity)
                    .getSkill(RaceSkills.VALHALLA_DENIED.get().getRegistryName()).isEmpty()) return;
            // The cooldown comes from AshbornRace; any other race, or no race, yields 0, which
            // disables the save at the next check.
            long cooldown = RaceAPI.getRaceFrom(entity).getRace()
                    .map(r -> {
                        return r.getRace() instanceof AshbornRace ash
                                ? ash.denialCooldown()
                                : 0L;
                    })
                    .orElse(0L);
            long now = level.getGameTime();
            // Example: a cooldown of 6000 used at tick 1000 stores 7000, so a lethal hit at tick
            // 5000 goes through as a normal death.
            if (cooldown <= 0L || now < entity.getPersistentData().getLong(READY_AT)) return;
            event.setCanceled(true);
            entity.getPersistentData().putLong(READY_AT, now + cooldown);
            // The entity is left at 20% of max health with Resistance III (amplifier 2) for 60
            // ticks.
            entity.setHealth(entity.getMaxHealth() * 0.2f);
            entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 3 * 20, 2));
            Vec3 chest = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
            level.sendParticles(RagnarokVfx.spark(NorsePalette.FREYA, 1.3f), chest.x, chest.y, chest.z, 30, 0.4, 0.7, 0.4, 0.2);
            level.sendParticles(ParticleTypes.CLOUD, chest.x, chest.y + 1.2, chest.z, 12, 0.6, 0.2, 0.6, 0.02);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8f, 0.8f);
        }
    }
}
