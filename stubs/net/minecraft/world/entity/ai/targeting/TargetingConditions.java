// Stand-in for Minecraft's TargetingConditions: who may be targeted (alive, not a spectator, for combat not a creative
// player nor an ally) within a range.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public boolean test(@Nullable LivingEntity source, LivingEntity target) {
        if (source == target || !target.isAlive() || target.isSpectator()) return false;
        if (isCombat && target instanceof Player player && player.isCreative()) return false;
        if (source != null) {
            if (isCombat && source.isAlliedTo(target)) return false;
            // The game also scales this range by how visible the target is and can require line of
            // sight, and neither is done here.
            double reach = Math.max(range, 2.0);
            if (range > 0.0 && source.distanceToSqr(target) > reach * reach) return false;
        }
        return true;
    }
}
