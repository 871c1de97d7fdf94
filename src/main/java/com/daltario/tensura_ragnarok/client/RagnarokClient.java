/*
 * Wires up the mod's client side from a single init call, which must receive the mod event bus
 * before its registration events fire. Setup, key mappings, the HUD layer, entity renderers,
 * render layers, sky effects and shaders go on the mod bus. Per-frame, per-tick, tooltip and
 * player-render handlers go on the NeoForge game bus. init also hands RelicItem a way to reach the
 * local player and registers the true-name client.
 */
package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.client.layer.GodAuraLayer;
import com.daltario.tensura_ragnarok.client.renderer.NorseBoltRenderer;
import com.daltario.tensura_ragnarok.client.renderer.RuneSigilRenderer;
import com.daltario.tensura_ragnarok.client.renderer.SpectralBladeRenderer;
import com.daltario.tensura_ragnarok.client.vfx.ShadowRenderType;
import com.daltario.tensura_ragnarok.client.vfx.TrueNameSky;
import com.daltario.tensura_ragnarok.item.relic.RelicItem;
import com.daltario.tensura_ragnarok.registry.entity.ModEntities;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class RagnarokClient {
    /**
     * Mod id checked before any playeranimator-based code is touched.
     */
    public static final String PLAYER_ANIMATOR = "playeranimator";

    private RagnarokClient() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(RagnarokClient::setup);
        modEventBus.addListener(RelicHud::registerKeys);
        modEventBus.addListener(RelicHud::registerLayer);
        modEventBus.addListener(RagnarokClient::renderers);
        modEventBus.addListener(RagnarokClient::layers);
        modEventBus.addListener(TrueNameSky::onRegisterEffects);
        modEventBus.addListener(ShadowRenderType::onRegisterShaders);
        NeoForge.EVENT_BUS.addListener(TrueNameSky::onRenderLevelStage);
        NeoForge.EVENT_BUS.addListener(FenrisOverlay::onRenderGui);
        NeoForge.EVENT_BUS.addListener(ScreenFlash::onRenderGui);
        NeoForge.EVENT_BUS.addListener(RelicHud::onClientTick);
        NeoForge.EVENT_BUS.addListener(RelicHud::onRenderLayer);
        NeoForge.EVENT_BUS.addListener(RagnarokTooltipColors::onTooltipColor);
        // The supplier reads the player at each call, so it follows world changes and yields null
        // while no player exists.
        RelicItem.viewer = () -> Minecraft.getInstance().player;
        NeoForge.EVENT_BUS.addListener(DisguiseClient::onRenderPlayer);
        NeoForge.EVENT_BUS.addListener(DisguiseClient::onLogout);
        NeoForge.EVENT_BUS.addListener(DisguiseClient::onLogin);
        NeoForge.EVENT_BUS.addListener(DisguiseClient::onNameTag);
        TrueNameClient.register();
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity type is paired with its renderer's constructor as the factory.
        event.registerEntityRenderer(ModEntities.RUNE_SIGIL.get(), RuneSigilRenderer::new);
        event.registerEntityRenderer(ModEntities.NORSE_BOLT.get(), NorseBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.SPECTRAL_BLADE.get(), SpectralBladeRenderer::new);
    }

    private static void layers(EntityRenderersEvent.AddLayers event) {
        GodAuraLayer.onAddLayers(event);
    }

    private static void setup(FMLClientSetupEvent event) {
        // Skill animations need playeranimator's API.
        if (!ModList.get().isLoaded(PLAYER_ANIMATOR)) {
            return;
        }
        // Queued as setup work, so the callback registration runs on the main thread rather than
        // the parallel setup thread.
        event.enqueueWork(RagnarokAnimations::register);
    }
}
