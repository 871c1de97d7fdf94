// Stand-in for GeckoLib's AnimatableManager: the controllers of one animatable instance, by name.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            this.controllers.addAll(List.of(controllers));
            return this;
        }
    }

    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        registrar.controllers().forEach(controller -> controllers.put(controller.getName(), controller));
    }

    public Map<String, AnimationController<?>> getAnimationControllers() {
        return controllers;
    }

    /** Triggers on the named controller, or on every controller when the name is null; true if any played it. */
    public boolean tryTriggerAnimation(@Nullable String controllerName, String animName) {
        boolean played = false;
        for (AnimationController<?> controller : controllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) {
                played |= controller.tryTriggerAnimation(animName);
            }
        }
        return played;
    }

    /** One animation step on every controller (the real renderer runs this each frame). */
    public void handleAnimations() {
        controllers.values().forEach(AnimatableManager::step);
    }

    private static <A extends GeoAnimatable> void step(AnimationController<A> controller) {
        controller.handleAnimationState(new AnimationState<>(controller));
    }
}
