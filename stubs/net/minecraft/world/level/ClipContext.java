// Stand-in for Minecraft's ClipContext: a ray from one point to another and what it collides with.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    /**
     * Drops block, fluid and entity, which Minecraft uses to decide what the ray hits.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** COLLIDER: the ray stops at blocks entities collide with (not air, not liquids). */
    public enum Block {
        COLLIDER
    }

    /** NONE: fluids do not stop the ray. */
    public enum Fluid {
        NONE
    }
}
