// Stand-in for Minecraft's MinecraftServer: its levels by dimension key, the player list, game rules, the data-driven
// registries and a tick counter. tickServer posts NeoForge's ServerTickEvent.Pre, ticks every level and posts
// ServerTickEvent.Post; the host's start and loop build on it.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess;
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /** Creates the level for the dimension and adds it to the server. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    /** One server tick: the counter, then every level, between the Pre and Post tick events. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only the tick counter and the levels run here; the game's tick also handles connections,
        // the player list and autosaves.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    public int getTickCount() {
        return tickCount;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /**
     * Always 4 here, whereas the game reads it from the server's op-permission-level setting,
     * which defaults to 4.
     */
    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile);
    }
}
