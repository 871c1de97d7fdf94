// Stand-in for GeckoLib's AnimatableInstanceCache: a manager per instance id, and the triggers received.
package software.bernie.geckolib.animatable.instance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

/**
 * Unlike GeckoLib's abstract cache, this stub makes one manager per id itself and logs every
 * trigger with whether it played, a log GeckoLib does not keep.
 */
public class AnimatableInstanceCache {
    /** One triggerAnim call; {@code played} says whether a controller knew the animation. */
    public record Trigger(@Nullable Entity entity, long instanceId, @Nullable String controller, String animation,
                          boolean played) {
    }

    protected final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();
    private final List<Trigger> triggers = new ArrayList<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public synchronized AnimatableManager<?> getManagerForId(long uniqueId) {
        return managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
    }

    public synchronized void triggerAnim(@Nullable Entity entity, long instanceId, @Nullable String controllerName,
                                         String animName) {
        boolean played = getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
        triggers.add(new Trigger(entity, instanceId, controllerName, animName, played));
    }

    public synchronized List<Trigger> getTriggers() {
        return List.copyOf(triggers);
    }
}
