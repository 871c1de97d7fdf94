package com.daltario.tensura_ragnarok.client.renderer;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.item.weapon.NorseWeaponItem;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** GeckoLib renderer wiring the per-weapon model JSONs and a glow layer onto NorseWeaponItem. */
public class NorseWeaponRenderer extends GeoItemRenderer<NorseWeaponItem> {
    public NorseWeaponRenderer(String name) {
        // Geometry and animations resolve from id(name), but the texture comes from "weapon/" +
        // name, so both resources must exist.
        super(new DefaultedItemGeoModel<NorseWeaponItem>(TensuraRagnarok.id(name))
                .withAltTexture(TensuraRagnarok.id("weapon/" + name)));
        // Emissive glowmask layer.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
