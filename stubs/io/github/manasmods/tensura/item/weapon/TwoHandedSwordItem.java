// Stand-in for Tensura's TwoHandedSwordItem: a sword with separate main-hand and off-hand grip stats (damage, speed,
// reach, sweep, crit, one spare value each), kept as plain values.
package io.github.manasmods.tensura.item.weapon;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public class TwoHandedSwordItem extends SwordItem {
    /** damage, speed, reach, sweep, crit, extra. */
    public record GripStats(int damage, float speed, double reach, double sweep, double crit, double extra) {}

    private final GripStats mainHand;
    private final GripStats offHand;

    public TwoHandedSwordItem(Tier tier, int damage, float speed, double reach, double sweep, double crit, double extra,
                              int offDamage, float offSpeed, double offReach, double offSweep,
                              double offCrit, double offExtra, Item.Properties properties) {
        super(tier, properties);
        this.mainHand = new GripStats(damage, speed, reach, sweep, crit, extra);
        this.offHand = new GripStats(offDamage, offSpeed, offReach, offSweep, offCrit, offExtra);
    }

    public GripStats getMainHand() {
        return mainHand;
    }

    public GripStats getOffHand() {
        return offHand;
    }
}
