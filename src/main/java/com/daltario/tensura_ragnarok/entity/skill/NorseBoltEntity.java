/*
 * Flies a short-lived projectile on the server. shoot() seats it with owner, kind, palette, size,
 * start point and per-tick velocity; chained setters add homing, piercing, roll, a trail and hit
 * and end callbacks; spawn() puts it in the world. Each server tick it may bend its velocity
 * toward the homing target, ray-tests blocks along the step, then sweeps a box along the same
 * segment for living targets, calling onHit once per target until the pierce count runs out. Every
 * way a flight ends goes through stop(), which hands the end point to onEnd and discards the bolt.
 * Clients only read the synced kind, palette, size and roll, and advance the position by the
 * synced velocity.
 */
package com.daltario.tensura_ragnarok.entity.skill;

import com.daltario.tensura_ragnarok.registry.entity.ModEntities;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokTargets;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-authoritative fast projectile. Every bolt shares the same flight and
 * collision logic; {@link #getKind()} and {@link #getPalette()} are synced so
 * the client can choose how to draw it.
 */
public class NorseBoltEntity extends Entity {

    // kinds ------------------------------------------------------------------
    public static final int ORB = 0;
    /**
     * Kind ids are synced as plain ints for the client's drawing; nothing in this class branches
     * on them except the WISP trail default in spawn().
     */
    public static final int SPEAR = 1;
    public static final int BOLT = 2;
    public static final int CRESCENT = 3;
    public static final int DAGGER = 4;
    public static final int WISP = 5;
    public static final int RAVEN = 6;
    public static final int RUNE = 7;
    public static final int ACORN = 8;

    // synced data ------------------------------------------------------------
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(NorseBoltEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PALETTE =
            SynchedEntityData.defineId(NorseBoltEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(NorseBoltEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ROLL =
            SynchedEntityData.defineId(NorseBoltEntity.class, EntityDataSerializers.FLOAT);

    // server-only behaviour --------------------------------------------------
    private LivingEntity owner;
    /**
     * Target to steer toward; steering stops once it dies, changes level or has been struck.
     */
    private LivingEntity homing;
    /**
     * Blend factor for steering: 0 keeps the current heading, 1 turns fully onto the target each
     * tick.
     */
    private double turn;
    /**
     * Extra targets the bolt may pass through; tick decrements it on every hit.
     */
    private int pierce;
    /**
     * Tick limit; tick ends the flight on the first tick whose tickCount exceeds it, e.g. 21 when
     * the limit is 20.
     */
    private int life = 40;
    private Consumer<LivingEntity> onHit;
    private Consumer<Vec3> onEnd;
    private ParticleOptions trail;
    /**
     * Entity ids already struck, so the sweep never hits the same target twice, even while the
     * bolt is still overlapping it on later ticks.
     */
    private final Set<Integer> done = new HashSet<>();

    public NorseBoltEntity(EntityType<? extends NorseBoltEntity> type, Level level) {
        super(type, level);
        // The bolt moves itself with setPos and its own block and entity tests, so engine
        // collision stays off.
        this.noPhysics = true;
        // Frustum culling is skipped, so the bolt is still drawn when its small box is off screen.
        this.noCulling = true;
    }

    // ---- fluent builder ------------------------------------------------------

    /**
     * Create and seat a bolt. It isn't in the world until {@link #spawn()}, so
     * callers can chain behaviour and the trail first.
     */
    public static NorseBoltEntity shoot(ServerLevel level, LivingEntity owner, int kind, int palette,
                                        Vec3 origin, Vec3 velocity, float size, int maxLife) {
        NorseBoltEntity bolt = new NorseBoltEntity(ModEntities.NORSE_BOLT.get(), level);
        bolt.owner = owner;
        // Overrides the default of 40 ticks.
        bolt.life = maxLife;
        bolt.setPos(origin.x, origin.y, origin.z);
        // Velocity is the displacement per tick; its length is the speed that homing keeps.
        bolt.setDeltaMovement(velocity);
        bolt.entityData.set(KIND, kind);
        bolt.entityData.set(PALETTE, palette);
        bolt.entityData.set(SIZE, size);
        return bolt;
    }

    /** Steer toward {@code target} each tick until it is struck, blending by {@code steer}. */
    public NorseBoltEntity homing(LivingEntity target, double steer) {
        this.homing = target;
        this.turn = steer;
        return this;
    }

    /** Keep flying through this many extra hits before stopping. */
    public NorseBoltEntity pierce(int passes) {
        this.pierce = passes;
        return this;
    }

    public NorseBoltEntity roll(float radiansPerTick) {
        this.entityData.set(ROLL, radiansPerTick);
        return this;
    }

    /** A server-side particle trail, 2 particles a tick. */
    public NorseBoltEntity trail(ParticleOptions particle) {
        this.trail = particle;
        return this;
    }

    /**
     * Runs on the server once per struck target, before the pierce check.
     */
    public NorseBoltEntity onHit(Consumer<LivingEntity> hit) {
        this.onHit = hit;
        return this;
    }

    /**
     * Runs once with the final point: on timeout, on a missing owner, at a wall, or at the target
     * that used up the pierce count.
     */
    public NorseBoltEntity onEnd(Consumer<Vec3> end) {
        this.onEnd = end;
        return this;
    }

    public NorseBoltEntity spawn() {
        if (this.trail == null && getKind() == WISP) {
            // Gives a WISP a mote trail only when none was chained. Hel's palette uses Mimir's
            // motes, and every other palette uses its own.
            int id = getPalette() == NorsePalette.HEL ? NorsePalette.MIMIR : getPalette();
            this.trail = RagnarokVfx.mote(id, 0.4F);
        }
        // Only now does the bolt start ticking and syncing to clients.
        this.level().addFreshEntity(this);
        return this;
    }

    // ---- synced accessors ------------------------------------------------------

    public int getKind() {
        return this.entityData.get(KIND);
    }

    public int getPalette() {
        return this.entityData.get(PALETTE);
    }

    public float getSize() {
        return this.entityData.get(SIZE);
    }

    public float getRoll() {
        return this.entityData.get(ROLL);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults for a bolt built without shoot(): an ORB at size 1 with no roll.
        builder.define(KIND, ORB);
        builder.define(PALETTE, 0);
        builder.define(SIZE, 1.0F);
        builder.define(ROLL, 0.0F);
    }

    // ---- flight + impact -------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = this.getDeltaMovement();

        if (!(this.level() instanceof ServerLevel level)) {
            // The client only flies: the position rides the synced velocity.
            this.setPos(this.position().add(motion));
            return;
        }

        // A bolt made through the constructor alone has no owner and ends on its first server
        // tick.
        if (this.owner == null || this.tickCount > this.life) {
            stop(this.position());
            return;
        }

        if (this.homing != null && this.homing.isAlive() && this.homing.level() == level
                && !this.done.contains(this.homing.getId())) {
            // Aims at 60% of the target's height, roughly the upper body, not the feet.
            Vec3 toward = this.homing.position().add(0, this.homing.getBbHeight() * 0.6, 0)
                    .subtract(this.position()).normalize();
            // Within 4 blocks (squared distance under 16) the bolt snaps straight at the target so
            // it cannot orbit it; farther out it blends by turn.
            Vec3 dir = this.homing.distanceToSqr(this) < 16 ? toward
                    : motion.normalize().lerp(toward, this.turn).normalize();
            // Only the direction changes: a bolt at speed 1.5 stays at 1.5.
            motion = dir.scale(motion.length());
            this.setDeltaMovement(motion);
            // Flags the changed velocity for sending to clients, which fly by that velocity.
            this.hasImpulse = true;
        }

        Vec3 from = this.position();
        Vec3 to = from.add(motion);

        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        boolean hitWall = block.getType() != HitResult.Type.MISS;
        if (hitWall) {
            // The path is cut at the wall so the entity sweep and the final position never pass
            // through it.
            to = block.getLocation();
        }

        // Casting along the path also catches fast bolts crossing an entity
        // between our two sparse ticks.
        double girth = 0.35 + this.getSize() * 0.35;
        // Example: size 1 gives a girth of 0.7, size 2 gives 1.05, added on every side of the
        // segment's box.
        AABB swept = new AABB(from, to).inflate(girth);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, swept,
                t -> RagnarokTargets.canHit(this.owner, t) && !this.done.contains(t.getId()))) {
            AABB box = target.getBoundingBox().inflate(girth);
            // A hit needs the segment to cross the inflated box or to start inside it; the coarse
            // swept box alone would accept targets beside the path.
            if (!box.clip(from, to).isEmpty() || box.contains(from)) {
                // Marked before onHit runs, so the target counts as struck even if the callback
                // kills or moves it.
                this.done.add(target.getId());
                if (this.onHit != null) {
                    this.onHit.accept(target);
                }
                // Post-decrement: pierce 2 passes the first two targets and stops at the third.
                if (this.pierce-- > 0) {
                    continue;
                }
                // The end point is the target's mid-height, not the contact point on the path.
                stop(target.position().add(0, target.getBbHeight() * 0.5, 0));
                return;
            }
        }

        if (this.trail != null) {
            // Two particles at the start of this step, spread 0.08 per axis with speed 0.01.
            level.sendParticles(this.trail, from.x, from.y, from.z, 2, 0.08, 0.08, 0.08, 0.01);
        }
        // The move happens before the wall stop so onEnd gets the wall point.
        this.setPos(to.x, to.y, to.z);
        if (hitWall) {
            stop(to);
        }
    }

    /**
     * Each call is followed by a return in tick, so onEnd fires at most once.
     */
    private void stop(Vec3 at) {
        if (this.onEnd != null) {
            this.onEnd.accept(at);
        }
        this.discard();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 16384 is 128 squared, so the bolt renders within 128 blocks.
        return distance < 16384.0;
    }

    @Override
    public boolean isPickable() {
        // Not targetable by crosshair or attacks.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Owner and callbacks live only in fields, so bolts are left out of saves and the save
        // hooks below stay empty.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
