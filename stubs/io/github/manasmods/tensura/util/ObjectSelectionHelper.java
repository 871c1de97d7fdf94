// Stand-in for Tensura's ObjectSelectionHelper: the living entity nearest along the looker's line of view.
package io.github.manasmods.tensura.util;

import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class ObjectSelectionHelper {
    private ObjectSelectionHelper() {
    }

    /**
     * The first living entity whose box the view ray of {@code distance} blocks crosses; allies are skipped with
     * {@code ignoreAllies}, and entities out of sight with {@code lineOfSight}.
     */
    @Nullable
    public static LivingEntity getTargetingEntity(LivingEntity looker, double distance, boolean ignoreAllies, boolean lineOfSight) {
        Vec3 eye = looker.getEyePosition();
        Vec3 end = eye.add(looker.getLookAngle().scale(distance));
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : looker.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, end).inflate(1.0), e -> e != looker && e.isAlive())) {
            if (ignoreAllies && SubordinateHelper.isAlly(looker, candidate)) continue;
            if (lineOfSight && !looker.hasLineOfSight(candidate)) continue;
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isEmpty()) continue;
            double d = eye.distanceToSqr(hit.get());
            if (d < bestDistance) {
                bestDistance = d;
                best = candidate;
            }
        }
        return best;
    }
}
