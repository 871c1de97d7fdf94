package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.config.RagnarokConfigs;
import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Unique skill with three modes (branch dash, acorn volley, root to crown) and Slander marks that spread at max stacks.
// While held: smaller scale, Speed and Jump Boost.
public class YggdrasilsMessengerSkill extends BaseUniqueSkill {

    private static final int MODE_DASH = 0;
    private static final int MODE_VOLLEY = 1;
    private static final int MODE_LEAP = 2;
    private static final int SLANDER_MAX = 4;
    private static final int SLANDER_TICKS = 160;
    private static final int FLIGHT = 18;          // Root to Crown: ticks of the leap arc
    private static final int RECAST = 80;          // recast window after the leap; also the Slander spread cooldown
    private static final int FRESH = 160;          // a dash hit on a target not dashed through for this long allows a reset
    private static final String RESETS = "RagnarokRataResets";
    private static final String LEAP = "RagnarokRataLeap";
    // Whether the entity moved at least one block since the last passive tick; standing still takes 25% more damage.
    private static final String MOVED = "RagnarokRataMoved";
    private static final String LAST = "RagnarokRataLast";
    private static final String SPREAD = "RagnarokRataSpread";
    private static final ResourceLocation SMALL = rl("ratatoskr_small");

    @Override
    protected String[] modes() {
        return new String[]{"branch_dash", "acorn_volley", "root_to_crown"};
    }

    @Override
    protected double[] costs() {
        return new double[]{200, 300, 600};
    }

    @Override
    protected double[] apCosts() {
        return new double[]{500, 600, 2400};
    }

    @Override
    protected int[] cooldowns() {
        return new int[]{4, 7, 40};
    }

    @Override
    protected int palette() {
        return NorsePalette.RATATOSKR;
    }

    @Override // Speed and Jump Boost, one level higher once mastered; also tracks movement
    protected void passives(ManasSkillInstance instance, LivingEntity entity) {
        int amp = instance.isMastered(entity) ? 1 : 0;
        keep(entity, MobEffects.MOVEMENT_SPEED, amp);
        keep(entity, MobEffects.JUMP, amp);
        CompoundTag data = entity.getPersistentData();
        Vec3 at = entity.position();
        // The first passive tick only records the position. MOVED stays unset until then, so the
        // standing-still penalty cannot apply before it.
        if (data.contains(LAST + "X")) {
            Vec3 was = new Vec3(
                    data.getDouble(LAST + "X"), data.getDouble(LAST + "Y"), data.getDouble(LAST + "Z"));
            data.putBoolean(MOVED, at.distanceTo(was) >= 1.0);
        }
        data.putDouble(LAST + "X", at.x);
        data.putDouble(LAST + "Y", at.y);
        data.putDouble(LAST + "Z", at.z);
    }

    @Override
    public void onRealTick(ManasSkillInstance instance, LivingEntity entity) {
        super.onRealTick(instance, entity);
        // The scale modifier is reapplied every 20 ticks instead of every tick, while the skill is slotted.
        if (entity.tickCount % 20 != 0 || !isInSlot(entity)) return;
        setAttr(entity, Attributes.SCALE, SMALL, -0.1,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    @Override
    protected void clearPassives(LivingEntity entity) {
        removeAttr(entity, Attributes.SCALE, SMALL);
        drop(entity, MobEffects.MOVEMENT_SPEED);
        drop(entity, MobEffects.JUMP);
        CompoundTag data = entity.getPersistentData();
        // The stored position is cleared so the next time the skill is held, its first movement
        // check does not compare against an old spot.
        for (String key : new String[]{MOVED, LAST + "X", LAST + "Y", LAST + "Z"}) data.remove(key);
    }

    // hitting while in slot can chain into the flurry
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity sourceEntity, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(sourceEntity)) return true;
        if (sourceEntity.level() instanceof ServerLevel level)
            chain(instance, sourceEntity, target, source, 3, () -> flurry(instance, sourceEntity, level));
        return true;
    }

    // in slot: no fall damage, and 25% more damage taken while standing still
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity,
                                 DamageSource source,
                                 Changeable<Float> amount) {
        if (!isInSlot(entity)) return true;
        if (source.is(DamageTypes.FALL)) return false;
        CompoundTag data = entity.getPersistentData();
        // An absent MOVED flag means no comparison has been made yet, so no extra damage is
        // applied.
        if (data.contains(MOVED) && !data.getBoolean(MOVED)) amount.set(amount.get() * 1.25F);
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode, float strength) {
        switch (mode) {
            case MODE_DASH -> dash(instance, entity, level);
            case MODE_VOLLEY -> volley(instance, entity, level);
            // Mode 2 and any unknown mode index both fall through to the leap.
            default -> leap(instance, entity, level);
        }
    }

    /**
     * Slander: adds a mark stack; at max stacks it weakens the target and spreads two stacks to the two nearest enemies within
     * 8 blocks, at most once per {@link #RECAST} ticks per target.
     */
    private void slander(LivingEntity sourceEntity, ServerLevel level, LivingEntity target) {
        // Dead targets gain no stacks and cannot trigger a spread.
        if (!target.isAlive()) return;
        int count = stack(target);
        mark(level, target, palette(), 3, 16);
        if (count < SLANDER_MAX) return;
        CompoundTag data = target.getPersistentData();
        long now = level.getGameTime();
        // A missing SPREAD time reads as 0. After a spread, further hits at max stacks still add
        // marks but cannot spread or weaken again for RECAST ticks.
        if (now - data.getLong(SPREAD) < RECAST) return; // spread still on cooldown
        data.putLong(SPREAD, now);
        debuff(target, MobEffects.WEAKNESS, 60, 0);
        Vec3 origin = target.getEyePosition();
        // The area is centred on the target, so the target is excluded and the rest are ordered by
        // distance to it.
        enemiesIn(sourceEntity, target.position(), 8).stream()
                .filter(e -> e != target)
                .sorted(Comparator.comparingDouble(e -> e.distanceToSqr(target)))
                .limit(2).forEach(next -> { stack(next); stack(next); // two stacks each
                    mark(level, next, palette(), 3, 20);
                    sigil(level, RuneSigilEntity.LINE, origin, 0.6F, 8).end(next.getEyePosition()).spawn();
                    motes(level, next.getEyePosition(), 8, 0.3);
                });
        mark(level, target, palette(), 3, 24);
        playAt(sourceEntity, target.position(), SoundEvents.FOX_SCREECH, 0.9F, 1.9F);
    }

    /** Adds one Slandered stack (capped) with a refreshed duration; returns the new stack count. */
    private static int stack(LivingEntity entity) {
        MobEffectInstance have = entity.getEffect(ModEffects.SLANDERED);
        // The Slandered amplifier stores stacks minus one, so stacks are read as amplifier + 1.
        // For example, amplifier 2 (three stacks) becomes four stacks, and amplifier 3 stays at
        // four because of the SLANDER_MAX cap. Every call reapplies the effect, which restarts the
        // SLANDER_TICKS duration.
        int next = Math.min(SLANDER_MAX, (have == null ? 0 : have.getAmplifier() + 1) + 1);
        entity.addEffect(new MobEffectInstance(ModEffects.SLANDERED, SLANDER_TICKS, next - 1, false, true, true));
        return next;
    }

    /** Burst of oak leaf particles. */
    private static void leaves(ServerLevel level, Vec3 at, int count, double spread) {
        burst(level, at, new BlockParticleOption(ParticleTypes.BLOCK,
                Blocks.OAK_LEAVES.defaultBlockState()), count, spread, 0.08);
    }

    /** Flurry: three spinning slashes around the user a few ticks apart, each applying Slander to those hit. */
    private void flurry(ManasSkillInstance instance, LivingEntity sourceEntity, ServerLevel level) {
        // Damage is computed once when the flurry starts, so all three delayed slashes use that
        // value.
        float damage = physical(instance, sourceEntity, 60);
        anim(sourceEntity, "rata_spin");
        for (int i = 0; i < 3; i++) {
            final int spin = i;
            // The slashes land at ticks 1, 5 and 9, each turned a further 120 degrees.
            later(sourceEntity, level, 1 + i * 4, () -> {
                Vec3 centre = sourceEntity.position().add(0, 1, 0);
                blast(instance, sourceEntity, centre, 3.5, 0, damage, TensuraDamageTypes.AURA_SLASH, 0,
                        ent -> slander(sourceEntity, level, ent));
                sigil(level, RuneSigilEntity.SLASH, centre, 3.4F, 6).facing(sourceEntity.getYRot() + spin * 120, 0).motion(0, 4, spin * 15).spawn();
                sigil(level, RuneSigilEntity.CLAWS, centre, 1.6F, 6).facing(sourceEntity.getYRot() + spin * 120, 0).motion(0, 4, 0).spawn();
                leaves(level, centre, 10, 1.4);
                playAt(sourceEntity, SoundEvents.PLAYER_ATTACK_SWEEP, 0.9F, 1.4F + spin * 0.15F);
            });
        }
        playAt(sourceEntity, SoundEvents.FOX_AGGRO, 0.8F, 1.8F);
    }

    /**
     * Branch Dash: rushes forward, slowing and slandering those hit. Striking a target not hit by this user's dash in the last
     * {@link #FRESH} ticks resets the cooldown, once (twice when mastered) within 100 ticks.
     */
    private void dash(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        boolean mastered = instance.isMastered(entity);
        float damage = physical(instance, entity, 70);
        Vec3 before = entity.position().add(0, 1, 0);
        boolean[] fresh = {false}; // set when a target not dashed through recently is struck
        long now = level.getGameTime();
        String marks = "RagnarokRataDash" + entity.getUUID();
        Vec3 trail = entity.position().add(0, 1, 0);
        anim(entity, "rata_dash");
        leaves(level, trail, 12, 0.6);
        playAt(entity, ModSounds.WHOOSH_LOW.get(), 1.2F, 1.5F);
        playAt(entity, SoundEvents.FOX_AMBIENT, 0.9F, 2.0F);
        rushHit(instance, entity, level, mastered ? 12 : 9, 1.4, MODE_DASH, damage, TensuraDamageTypes.AURA_SLASH, 0, ent -> {
            debuff(ent, MobEffects.MOVEMENT_SLOWDOWN, 40, 1);
            slander(entity, level, ent);
            CompoundTag data = ent.getPersistentData();
            // A missing key reads as 0, so the first dash this user lands on a target counts as
            // fresh. Because the key includes the user's UUID, each user's dash history is tracked
            // separately.
            if (now - data.getLong(marks) > FRESH) fresh[0] = true;
            data.putLong(marks, now);
            impact(level, entity, ent.position(), 2F, 1);
            sigil(level, RuneSigilEntity.CLAWS, ent.getEyePosition(), 1.2F, 6).facing(entity.getYRot(), 0).motion(0, 4, 0).spawn();
        });
        trail = entity.position().add(0, 1, 0); // position after the dash
        streak(level, entity, before, trail, 0.5F);
        leaves(level, trail, 8, 0.5);
        CompoundTag tag = instance.getOrCreateTag();
        // The reset count is forgotten 100 ticks after the last reset. A dash that doesn't grant a
        // reset keeps the count, so the limit holds across dashes within those 100 ticks.
        int used = now - tag.getLong(RESETS + "Time") > 100 ? 0 : tag.getInt(RESETS);
        if (fresh[0] && used < (mastered ? 2 : 1)) {
            tag.putInt(RESETS, used + 1);
            tag.putLong(RESETS + "Time", now);
            // This runs one tick later, after this cast has returned, and clears the cooldown of
            // mode 0 only.
            later(entity, level, 1, () -> { instance.setCoolDown(0, MODE_DASH); instance.markDirty(); });
            playAt(entity, SoundEvents.FOX_SCREECH, 0.7F, 2.0F);
            playAt(entity, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.6F + used * 0.2F);
        } else tag.putInt(RESETS, used);
        instance.markDirty();
    }

    /**
     * Acorn Volley: a fan of piercing acorns (five when mastered, else three). Each further hit on the same target deals less
     * damage, and the third hit pins it.
     */
    private void volley(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        int acorns = instance.isMastered(entity) ? 5 : 3;
        float base = physical(instance, entity, 55);
        Map<Integer, Integer> struck = new HashMap<>(); // hits per target
        anim(entity, "rata_throw");
        circleAhead(instance, entity, MODE_VOLLEY, MagicCircleVariant.EARTH, 1.4F, 0.8F, 12);
        Vec3 dir = entity.getLookAngle();
        Vec3 from = entity.getEyePosition().add(dir.scale(0.8));
        for (int i = 0; i < acorns; i++) {
            // Acorns are fanned 0.09 rad apart around the look direction. Three acorns go at
            // -0.09, 0 and 0.09 rad, and five span -0.18 to 0.18 rad.
            bolt(level, entity, NorseBoltEntity.ACORN, from, dir.yRot((i - (acorns - 1) / 2f) * 0.09F).scale(1.5), 0.5F, 12)
                    .pierce(6).trail(RagnarokVfx.mote(palette(), 0.6F))
                    .onHit(ent -> {
                        // The map is shared by every acorn of this cast and keyed by entity id. A
                        // target pierced by several acorns therefore counts them all together, and
                        // the count starts over on the next cast.
                        int n = struck.merge(ent.getId(), 1, Integer::sum);
                        // Damage falls by 40% of base for each repeat hit on the same target, with
                        // a floor of 20%. Hits one, two and three deal 1.0, 0.6 and 0.2 of base,
                        // and every later hit also deals 0.2.
                        hit(instance, entity, ent, MODE_VOLLEY, base * Math.max(0.2F, 1F - 0.4F * (n - 1)), TensuraDamageTypes.AURA_BULLET, 0);
                        slander(entity, level, ent);
                        burst(level, ent.getEyePosition(), new BlockParticleOption(
                                ParticleTypes.BLOCK, Blocks.OAK_LOG.defaultBlockState()), 6, 0.2, 0.1);
                        playAt(entity, ent.position(), SoundEvents.WOOD_HIT, 1.0F, 1.5F);
                        // The check is for exactly three, so the pin fires once per cast even when
                        // five acorns land.
                        if (n != 3) return;
                        pin(level, ent, 20);
                        sigil(level, RuneSigilEntity.STARBURST, ent.getEyePosition(), 1.8F, 8).motion(0, 4, 0).spawn();
                        mark(level, ent, palette(), 9, 20);
                        playAt(entity, ent.position(), ModSounds.IMPACT_CRACK.get(), 1.0F, 1.4F);
                    })
                    .onEnd(end -> leaves(level, end, 4, 0.2)).spawn();
        }
        playAt(entity, SoundEvents.SNOWBALL_THROW, 1.0F, 0.7F);
        playAt(entity, SoundEvents.FOX_AMBIENT, 0.8F, 1.9F);
    }

    /**
     * Root to Crown: leaps in an arc to the aimed spot over {@link #FLIGHT} ticks and slams on landing. It can be cast again
     * until {@link #RECAST} ticks after the flight; if it isn't, the full cooldown applies then.
     */
    private void leap(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        boolean mastered = instance.isMastered(entity);
        CompoundTag tag = instance.getOrCreateTag();
        long now = level.getGameTime();
        // A missing LEAP reads as 0, so this is true only when the cast falls inside an open
        // recast window.
        boolean secondLeap = tag.getLong(LEAP) >= now; // cast within the recast window
        float damage = physical(instance, entity, 150);
        Vec3 start = entity.position();
        Vec3 dest = landing(entity, level, aimed(entity, mastered ? 28 : 22));
        // Worked example: a 20-block leap peaks at 3.5 + 20 * 0.35 = 10.5 blocks above the
        // straight line between start and landing.
        double apex = 3.5 + start.distanceTo(dest) * 0.35; // arc height grows with distance
        anim(entity, "rata_leap");
        circleAt(instance, entity, MODE_LEAP, MagicCircleVariant.EARTH, 3F, start.add(0, 0.1, 0), 16);
        sigil(level, RuneSigilEntity.TENDRILS, start, 2F, 14).motion(0, 10, 2F).spawn();
        debris(level, start, 1.5, 10);
        playAt(entity, ModSounds.WHOOSH_LOW.get(), 1.4F, 1.1F);
        playAt(entity, SoundEvents.FOX_SCREECH, 1.0F, 1.7F);
        for (int i = 1; i <= FLIGHT; i++) {
            final int step = i;
            later(entity, level, step, () -> {
                double t = step / (double) FLIGHT;
                // Since sin(pi * t) is 0 at t = 1, the last step lands exactly on dest. The first
                // step is already at t = 1/18, so the first tick is spent off the start.
                Vec3 at = start.lerp(dest, t).add(0, Math.sin(Math.PI * t) * apex, 0);
                entity.teleportTo(at.x, at.y, at.z);
                // Velocity and fall distance are zeroed every step so the arc itself builds no
                // momentum or fall damage.
                entity.setDeltaMovement(Vec3.ZERO);
                entity.resetFallDistance();
                entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                burst(level, at.add(0, 0.6, 0), RagnarokVfx.mote(palette(), 1.1F), 3, 0.2, 0.02);
                if (step % 3 == 0) leaves(level, at.add(0, 0.6, 0), 3, 0.3);
                if (step == FLIGHT) slam(instance, entity, level, damage, mastered, secondLeap);
            });
        }
        if (secondLeap) { // the second leap closes the recast window
            tag.remove(LEAP);
        } else { // open the recast window; the full cooldown applies when it runs out unused
            // The window lasts until the flight ends plus RECAST, which is 18 + 80 = 98 ticks
            // after the first cast.
            long deadline = now + FLIGHT + RECAST;
            tag.putLong(LEAP, deadline);
            // The mode 2 cooldown is cleared on landing so the leap can be cast again inside the
            // window, and not while this flight is still under way.
            later(entity, level, FLIGHT, () -> { instance.setCoolDown(0, MODE_LEAP); instance.markDirty(); });
            later(entity, level, FLIGHT + RECAST, () -> {
                // A recast removes LEAP, and a later first leap writes a different deadline.
                // Either way the stored value no longer matches this timer's deadline, so the
                // stale timer does nothing.
                if (instance.getOrCreateTag().getLong(LEAP) != deadline) return; // already recast
                instance.getOrCreateTag().remove(LEAP);
                instance.setCoolDown(fullCooldown(instance, entity), MODE_LEAP);
                instance.markDirty();
            });
        }
        instance.markDirty();
    }

    /** Drops the aim point onto the ground below it, if any within 24 blocks, and finds a standable spot there. */
    private static Vec3 landing(LivingEntity entity, ServerLevel level, Vec3 aim) {
        BlockHitResult ground = level.clip(new ClipContext(aim,
                aim.subtract(0, 24, 0), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        // If nothing solid lies within 24 blocks below the aim point, the aim point itself is
        // used, even in mid-air.
        return standAt(entity, ground.getType() == HitResult.Type.MISS ? aim : ground.getLocation());
    }

    /** Landing AoE that slanders and launches those hit; when mastered it also pins them shortly after. */
    private void slam(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, float damage, boolean mastered, boolean secondLeap) {
        Vec3 at = entity.position();
        float reach = mastered ? 5 : 4;
        impact(level, entity, at, reach, secondLeap ? 3 : 2);
        sigil(level, RuneSigilEntity.SPIKES, at, reach, 18).motion(0, 6, reach).spawn();
        sigil(level, RuneSigilEntity.TENDRILS, at, reach * 0.8F, 20).motion(0, 14, reach * 0.6F).spawn();
        circleAt(instance, entity, MODE_LEAP, MagicCircleVariant.EARTH, reach * 1.4F, at.add(0, 0.1, 0), 20);
        leaves(level, at.add(0, 0.5, 0), 30, reach * 0.4);
        playAt(entity, at, SoundEvents.MANGROVE_ROOTS_BREAK, 1.6F, 0.6F);
        blast(instance, entity, at.add(0, 0.5, 0), reach, MODE_LEAP, damage, TensuraDamageTypes.AURA_SLASH, 0, ent -> {
            slander(entity, level, ent);
            launch(ent, level, new Vec3(0, 0.75, 0), 30);
            if (!mastered) return;
            // The pin waits 8 ticks so it lands after the launch. Targets that died in the
            // meantime are skipped.
            later(entity, level, 8, () -> {
                if (!ent.isAlive()) return;
                pin(level, ent, 20);
                sigil(level, RuneSigilEntity.TENDRILS, ent.position(), 1.2F, 20).motion(0, 6, 1).follow(ent, 0).spawn();
            });
        });
    }

    /** Full Root to Crown cooldown, scaled by the config and reduced by 25% when mastered. */
    private int fullCooldown(ManasSkillInstance instance, LivingEntity entity) {
        ResourceLocation key = getRegistryName();
        // An unregistered skill has no key and uses a multiplier of 1.
        double mult = key == null ? 1D : RagnarokConfigs.uniques().cooldown(key.getPath());
        if (instance.isMastered(entity)) mult *= 0.75;
        // Worked example: the base 40 ticks with a config multiplier of 1.0, when mastered, gives
        // round(40 * 0.75) = 30 ticks.
        return (int) Math.round(cooldowns()[MODE_LEAP] * mult);
    }
}
