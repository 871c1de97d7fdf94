// Stand-in for Minecraft's Level: its entities (by id, with box queries), block states in a map (air elsewhere), game
// and day time, weather, and a record of the sounds played. Ray casts and collision tests run over the block map.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** The build height limit the sky check scans up to. */
    private static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    /** One biome for the whole level: the plains temperature, the game's default. */
    private final Holder<Biome> biome = Holder.direct(new Biome(0.8F));
    /** The last sounds played, oldest first (at most 256), so a run can see them. */
    public final Deque<PlayedSound> playedSounds = new ArrayDeque<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    private BlockPos spawnPos = new BlockPos(0, 0, 0);
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract RegistryAccess registryAccess();

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // ---- entities -------------------------------------------------------------

    /** Adds the entity to this level's list; false when it is already there or was removed. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Takes the entity out of this level's list (Entity.remove calls it). */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    /** The entity in the box closest to (x, y, z) that passes the conditions, as seen from the source. */
    @Nullable
    public <T extends LivingEntity> T getNearestEntity(Class<? extends T> type, TargetingConditions conditions,
                                                       @Nullable LivingEntity source, double x, double y, double z, AABB box) {
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T entity : getEntitiesOfClass(type, box, e -> true)) {
            double d = entity.distanceToSqr(x, y, z);
            if (d < best && conditions.test(source, entity)) {
                best = d;
                nearest = entity;
            }
        }
        return nearest;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    // ---- time and weather --------------------------------------------------------

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        // A plain flag here; Minecraft reports rain only once the rain level exceeds 0.2.
        return raining;
    }

    /** Rain falls on the position when it rains, nothing is above it and the biome is too warm for snow. */
    public boolean isRainingAt(BlockPos pos) {
        if (!raining || biome.value().coldEnoughToSnow(pos)) return false;
        // Any non-air block above counts as cover here; Minecraft goes by the motion-blocking
        // heightmap and sky light, so plants above do not shelter there, and it also gives false
        // in biomes whose precipitation is not rain.
        for (int y = pos.getY() + 1; y < MAX_BUILD_HEIGHT; y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        }
        return true;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    // ---- blocks ------------------------------------------------------------------

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the state at the position (air removes the entry); the flags are not used here. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Any y is stored here; Minecraft's setBlock returns false outside the build height.
        BlockPos key = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        BlockState old = state.isAir() ? blocks.remove(key) : blocks.put(key, state);
        return old != state;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /**
     * Always (0, 0, 0), as nothing here sets it; Minecraft reads the spawn from the level data.
     */
    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /** True when no block that stops movement intersects the box (entities are not obstacles here). */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Each cell whose state blocks motion counts as a full cube, and the world border is never
        // tested; Minecraft tests collision shapes, colliding entities such as boats, and, for a
        // given entity, the border.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks the ray cell by cell through the block map and returns the first block that stops movement, with the
     * face it entered; a ray starting inside such a block hits at its start. Otherwise a miss at the end point.
     */
    public BlockHitResult clip(ClipContext context) {
        // Blocks are hit as whole cells and fluids never count; Minecraft clips against each
        // block's shape and, by the context's modes, against fluids.
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        Direction face = ax >= ay && ax >= az ? (sx > 0 ? Direction.WEST : Direction.EAST)
                : ay >= az ? (sy > 0 ? Direction.DOWN : Direction.UP) : (sz > 0 ? Direction.NORTH : Direction.SOUTH);
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (getBlockState(pos).blocksMotion()) return new BlockHitResult(from.lerp(to, t), face, pos, t == 0.0);
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += tdx;
                x += sx;
                face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                ty += tdy;
                y += sy;
                face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                tz += tdz;
                z += sz;
                face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- sounds ------------------------------------------------------------------

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (playedSounds.size() >= 256) playedSounds.removeFirst();
        playedSounds.addLast(new PlayedSound(sound, source, new Vec3(x, y, z), volume, pitch));
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** A sound played in this level (the host's record; the game sends it to nearby players). */
    public record PlayedSound(SoundEvent sound, SoundSource source, Vec3 at, float volume, float pitch) {
    }
}
