package com.daltario.tensura_ragnarok.client.layer;

import com.daltario.tensura_ragnarok.network.GodAuraPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Paints the tensura "full color" energy swirl over a player while a god aura
 * pushed for that player is active.
 */
public class GodAuraLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * The texture lives in the "tensura" namespace, not this mod's own, so this layer only renders
     * correctly when those assets are present.
     */
    private static final ResourceLocation SWIRL =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/models/layer/full_color.png");

    /**
     * @param argb  the tint to paint the swirl with
     * @param until game time the aura expires
     * @param level the client level it came in (held weakly), so it never shows in a later world
     */
    private record Aura(int argb, long until, WeakReference<Level> level) {}
    /** entity id → active aura (client side, for rendering). */
    private static final Map<Integer, Aura> AURAS = new HashMap<>();

    public GodAuraLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** Client-side: store the pushed aura. (Expires via the {@code until} game-time.) */
    public static void handle(GodAuraPayload p) {
        // The payload carries the remaining ticks; convert to absolute game time.
        if (Minecraft.getInstance().level == null) return;
        // A later payload for the same entity id replaces the earlier one. Entries are never
        // removed here; expired ones, and ones from another level, are just skipped at render time.
        long now = Minecraft.getInstance().level.getGameTime();
        // Example: at game time 1000 with 60 ticks, the aura shows through tick 1060 inclusive.
        AURAS.put(p.entityId(), new Aura(p.argb(), now + p.ticks(),
                new WeakReference<>(Minecraft.getInstance().level)));
    }

    /** Hooks into EVERY player-model renderer (all skins) at {@code EntityRenderersEvent.AddLayers}. */
    public static void onAddLayers(EntityRenderersEvent.AddLayers e) {
        // Each skin's renderer gets its own layer instance, but they all read the one static AURAS
        // map.
        for (PlayerSkin.Model skin : e.getSkins()) {
            PlayerRenderer r = e.getSkin(skin);
            if (r != null) r.addLayer(new GodAuraLayer(r));
        }
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.isInvisible()) return; // don't reveal an invisible player
        // Re-render the model full-bright with the scrolling swirl, tinted by the aura color.
        Aura a = AURAS.get(player.getId());
        // The check is inclusive, so the aura still draws on the tick equal to its expiry time.
        if (a != null && a.level().get() == player.level() && player.level().getGameTime() <= a.until()) {
            VertexConsumer neon = buffer.getBuffer(
                    RenderType.energySwirl(SWIRL, ageInTicks * 0.02F, ageInTicks * 0.01F));
            // 0xF000F0 packs block and sky light both at 15 (0xF0 each), so the swirl draws
            // full-bright whatever the real light.
            this.getParentModel().renderToBuffer(poseStack, neon, 0xF000F0,
                    OverlayTexture.NO_OVERLAY, a.argb());
        }
    }
}
