// Stand-in for Minecraft's Blocks: the vanilla blocks the mod places or tests, plus air and water, registered in
// BuiltInRegistries.BLOCK with the game's ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    /**
     * Only these blocks are registered here, while Minecraft's Blocks registers every vanilla
     * block.
     */
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    /**
     * Water and lava are plain Block objects here, not Minecraft's LiquidBlock with a flowing
     * fluid.
     */
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().liquid());
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().liquid());
    public static final Block OAK_LOG = register("oak_log", BlockBehaviour.Properties.of());
    public static final Block OAK_LEAVES = register("oak_leaves", BlockBehaviour.Properties.of());
    public static final Block OBSIDIAN = register("obsidian", BlockBehaviour.Properties.of());
    public static final Block NETHERRACK = register("netherrack", BlockBehaviour.Properties.of());
    public static final Block MAGMA_BLOCK = register("magma_block", BlockBehaviour.Properties.of());
    public static final Block BASALT = register("basalt", BlockBehaviour.Properties.of());
    public static final Block SMOOTH_BASALT = register("smooth_basalt", BlockBehaviour.Properties.of());
    public static final Block BLACKSTONE = register("blackstone", BlockBehaviour.Properties.of());
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", BlockBehaviour.Properties.of());
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", BlockBehaviour.Properties.of());
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", BlockBehaviour.Properties.of());
    public static final Block DEEPSLATE = register("deepslate", BlockBehaviour.Properties.of());

    private static Block register(String id, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(properties));
    }
}
