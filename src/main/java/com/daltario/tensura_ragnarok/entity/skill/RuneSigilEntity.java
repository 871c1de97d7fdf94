/*
 * Places a sigil entity for the client to draw: create() seats kind, palette, position, size and
 * life, chained setters add facing, timing, an end offset or an entity to follow, and spawn() adds
 * it to the world. All drawing inputs are synced data; the server only counts ticks, discards the
 * sigil when tickCount reaches the synced life, and, when following, moves it onto its anchor each
 * tick. close() shortens the synced life so the sigil fades out, and tick calls it itself when the
 * anchor disappears. motion(float) and strength(float) turn the synced timeline into 0 to 1
 * factors for the client to use.
 */
package com.daltario.tensura_ragnarok.entity.skill;

import com.daltario.tensura_ragnarok.registry.entity.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Static world-space sigil. The kind, palette and timeline are synced so the
 * client can draw it:
 * <pre>
 *   0 ..  delay              waiting
 *   delay .. delay+swing     {@link #motion(float)} runs from 0 to 1
 *   delay+swing .. life      holds
 *   last {@link #FADE} ticks fades out
 * </pre>
 * Close a sigil early with {@link #close()}.
 */
public class RuneSigilEntity extends Entity {

    /**
     * Kind ids are synced as plain ints for the client's drawing; nothing in this class branches
     * on them.
     */
    public static final int RUNE = 0;
    public static final int RUNE_RING = 1;
    public static final int PILLAR = 2;
    public static final int FISSURE = 3;
    public static final int SPEAR = 4;
    public static final int BLADE = 5;
    public static final int CLAWS = 7;
    public static final int COIL = 8;
    public static final int SHIELD = 9;
    public static final int EYE = 10;
    public static final int LINE = 11;
    public static final int SLASH = 13;
    public static final int DOME = 14;
    public static final int CAGE = 15;
    public static final int BEAM = 16;
    public static final int SPIKES = 17;
    public static final int VORTEX = 18;
    public static final int COLLAPSE = 19;
    public static final int HANDS = 20;
    public static final int SHOCK = 21;
    public static final int CRACKS = 22;
    public static final int HELIX = 23;
    public static final int STARBURST = 24;
    public static final int GYRO = 25;
    public static final int HAMMER = 26;
    public static final int GATE = 27;
    public static final int SUN = 28;
    public static final int SEA_WAVE = 29;
    public static final int BRIDGE = 30;
    public static final int RAIN = 32;
    public static final int ORBIT = 33;
    public static final int TENDRILS = 34;

    // synced data -----------------------------------------------------------
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.INT);
    /**
     * Palette id, synced for drawing only.
     */
    private static final EntityDataAccessor<Integer> PALETTE =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.INT);
    /**
     * Tick at which the server discards the sigil; close() can lower it, and strength() fades
     * toward it.
     */
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks before the swing starts, read by motion(float).
     */
    private static final EntityDataAccessor<Integer> DELAY =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.INT);
    /**
     * Swing length in ticks; motion(int, int, float) keeps it at least 1.
     */
    private static final EntityDataAccessor<Integer> SWING =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Filled from the spin argument of motion(int, int, float); only read through getExtra().
     */
    private static final EntityDataAccessor<Float> EXTRA =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TILT =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.FLOAT);
    /** End point as an offset from the position at the time {@link #end(Vec3)} was called. */
    private static final EntityDataAccessor<Float> END_X =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Y part of the end offset.
     */
    private static final EntityDataAccessor<Float> END_Y =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Z part of the end offset.
     */
    private static final EntityDataAccessor<Float> END_Z =
            SynchedEntityData.defineId(RuneSigilEntity.class, EntityDataSerializers.FLOAT);

    /** Ticks a closing sigil takes to fade out. */
    public static final int FADE = 6;

    // server-only: follow this entity instead of standing still (-1 = off)
    private int followId = -1;
    /**
     * Fraction of the anchor's height to sit at: 0.5 means mid-body, 1 the top of its box.
     */
    private double followHeight;

    public RuneSigilEntity(EntityType<? extends RuneSigilEntity> type, Level level) {
        super(type, level);
        // The sigil never moves by physics; it only stands still or is set onto its anchor.
        this.noPhysics = true;
        // Frustum culling is skipped so large sigils stay visible when the entity's own box is off
        // screen.
        this.noCulling = true;
    }

    // ---- fluent builder -----------------------------------------------------

    /** Seat a sigil with the given life in ticks. Call {@link #spawn()} last. */
    public static RuneSigilEntity create(ServerLevel level, int kind, int palette, Vec3 pos, float size, int life) {
        RuneSigilEntity e = new RuneSigilEntity(ModEntities.RUNE_SIGIL.get(), level);
        e.setPos(pos.x, pos.y, pos.z);
        e.entityData.set(KIND, kind);
        e.entityData.set(PALETTE, palette);
        e.entityData.set(SIZE, size);
        // The life stays fixed until close() lowers it.
        e.entityData.set(LIFE, life);
        return e;
    }

    /**
     * Yaw and tilt are synced only; the server never reads them.
     */
    public RuneSigilEntity facing(float yaw, float tilt) {
        this.entityData.set(YAW, yaw);
        this.entityData.set(TILT, tilt);
        return this;
    }

    /** Sets the delay, the swing duration (at least one tick) and the extra value. */
    public RuneSigilEntity motion(int delay, int swing, float spin) {
        this.entityData.set(DELAY, delay);
        // A swing of 0 would make motion(float) divide by zero, so it is raised to 1.
        this.entityData.set(SWING, Math.max(1, swing));
        this.entityData.set(EXTRA, spin);
        return this;
    }

    /** Stores the given point as an offset from the current position. */
    public RuneSigilEntity end(Vec3 to) {
        // Computed from the position at call time and never recomputed, so call it after the sigil
        // is placed.
        Vec3 off = to.subtract(this.position());
        this.entityData.set(END_X, (float) off.x);
        this.entityData.set(END_Y, (float) off.y);
        this.entityData.set(END_Z, (float) off.z);
        return this;
    }

    /** Stick the sigil to an entity, at a fraction of its height. */
    public RuneSigilEntity follow(Entity anchor, double heightFrac) {
        // Only the id is kept; tick looks the entity up again every tick.
        this.followId = anchor.getId();
        this.followHeight = heightFrac;
        return this;
    }

    public RuneSigilEntity spawn() {
        // Only now does the sigil start ticking and syncing to clients.
        this.level().addFreshEntity(this);
        return this;
    }

    /** End the sigil early: fades out over {@link #FADE} ticks, then discards. */
    public void close() {
        // Never lengthens life: at tickCount 30 with life 100 it becomes 36, with life 32 it stays
        // 32, and a later call cannot push 36 further out.
        this.entityData.set(LIFE, Math.min(getLife(), this.tickCount + FADE));
    }

    // ---- synced accessors ------------------------------------------------------

    public int getKind() {
        return this.entityData.get(KIND);
    }

    public int getPalette() {
        return this.entityData.get(PALETTE);
    }

    public int getLife() {
        return this.entityData.get(LIFE);
    }

    public float getSize() {
        return this.entityData.get(SIZE);
    }

    public float getExtra() {
        return this.entityData.get(EXTRA);
    }

    public float getFacingYaw() {
        return this.entityData.get(YAW);
    }

    public float getTilt() {
        return this.entityData.get(TILT);
    }

    public float[] getEnd() {
        // A new array on every call, in X, Y, Z order.
        return new float[]{
                this.entityData.get(END_X), this.entityData.get(END_Y), this.entityData.get(END_Z)};
    }

    /** Progress 0..1 through the swing after the delay. */
    public float motion(float pt) {
        // Example: delay 4, swing 8, tickCount 8, partial tick 0.5 gives (8.5 - 4) / 8 = 0.5625;
        // before the delay it is 0, after the swing 1.
        return Mth.clamp((this.tickCount + pt - this.entityData.get(DELAY)) / this.entityData.get(SWING), 0F, 1F);
    }

    /** Layer strength for render-side fades: ramps in (~3 ticks) and out (FADE ticks). */
    public float strength(float pt) {
        // Reaches 1 after 3 ticks, e.g. 0.5 at 1.5 ticks.
        float in = Mth.clamp((this.tickCount + pt) / 3F, 0F, 1F);
        // Example: life 40 at tickCount 37 gives 3 / 6 = 0.5, falling to 0 at the life tick.
        float out = Mth.clamp((getLife() - this.tickCount - pt) / FADE, 0F, 1F);
        return Math.min(in, out);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, RUNE);
        builder.define(PALETTE, 0);
        // Defaults for a sigil built without create(): a RUNE lasting 20 ticks with an 8-tick
        // swing.
        builder.define(LIFE, 20);
        builder.define(DELAY, 0);
        builder.define(SWING, 8);
        builder.define(SIZE, 1.0F);
        builder.define(EXTRA, 0.0F);
        builder.define(YAW, 0.0F);
        builder.define(TILT, 0.0F);
        builder.define(END_X, 0.0F);
        builder.define(END_Y, 0.0F);
        builder.define(END_Z, 0.0F);
    }

    // ---- lifetime ----------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Clients keep the sigil until the server removes it and take its position from server
        // updates.
        if (this.level().isClientSide) {
            return;
        }
        // Once close() has run, this fires FADE ticks later unless life was already sooner.
        if (this.tickCount >= getLife()) {
            this.discard();
            return;
        }
        // A negative id means the sigil stands still.
        if (this.followId < 0) {
            return;
        }
        Entity anchor = this.level().getEntity(this.followId);
        if (anchor == null || !anchor.isAlive()) {
            // Cleared so the lookup and close() do not repeat on the following ticks.
            this.followId = -1;
            close(); // the anchor is gone: fade out instead of hovering in place
            return;
        }
        Vec3 goal = anchor.position().add(0, anchor.getBbHeight() * this.followHeight, 0);
        // Moves of 0.02 blocks or less (0.0004 squared) are skipped, so a resting anchor does not
        // cause a reposition every tick.
        if (goal.distanceToSqr(this.position()) > 0.0004) {
            this.setPos(goal.x, goal.y, goal.z);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 16384 is 128 squared, so the sigil renders within 128 blocks.
        return distance < 16384.0;
    }

    @Override
    public boolean isPickable() {
        // Not targetable by crosshair or attacks.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Left out of saves, so the follow fields and timeline never need restoring and the save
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
