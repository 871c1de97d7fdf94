// Stand-in for Tensura's EffectStorage: per-entity client effects; a camera shake is recorded on every player near
// its source (strength and remaining ticks).
package io.github.manasmods.tensura.storage.effect;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class EffectStorage {
    private static final Map<Entity, EffectStorage> STORAGES = new WeakHashMap<>();

    private float cameraShake;
    private int cameraShakeTicks;

    public static EffectStorage of(Entity entity) {
        return STORAGES.computeIfAbsent(entity, e -> new EffectStorage());
    }

    /** Shakes the camera of every player within {@code radius} of {@code source}. */
    public static void setCameraShake(LivingEntity source, double radius, float strength, int ticks) {
        for (Player player : source.level().getEntitiesOfClass(Player.class, source.getBoundingBox().inflate(radius),
                p -> p.distanceToSqr(source) <= radius * radius)) {
            EffectStorage storage = of(player);
            storage.cameraShake = Math.max(storage.cameraShakeTicks > 0 ? storage.cameraShake : 0F, strength);
            storage.cameraShakeTicks = Math.max(storage.cameraShakeTicks, ticks);
        }
    }

    /** One client tick: the shake runs down. */
    public void tick() {
        if (cameraShakeTicks > 0) cameraShakeTicks--;
    }

    public float getCameraShake() {
        return cameraShakeTicks > 0 ? cameraShake : 0F;
    }

    public int getCameraShakeTicks() {
        return cameraShakeTicks;
    }
}
