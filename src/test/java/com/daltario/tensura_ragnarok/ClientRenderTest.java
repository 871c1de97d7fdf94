/*
 * Renders real frames on the booted example host and inspects what was recorded: vertices per
 * render type in the frame's buffer source, colours a player model was drawn with, and the entries
 * GeckoLib renderers drew. Entities are spawned on the server, ticked across to the client and
 * looked up there by id. Mixin handlers are invoked by reflection with the arguments the injection
 * would pass, and the mixin config is read to show that the game applies them. Each test removes
 * what it spawns or grants, since one host and client player serve the whole class.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_ragnarok.client.RagnarokSight;
import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.entity.skill.SpectralBladeEntity;
import com.daltario.tensura_ragnarok.item.weapon.NorseWeaponItem;
import com.daltario.tensura_ragnarok.mixin.client.MagicCircleTextureMixin;
import com.daltario.tensura_ragnarok.mixin.client.RagnarokSightGlowMixin;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.item.ModWeapons;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.architectury.registry.registries.RegistrySupplier;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.client.entity.circle.MagicCircleModel;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** The god aura layer, renderers of sigils, bolts, the spectral blade and the weapons, magic-circle art, the Norse sight. */
class ClientRenderTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The first player to log in is the client's own player. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    /** The vertices drawn in the lightning buffer (whole quads with finite positions and colours), or 0. */
    private static int lightningVertices(MultiBufferSource.BufferSource buffers) {
        // Buffers are keyed by render type, so a missing entry means nothing asked for the
        // lightning type during the frame.
        BufferBuilder lightning = buffers.buffers.get(RenderType.lightning());
        if (lightning == null) {
            return 0;
        }
        for (float[] vertex : lightning.vertices) {
            for (float value : vertex) {
                // A NaN or infinite coordinate or colour fails the test here instead of silently
                // drawing nothing.
                assertTrue(Float.isFinite(value));
            }
        }
        // Vertices come four to a quad, so any remainder means a quad was left half written.
        assertEquals(0, lightning.vertices.size() % 4);
        // The count is in vertices, e.g. 8 for two quads.
        return lightning.vertices.size();
    }

    private static boolean exists(ResourceLocation resource) {
        return Minecraft.getInstance().getResourceManager().getResource(resource).isPresent();
    }

    /** Another player's aura is drawn over its model, tinted, while its time runs; then no more. */
    @Test
    void godAuraDrawsWhileItsTimeRuns() {
        ServerPlayer freya = HOST.login("Freya");
        HOST.tick(1);
        Minecraft mc = Minecraft.getInstance();
        // Freya's client copy is found by her server id; the cast through Object gets past the
        // renderer's declared type.
        PlayerModel<?> model = ((PlayerRenderer) (Object) mc.getEntityRenderDispatcher().getRenderer(mc.level.getEntity(freya.getId()))).getModel();
        // Sent from the server: 5 ticks of aura in this colour.
        RagnarokNetwork.sendAura(freya, 0xC0FFD040, 5);
        // Cleared right before the frame so that only this frame's draws are counted.
        model.drawnColors.clear();
        MultiBufferSource.BufferSource buffers = HOST.frame(0).buffers();
        // Exactly one extra model draw, carrying the aura colour.
        assertEquals(List.of(0xC0FFD040), model.drawnColors);
        // The aura also draws into a render type named energy_swirl.
        assertTrue(buffers.buffers.keySet().stream().anyMatch(type -> type.toString().equals("energy_swirl")));
        // Six ticks outlast the five-tick aura.
        HOST.tick(6);
        model.drawnColors.clear();
        HOST.frame(0);
        assertTrue(model.drawnColors.isEmpty());
        // Logs Freya out so later tests see only the client player.
        HOST.logout(freya);
    }

    /** Every sigil kind the renderer knows draws whole quads in its lightning buffer; unknown kinds draw nothing. */
    @Test
    void runeSigilsOfEveryKindAreDrawn() {
        ServerLevel level = DEV.serverLevel();
        Vec3 at = DEV.position().add(0, 0, 6);
        List<Integer> blank = new ArrayList<>();
        // Kinds 0 through 34 all get the same builder settings, so only the kind decides whether
        // anything is drawn.
        for (int kind = 0; kind <= 34; kind++) {
            RuneSigilEntity sigil = RuneSigilEntity.create(level, kind, kind % 14, at, 3.0F, 40)
                    .motion(0, 4, 0.5F).end(at.add(4, 2, 0)).spawn();
            // Six ticks let the sigil reach the client before the frame.
            HOST.tick(6);
            if (lightningVertices(HOST.frame(0.5F).buffers()) == 0) {
                blank.add(kind);
            }
            // Discarded before the next kind, so each frame holds a single sigil.
            sigil.discard();
        }
        // Exactly kinds 6, 12 and 31 draw nothing.
        assertEquals(List.of(6, 12, 31), blank);
    }

    /** Every bolt kind draws, aimed along its flight, and the spectral blade is drawn translucent and full-bright. */
    @Test
    void boltsAndTheSpectralBladeAreDrawn() {
        ServerLevel level = DEV.serverLevel();
        for (int kind = 0; kind <= 8; kind++) {
            // Every bolt starts 3 blocks above Dev with the same velocity and roll, so only the
            // kind varies.
            NorseBoltEntity bolt = NorseBoltEntity.shoot(level, DEV, kind, 13, DEV.position().add(0, 3, 0),
                    new Vec3(0, 0.5, 0), 1.0F, 20).roll(30).spawn();
            HOST.tick(2);
            // The kind goes into the message so that a failure names the bolt that drew nothing.
            assertTrue(lightningVertices(HOST.frame(0.5F).buffers()) > 0, "kind " + kind);
            bolt.discard();
        }
        HOST.tick(1);

        SpectralBladeEntity.summon(level, DEV, null, 4.0F, 100);
        HOST.tick(3);
        Minecraft mc = Minecraft.getInstance();
        // The summon stores the blade's entity id in Dev's persistent data, and that same id finds
        // the client's copy.
        Entity blade = mc.level.getEntity(DEV.getPersistentData().getInt("RagnarokSpectralBlade"));
        @SuppressWarnings("unchecked")
        GeoEntityRenderer<SpectralBladeEntity> renderer = (GeoEntityRenderer<SpectralBladeEntity>) (Object) mc.getEntityRenderDispatcher().getRenderer(blade);
        HOST.frame(0);
        // getDrawn keeps every draw, so its last entry is this frame's blade.
        GeoEntityRenderer.Drawn<SpectralBladeEntity> drawn = renderer.getDrawn().get(renderer.getDrawn().size() - 1);
        assertEquals(TensuraRagnarok.id("textures/item/weapon/freyrs_sword.png"), drawn.texture());
        // Translucent emissive over the blade's own texture: drawn see-through and lit regardless
        // of the world's light.
        assertEquals(RenderType.entityTranslucentEmissive(drawn.texture()), drawn.renderType());
        // Tick 3 of 6 fading in: alpha 135 * 0.5.
        assertEquals(67, drawn.color().argbInt() >>> 24);
        // 0xF000F0 is the full-bright packed light value.
        assertEquals(0xF000F0, drawn.packedLight());
        // A separate check, so a missing texture file fails even when the path is right.
        assertTrue(exists(drawn.texture()));
    }

    /** Each weapon's GeckoLib renderer finds its model, animations, texture and glow mask. */
    @Test
    void weaponRenderersFindTheirFiles() {
        for (var weapon : ModWeapons.ALL) {
            NorseWeaponItem item = weapon.get();
            List<BlockEntityWithoutLevelRenderer> renderers = new ArrayList<>();
            // createGeoRenderer hands its provider to the consumer, and capturing it is how the
            // test reaches the item renderer.
            item.createGeoRenderer(provider -> renderers.add(provider.getGeoItemRenderer()));
            @SuppressWarnings("unchecked")
            GeoItemRenderer<NorseWeaponItem> renderer = (GeoItemRenderer<NorseWeaponItem>) renderers.get(0);
            GeoModel<NorseWeaponItem> model = renderer.getGeoModel();
            ResourceLocation texture = model.getTextureResource(item);
            // The texture path is built from item.name() alone, so renaming an item means renaming
            // its texture file.
            assertEquals(TensuraRagnarok.id("textures/item/weapon/" + item.name() + ".png"), texture);
            assertTrue(exists(model.getModelResource(item)) && exists(model.getAnimationResource(item)) && exists(texture));
            // The glowing layer must be the first render layer; it is what draws the _glowmask
            // texture checked next.
            assertTrue(renderer.getRenderLayers().get(0) instanceof AutoGlowingGeoLayer);
            // item.name() as the message names the weapon whose glow mask is missing.
            assertTrue(exists(TensuraRagnarok.id("textures/item/weapon/" + item.name() + "_glowmask.png")), item.name());
        }
    }

    /** Every unique skill's circle takes the art the mod ships; a Tensura skill's circle keeps Tensura's own. */
    @Test
    void magicCircleArtFollowsTheResources() throws Exception {
        // Aura and magicule are raised before Gram is used, because that use must leave a
        // MagicCircle in the level for the lookup below.
        TensuraStorages.getExistenceFrom(DEV).setAura(1_000_000);
        TensuraStorages.getExistenceFrom(DEV).setMagicule(1_000_000);
        DEV.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModWeapons.GRAM.get()));
        DEV.gameMode.useItem(DEV, DEV.level(), DEV.getMainHandItem(), InteractionHand.MAIN_HAND);
        MagicCircle circle = (MagicCircle) StreamSupport.stream(DEV.serverLevel().getAllEntities().spliterator(), false)
                .filter(MagicCircle.class::isInstance).findFirst().orElseThrow();
        // The mixin's method runs on the model's own answer, as the game's mixin applies it.
        Method art = MagicCircleTextureMixin.class.getDeclaredMethod("ragnarok$runeCircle", ResourceLocation.class, MagicCircle.class);
        art.setAccessible(true);
        MagicCircleModel model = new MagicCircleModel();
        MagicCircleTextureMixin mixin = new MagicCircleTextureMixin();
        // The mod ships <skill>.png only (no variant art such as dragon_hoard_earth.png).
        assertEquals(TensuraRagnarok.id("textures/entity/magic_circle/dragon_hoard.png"), art.invoke(mixin, model.getTextureResource(circle), circle));
        for (RegistrySupplier<? extends BaseUniqueSkill> skill : UniqueSkills.ALL) {
            // Each unique skill is swapped into the same circle; its art path is the skill id's
            // path plus .png.
            circle.setSkill(new TensuraSkillInstance(skill.get()));
            assertEquals(TensuraRagnarok.id("textures/entity/magic_circle/" + skill.getId().getPath() + ".png"),
                    art.invoke(mixin, model.getTextureResource(circle), circle));
        }
        circle.setSkill(new TensuraSkillInstance(CommonSkills.SELF_REGENERATION.get()));
        // A Tensura skill's circle and a circle with no skill both get the model's texture back
        // unchanged.
        assertEquals(model.getTextureResource(circle), art.invoke(mixin, model.getTextureResource(circle), circle));
        circle.setSkill(null);
        assertEquals(model.getTextureResource(circle), art.invoke(mixin, model.getTextureResource(circle), circle));
    }

    /** Minecraft#shouldEntityAppearGlowing with the sight mixin's handler run at its head, as the game's mixin injects it. */
    private static boolean outlined(Entity entity) throws ReflectiveOperationException {
        Method sight = RagnarokSightGlowMixin.class.getDeclaredMethod("tensura_ragnarok$sight", Entity.class, CallbackInfoReturnable.class);
        sight.setAccessible(true);
        // The second argument makes the callback cancellable, which setReturnValue requires and
        // which marks the callback cancelled.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("shouldEntityAppearGlowing", true);
        // An empty anonymous subclass supplies an instance of the abstract mixin class to invoke
        // on.
        sight.invoke(new RagnarokSightGlowMixin() { }, entity, cir);
        // A cancelled callback's value is what the game would return; otherwise the vanilla method
        // decides.
        return cir.isCancelled() ? cir.getReturnValue() : Minecraft.getInstance().shouldEntityAppearGlowing(entity);
    }

    /**
     * The Norse sight: with Fenrir's form or revelation the living within 40 blocks, not the viewer, are outlined, in
     * Fenrir's red, else Odin's pale, else Mimir's teal, else a cycling hue (the colour mixin's answer for them).
     */
    @Test
    void norseSightOutlinesTheLivingNearbyInTheSightsColour() throws Exception {
        // The handlers are only called by reflection below, so the mixin config is read to show
        // that the game applies both client mixins.
        try (Reader json = new InputStreamReader(getClass().getResourceAsStream("/tensura_ragnarok.mixins.json"))) {
            assertTrue(JsonParser.parseReader(json).getAsJsonObject().getAsJsonArray("client").asList().containsAll(List.of(
                    new JsonPrimitive("client.RagnarokSightGlowMixin"), new JsonPrimitive("client.RagnarokSightColourMixin"))));
        }
        ServerPlayer near = HOST.login("Near");
        ServerPlayer far = HOST.login("Far");
        // 39 and 41 blocks sit on either side of the sight's 40-block reach.
        near.setPos(DEV.getX() + 39, DEV.getY(), DEV.getZ());
        far.setPos(DEV.getX() + 41, DEV.getY(), DEV.getZ());
        // One tick brings the moved players across to the client before they are looked up.
        HOST.tick(1);
        Minecraft mc = Minecraft.getInstance();
        Entity seen = mc.level.getEntity(near.getId());
        // Without a sight skill or Fenrir's form, Near is not outlined.
        assertFalse(outlined(seen));
        // The order matters: each sight stays active when the next is added, so the recorded
        // colours show which sight wins over those before it.
        List<ManasSkill> sights = List.of(UniqueSkills.GJALLARHORN_CALL.get(), UniqueSkills.MIMIRS_COUNSEL.get(), UniqueSkills.ONE_EYED_WISDOM.get());
        List<Integer> colours = new ArrayList<>();
        for (ManasSkill skill : sights) {
            // Learned, slotted and toggled on in turn, which activates the sight.
            SkillAPI.getSkillsFrom(DEV).learnSkill(skill);
            TensuraStorages.getSlottedSkillsFrom(DEV).add(skill);
            SkillAPI.getSkillsFrom(DEV).handleSkillToggle(skill);
            HOST.tick(20);
            assertTrue(outlined(seen));
            // Far, beyond 40 blocks, and the viewer itself both stay unoutlined.
            assertFalse(outlined(mc.level.getEntity(far.getId())) || outlined(mc.player));
            colours.add(RagnarokSight.colour());
            HOST.tick(10);
            // Two samples per skill, 10 ticks apart: indices 0 and 1 for the horn, 2 and 3 for
            // Mimir, 4 and 5 for Odin, then 6 with Fenrir.
            colours.add(RagnarokSight.colour());
        }
        DEV.addEffect(new MobEffectInstance(ModEffects.FENRIS_FORM, 100));
        HOST.tick(1);
        colours.add(RagnarokSight.colour());
        // The horn alone: the hue moves on; then Mimir's teal, Odin's pale over it, Fenrir's red over all.
        assertNotEquals(colours.get(0), colours.get(1));
        assertEquals(List.of(0x7CCED6, 0x7CCED6, 0xC6D2F4, 0xC6D2F4, 0x6A0008), colours.subList(2, 7));
        for (ManasSkill skill : sights) {
            // Toggling again switches each sight off.
            SkillAPI.getSkillsFrom(DEV).handleSkillToggle(skill);
        }
        HOST.tick(20);
        // Fenrir's form alone still outlines Near.
        assertTrue(outlined(seen));
        DEV.removeEffect(ModEffects.FENRIS_FORM);
        HOST.tick(1);
        // With the effect gone as well, nothing outlines Near.
        assertFalse(outlined(seen));
        // Forgets the skills and logs both players out, leaving the shared host as it was found.
        sights.forEach(SkillAPI.getSkillsFrom(DEV)::forgetSkill);
        HOST.logout(near);
        HOST.logout(far);
    }
}
