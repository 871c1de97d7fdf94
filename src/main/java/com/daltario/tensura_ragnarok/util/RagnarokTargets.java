package com.daltario.tensura_ragnarok.util;

import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

/**
 * Whom a Ragnarok attack may strike: anything alive except the attacker, armor stands, spectators and
 * creative players, and the attacker's allies, subordinates and their owned entities - the latter
 * only unless the attacker is sneaking.
 */
public final class RagnarokTargets {
    private RagnarokTargets() {
    }

    /**
     * Whether {@code attacker} may really strike {@code target}.
     */
    public static boolean canHit(LivingEntity attacker, LivingEntity target) {
        // Self, dead entities and armor stands are always excluded, even while the attacker
        // sneaks.
        if (target == attacker || !target.isAlive() || target instanceof ArmorStand) {
            return false;
        }
        if (target instanceof Player player && (player.isSpectator() || player.isCreative())) {
            return false;
        }
        // Sneaking lifts only the friend check; the exclusions above still apply.
        return attacker.isShiftKeyDown() || !isFriend(attacker, target);
    }

    /** Allies, subordinates and entities owned by the attacker or by one of its allies. */
    private static boolean isFriend(LivingEntity attacker, LivingEntity target) {
        if (target.isAlliedTo(attacker) || SubordinateHelper.isAlly(attacker, target)) {
            return true;
        }
        // A target with no owner UUID is never a friend through ownership.
        if (target instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null) {
            if (attacker.getUUID().equals(ownable.getOwnerUUID())) {
                return true;
            }
            // A null or non-living owner makes this false, so only the UUID match above still
            // counts.
            return ownable.getOwner() instanceof LivingEntity owner && owner.isAlliedTo(attacker);
        }
        return false;
    }
}
