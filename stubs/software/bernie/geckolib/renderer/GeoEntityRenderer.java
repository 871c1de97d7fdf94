// Stand-in for GeckoLib's GeoEntityRenderer: draws nothing, but steps the entity's animations and keeps each render.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.Color;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    /** One render call: what would have been drawn, with which texture, render type, tint, pose and light. */
    public record Drawn<E>(E animatable, ResourceLocation texture, RenderType renderType, Color color, Matrix4f pose,
                           int packedLight) {
    }

    protected final GeoModel<T> model;
    /**
     * Never cleared here, so it gains one entry per render call, in call order, for the renderer's
     * whole life.
     */
    protected final List<Drawn<T>> drawn = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public List<Drawn<T>> getDrawn() {
        return drawn;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight) {
        entity.getAnimatableInstanceCache().getManagerForId(entity.getId()).handleAnimations();
        ResourceLocation texture = getTextureLocation(entity);
        drawn.add(new Drawn<>(entity, texture, getRenderType(entity, texture, bufferSource, partialTick),
                getRenderColor(entity, partialTick, packedLight), new Matrix4f(poseStack.last().pose()), packedLight));
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
