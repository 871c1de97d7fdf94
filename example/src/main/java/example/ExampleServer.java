// The example host: does the game's and NeoForge's part of loading the mod and running a world, and no more. It
// loads the libraries the mod builds on and then the mod on their own mod buses, posts the registration events,
// starts a server with the levels the data packs name, logs a player in and reads console commands.
package example;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.Resource;
import io.github.classgraph.ScanResult;
import io.github.manasmods.manascore.ManasCore;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.joml.Matrix4f;

import top.theillusivec4.curios.Curios;

/**
 * Builds and drives a minimal runtime for the mod. Construction does the whole boot, and one
 * instance per JVM is kept in running. Every public instance method is synchronized, so the
 * console thread and the ticker thread in main never interleave ticks, commands, logins or
 * printing.
 */
public final class ExampleServer {
    /** The mods the host loads; ModList answers for these. */
    private static final List<String> MODS = List.of("minecraft", "neoforge", "architectury", "manascore", "tensura",
            "curios", "geckolib", "playeranimator", TensuraRagnarok.MODID);
    /**
     * Null until the first boot; later boot calls return this instance or throw.
     */
    private static ExampleServer running;
    /** The data packs' JSON files, path -> content. */
    private static Map<String, String> dataPack;

    public final MinecraftServer server;
    /**
     * Empty until RegisterCommandsEvent at the end of construction fills it; run executes console
     * lines against it.
     */
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    /**
     * Chooses the server class, whether client registration events are posted, and whether tick
     * mirrors state to the client and ticks it.
     */
    private final boolean client;
    /**
     * Compared by boot with the set a later call asks for, so a host booted without some mods is
     * never handed out as if they were present.
     */
    private final Set<String> absent;
    /** The HUD layers in drawing order and the dimensions' sky effects, as the client registered them. */
    public final RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent(List.of(VanillaGuiLayers.HOTBAR));
    /**
     * Posted empty on the mod bus during client boot; listeners add sky effects keyed by dimension
     * id.
     */
    public final Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects = new HashMap<>();
    /** What the world's player data keeps of each player who left: level, position, look and persistent data. */
    private final Map<UUID, SavedPlayer> savedPlayers = new HashMap<>();

    /**
     * data is a copy taken at logout, so later changes to the departed player's object never reach
     * the next login.
     */
    private record SavedPlayer(ResourceKey<Level> level, double x, double y, double z, float yRot, float xRot, CompoundTag data) {
    }

    private ExampleServer(boolean client, Set<String> absent) {
        this.client = client;
        this.absent = absent;
        // Set before any mod is constructed, so side checks in mod constructors and listeners see
        // the right side.
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // Only mods not named in absent are reported as loaded, so code that checks for an
        // optional mod sees it missing.
        MODS.stream().filter(mod -> !absent.contains(mod)).forEach(ModList.get()::addLoaded);
        // Each mod gets its own bus; the libraries load before the mod that depends on them.
        IEventBus manascore = BusBuilder.builder().build();
        IEventBus curios = BusBuilder.builder().build();
        IEventBus tensura = BusBuilder.builder().build();
        IEventBus mod = BusBuilder.builder().build();
        new ManasCore(manascore);
        new Curios(curios);
        new Tensura(tensura);
        new TensuraRagnarok(mod, new ModContainer(TensuraRagnarok.MODID));
        // For each registry the buses are posted in load order, so the libraries register their
        // entries before the mod registers its own.
        List<IEventBus> buses = List.of(manascore, curios, tensura, mod);
        List<Registry<?>> registries = new ArrayList<>();
        // The registries are copied into a list first, and registration events are posted only
        // after the walk over REGISTRY ends.
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        for (Registry<?> registry : registries) {
            buses.forEach(bus -> bus.post(new RegisterEvent(registry)));
        }
        // Only the mod's own bus receives the payload registration.
        mod.post(new RegisterPayloadHandlersEvent());
        // Tags are bound before any level exists. This call and loadDataRegistries share the
        // single class-path scan kept by dataFiles.
        bindEntityTypeTags();
        RegistryAccess data = loadDataRegistries();
        // Both server kinds get the same data-driven registries; only the client gets an
        // IntegratedServer, which the Minecraft instance below needs.
        server = client ? new IntegratedServer(data) : new MinecraftServer(data);
        server.createLevel(Level.OVERWORLD);
        // Each data/<namespace>/dimension/<path>.json adds one more level keyed
        // <namespace>:<path>, on top of the overworld, which always exists.
        for (ResourceLocation dimension : dataFiles("dimension").keySet()) {
            server.createLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        }
        if (client) {
            // The client starts before any world: its registration events come with its own parts.
            Minecraft mc = new Minecraft((IntegratedServer) server, null, null);
            mod.post(new FMLClientSetupEvent());
            mod.post(new RegisterKeyMappingsEvent(mc.options));
            // The host's own event objects are posted, so frame can later read the HUD layer order
            // and the dimension effects that listeners registered.
            mod.post(guiLayers);
            mod.post(new EntityRenderersEvent.RegisterRenderers(mc.getEntityRenderDispatcher()));
            mod.post(new EntityRenderersEvent.AddLayers(mc.getEntityRenderDispatcher()));
            mod.post(new RegisterDimensionSpecialEffectsEvent(dimensionEffects));
            mod.post(new RegisterShadersEvent(mc.getResourceManager()));
            // The game sends the respawn packet before the change is posted, so the client follows first.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                    (PlayerEvent.PlayerChangedDimensionEvent event) -> clientFollows(event.getEntity()));
        }
        // Sent after every level exists; command registration then fills the commands field.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    /** Starts the host once per JVM (the mod's registries and listeners are static, as in the game). */
    public static synchronized ExampleServer boot(boolean client) {
        // Same as passing no absent mods, so it matches an earlier boot only if that boot also
        // left nothing out.
        return boot(client, new String[0]);
    }

    /** Starts the host without the given optional mods installed (e.g. "playeranimator"). */
    public static synchronized ExampleServer boot(boolean client, String... absentMods) {
        if (running == null) {
            // Set.of throws IllegalArgumentException if a mod is named twice, so each name may
            // appear once.
            running = new ExampleServer(client, Set.of(absentMods));
        } else if (running.client != client || !running.absent.equals(Set.of(absentMods))) {
            throw new IllegalStateException("The host already runs as " + (running.client ? "client" : "server")
                    + " without " + running.absent);
        }
        return running;
    }

    /**
     * A player joins the overworld at its spawn, or where it left with the data it had (as its saved player data
     * holds them); started as client, the first one is the local player.
     */
    public synchronized ServerPlayer login(String name) {
        // The offline-mode UUID depends only on the name, so logging the same name in again finds
        // the record that logout stored under that UUID.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        // Removed as it is read, so a saved record restores one login only; a second login with no
        // logout in between starts at spawn.
        SavedPlayer saved = savedPlayers.remove(profile.getId());
        ServerLevel level = saved == null ? server.overworld() : server.getLevel(saved.level());
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (saved == null) {
            // Centres the player on the spawn block: a spawn at (10, 64, -3) puts the player at
            // (10.5, 64, -2.5) facing yaw 0 and pitch 0.
            player.moveTo(level.getSharedSpawnPos().getX() + 0.5, level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ() + 0.5, 0.0F, 0.0F);
        } else {
            player.moveTo(saved.x(), saved.y(), saved.z(), saved.yRot(), saved.xRot());
            // Merged into the new player's persistent data, so keys saved at logout come back.
            player.getPersistentData().merge(saved.data());
        }
        // Every player is made an operator before being placed.
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(player);
        // Only the first player in a client host becomes the local player; later logins are shown
        // as remote players by receiveOnClient.
        if (client && Minecraft.getInstance().player == null) {
            Minecraft mc = Minecraft.getInstance();
            mc.level = new ClientLevel(level.dimension(), server.registryAccess());
            mc.player = new LocalPlayer(mc.level, profile);
            // Entity ids come from the server, as the game's spawn packets carry them.
            mc.player.setId(player.getId());
            mc.player.moveTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
            mc.level.addFreshEntity(mc.player);
            // Adds the tab-list entry that lookups of player info by UUID, such as
            // DisguiseClient.skinFor, read.
            mc.getConnection().addPlayerInfo(new PlayerInfo(profile, false));
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
        }
        // Posted last, so listeners find the player placed in its level and, in a client host, the
        // local player already present.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public synchronized void logout(ServerPlayer player) {
        // The event is posted before the snapshot, so persistent data that logout listeners change
        // is what gets saved.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayers.put(player.getUUID(), new SavedPlayer(player.level().dimension(), player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(), player.getPersistentData().copy()));
        server.getPlayerList().remove(player);
    }

    /** The client's part of the local player's change of level (the game's respawn packet): a new level and local player. */
    private void clientFollows(Player player) {
        Minecraft mc = Minecraft.getInstance();
        // Only the local player's change of level rebuilds the client; other players are left to
        // receiveOnClient.
        if (mc.player == null || !mc.player.getUUID().equals(player.getUUID())) return;
        mc.level = new ClientLevel(player.level().dimension(), server.registryAccess());
        // The new local player keeps the old game profile and takes the server player's id,
        // position and rotation, unlike login, which starts it at yaw and pitch 0.
        mc.player = new LocalPlayer(mc.level, mc.player.getGameProfile());
        mc.player.setId(player.getId());
        mc.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        mc.level.addFreshEntity(mc.player);
    }

    /** Draws one frame of the level as far as mods take part: the level stage after the sky. */
    public synchronized void renderLevel() {
        // new Matrix4f() is JOML's identity matrix, so listeners get no camera transform with this
        // stage.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, new Matrix4f()));
    }

    /** Runs the server for the given number of ticks; started as client, the client ticks after each. */
    public synchronized void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The supplier always answers true, so each call runs one full server tick; a count of
            // zero or less does nothing.
            server.tickServer(() -> true);
            if (client) {
                // State is copied to the client before the client ticks, so the client tick works
                // on what the server reached in the same tick.
                receiveOnClient();
                Minecraft.getInstance().tick();
            }
        }
    }

    /**
     * What the server's packets tell the client after a server tick: the time, its player's effects and skills, and the
     * entities of its level, added with their synced data and name, moved, changed and removed.
     */
    private void receiveOnClient() {
        Minecraft mc = Minecraft.getInstance();
        // Without a local player, or once the server no longer lists it after logout, nothing is
        // copied.
        ServerPlayer self = mc.player == null ? null : server.getPlayerList().getPlayer(mc.player.getUUID());
        if (self == null) {
            return;
        }
        ServerLevel level = self.serverLevel();
        mc.level.setGameTime(level.getGameTime());
        for (MobEffectInstance effect : self.getActiveEffects()) {
            MobEffectInstance shown = mc.player.getEffect(effect.getEffect());
            // An effect whose amplifier and duration already match is left alone, so the client's
            // instance is not replaced every tick.
            if (shown == null || shown.getAmplifier() != effect.getAmplifier() || shown.getDuration() != effect.getDuration()) {
                mc.player.forceAddEffect(new MobEffectInstance(effect.getEffect(), effect.getDuration(),
                        effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon()), null);
            }
        }
        // The client's effects are copied into a new list before effects missing on the server are
        // removed, so removal never changes the collection being walked.
        new ArrayList<>(mc.player.getActiveEffects()).stream().filter(effect -> !self.hasEffect(effect.getEffect()))
                .forEach(effect -> mc.player.removeEffect(effect.getEffect()));
        SkillAPI.getSkillsFrom(mc.player).syncFrom(SkillAPI.getSkillsFrom(self));
        Set<Integer> tracked = new HashSet<>();
        for (Entity entity : level.getAllEntities()) {
            // The local player is never copied from the server; login and clientFollows create it,
            // and it moves by itself.
            if (entity == self) {
                continue;
            }
            Entity copy = mc.level.getEntity(entity.getId());
            if (copy == null) {
                // Other players become RemotePlayers, and anything else is created from its type.
                // When creation gives null the entity is skipped and is tried again on the next
                // tick.
                copy = entity instanceof ServerPlayer other ? new RemotePlayer(mc.level, other.getGameProfile())
                        : entity.getType().create(mc.level);
                if (copy == null) {
                    continue;
                }
                // The copy takes the server's id, so later ticks find it again through getEntity.
                copy.setId(entity.getId());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                mc.level.addFreshEntity(copy);
            } else {
                // Existing copies use setPos rather than moveTo, which in the game also resets the
                // previous-position fields that frame interpolates from.
                copy.setPos(entity.position());
                copy.setYRot(entity.getYRot());
                copy.setXRot(entity.getXRot());
            }
            tracked.add(copy.getId());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.getEntityData().assignValues(entity.getEntityData().getNonDefaultValues());
            copy.setCustomName(entity.getCustomName());
        }
        // Every client entity not seen on the server this tick is discarded, except the local
        // player; this covers entities removed or moved to another level.
        for (Entity copy : mc.level.entitiesForRendering()) {
            if (copy != mc.player && !tracked.contains(copy.getId())) {
                copy.discard();
            }
        }
    }

    /** What one client frame drew: the level's vertex buffers and the HUD. */
    public record Frame(MultiBufferSource.BufferSource buffers, GuiGraphics gui) {
    }

    /**
     * Draws one client frame as the game does: the sky stage, the entities of the client's level (not its own
     * player, seen in first person), then the HUD layers in order (each may be cancelled) and RenderGuiEvent.Post.
     */
    public synchronized Frame frame(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Ignores its argument and always returns the frame's partial tick.
        DeltaTracker delta = runsNormally -> partialTick;
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderLevel();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // Entities are drawn relative to the local player's eyes. An entity with xo 10.0 and x
        // 10.5 at partial tick 0.5 sits at 10.25, and with the eyes at x 8.0 it is drawn at 2.25.
        Vec3 camera = mc.player.getEyePosition();
        for (Entity entity : mc.level.entitiesForRendering()) {
            // The local player and entities with no renderer are skipped.
            if (entity == mc.player || dispatcher.getRenderer(entity) == null) {
                continue;
            }
            dispatcher.render(entity, Mth.lerp(partialTick, entity.xo, entity.getX()) - camera.x,
                    Mth.lerp(partialTick, entity.yo, entity.getY()) - camera.y,
                    Mth.lerp(partialTick, entity.zo, entity.getZ()) - camera.z,
                    Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, new PoseStack(), buffers,
                    dispatcher.getPackedLightCoords(entity, partialTick));
        }
        GuiGraphics gui = new GuiGraphics(mc);
        for (ResourceLocation id : guiLayers.order) {
            LayeredDraw.Layer layer = guiLayers.layers.get(id);
            // An id in the order with no layer is skipped. A cancelled Pre event skips only that
            // layer, and Post is always posted after the loop.
            if (layer != null && !NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(gui, delta, id, layer)).isCanceled()) {
                layer.render(gui, delta);
            }
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, delta));
        return new Frame(buffers, gui);
    }

    /** Runs one console command (operator level 4) and returns the replies, errors included. */
    public synchronized List<Component> run(String command) {
        // Each command gets a new source at permission level 4, so the replies returned belong to
        // this command alone.
        CommandSourceStack source = new CommandSourceStack(server, null, 4);
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            // Parse and syntax errors become failure replies; any other exception thrown by a
            // command leaves this method.
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return source.getReplies();
    }

    public synchronized void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
    }

    /**
     * The data-driven registries as a data pack gives them: the vanilla and Tensura damage types the libraries name,
     * then every damage type and enchantment under data/ on the class path.
     */
    private static RegistryAccess loadDataRegistries() {
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        // Every public ResourceKey field of both classes becomes a damage type whose message id is
        // the key's path and whose exhaustion is 0.1.
        for (Class<?> keys : List.of(DamageTypes.class, TensuraDamageTypes.class)) {
            for (Field field : keys.getFields()) {
                if (field.getType() == ResourceKey.class) {
                    ResourceKey<DamageType> key = staticValue(field);
                    damageTypes.register(key, new DamageType(key.location().getPath(), 0.1F));
                }
            }
        }
        // Data files are registered after those keys. A file lacking message_id or exhaustion
        // makes Gson return null, and the call on it throws a NullPointerException.
        dataFiles("damage_type").forEach((id, json) -> damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, id),
                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        dataFiles("enchantment").forEach((id, json) -> enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, id),
                new Enchantment(Component.translatable(json.getAsJsonObject("description").get("translate").getAsString()))));
        // The two registries are wrapped in a root registry, and the RegistryAccess reads them
        // from it.
        MappedRegistry<Registry<?>> root = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
        root.register(ResourceKey.create(root.key(), Registries.DAMAGE_TYPE.location()), damageTypes);
        root.register(ResourceKey.create(root.key(), Registries.ENCHANTMENT.location()), enchantments);
        return RegistryAccess.fromRegistryOfRegistries(root);
    }

    /** The data packs' entity-type tags (data/<namespace>/tags/entity_type/<path>.json) bound to the registered types. */
    private static void bindEntityTypeTags() {
        Map<Holder.Reference<EntityType<?>>, List<TagKey<EntityType<?>>>> tags = new HashMap<>();
        dataFiles("tags").forEach((id, json) -> {
            // The id path entity_type/foo becomes the tag <namespace>:foo; tag files for other
            // registries are ignored.
            if (!id.getPath().startsWith("entity_type/")) return;
            TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE,
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring("entity_type/".length())));
            // Values that name no registered entity type are skipped silently.
            json.getAsJsonArray("values").forEach(type -> BuiltInRegistries.ENTITY_TYPE.getHolder(ResourceLocation.parse(type.getAsString()))
                    .ifPresent(holder -> tags.computeIfAbsent(holder, h -> new ArrayList<>()).add(tag)));
        });
        // Tags from all files are collected first, so each holder is bound once with its whole
        // list.
        tags.forEach(Holder.Reference::bindTags);
    }

    @SuppressWarnings("unchecked")
    private static <T> T staticValue(Field field) {
        try {
            // A null receiver reads the static value; an inaccessible field becomes an
            // IllegalStateException.
            return (T) field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The files data/<namespace>/<kind>/<path>.json on the class path by id, from one scan made at first use. */
    private static Map<ResourceLocation, JsonObject> dataFiles(String kind) {
        // Only the first call scans the class path, and every later call filters the stored
        // contents. The JSON is parsed again on each call.
        if (dataPack == null) {
            dataPack = new LinkedHashMap<>();
            try (ScanResult scan = new ClassGraph().acceptPaths("data").scan()) {
                for (Resource resource : scan.getResourcesWithExtension("json")) {
                    dataPack.put(resource.getPath(), resource.getContentAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read the data packs", e);
            }
        }
        Map<ResourceLocation, JsonObject> files = new LinkedHashMap<>();
        dataPack.forEach((path, content) -> {
            String[] parts = path.split("/", 4);
            if (parts.length == 4 && parts[2].equals(kind)) {
                // Drops the five characters of ".json"; files lying directly under
                // data/<namespace> have fewer parts and are skipped.
                files.put(ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5)),
                        JsonParser.parseString(content).getAsJsonObject());
            }
        });
        return files;
    }

    /**
     * Starts the host ("--client" starts it as client with an integrated server), logs in the player Dev and runs
     * the commands typed at the console, e.g. "ragnarok version"; the server ticks at 20 ticks a second meanwhile.
     */
    public static void main(String[] args) throws IOException {
        // "--client" may appear anywhere among the arguments; any other argument is ignored.
        ExampleServer host = boot(List.of(args).contains("--client"));
        ServerPlayer dev = host.login("Dev");
        Thread ticker = new Thread(() -> {
            // One tick, then a 50 ms sleep, gives about 20 ticks a second, a little fewer because
            // tick time is not subtracted.
            while (true) {
                host.tick(1);
                host.print(dev);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt during a tick leaves the flag set, so the next sleep throws at
                    // once and the thread ends.
                    return;
                }
            }
        });
        // A daemon thread, so it never keeps the JVM alive after main returns.
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // End of input ends the loop just as "stop" does; a leading slash is stripped before the
        // command runs.
        for (String line; (line = console.readLine()) != null; ) {
            if (line.isBlank()) continue;
            if (line.equals("stop")) break;
            host.run(line.startsWith("/") ? line.substring(1) : line).forEach(reply -> System.out.println(reply.getString()));
            // Printing right after the command shows messages it sent to the player without
            // waiting for the next tick.
            host.print(dev);
        }
        ticker.interrupt();
        host.stop();
    }

    /**
     * Index of the next unprinted entry in a player's received list; there is one counter for the
     * whole host, so it only holds while a single player's list is printed.
     */
    private int printed;

    /** Prints what the player has been sent since the last call: chat and action-bar messages. */
    private synchronized void print(ServerPlayer player) {
        List<ServerPlayer.Received> received = player.received;
        // Entries that are not messages are still counted past, so each entry is looked at once;
        // an overlay message prints as "[Dev action bar] text".
        for (; printed < received.size(); printed++) {
            if (received.get(printed) instanceof ServerPlayer.Message message) {
                System.out.println("[" + player.getName().getString() + (message.overlay() ? " action bar] " : "] ")
                        + message.text().getString());
            }
        }
    }
}
