// Stand-in for Minecraft's PlayerRenderer: posts RenderPlayerEvent.Pre, then runs its layers and the name tag (no model geometry).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer>
        implements RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final PlayerModel<AbstractClientPlayer> model;
    private final List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers = new ArrayList<>();

    public PlayerRenderer(EntityRendererProvider.Context context, boolean useSlimModel) {
        super(context);
        // Starts with no layers and a model not baked from the context; the game's constructor
        // adds armour, held item, cape, elytra and other layers.
        this.model = new PlayerModel<>(useSlimModel);
        this.shadowRadius = 0.5F;
    }

    public boolean addLayer(RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer) {
        return layers.add(layer);
    }

    @Override
    public PlayerModel<AbstractClientPlayer> getModel() {
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, poseStack, bufferSource,
                packedLight)).isCanceled()) {
            return;
        }
        float age = player.tickCount + partialTick;
        for (RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer : layers) {
            // Limb swing, its amount and head yaw are always 0 and pitch is the current xRot; the
            // game derives them from the walk animation and interpolated rotations.
            layer.render(poseStack, bufferSource, packedLight, player, 0F, 0F, partialTick, age, 0F, player.getXRot());
        }
        // No RenderPlayerEvent.Post follows, unlike the game.
        super.render(player, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
