// Stand-in for Minecraft's TieredItem: an item made of a tier (the tier's values are not used by this host).
package net.minecraft.world.item;

public class TieredItem extends Item {
    /**
     * Drops the tier; Minecraft's TieredItem keeps it for getTier.
     */
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties);
    }
}
