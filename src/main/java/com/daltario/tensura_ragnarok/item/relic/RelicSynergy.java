/*
 * Pairs two relics into named synergies. RelicItem's tooltip asks every constant for partnerOf
 * itself to find the pairs it belongs to, and calls isActive to decide whether the pair is shown
 * as awake. Items are fetched through DeferredItem.get at call time, so these methods rely on the
 * relics already being registered.
 */
package com.daltario.tensura_ragnarok.item.relic;

import com.daltario.tensura_ragnarok.registry.item.ModRelics;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jetbrains.annotations.Nullable;

/**
 * Pairs of relics that form a synergy when worn together.
 */
public enum RelicSynergy {

    /**
     * A relic can belong to more than one pair (MEGINGJORD appears twice), and its tooltip then
     * lists each pair.
     */
    THORS_GEAR(ModRelics.JARNGREIPR, ModRelics.MEGINGJORD),
    HAMMER_AND_BELT(ModRelics.MJOLNIR_PENDANT, ModRelics.MEGINGJORD),
    BOUND_WOLF(ModRelics.GLEIPNIR, ModRelics.ULFHEDNAR_SHIELD),
    WELL_FED(ModRelics.YGGDRASIL_SAPLING, ModRelics.MEAD_OF_POETRY),
    RAVEN_ROAD(ModRelics.MUNINNS_FEATHER, ModRelics.VEGVISIR),
    UNSEEN(ModRelics.TARNKAPPE, ModRelics.HELM_OF_AWE),
    SUN_AND_SHIELD(ModRelics.SVALINN, ModRelics.MUSPEL_EMBER);

    private final DeferredItem<RelicItem> first;
    private final DeferredItem<RelicItem> second;

    RelicSynergy(DeferredItem<RelicItem> first, DeferredItem<RelicItem> second) {
        this.first = first;
        this.second = second;
    }

    /** True when the entity wears both relics of the pair. */
    public boolean isActive(LivingEntity entity) {
        // Both relics must be worn; if the first is missing, the second is not checked.
        return first.get().isWornBy(entity) && second.get().isWornBy(entity);
    }

    @Nullable
    public RelicItem partnerOf(RelicItem item) {
        // This returns the other half of the pair, or null when the item belongs to neither.
        if (first.get() == item) {
            return second.get();
        }
        if (second.get() == item) {
            return first.get();
        }
        return null;
    }

    /** Shown on both of the pieces. */
    public String key() {
        // THORS_GEAR gives "tooltip.tensura_ragnarok.synergy.thors_gear". Locale.ROOT keeps the
        // lowercasing independent of the system language.
        return "tooltip.tensura_ragnarok.synergy." + name().toLowerCase(Locale.ROOT);
    }
}
