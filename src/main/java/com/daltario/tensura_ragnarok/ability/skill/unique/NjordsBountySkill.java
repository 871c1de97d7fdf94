/*
 * Implements a water-themed unique skill with three cast modes, passive bonuses and damage hooks.
 * cast sends the mode index to harpoon, maelstrom or calm. Harpoon fires a bolt whose hit or end
 * callback starts a reel loop. That loop reschedules itself with a delay of 1 until it is close
 * enough or reaches its step limit, then finishes with splash. passives adds attribute modifiers
 * under four fixed ids, and clearPassives removes them by the same ids. Being in water, rain or a
 * bubble column (wet) gates the Sea Blessing, the outgoing damage boost and the second harpoon
 * throw.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.mixin.FishingHookAccessor;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

public class NjordsBountySkill extends BaseUniqueSkill {
    /**
     * Each attribute has one modifier id, and passives and clearPassives must use the same id.
     * Otherwise a modifier could be added twice or left behind after removal.
     */
    private static final ResourceLocation LUCK = rl("njord_luck");
    private static final ResourceLocation BREATH = rl("njord_breath");
    private static final ResourceLocation SWIM = rl("njord_swim");
    private static final ResourceLocation DIG = rl("njord_dig");

    /**
     * These are indexes into modes(), costs() and cooldowns(). cast sends any index other than 0
     * or 1 to calm.
     */
    private static final int MODE_HARPOON = 0;
    private static final int MODE_MAELSTROM = 1;
    private static final int MODE_CALM = 2;

    @Override
    protected String[] modes() {
        // The order must match the MODE_ constants. For example, index 1 is "maelstrom", with cost
        // 2200 from costs() and cooldown 16 from cooldowns().
        return new String[]{"harpoon", "maelstrom", "calm_seas"};
    }

    @Override
    protected double[] costs() {
        return new double[]{700, 2_200, 1_500};
    }

    @Override
    protected int[] cooldowns() {
        return new int[]{5, 16, 25};
    }

    @Override
    protected int palette() {
        return NorsePalette.NJORD;
    }

    private static boolean wet(LivingEntity caster) {
        return caster.isInWaterRainOrBubble();
    }

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity entity) {
        // Mastery doubles luck (4 instead of 2), raises the Sea Blessing amplifier from 0 to 1 and
        // raises the wet heal from 2% to 3% of max health. At 20 max health the heal is 0.6
        // instead of 0.4 on each passives call.
        boolean mastered = instance.isMastered(entity);
        setAttr(entity, Attributes.LUCK, LUCK, mastered ? 4 : 2, AttributeModifier.Operation.ADD_VALUE);
        setAttr(entity, Attributes.OXYGEN_BONUS, BREATH, 20, AttributeModifier.Operation.ADD_VALUE);
        setAttr(entity, Attributes.WATER_MOVEMENT_EFFICIENCY, SWIM, 1, AttributeModifier.Operation.ADD_VALUE);
        setAttr(entity, Attributes.SUBMERGED_MINING_SPEED, DIG, 1, AttributeModifier.Operation.ADD_VALUE);
        if (wet(entity)) {
            keepExact(entity, ModEffects.SEA_BLESSING, mastered ? 1 : 0);
            entity.heal(entity.getMaxHealth() * (mastered ? 0.03F : 0.02F));
        } else {
            // When dry the effect is dropped, so this passive keeps Sea Blessing only while the
            // entity stays wet.
            drop(entity, ModEffects.SEA_BLESSING);
        }
    }

    @Override
    public void onRealTick(ManasSkillInstance instance, LivingEntity caster) {
        super.onRealTick(instance, caster);
        // The lure speedup needs all three: a player caster, an active fishing hook and the skill
        // in a slot.
        if (!(caster instanceof Player player) || player.fishing == null || !isInSlot(caster)) return;
        FishingHookAccessor fishing = (FishingHookAccessor) player.fishing;
        // The lure countdown is capped, not reset. A countdown of 300 becomes 80, or 40 when
        // mastered, and values already below the cap run on unchanged.
        int lureTime = instance.isMastered(caster) ? 40 : 80;
        if (fishing.ragnarok$getTimeUntilLured() > lureTime) fishing.ragnarok$setTimeUntilLured(lureTime);
        // Particles appear only every 8th tick, only while the hook is in water and only on the
        // server level.
        if (caster.tickCount % 8 == 0 && player.fishing.isInWater() && caster.level() instanceof ServerLevel level) {
            burst(level, player.fishing.position().add(0, 0.15, 0), RagnarokVfx.mote(palette(), 0.9F), 2, 0.3, 0.01);
        }
    }

    @Override
    protected void clearPassives(LivingEntity entity) {
        // Each modifier is removed by the id passives used for it, and the effect is dropped as
        // well.
        removeAttr(entity, Attributes.LUCK, LUCK);
        removeAttr(entity, Attributes.OXYGEN_BONUS, BREATH);
        removeAttr(entity, Attributes.WATER_MOVEMENT_EFFICIENCY, SWIM);
        removeAttr(entity, Attributes.SUBMERGED_MINING_SPEED, DIG);
        drop(entity, ModEffects.SEA_BLESSING);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> damage) {
        // Outgoing damage rises by 30% while wet or under Sea Blessing, so 10 becomes 13.
        if (isInSlot(entity) && (wet(entity) || entity.hasEffect(ModEffects.SEA_BLESSING))) damage.set(damage.get() * 1.3F);
        if (isInSlot(entity) && entity.level() instanceof ServerLevel level) {
            // The callback handed to chain builds a radius-3 water blast at the target, with power
            // from physical(instance, entity, 50). Victims are knocked along the caster's
            // horizontal look.
            chain(instance, entity, target, source, 2, () -> {
                float power = physical(instance, entity, 50);
                Vec3 point = target.position().add(0, 0.5, 0);
                // multiply(1, 0, 1) flattens the look so the knockback stays horizontal. When the
                // caster looks straight up or down, the flattened vector has near-zero length and
                // normalize gives zero, so victims get only the 0.25 lift.
                Vec3 forward = entity.getLookAngle().multiply(1, 0, 1).normalize();
                spray(level, point, ParticleTypes.SPLASH, 50, 0.6, 0.6);
                sigil(level, RuneSigilEntity.SEA_WAVE, entity.position(), 2.4F, 12).facing(entity.getYRot(), 0).motion(0, 10, 2.6F).spawn();
                impact(level, entity, target.position(), 3.0F, 1);
                playAt(entity, point, ModSounds.NJORD_RUSH.get(), 1.1F, 1.1F);
                blast(instance, entity, point, 3.0, 0, power, TensuraDamageTypes.WATER_ELEMENTAL, 0, victim -> {
                    // Setting hurtMarked makes the server send the replaced velocity to clients.
                    victim.setDeltaMovement(forward.scale(0.9).add(0, 0.25, 0)); victim.hurtMarked = true;
                });
                playAt(entity, point, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 0.9F, 1);
            });
        }
        // The method returns true on every path, whether or not the boost or chain ran.
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> damage) {
        // Incoming damage rises by 20% above Y 120 when dry, so 10 becomes 12.
        if (entity.getY() > 120 && !wet(entity)) damage.set(damage.get() * 1.2F);
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode, float strength) {
        switch (mode) {
            case MODE_HARPOON -> harpoon(instance, entity, level);
            case MODE_MAELSTROM -> maelstrom(instance, entity, level);
            default -> calm(instance, entity, level);
        }
    }

    private void harpoon(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        float power = scaled(instance, entity, 100);
        // Range is 60 blocks when mastered and 40 otherwise. throwHarpoon passes range / 3.0 to
        // shot as an int, which truncates 40 to 13 and gives exactly 20 for 60.
        double range = instance.isMastered(entity) ? 60 : 40;
        anim(entity, "njord_harpoon");
        Vec3 muzzle = entity.getEyePosition().add(entity.getLookAngle().scale(1.2));
        circleStanding(instance, entity, MODE_HARPOON, MagicCircleVariant.WATER, 2.8F, 14, muzzle, entity.getLookAngle());
        gather(level, entity, entity.getEyePosition().add(0, 0.6, 0), 1.3F, 5);
        // The first throw is scheduled with a delay of 5. wet is checked here, at cast time, and
        // when it holds a second throw at 60% power follows with a delay of 11.
        later(entity, level, 5, () -> throwHarpoon(instance, entity, level, power, range));
        if (wet(entity)) later(entity, level, 11, () -> throwHarpoon(instance, entity, level, power * 0.6F, range));
    }

    private void throwHarpoon(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, float power, double range) {
        playAt(entity, SoundEvents.TRIDENT_THROW.value(), 1.6F, 0.6F);
        playAt(entity, ModSounds.NJORD_RUSH.get(), 1.3F, 1.1F);
        // A one-element array lets the onHit lambda set a flag that onEnd reads, because lambdas
        // may only capture effectively final locals.
        final boolean[] landed = {false};
        NorseBoltEntity bolt = shot(level, entity, NorseBoltEntity.SPEAR, 3.0, 1.6F, (int) (range / 3.0)).trail(ParticleTypes.BUBBLE);
        LivingEntity target = aimTarget(entity, range);
        // Without a target from aimTarget, the bolt gets no homing.
        if (target != null) bolt.homing(target, 0.2);
        bolt.onHit(victim -> {
            landed[0] = true;
            hit(instance, entity, victim, MODE_HARPOON, power, TensuraDamageTypes.WATER_ELEMENTAL, 0);
            debuff(victim, MobEffects.MOVEMENT_SLOWDOWN, 40, 2);
            sigil(level, RuneSigilEntity.STARBURST, victim.getEyePosition(), 2.2F, 8).motion(0, 4, 0).spawn();
            playAt(entity, victim.position(), SoundEvents.TRIDENT_HIT, 1.5F, 0.6F);
            playAt(entity, victim.position(), ModSounds.IMPACT_LOW.get(), 1.1F, 1.2F);
            // Bosses and wide mobs pull the caster in instead of being dragged
            boolean huge = victim.getType().is(Tags.EntityTypes.BOSSES) || victim.getBbWidth() > 2.5F;
            if (huge) reelSelf(instance, entity, level, victim.position().add(0, victim.getBbHeight() * 0.5, 0), power, 0);
            else reelIn(instance, entity, victim, level, power, 0);
        }).onEnd(end -> {
            // Once onHit has run, onEnd does nothing, so a hit never also reels the caster toward
            // the bolt's end point.
            if (landed[0]) return;
            BlockHitResult block = level.clip(new ClipContext(end, end.add(entity.getLookAngle().scale(1.5)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
            // The end counts as solid if a 1.5-block ray along the caster's look hits a block
            // collider, or if a 0.8-wide box around the end collides. An end in open air does
            // nothing.
            boolean solid = block.getType() != HitResult.Type.MISS || !level.noCollision(new AABB(end, end).inflate(0.4));
            if (!solid) return;
            playAt(entity, end, SoundEvents.TRIDENT_HIT_GROUND, 1.3F, 0.9F);
            reelSelf(instance, entity, level, end, power, 0);
        }).spawn();
    }

    private void tether(ServerLevel level, LivingEntity entity, Vec3 end) {
        // Draws a line sigil from 1.2 above the caster's feet to end. Both reel loops call it on
        // every step, so the line follows the moving entity.
        sigil(level, RuneSigilEntity.LINE, entity.position().add(0, 1.2, 0), 1, 3).motion(0, 2, 1).end(end).spawn();
    }

    private void reelIn(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, ServerLevel level, float power, int step) {
        // The loop stops without a splash if the target died or is in another level.
        if (!target.isAlive() || target.level() != level) return;
        Vec3 anchor = target.position().add(0, target.getBbHeight() * 0.5, 0);
        tether(level, entity, anchor);
        Vec3 pull = entity.position().subtract(target.position());
        // Steps 0 to 11 each pull, and step 12 only splashes, so there are at most 12 pulls.
        // Within 3 blocks, the splash comes early at the target.
        if (step >= 12 || pull.length() < 3.0) {
            splash(instance, entity, level, target.position(), power);
            return;
        }
        // Speed 1.5 toward the caster plus 0.1 lift, recomputed from current positions each step
        // so the pull follows a moving caster.
        target.setDeltaMovement(pull.normalize().scale(1.5).add(0, 0.1, 0));
        target.hurtMarked = true;
        spray(level, anchor, ParticleTypes.SPLASH, 16, 0.3, 0.3);
        // The ring sigil appears on steps 0, 4 and 8.
        if (step % 4 == 0) sigil(level, RuneSigilEntity.RUNE_RING, anchor, 1.6F, 8).facing(entity.getYRot(), 90).motion(0, 6, 0.4F).spawn();
        // Each step schedules the next with a delay of 1 and step + 1, so the loop advances one
        // pull per call.
        later(entity, level, 1, () -> reelIn(instance, entity, target, level, power, step + 1));
    }

    private void reelSelf(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, Vec3 anchor, float power, int step) {
        // The anchor is a fixed point, so unlike reelIn there is no alive or level check.
        tether(level, entity, anchor);
        Vec3 pull = anchor.subtract(entity.position());
        // There are up to 16 pulls at speed 1.7. Arrival gives Slow Falling for 50 ticks before
        // the splash at the caster's own position.
        if (step >= 16 || pull.length() < 3.0) {
            debuff(entity, MobEffects.SLOW_FALLING, 50, 0);
            splash(instance, entity, level, entity.position(), power);
            return;
        }
        entity.setDeltaMovement(pull.normalize().scale(1.7).add(0, 0.08, 0));
        entity.hurtMarked = true;
        // The fall distance is cleared on every step, so the pull builds up no fall damage.
        entity.resetFallDistance();
        burst(level, entity.position().add(0, 0.5, 0), ParticleTypes.SPLASH, 12, 0.4, 0.15);
        later(entity, level, 1, () -> reelSelf(instance, entity, level, anchor, power, step + 1));
    }

    private void splash(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, Vec3 point, float power) {
        // The splash deals half the harpoon power in radius 4 and pushes victims outward at 0.6
        // with 0.45 lift. A victim standing exactly at point gets a zero direction from normalize
        // and so only the lift.
        float half = power * 0.5F;
        circleAt(instance, entity, MODE_HARPOON, MagicCircleVariant.WATER, 4, point.add(0, 0.1, 0), 14);
        // The wave sigil starts 2 blocks behind point along the caster's look, with height
        // removed.
        sigil(level, RuneSigilEntity.SEA_WAVE, point.subtract(entity.getLookAngle().multiply(2, 0, 2)), 3.4F, 14).facing(entity.getYRot(), 0).motion(0, 12, 3).spawn();
        spray(level, point.add(0, 0.5, 0), ParticleTypes.SPLASH, 90, 0.7, 0.7);
        impact(level, entity, point, 5, 2);
        blast(instance, entity, point, 4, MODE_HARPOON, half, TensuraDamageTypes.WATER_ELEMENTAL, 0, victim -> {
            victim.setDeltaMovement(victim.position().subtract(point).normalize().scale(0.6).add(0, 0.45, 0)); victim.hurtMarked = true;
        });
        playAt(entity, point, ModSounds.NJORD_WAKE.get(), 1.6F, 1);
        playAt(entity, point, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 1.5F, 0.6F);
    }

    private void maelstrom(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        float power = scaled(instance, entity, 45);
        // life covers the whole effect. With 10 waves it is 106, which outlasts the last wave at
        // 100 and the finale at 104. With 16 waves it is 166.
        int waves = instance.isMastered(entity) ? 16 : 10;
        int life = waves * 10 + 6;
        anim(entity, "njord_maelstrom");
        aura(entity, colour(), 60);
        Vec3 point = aimed(entity, 40);
        circleAt(instance, entity, MODE_MAELSTROM, MagicCircleVariant.WATER, 8, point.add(0, 0.1, 0), life);
        sigil(level, RuneSigilEntity.VORTEX, point, 8, life).motion(0, 16, 10).spawn();
        sigil(level, RuneSigilEntity.RUNE_RING, point.add(0, 0.1, 0), 9, life).motion(0, 10, 0.3F).spawn();
        impact(level, entity, point, 6, 1);
        playAt(entity, point, ModSounds.NJORD_WAKE.get(), 1.8F, 1);
        for (int i = 1; i <= waves; i++) {
            final int wave = i;
            // Wave i fires at a delay of i times 10. Its pull speed toward the center, 0.5 + wave
            // * 0.03, grows from 0.53 on the first wave to 0.8 on wave 10 and 0.98 on wave 16.
            later(entity, level, i * 10, () -> {
                burst(level, point.add(0, 1, 0), ParticleTypes.BUBBLE_COLUMN_UP, 50, 3, 0.25);
                spray(level, point.add(0, 0.3, 0), ParticleTypes.SPLASH, 50, 0.8, 0.4);
                blast(instance, entity, point, 8, MODE_MAELSTROM, power, TensuraDamageTypes.WATER_ELEMENTAL, 0, victim -> {
                    // Here the velocity is replaced, not added to. A victim at the exact center
                    // gets a zero vector.
                    victim.setDeltaMovement(point.subtract(victim.position()).normalize().scale(0.5 + wave * 0.03));
                    victim.hurtMarked = true;
                });
                playAt(entity, point, SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.6F, 0.6F);
            });
        }
        // The finale lands 4 after the last wave at double power. Unlike the waves, it adds 1
        // upward to the current velocity.
        later(entity, level, waves * 10 + 4, () -> {
            sigil(level, RuneSigilEntity.PILLAR, point, 3, 18).motion(0, 3, 26).spawn();
            spray(level, point.add(0, 0.5, 0), ParticleTypes.SPLASH, 110, 1, 1);
            impact(level, entity, point, 9, 3);
            blast(instance, entity, point, 8, MODE_MAELSTROM, power * 2, TensuraDamageTypes.WATER_ELEMENTAL, 0, victim -> {
                victim.setDeltaMovement(victim.getDeltaMovement().add(0, 1, 0)); victim.hurtMarked = true;
            });
            playAt(entity, point, ModSounds.NJORD_RUSH.get(), 2, 0.9F);
        });
    }

    private void calm(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        // Mastery raises the Sea Blessing amplifier given to allies from 0 to 1 and enables the
        // weather change below.
        boolean mastered = instance.isMastered(entity);
        anim(entity, "njord_calm");
        Vec3 point = entity.position();
        circleAt(instance, entity, MODE_CALM, MagicCircleVariant.RECOVERY, 7, point.add(0, 0.1, 0), 36);
        sigil(level, RuneSigilEntity.RUNE_RING, point.add(0, 0.1, 0), 10, 36).motion(0, 16, 0.2F).spawn();
        sigil(level, RuneSigilEntity.RAIN, point, 10, 36).motion(0, 6, 10).spawn();
        for (int i = 0; i < 4; i++) sigil(level, RuneSigilEntity.SEA_WAVE, point, 5, 26).facing(i * 90.0F, 0).motion(i, 22, 1.8F).spawn();
        for (LivingEntity ally : alliesIn(entity, point, 10)) {
            // Each ally found within radius 10 regains 33% of max health and gets Sea Blessing for
            // 400 ticks and Regeneration for 200.
            ally.heal(ally.getMaxHealth() * 0.33F);
            debuff(ally, ModEffects.SEA_BLESSING, 400, mastered ? 1 : 0);
            debuff(ally, MobEffects.REGENERATION, 200, 0);
            burst(level, ally.getEyePosition(), ParticleTypes.BUBBLE_POP, 26, 0.6, 0.06);
        }
        // The arguments are clear time 0, rain time 1200, raining true and thundering false. This
        // starts rain only when it is not already raining, and rain can satisfy the wet check in
        // passives.
        if (mastered && !level.isRaining()) level.setWeatherParameters(0, 1200, true, false);
        flash(level, point, 16, 36, 14);
        playAt(entity, ModSounds.NJORD_WAKE.get(), 1.4F, 1.1F);
        playAt(entity, TensuraSoundEvents.GENERIC_HEAL.get(), 1.3F, 0.9F);
        playAt(entity, SoundEvents.CONDUIT_ACTIVATE, 1.5F, 0.8F);
    }
}
