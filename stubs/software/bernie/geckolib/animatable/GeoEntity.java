// Stand-in for GeckoLib's GeoEntity: an animated entity; triggers go to its instance cache under its entity id.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(@Nullable String controllerName, String animName) {
        Entity entity = (Entity) this;
        getAnimatableInstanceCache().triggerAnim(entity, entity.getId(), controllerName, animName);
    }
}
