// Stand-in for GeckoLib's AutoGlowingGeoLayer: the full-bright pass that uses the texture's _glowmask twin.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Has no render method, so it draws nothing, unlike GeckoLib's glow layer.
 */
public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }
}
