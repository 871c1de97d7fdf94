/*
 * Runs a server-side floating blade for one owner. summon places it at the owner's shoulder and
 * records its runtime id in the owner's persistent data, so a later summon can find and replace
 * it. Each server tick re-checks the owner, picks or keeps a target, eases toward a flank position
 * and starts strokes. The damage from a stroke is deferred through RagnarokScheduler. Clients only
 * receive the synced stroke counter and yaw, and they turn counter changes into a local animation
 * start time for strokeProgress.
 */
package com.daltario.tensura_ragnarok.entity.skill;

import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.daltario.tensura_ragnarok.registry.entity.ModEntities;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.RagnarokTargets;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Spectral Blade: a floating sword that waits at the owner's right shoulder and strikes the
 * nearest valid target. Every {@value STROKE_EVERY} ticks it slashes once (sigils, sparks and
 * sounds on contact). When its duration ends it returns to the owner, healing them for a share
 * scaled by the hits it landed; if the owner is gone it simply vanishes.
 */
public class SpectralBladeEntity extends Entity implements GeoEntity {

    public static final int STROKE_EVERY = 14;  // ticks between strokes (~0.7 s)
    public static final int STROKE_TICKS = 7;   // stroke animation length
    /**
     * Used as the scheduler delay between the swing whoosh and the damage, so the hit lands about
     * 4/7 of the way through the animation.
     */
    public static final int STROKE_LANDS = 4;   // ticks into the animation the blow connects

    /**
     * A counter that rises by one per stroke. Clients react to any change in it, and the value
     * modulo 3 selects the stroke kind.
     */
    private static final EntityDataAccessor<Integer> STROKE =
            SynchedEntityData.defineId(SpectralBladeEntity.class, EntityDataSerializers.INT);
    /**
     * Yaw in degrees, in Minecraft's convention, written only by the server.
     */
    private static final EntityDataAccessor<Float> FACING =
            SynchedEntityData.defineId(SpectralBladeEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Persistent-data key on the owner holding the current blade's entity id.
     */
    private static final String OWNED = "RagnarokSpectralBlade";
    private static final int PALETTE = 2;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Runtime entity ids, with -1 meaning none. They stay valid because the blade is never saved.
     */
    private int ownerId = -1;
    private int targetId = -1;
    private int life;
    /**
     * Starting at -STROKE_EVERY satisfies tickCount - lastStroke >= STROKE_EVERY from tick 0, so
     * the first stroke is not delayed.
     */
    private int lastStroke = -STROKE_EVERY;
    private int side = 1;        // alternates the side of the target the blade hovers on
    private int cuts;            // hits landed — scales the recall heal
    private float damage;
    /**
     * strokeSeen and strokeStartedAt are only updated on the client. A start of -100 keeps
     * strokeProgress at -1 until the first synced stroke.
     */
    private int strokeSeen;
    private int strokeStartedAt = -100;

    public SpectralBladeEntity(EntityType<? extends SpectralBladeEntity> type, Level level) {
        super(type, level);
        // The blade is moved directly with setPos each tick, so it passes through blocks without
        // collision.
        noPhysics = true;
        noCulling = true;
    }

    /** Summons a blade for the owner, replacing any blade it already has. */
    public static void summon(ServerLevel level, LivingEntity owner,
                              @Nullable LivingEntity marked, float damage, int duration) {
        // One blade per owner — an existing one vanishes first. A stored id that now names another
        // owner's blade is left alone.
        if (level.getEntity(owner.getPersistentData().getInt(OWNED)) instanceof SpectralBladeEntity old
                && old.ownerId == owner.getId()) {
            // The old blade plays its vanish effects and is discarded before the new one spawns.
            old.vanish();
        }
        SpectralBladeEntity blade = new SpectralBladeEntity(ModEntities.SPECTRAL_BLADE.get(), level);
        blade.setPos(shoulder(owner));
        blade.ownerId = owner.getId();
        blade.targetId = marked == null ? -1 : marked.getId();
        blade.damage = damage;
        blade.life = duration;
        blade.entityData.set(FACING, owner.getYRot());
        level.addFreshEntity(blade);
        // This overwrites the stored id, so only the newest blade is tracked.
        owner.getPersistentData().putInt(OWNED, blade.getId());
    }

    /** Right-shoulder anchor: a little out to the owner's right, just above their head. */
    private static Vec3 shoulder(LivingEntity owner) {
        // Gives a unit horizontal vector 90° clockwise of the owner's look. For example, at yaw 0
        // (facing +Z) it is (-1,0,0), and the anchor sits 0.9 blocks toward -X.
        Vec3 right = Vec3.directionFromRotation(0, owner.getYRot() + 90);
        return owner.position().add(right.scale(0.9)).add(0, owner.getBbHeight() + 0.3, 0);
    }

    /** Yaw the blade model turns to. */
    public float facing() {
        return entityData.get(FACING);
    }

    /** Stroke progress 0→1, or -1 when no stroke is playing. */
    public float strokeProgress(float partialTick) {
        // For example, a stroke started at tick 50 gives (53 - 50 + 0.5) / 7 = 0.5 at tick 53 with
        // partialTick 0.5. At tick 57 with partialTick 0.5 it gives 7.5 / 7, which is over 1, so
        // the method returns -1.
        float p = (tickCount - strokeStartedAt + partialTick) / STROKE_TICKS;
        return (p < 0 || p > 1) ? -1 : p;
    }

    public int strokeKind() {
        // floorMod keeps the result in 0..2 even if the counter goes negative. Counters 1, 2 and 3
        // map to kinds 1, 2 and 0.
        return Math.floorMod(entityData.get(STROKE), 3);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Comparing against strokeSeen means a resent identical value does not restart the
        // animation.
        if (key == STROKE && level().isClientSide && entityData.get(STROKE) != strokeSeen) {
            strokeSeen = entityData.get(STROKE);
            strokeStartedAt = tickCount;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Clients stop here. Movement, targeting and damage all happen on the server, and clients
        // see their results through entity sync.
        if (!(level() instanceof ServerLevel server)) return;
        LivingEntity owner = level().getEntity(ownerId) instanceof LivingEntity living
                && living.isAlive() ? living : null;
        // Owner missing, dead or in another dimension: the blade vanishes with no heal.
        if (owner == null || owner.level() != level()) {
            vanish();
            return;
        }
        // A duration of 200 lets the blade act through tick 200 and recall on tick 201.
        if (tickCount > life) {
            homecoming(server, owner);
            return;
        }
        LivingEntity target = target(server, owner);
        Vec3 goal;
        if (target == null) { // nothing to hit — the blade waits at the shoulder
            // A bob of ±0.15 blocks with a period of about 42 ticks (2π / 0.15).
            goal = shoulder(owner).add(0, Math.sin(tickCount * 0.15) * 0.15, 0);
            entityData.set(FACING, owner.getYRot());
        } else {
            Vec3 centre = target.position().add(0, target.getBbHeight() * 0.55, 0);
            // A horizontal unit vector from the target's centre toward the blade. flat supplies +X
            // when the blade is directly above the centre.
            Vec3 out = flat(position().subtract(centre));
            // Rotates out 90° horizontally and scales it by ±0.6. Because side flips each stroke,
            // the blade alternates flanks.
            Vec3 perp = new Vec3(-out.z, 0, out.x).scale(side * 0.6);
            // For a target 0.6 wide, the goal is 0.3 + 1.1 = 1.4 blocks out from the centre,
            // offset sideways and raised 0.2.
            goal = centre.add(out.scale(target.getBbWidth() * 0.5 + 1.1)).add(perp).add(0, 0.2, 0);
            Vec3 look = centre.subtract(position());
            // atan2(-x, z) matches Minecraft yaw, where 0 looks toward +Z.
            entityData.set(FACING, (float) Math.toDegrees(Math.atan2(-look.x, look.z)));
            // The stroke needs both the cooldown and reach. For a target 0.6 wide, the blade must
            // be within 2.9 blocks of the centre.
            if (tickCount - lastStroke >= STROKE_EVERY
                    && position().distanceTo(centre) < target.getBbWidth() * 0.5 + 2.6) {
                stroke(server, owner, target);
            }
        }
        // Ease toward the goal, faster while a target is engaged.
        Vec3 pos = position();
        // Moves a fixed fraction of the remaining gap each tick. For example, 4 blocks from the
        // goal it moves 1.0 blocks idle or 1.4 blocks engaged.
        Vec3 next = pos.add(goal.subtract(pos).scale(target == null ? 0.25 : 0.35));
        setPos(next);
        if (tickCount % 2 == 0) {
            // Particles use the position from before this tick's move.
            server.sendParticles(RagnarokVfx.mote(PALETTE, 0.9f), pos.x, pos.y + 0.6, pos.z,
                    2, 0.15, 0.4, 0.15, 0.01);
        }
    }

    private void stroke(ServerLevel level, LivingEntity owner, LivingEntity target) {
        lastStroke = tickCount;
        side = -side;
        // Incrementing the synced counter is what starts the client animation. The kind is read
        // after the increment, so it matches what clients compute.
        entityData.set(STROKE, entityData.get(STROKE) + 1);
        int kind = strokeKind();
        level.playSound(null, getX(), getY(), getZ(), ModSounds.WHOOSH_LOW.get(),
                SoundSource.PLAYERS, 0.9f, 1.4f); // the release whoosh plays at the swing, not on contact
        RagnarokScheduler.schedule(level, STROKE_LANDS, () -> {
            // The hit is re-validated after the delay. It is dropped if the blade is gone, the
            // target is dead, or the target is more than half its width plus 4 blocks away.
            if (isRemoved() || !target.isAlive() || target.distanceTo(this) > target.getBbWidth() * 0.5 + 4.0) return;
            DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                    level, TensuraDamageTypes.LIGHT_ELEMENTAL, owner);
            ((TensuraDamageSource) source).tensura$setDodgeBypass();
            // invulnerableTime is zeroed so the hit lands even during recent-damage immunity. The
            // saved value is restored afterward, so the target's remaining window is unchanged by
            // this hit.
            int iframes = target.invulnerableTime;
            target.invulnerableTime = 0;
            target.hurt(source, damage);
            target.invulnerableTime = iframes;
            // Counts every stroke that resolves on the primary target, whatever hurt returns.
            // Sweep hits are not counted.
            cuts++;
            // Every third stroke (kind 2) also deals 60% damage to each hittable entity within 3
            // blocks of the target's box, excluding the target itself.
            if (kind == 2) { // this stroke also sweeps everything hittable around the target
                for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(3.0),
                        e -> e != target && RagnarokTargets.canHit(owner, e))) {
                    int frames = other.invulnerableTime;
                    other.invulnerableTime = 0;
                    other.hurt(source, damage * 0.6f);
                    other.invulnerableTime = frames;
                }
            }
            Vec3 at = target.position().add(0, target.getBbHeight() * 0.55, 0);
            // Kinds 0, 1 and 2 tilt the slash sigil by 0°, 90° and -45°.
            float spin = kind == 0 ? 0 : kind == 1 ? 90 : -45;
            RuneSigilEntity.create(level, RuneSigilEntity.SLASH, PALETTE, at, 2.4f, 8)
                    .facing(facing(), 0).motion(0, 3, spin).spawn();
            RuneSigilEntity.create(level, RuneSigilEntity.STARBURST, PALETTE, at, 1.4f, 6)
                    .motion(0, 3, 0).spawn();
            level.sendParticles(RagnarokVfx.spark(PALETTE, 1.3f), at.x, at.y, at.z,
                    10, 0.3, 0.3, 0.3, 0.08);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 1.0f, 1.3f);
            level.playSound(null, at.x, at.y, at.z, ModSounds.IMPACT_CRACK.get(),
                    SoundSource.PLAYERS, 0.7f, 1.4f);
        });
    }

    @Nullable
    private LivingEntity target(ServerLevel level, LivingEntity owner) {
        // A held or marked target is kept while it is hittable and within 24 blocks of the owner,
        // even if nearer entities exist.
        if (level.getEntity(targetId) instanceof LivingEntity keep && RagnarokTargets.canHit(owner, keep)
                && keep.distanceTo(owner) < 24.0F) {
            return keep;
        }
        LivingEntity best = null;
        // 256 is 16 squared, so the search box is narrowed to a sphere of radius 16 around the
        // owner. Ties go to the first entity found.
        double bestDistSq = 256.0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(owner.blockPosition()).inflate(16.0),
                e -> RagnarokTargets.canHit(owner, e))) {
            double d = e.distanceToSqr(owner);
            if (d < bestDistSq) {
                bestDistSq = d;
                best = e;
            }
        }
        // The choice is stored so later ticks keep it through the check above, or it is cleared to
        // -1 if nothing was found.
        targetId = best == null ? -1 : best.getId();
        return best;
    }

    private void homecoming(ServerLevel level, LivingEntity owner) {
        // Heal scaled by cuts landed, capped at a quarter of max health.
        float heal = Math.min(owner.getMaxHealth() * 0.25f, owner.getMaxHealth() * 0.015f * cuts);
        // Zero cuts skips healing. The result is clamped so health never exceeds the maximum.
        if (heal > 0) owner.setHealth(Math.min(owner.getMaxHealth(), owner.getHealth() + heal));
        // A sigil chain runs from the blade back to the owner.
        Vec3 from = position().add(0, 0.6, 0);
        Vec3 to = owner.position().add(0, 1.1, 0);
        RuneSigilEntity.create(level, RuneSigilEntity.LINE, PALETTE, from, 1.0f, 6).end(to).spawn();
        level.sendParticles(RagnarokVfx.mote(PALETTE, 1.0f), to.x, to.y, to.z,
                12, 0.4, 0.5, 0.4, 0.03);
        level.playSound(null, to.x, to.y, to.z, SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.2f, 1.2f);
        // Discarded directly rather than through vanish, so the vanish effects do not also play.
        discard();
    }

    private void vanish() {
        if (level() instanceof ServerLevel level) {
            Vec3 at = position().add(0, 0.8, 0);
            RuneSigilEntity.create(level, RuneSigilEntity.COLLAPSE, PALETTE, at, 1.4f, 8).motion(0, 8, 0).spawn();
            level.sendParticles(RagnarokVfx.spark(PALETTE, 1.2f), at.x, at.y, at.z,
                    20, 0.3, 0.6, 0.3, 0.05);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 1.0f, 1.5f);
        }
        discard();
    }

    private static Vec3 flat(Vec3 v) {
        Vec3 f = new Vec3(v.x, 0, v.z);
        // The 1.0e-6 threshold avoids normalizing a near-zero vector.
        return f.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : f.normalize();
    }

    /**
     * No animation controllers are registered. The renderer reads facing, strokeProgress and
     * strokeKind instead.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders only within 96 blocks.
        return distance < 96.0 * 96.0;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Not saved, so a reload drops the blade. This is why the NBT hooks below are empty.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STROKE, 0);
        builder.define(FACING, 0f);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
