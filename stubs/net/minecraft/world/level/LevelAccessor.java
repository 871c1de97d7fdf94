// Stand-in for Minecraft's LevelAccessor: the view of a level that block events hand out (Level implements it).
package net.minecraft.world.level;

public interface LevelAccessor {
}
