// Stand-in for Minecraft's client: the single instance with player, level, screen, options, font, window and sound manager.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    /** 854x480 at GUI scale 2. */
    private final Window window = new Window(427, 240);
    private final SoundManager soundManager = new SoundManager();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    /** Resources are the files {@code assets/<namespace>/<path>} on the class path. */
    private final ResourceManager resourceManager = location -> Optional
            .ofNullable(Minecraft.class.getClassLoader()
                    .getResource("assets/" + location.getNamespace() + "/" + location.getPath()))
            .map(Resource::new);
    private final IntegratedServer singleplayerServer;

    /** Called by the host when it starts as client (level and player may be null until the local player joins); the new instance becomes {@link #getInstance()}. */
    public Minecraft(IntegratedServer singleplayerServer, ClientLevel level, LocalPlayer player) {
        this.singleplayerServer = singleplayerServer;
        this.level = level;
        this.player = player;
        instance = this;
    }

    /** The running client, or null when the host runs as server only. */
    public static Minecraft getInstance() {
        return instance;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    /** Whether the entity is drawn outlined: while it glows (the stand-in has no spectator outline key). */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        // Only the glowing effect counts here, whereas the game asks isCurrentlyGlowing, so an
        // entity lit by its glowing tag alone is outlined there but not here.
        return entity instanceof LivingEntity living && living.hasEffect(MobEffects.GLOWING);
    }

    /** One client tick, as the game runs it: ClientTickEvent.Pre, the level's entities (the local player), Post. */
    public void tick() {
        // The game's tick also handles input, the open screen, the GUI and the level itself; here
        // only the two events and the entity ticks run.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null) {
            level.tickEntities();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Opens {@code screen} (initialised at the window's GUI size); null closes the open one. */
    public void setScreen(Screen screen) {
        // Unlike the game, the old screen is not told it was removed, and no ScreenEvent.Opening
        // or Closing is posted.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
