// Stand-in for Tensura's SubordinateHelper: two entities are allies when one owns the other or they share an owner.
package io.github.manasmods.tensura.util;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import org.jetbrains.annotations.Nullable;

public final class SubordinateHelper {
    private SubordinateHelper() {
    }

    public static boolean isAlly(LivingEntity entity, LivingEntity other) {
        UUID owner = ownerOf(entity);
        UUID otherOwner = ownerOf(other);
        return other.getUUID().equals(owner) || entity.getUUID().equals(otherOwner)
                || owner != null && owner.equals(otherOwner);
    }

    @Nullable
    private static UUID ownerOf(LivingEntity entity) {
        return entity instanceof OwnableEntity ownable ? ownable.getOwnerUUID() : null;
    }
}
