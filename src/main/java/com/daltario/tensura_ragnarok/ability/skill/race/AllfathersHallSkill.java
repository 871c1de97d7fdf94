/*
 * An extra race skill that, unlike its base class, can be slotted and cast; it has one mode
 * costing 4000 with a cooldown of 120. A cast strips beneficial effects from enemies within 12
 * blocks and debuffs them, buffs the caster and non-hittable players in the same box, and enlarges
 * the caster by 20%. The enlargement is a scale modifier whose end time is stored in the skill
 * instance's tag. onRealTick polls that time to remove the modifier, and forgetting the skill
 * removes it immediately.
 */
package com.daltario.tensura_ragnarok.ability.skill.race;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.RagnarokTargets;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Allfather's Hall – strips and weakens nearby enemies, empowers allies and enlarges the caster for a while */
public class AllfathersHallSkill extends BaseRaceSkill {
    /**
     * Modifier id on the SCALE attribute; cast, onRealTick and onForgetSkill all find the modifier
     * by this id.
     */
    private static final ResourceLocation SCALE_ID = TensuraRagnarok.id("allfathers_hall");
    /**
     * Tag key holding the game tick at which the enlargement ends.
     */
    private static final String UNTIL = "RagnarokHallUntil";
    private static final double RADIUS = 12.0;
    /**
     * Durations are in ticks, used both for effect lengths and as an offset to game time: 240 is
     * 12 seconds, and the mastered 320 is 16 seconds.
     */
    private static final int DURATION = 240;
    private static final int DURATION_MASTERED = 320;

    public AllfathersHallSkill() {super(Skill.SkillType.EXTRA);}

    @Override protected String[] modes() {
        return new String[]{"allfathers_hall"};
    }

    @Override protected double[] costs() {
        return new double[]{4000.0};
    }

    @Override protected int[] cooldowns() {
        return new int[]{120};
    }

    /**
     * The base class returns false here; returning true lets this skill be placed in a slot.
     */
    @Override
    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int slot) {
        return true;
    }

    @Override protected void cast(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode,
                                  float strength) {
        int duration = instance.isMastered(entity)
                ? DURATION_MASTERED
                : DURATION;
        for (LivingEntity living : enemiesIn(entity, entity.position(), RADIUS)) {
            // Iterates a copy because removeEffect changes the live effect collection, which would
            // break iteration over it directly.
            for (MobEffectInstance effect : new ArrayList<>(living.getActiveEffects())) {
                if (effect.getEffect().value().isBeneficial()) {
                    living.removeEffect(effect.getEffect());
                }
            }
            debuff(living, MobEffects.WEAKNESS, duration, 1);
            debuff(living, MobEffects.MOVEMENT_SLOWDOWN, duration, 0);
        }
        // the caster and every player it may not hit count as allies
        for (Player player : level.getEntitiesOfClass(Player.class, entity.getBoundingBox().inflate(RADIUS),
                p -> p == entity || !RagnarokTargets.canHit(entity, p))) {
            // Amplifier 1 is Strength II and 0 is Resistance I; only Player entities are queried,
            // so allied mobs get nothing.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 1));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0));
        }
        // Example: a cast at game time 1000, unmastered, stores 1240. Recasting while enlarged
        // moves this end time forward, but the hasModifier check below keeps the modifier from
        // stacking.
        instance.getOrCreateTag().putLong(UNTIL, level.getGameTime() + duration);
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        if (scale != null && !scale.hasModifier(SCALE_ID)) {
            // ADD_MULTIPLIED_BASE adds 0.2 times the base value, so a base scale of 1.0 becomes
            // 1.2.
            scale.addTransientModifier(new AttributeModifier(SCALE_ID, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        Vec3 p = entity.position();
        sigil(level, RuneSigilEntity.RUNE_RING, p.add(0, 0.08, 0), 12f, 40).motion(0, 16, 0.2f).spawn();
        sigil(level, RuneSigilEntity.PILLAR, p, 1.6f, 24).motion(0, 6, 18f).spawn();
        sigil(level, RuneSigilEntity.SHOCK, p.add(0, 0.1, 0), 12f, 20).motion(0, 14, 2.4f).spawn();
        playAt(entity, ModSounds.HEIMDALL_HORN.get(), 1.6f, 0.7f);
        playAt(entity, ModSounds.ODIN_GATHER.get(), 1.2f, 0.8f);
        shake(entity, 18, 0.02f, 10);
    }

    @Override
    public void onRealTick(ManasSkillInstance instance, LivingEntity entity) {
        // Checked every 10 ticks, so the caster can stay enlarged for up to 9 ticks past the
        // stored end time.
        if (entity.tickCount % 10 != 0) return;
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        if (scale != null && scale.hasModifier(SCALE_ID)
                && entity.level().getGameTime() >= instance.getOrCreateTag().getLong(UNTIL)) {
            scale.removeModifier(SCALE_ID);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Removed unconditionally here because onRealTick stops running once the skill is
        // forgotten and would never clear it.
        super.onForgetSkill(instance, entity);
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        if (scale != null) scale.removeModifier(SCALE_ID);
    }

}
