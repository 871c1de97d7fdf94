// Stand-in for Minecraft's LookControl: remembers where a mob wants to look and turns its head there on its tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** Looks at the entity's eyes; the speed limits are not modelled (the head turns at once). */
    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wanted = entity.getEyePosition();
    }

    public void tick() {
        // With no wanted point the game turns the head back toward the body each tick, but here
        // the head stays where it is.
        if (wanted == null) return;
        Vec3 d = wanted.subtract(mob.getEyePosition());
        mob.setYHeadRot((float) (Math.atan2(d.z, d.x) * 180.0 / Math.PI) - 90.0F);
        mob.setXRot((float) -(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 180.0 / Math.PI));
        wanted = null;
    }
}
