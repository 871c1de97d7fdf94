// Stand-in for Minecraft's PathNavigation: this host has no pathfinding, so there is never a path to stop.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void stop() {
    }
}
