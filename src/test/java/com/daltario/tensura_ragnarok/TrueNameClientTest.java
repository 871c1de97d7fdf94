/*
 * Drives the True Name trial on the client side of the example host, with one host and one player,
 * Dev, shared by every test in the class. Each test changes Dev's Tensura storage or runs the
 * /ragnarok command on the server and ticks the host. It then reads client state: the open screen,
 * the active sounds, the vertex counter and render-system flags, or what the shadow mixins'
 * handlers return when called by reflection. Tests that start a trial send Dev back to the
 * overworld and tick once at the end, so the next test does not find a trial already running.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.client.BossMusicInstance;
import com.daltario.tensura_ragnarok.client.screen.TrueNameScreen;
import com.daltario.tensura_ragnarok.client.vfx.ShadowRenderType;
import com.daltario.tensura_ragnarok.client.vfx.TrueNameSky;
import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;
import com.daltario.tensura_ragnarok.mixin.client.ShadowCloneRendererMixin;
import com.daltario.tensura_ragnarok.mixin.client.ShadowItemTintMixin;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;

import example.ExampleServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.StreamSupport;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The True Name trial as the client sees it: the button on Tensura's MainScreen while eligible, the trial with
 * its boss music, the naming screen, the trial sky drawn after the sky in the trial level, and the shadow's look.
 */
class TrueNameClientTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The first player to log in is the client's own player. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    /**
     * Music is found by type alone, so any active BossMusicInstance makes this true.
     */
    private static boolean musicPlays() {
        return Minecraft.getInstance().getSoundManager().active.stream().anyMatch(BossMusicInstance.class::isInstance);
    }

    @Test
    void anEligiblePlayerGoesFromTheMainScreenButtonToTheirNewName() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new MainScreen());
        // Before Dev qualifies, the MainScreen has no children, so the first child found later is
        // the button added once Dev qualifies.
        assertTrue(mc.screen.children().isEmpty());
        IExistence existence = TensuraStorages.getExistenceFrom(DEV);
        existence.setTrueDemonLord(true);
        existence.setName("Dev");
        // 3,500,000 max magicule is the same total that the server tests' hero reaches with
        // 2,000,000 magicule and 1,500,000 aura.
        EnergyHelper.setMaxMagicule(DEV, 3_500_000);
        // One second of ticks lets the server's eligibility check reach the client while the
        // MainScreen stays open.
        HOST.tick(20);
        // The open MainScreen gains the button; clicking it starts the trial.
        Button button = (Button) mc.screen.children().get(0);
        assertEquals("Answer the Norns: True Name Trial", button.getTooltip().getMessage().getString());
        GuiGraphics gui = new GuiGraphics(mc);
        mc.screen.render(gui, 0, 0, 0F);
        // Rendering records each blit, and the first one recorded is the button's icon.
        GuiGraphics.Blit icon = gui.blits.get(0);
        assertEquals(TensuraRagnarok.id("textures/gui/main/true_name_awaken.png"), icon.texture());
        // The icon's place follows the screen size. On a 480 by 270 screen it sits at x (480 -
        // 256) / 2 - 50 = 62 and y (270 - 163) / 2 + 71 = 124, and it is 36 wide.
        assertEquals(List.of((mc.screen.width - 256) / 2 - 50, (mc.screen.height - 163) / 2 + 71, 36),
                List.of(icon.x(), icon.y(), icon.width()));
        // Pressing moves Dev into the trial level at once; the client's level reports the trial
        // dimension before any tick.
        button.onPress();
        assertTrue(TrueNameTrial.isInTrial(DEV));
        assertEquals(ModDimensions.TRUE_NAME_TRIAL, mc.level.dimension());
        // 150 ticks play the intro through, and the music starts when the fight begins.
        HOST.tick(150);
        assertTrue(musicPlays());

        // The shadow is the clone within 64 blocks that TrueNameTrial accepts as the trial shadow.
        CloneEntity shadow = DEV.serverLevel().getEntitiesOfClass(CloneEntity.class, DEV.getBoundingBox().inflate(64),
                TrueNameTrial::isTrialShadow).get(0);
        // Each hit is followed by 10 ticks; the server tests show that one hit takes at most a
        // quarter of the shadow's health, so several rounds are needed.
        while (shadow.isAlive()) {
            shadow.hurt(TensuraDamageTypes.getEntityDamageSource(DEV.level(), DamageTypes.PLAYER_ATTACK, DEV), 1_000_000F);
            HOST.tick(10);
        }
        // The music has stopped at the kill, before the victory's 140 ticks have run.
        assertFalse(musicPlays());
        HOST.tick(140);
        assertEquals(Level.OVERWORLD, mc.level.dimension());
        // After the victory's 140 ticks Dev is back in the overworld with the naming screen open;
        // its first child is the name box and its second is the carve button.
        TrueNameScreen naming = assertInstanceOf(TrueNameScreen.class, mc.screen);
        EditBox name = (EditBox) naming.children().get(0);
        Button carve = (Button) naming.children().get(1);
        // An empty name is not sent and the screen stays; ESC does not close it.
        name.setValue("  ");
        carve.onPress();
        assertSame(naming, mc.screen);
        // 256 is GLFW's key code for Escape.
        naming.keyPressed(256, 0, 0);
        assertSame(naming, mc.screen);
        name.setValue("Ymir");
        carve.onPress();
        // A non-blank name closes the screen; the server stores it with the §c formatting prefix
        // and clears the pending naming.
        assertNull(mc.screen);
        assertEquals("§cYmir", existence.getName());
        assertFalse(TrueNameTrial.isPending(DEV));
    }

    @Test
    void theTrialSkyIsDrawnAfterTheSkyInTheTrialLevelOnly() {
        // The dimension type true_name_trial names these effects.
        DimensionSpecialEffects effects = HOST.dimensionEffects.get(TensuraRagnarok.id("true_name_trial"));
        assertInstanceOf(TrueNameSky.class, effects);
        // A NaN cloud height means that no cloud layer is drawn, and the effects report fog at the
        // coordinates tested.
        assertTrue(Float.isNaN(effects.getCloudHeight()) && effects.isFoggyAt(0, 0));
        assertEquals(DimensionSpecialEffects.SkyType.NONE, effects.skyType());
        // Even with a zero input colour the red part is 0.18, so the effects return a fog colour
        // of their own instead of scaling the one they are given.
        assertEquals(0.18, effects.getBrightnessDependentFogColor(Vec3.ZERO, 1F).x, 1e-9);

        // drawnVertices is a running count, so the test compares it before and after a frame
        // instead of reading a fixed value.
        int drawn = BufferUploader.drawnVertices;
        HOST.renderLevel();
        // In the overworld the trial sky adds no vertices.
        assertEquals(drawn, BufferUploader.drawnVertices);
        // The command moves Dev into the trial level, so the next frame draws the trial sky after
        // the sky.
        HOST.run("ragnarok truename start Dev");
        HOST.renderLevel();
        assertTrue(BufferUploader.drawnVertices > drawn);
        // The state later stages expect is restored.
        assertTrue(RenderSystem.depthTest && RenderSystem.depthMask && !RenderSystem.blend);
        assertEquals(1F, RenderSystem.lineWidth);
        // Leaving the trial level ends the trial after one tick, so the next test can start a new
        // one for the shared player.
        DEV.teleportTo(HOST.server.overworld(), 0, 64, 0, 0, 0);
        HOST.tick(1);
    }

    /**
     * The trial's shadow is drawn as one (the game's Mixin runtime is not rebuilt: the mixins' handlers run as
     * injected): the shadow_grayscale type of its texture, ~80% opaque, its held items dark gray; a plain clone as usual.
     */
    @Test
    void theTrialShadowIsDrawnGrayAndSeeThrough() throws ReflectiveOperationException {
        HOST.run("ragnarok truename start Dev");
        // The shadow steps out once the intro's gate has opened.
        HOST.tick(150);
        Minecraft mc = Minecraft.getInstance();
        // Takes the client's copy of the shadow, the entity the renderer would actually draw.
        LivingEntity shadow = (LivingEntity) StreamSupport.stream(mc.level.entitiesForRendering().spliterator(), false)
                .filter(CloneEntity.class::isInstance).findFirst().orElseThrow();
        // A fresh clone that is not a trial shadow serves as the control for every handler.
        LivingEntity plain = HumanEntityTypes.CLONE.get().create(mc.level);
        ResourceLocation skin = DefaultPlayerSkin.get(DEV.getUUID()).texture();
        // The anonymous subclass lets the mixin class be built as a renderer and pins the texture
        // to Dev's default skin, so the expected render type can be built from the same location.
        ShadowCloneRendererMixin<LivingEntity, PlayerModel<LivingEntity>> renderer = new ShadowCloneRendererMixin<>(
                new EntityRendererProvider.Context(mc.getEntityRenderDispatcher())) {
            @Override
            public ResourceLocation getTextureLocation(LivingEntity entity) {
                return skin;
            }
        };
        // The handlers are private, so they are looked up by name and exact parameter types and
        // then made accessible.
        Method type = ShadowCloneRendererMixin.class.getDeclaredMethod("tensura_ragnarok$shadowType", LivingEntity.class,
                boolean.class, boolean.class, boolean.class, CallbackInfoReturnable.class);
        Method alpha = ShadowCloneRendererMixin.class.getDeclaredMethod("tensura_ragnarok$shadowAlpha", int.class, LivingEntity.class);
        Method items = ShadowItemTintMixin.class.getDeclaredMethod("tensura_ragnarok$shadowItems", MultiBufferSource.class, LivingEntity.class);
        type.setAccessible(true);
        alpha.setAccessible(true);
        items.setAccessible(true);
        List<Object> drawn = new ArrayList<>();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (LivingEntity clone : List.of(shadow, plain)) {
            // Each clone gets a fresh cancellable callback. The shadow's handler cancels it and
            // supplies a render type; an untouched callback means the usual type is kept, and it
            // is recorded as null.
            CallbackInfoReturnable<RenderType> cir = new CallbackInfoReturnable<>("getRenderType", true);
            type.invoke(renderer, clone, true, false, false, cir);
            drawn.add(cir.isCancelled() ? cir.getReturnValue() : null);
            // -1 is opaque white in ARGB. The shadow's handler lowers the alpha byte to 0xCC,
            // which is 204 of 255 (about 80%); a plain clone's colour comes back unchanged.
            drawn.add(alpha.invoke(renderer, -1, clone));
            // The item handler wraps the shared buffer source. Each clone writes one vertex with
            // colour 200, 150, 100 and alpha 204 through it, so both land in the same lightning
            // buffer, the shadow's first.
            MultiBufferSource held = (MultiBufferSource) items.invoke(new ShadowItemTintMixin() { }, buffers, clone);
            held.getBuffer(RenderType.lightning()).addVertex(0, 0, 0).setColor(200, 150, 100, 204);
        }
        assertEquals(Arrays.asList(ShadowRenderType.shadowGrayscale(skin), 0xCCFFFFFF, null, -1), drawn);
        List<float[]> vertices = buffers.buffers.get(RenderType.lightning()).vertices;
        // Elements 3 to 6 of each vertex hold red, green, blue and alpha. The shadow's vertex is
        // tinted to 16, 16, 20 with its alpha of 204 kept, while the plain clone's keeps 200, 150,
        // 100.
        assertEquals(List.of(16F, 16F, 20F, 204F, 200F, 150F, 100F, 204F), List.of(vertices.get(0)[3], vertices.get(0)[4],
                vertices.get(0)[5], vertices.get(0)[6], vertices.get(1)[3], vertices.get(1)[4], vertices.get(1)[5], vertices.get(1)[6]));
        // As in the sky test, leaving the trial level ends the trial before the next test starts
        // one.
        DEV.teleportTo(HOST.server.overworld(), 0, 64, 0, 0, 0);
        HOST.tick(1);
    }
}
