// Stand-in for GeckoLib's DefaultedItemGeoModel: item model files named after one id (geo/item, animations/item, textures/item).
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model;
    private final ResourceLocation animation;
    private ResourceLocation texture;

    public DefaultedItemGeoModel(ResourceLocation assetSubpath) {
        this.model = path(assetSubpath, "geo/item/", ".geo.json");
        this.animation = path(assetSubpath, "animations/item/", ".animation.json");
        this.texture = path(assetSubpath, "textures/item/", ".png");
    }

    /** Takes the texture from textures/item/<altPath>.png instead. */
    public DefaultedItemGeoModel<T> withAltTexture(ResourceLocation altPath) {
        this.texture = path(altPath, "textures/item/", ".png");
        return this;
    }

    private static ResourceLocation path(ResourceLocation id, String folder, String suffix) {
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), folder + id.getPath() + suffix);
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animation;
    }
}
