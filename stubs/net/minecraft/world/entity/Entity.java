// Stand-in for Minecraft's Entity: id, UUID, type, level, position and motion, rotations, box, tags and removal kept
// as plain state. No physics engine; subclasses move themselves (see move) as the game's subclasses do.
// ManasCore's StorageHolder is implemented by the living entity classes (Player, Mob, ArmorStand), not here: the mod
// tests `LivingEntity instanceof StorageHolder` (HelheimsClaimSkill), which Java 17 rejects when LivingEntity already
// is one.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = new BlockPos(0, 0, 0);
    public double xo;
    public double yo;
    public double zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public int invulnerableTime;
    public float fallDistance;
    protected boolean onGround;
    protected boolean wasTouchingWater;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean shiftKeyDown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    // ---- identity ----------------------------------------------------------

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    /** NeoForge's per-entity data compound, created on first use. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    /** The outline colour: the stand-in keeps no scoreboard teams, so every entity has the colour of no team, white. */
    public int getTeamColor() {
        return 0xFFFFFF;
    }

    /**
     * Always false, because the stub keeps no scoreboard teams for the game's team check to use.
     */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * Always false in this stub, which keeps no shared flags; the game reads an invisible flag
     * from the entity's synced data.
     */
    public boolean isInvisible() {
        return false;
    }

    // ---- removal ------------------------------------------------------------

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Marks the entity removed and takes it out of its level's entity list. */
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean shouldBeSaved() {
        return !isRemoved() && type.canSerialize();
    }

    // ---- ticking ------------------------------------------------------------

    /** Base tick: remembers the previous position, ages the entity, burns and thaws. Moving is left to subclasses. */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (getY() < -128.0) {
            // Below the world (the game's minimum build height less 64): gone.
            discard();
            return;
        }
        wasTouchingWater = touchesWater();
        if (wasTouchingWater) remainingFireTicks = 0;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && !level.isClientSide) hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    /**
     * Only blocks that are water count, so a waterlogged block does not, unlike the game, which
     * checks the fluid and its height.
     */
    private boolean touchesWater() {
        AABB box = getBoundingBox();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.WATER)) return true;
        return false;
    }

    /** Damage is only taken by living entities; a plain entity ignores it. */
    public boolean hurt(DamageSource source, float amount) {
        // The game's base entity also marks itself hurt here unless it is invulnerable to the
        // source; the stub leaves hurtMarked alone.
        return false;
    }

    // ---- position, motion and rotation ---------------------------------------

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        // Unlike the game, whose setPos leaves onGround to move, the stub sets onGround here by
        // probing a thousandth of a block below the box.
        if (level != null) this.onGround = !level.noCollision(getBoundingBox().move(0, -1.0E-3, 0));
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity and its previous position at once, with a rotation. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    /** Moves by the vector unless a non-air block is in the way on an axis; that axis of the motion stops. */
    public void move(MoverType type, Vec3 by) {
        if (noPhysics) {
            setPos(position.add(by));
            return;
        }
        double dx = by.x, dy = by.y, dz = by.z;
        AABB box = getBoundingBox();
        if (!level.noCollision(this, box.move(0, dy, 0))) dy = 0;
        if (!level.noCollision(this, box.move(dx, dy, 0))) dx = 0;
        if (!level.noCollision(this, box.move(dx, dy, dz))) dz = 0;
        deltaMovement = new Vec3(dx == by.x ? deltaMovement.x : 0, dy == by.y ? deltaMovement.y : 0,
                dz == by.z ? deltaMovement.z : 0);
        setPos(position.add(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /** Turns to face the target from the anchor (eyes or feet), as the game's look-at. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position;
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(wrapDegrees((float) -(Math.atan2(dy, horizontal) * 180.0F / Math.PI)));
        setYRot(wrapDegrees((float) (Math.atan2(dz, dx) * 180.0F / Math.PI) - 90.0F));
        setYHeadRot(getYRot());
        xRotO = getXRot();
        yRotO = getYRot();
    }

    private static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public final Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public float getEyeHeight() {
        return type.getDimensions().eyeHeight() * getScale();
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    // ---- size ---------------------------------------------------------------

    /** Size multiplier of the box; living entities read it from the SCALE attribute. */
    public float getScale() {
        return 1.0F;
    }

    /** The box from the type's dimensions and the entity's scale, centred on the feet position. */
    public AABB getBoundingBox() {
        float w = getBbWidth() / 2.0F;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + getBbHeight(), position.z + w);
    }

    public float getBbWidth() {
        return type.getDimensions().width() * getScale();
    }

    public float getBbHeight() {
        return type.getDimensions().height() * getScale();
    }

    /**
     * The game uses the box's average edge length times 64 and the view-distance scale; this uses
     * the larger of width and height and no scale.
     */
    public boolean shouldRenderAtSqrDistance(double distance) {
        double range = Math.max(getBbWidth(), getBbHeight()) * 64.0;
        return distance < range * range;
    }

    public boolean isPickable() {
        return false;
    }

    // ---- state flags ----------------------------------------------------------

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public void igniteForSeconds(float seconds) {
        int ticks = (int) Math.floor(seconds * 20.0F);
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /**
     * The game's check is the crouching pose; the stub has no poses and takes the shift key
     * instead.
     */
    public boolean isCrouching() {
        return isShiftKeyDown();
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isInWaterRainOrBubble() {
        // Bubble columns are not checked here, unlike the game.
        return isInWater() || level.isRainingAt(blockPosition) || level.isRainingAt(BlockPos.containing(getX(), getBoundingBox().maxY, getZ()));
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
