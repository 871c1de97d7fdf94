// Stand-in for Minecraft's ServerLevel: a level of a running server. Its tick advances game and day time and the
// weather and ticks its entities, posting NeoForge's EntityTickEvent.Post after each; particles sent are recorded so a
// run can see them. Its players track every entity in it.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** The last particle bursts sent, oldest first (at most 256). */
    public final Deque<SentParticles> sentParticles = new ArrayDeque<>();
    private int rainTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    /** One level tick: time and weather advance, then every entity still in the level ticks. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        // Day time always advances here, whereas the game advances it only while the
        // doDaylightCycle rule is on.
        dayTime++;
        if (raining && rainTime > 0 && --rainTime == 0) raining = false;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
    }

    /**
     * Every player of a level tracks every entity in it: an entity coming in is tracked by the level's players, a player
     * coming in tracks the level's entities, each pair starting with StartTracking as the game's entity tracker posts it.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        for (ServerPlayer player : players()) {
            if (player != entity) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
        if (entity instanceof ServerPlayer player) {
            for (Entity other : getAllEntities()) {
                if (other != player) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            }
        }
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    /** Starts rain (or clear weather) for the given number of ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // clearTime and thundering are ignored here, whereas the game stores both and runs thunder
        // and the clear-weather countdown.
        this.raining = raining;
        this.rainTime = raining ? weatherTime : 0;
    }

    /** Records the burst; returns how many players are within 32 blocks to see it, as the game counts. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist,
                                                         double yDist, double zDist, double speed) {
        if (sentParticles.size() >= 256) sentParticles.removeFirst();
        sentParticles.addLast(new SentParticles(type, new Vec3(x, y, z), count));
        int seen = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) seen++;
        }
        return seen;
    }

    /** A particle burst sent from this level (the host's record; the game sends it to nearby players). */
    public record SentParticles(ParticleOptions type, Vec3 at, int count) {
    }
}
