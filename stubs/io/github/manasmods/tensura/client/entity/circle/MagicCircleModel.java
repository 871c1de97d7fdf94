// Stand-in for Tensura's MagicCircleModel: the GeckoLib model of magic circles; the texture follows the variant.
package io.github.manasmods.tensura.client.entity.circle;

import io.github.manasmods.tensura.entity.magic.MagicCircle;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

/**
 * Model and animation paths are fixed; the texture is the lower-cased variant name under
 * textures/entity/magic_circle.
 */
public class MagicCircleModel extends GeoModel<MagicCircle> {
    @Override
    public ResourceLocation getModelResource(MagicCircle circle) {
        return ResourceLocation.fromNamespaceAndPath("tensura", "geo/entity/magic_circle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MagicCircle circle) {
        return ResourceLocation.fromNamespaceAndPath("tensura",
                "textures/entity/magic_circle/" + circle.getVariant().name().toLowerCase(Locale.ROOT) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(MagicCircle circle) {
        return ResourceLocation.fromNamespaceAndPath("tensura", "animations/entity/magic_circle.animation.json");
    }
}
