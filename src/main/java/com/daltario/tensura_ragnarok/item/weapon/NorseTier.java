/*
 * Declares LEGENDARY, the single item tier that the Norse weapons share.
 */
package com.daltario.tensura_ragnarok.item.weapon;

import net.minecraft.world.item.Tier;

/**
 * The tier of the Norse weapons. Their attack stats come from each weapon's grips, not from here.
 */
public enum NorseTier implements Tier {
    LEGENDARY
}
