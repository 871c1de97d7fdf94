// Stand-in for GeckoLib's SingletonGeoAnimatable: one object (e.g. an Item) animated per instance id.
package software.bernie.geckolib.animatable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    /** Animatables whose server-side triggers reach clients. */
    Set<GeoAnimatable> SYNCED_ANIMATABLES = ConcurrentHashMap.newKeySet();

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED_ANIMATABLES.add(animatable);
    }

    /** Triggers {@code animName} on the instance's controller(s); from the server only if registered as synced. */
    default void triggerAnim(Entity relatedEntity, long instanceId, @Nullable String controllerName, String animName) {
        if (relatedEntity.level().isClientSide || SYNCED_ANIMATABLES.contains(this)) {
            // On the server this plays the trigger into the same cache, instead of sending it to
            // clients as GeckoLib does.
            getAnimatableInstanceCache().triggerAnim(relatedEntity, instanceId, controllerName, animName);
        }
    }
}
