/*
 * Registers twenty relic items on the shared ModItems.ITEMS register. Each is built by a RelicItem
 * builder chain: attribute modifiers, optional tick or removal hooks, one cooldown group through
 * either active or triggered, a lines call, then build. Every register call takes a supplier, so
 * each chain runs when the register creates the item rather than when this class loads. ALL
 * gathers the same fields in declaration order, and rooted is the only tick hook defined in this
 * class.
 */
package com.daltario.tensura_ragnarok.registry.item;

import com.daltario.tensura_ragnarok.handler.RelicEffects;
import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.daltario.tensura_ragnarok.item.relic.RelicItem;

import io.github.manasmods.manascore.attribute.api.ManasCoreAttributes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Relic items: each pairs attribute modifiers with either an active or a triggered cooldown group.
 */
public final class ModRelics {

    /**
     * Private so the class is never instantiated; it only holds static registrations.
     */
    private ModRelics() {
    }

    /**
     * ADD_VALUE adds the amount as is, while ADD_MULTIPLIED_BASE adds amount times the base value;
     * with the vanilla player's base movement speed of 0.1, the -0.05 gives 0.1 - 0.005 = 0.095.
     */
    public static final DeferredItem<RelicItem> HELM_OF_AWE = ModItems.ITEMS.register("helm_of_awe",
            () -> RelicItem.builder()
                    .modifier(Attributes.ARMOR_TOUGHNESS, 6.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.MOVEMENT_SPEED, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .active(RelicCooldowns.Group.AWE, 40, 1)
                    .lines(2, 1)
                    .build());

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the running total by (1 + amount), after both other
     * operation kinds, so a player with 20 max health drops to 18.
     */
    public static final DeferredItem<RelicItem> CROWN_OF_THE_EINHERJAR = ModItems.ITEMS.register("crown_of_the_einherjar",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.MAX_AURA, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .modifier(Attributes.MAX_HEALTH, -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .triggered(RelicCooldowns.Group.EINHERJAR, 1, 1)
                    .lines(1, 1)
                    .build());

    /**
     * Amounts are added in each attribute's own units, which is why this one uses 15.0 where most
     * others use fractions; the armor cut takes 10 armor to 8.
     */
    public static final DeferredItem<RelicItem> BEARSARK_SKULL = ModItems.ITEMS.register("bearsark_skull",
            () -> RelicItem.builder()
                    .modifier(ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, 15.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.ARMOR, -0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .triggered(RelicCooldowns.Group.BEARSARK, 60, 1)
                    .lines(1, 1)
                    .build());

    // The Necklace of the Brisings: magic flows further, swings hit softer.
    public static final DeferredItem<RelicItem> BRISINGAMEN = ModItems.ITEMS.register("brisingamen",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.MAGIC_COST_MULTIPLIER, -0.15, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(TensuraAttributes.CHANT_SPEED, 0.5, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.ATTACK_DAMAGE, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .active(RelicCooldowns.Group.BRISINGAMEN, 45, 1)
                    .lines(2, 1)
                    .build());

    /**
     * A negative ADD_VALUE lowers the attribute by that flat amount, so the earth resistance loss
     * is 0.4 whatever the wearer's current value is.
     */
    public static final DeferredItem<RelicItem> MJOLNIR_PENDANT = ModItems.ITEMS.register("mjolnir_pendant",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.LIGHTNING_BOOST, 0.2, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.ATTACK_KNOCKBACK, 1.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(TensuraAttributes.EARTH_RESISTANCE, -0.4, AttributeModifier.Operation.ADD_VALUE)
                    .active(RelicCooldowns.Group.MJOLNIR, 12, 1)
                    .lines(2, 1)
                    .build());

    /**
     * Uses triggered instead of active; each relic in this class calls exactly one of the two.
     */
    public static final DeferredItem<RelicItem> GARMS_FANG = ModItems.ITEMS.register("garms_fang",
            () -> RelicItem.builder()
                    .modifier(ManasCoreAttributes.CRITICAL_DAMAGE_MULTIPLIER, 0.25, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.MAX_HEALTH, -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .triggered(RelicCooldowns.Group.GARM, 8, 1)
                    .lines(1, 1)
                    .build());

    /**
     * Raises max health by 20% of the total (20 to 24) and scale by 10% of its base (1.0 to 1.1),
     * paid for with 15% of base movement speed.
     */
    public static final DeferredItem<RelicItem> MEGINGJORD = ModItems.ITEMS.register("megingjord",
            () -> RelicItem.builder()
                    .modifier(Attributes.MAX_HEALTH, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .modifier(Attributes.SCALE, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .modifier(Attributes.MOVEMENT_SPEED, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .active(RelicCooldowns.Group.MEGINGJORD, 50, 1)
                    .lines(2, 1)
                    .build());

    /**
     * ADD_MULTIPLIED_BASE with 0.5 turns a learning-gain base b into 1.5 b, unlike the flat 0.6
     * added to aura regeneration.
     */
    public static final DeferredItem<RelicItem> MEAD_OF_POETRY = ModItems.ITEMS.register("mead_of_poetry",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.ABILITY_LEARNING_GAIN, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .modifier(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 0.6, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.ATTACK_DAMAGE, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .active(RelicCooldowns.Group.MEAD, 50, 1)
                    .lines(2, 1)
                    .build());

    /**
     * On a vanilla player, interaction range goes from 3.0 to 4.5 and attack speed from 4.0 to 4.0
     * - 0.6 = 3.4.
     */
    public static final DeferredItem<RelicItem> JARNGREIPR = ModItems.ITEMS.register("jarngreipr",
            () -> RelicItem.builder()
                    .modifier(Attributes.ENTITY_INTERACTION_RANGE, 1.5, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.ATTACK_SPEED, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .active(RelicCooldowns.Group.JARNGREIPR, 14, 1)
                    .lines(2, 1)
                    .build());

    /**
     * The damage cut scales only the base value, 1.0 to 0.85 on a player; ADD_VALUE bonuses from a
     * held weapon are not reduced by it.
     */
    public static final DeferredItem<RelicItem> SVALINN = ModItems.ITEMS.register("svalinn",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.LIGHT_BOOST, 0.2, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.ATTACK_DAMAGE, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .active(RelicCooldowns.Group.SVALINN, 30, 1)
                    .lines(1, 1)
                    .build());

    /**
     * The only relic here with a removal hook, registered together with its tick hook; both are
     * method references into RelicEffects.
     */
    public static final DeferredItem<RelicItem> ULFHEDNAR_SHIELD = ModItems.ITEMS.register("ulfhednar_shield",
            () -> RelicItem.builder()
                    .modifier(Attributes.ARMOR, -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .onTick(RelicEffects::tickPack)
                    .onRemove(RelicEffects::dropPack)
                    .triggered(RelicCooldowns.Group.ULFHEDNAR, 10, 1)
                    .lines(1, 1)
                    .build());

    /**
     * Two flat 0.15 gains paid for with a tenth of total max health.
     */
    public static final DeferredItem<RelicItem> DRAUPNIR = ModItems.ITEMS.register("draupnir",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.MAGICULE_GAIN, 0.15, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(TensuraAttributes.AURA_GAIN, 0.15, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.MAX_HEALTH, -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .triggered(RelicCooldowns.Group.DRAUPNIR, 30, 1)
                    .lines(2, 1)
                    .build());

    /**
     * The largest health cut here: 20 becomes 15. Separate ADD_MULTIPLIED_TOTAL modifiers multiply
     * one after another, so if this and the crown both apply, 20 × 0.9 × 0.75 = 13.5.
     */
    public static final DeferredItem<RelicItem> ANDVARANAUT = ModItems.ITEMS.register("andvaranaut",
            () -> RelicItem.builder()
                    .modifier(Attributes.ATTACK_DAMAGE, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .modifier(TensuraAttributes.DODGE_NEGATE_CHANCE, 15.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.MAX_HEALTH, -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .triggered(RelicCooldowns.Group.ANDVARI, 20, 1)
                    .lines(2, 1)
                    .build());

    /**
     * Knockback resistance adds flatly to other sources; together with the helm's 0.2 this gives
     * 0.45.
     */
    public static final DeferredItem<RelicItem> GLEIPNIR = ModItems.ITEMS.register("gleipnir",
            () -> RelicItem.builder()
                    .modifier(Attributes.KNOCKBACK_RESISTANCE, 0.25, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.MOVEMENT_SPEED, -0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .active(RelicCooldowns.Group.GLEIPNIR, 35, 1)
                    .lines(1, 1)
                    .build());

    /**
     * Pairs a tick hook from RelicEffects with the OATH active group.
     */
    public static final DeferredItem<RelicItem> RING_OF_ULL = ModItems.ITEMS.register("ring_of_ull",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, 8.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.ATTACK_SPEED, -0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .onTick(RelicEffects::tickOath)
                    .active(RelicCooldowns.Group.OATH, 30, 1)
                    .lines(1, 1)
                    .build());

    /**
     * Its tick hook is rooted below, the only hook that this class defines itself.
     */
    public static final DeferredItem<RelicItem> YGGDRASIL_SAPLING = ModItems.ITEMS.register("yggdrasil_sapling",
            () -> RelicItem.builder()
                    .modifier(Attributes.ATTACK_DAMAGE, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                    .onTick(ModRelics::rooted)
                    .active(RelicCooldowns.Group.GROVE, 45, 1)
                    .lines(1, 1)
                    .build());

    /**
     * Adds 16.0 to the sense radius and one analysis level, plus a tick hook from RelicEffects.
     */
    public static final DeferredItem<RelicItem> MUNINNS_FEATHER = ModItems.ITEMS.register("muninns_feather",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.PRESENCE_SENSE_RADIUS, 16.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(TensuraAttributes.ANALYSIS_LEVEL, 1.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.MAX_HEALTH, -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .onTick(RelicEffects::rememberPast)
                    .active(RelicCooldowns.Group.MUNINN, 25, 1)
                    .lines(2, 1)
                    .build());

    /**
     * Safe fall distance goes from the vanilla base of 3 to 11 blocks before fall damage starts.
     */
    public static final DeferredItem<RelicItem> VEGVISIR = ModItems.ITEMS.register("vegvisir",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.SPACE_RESISTANCE, 0.4, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.SAFE_FALL_DISTANCE, 8.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.MAX_HEALTH, -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .active(RelicCooldowns.Group.VEGVISIR, 40, 1)
                    .lines(2, 1)
                    .build());

    /**
     * One of the relics without a health or damage cost; its trade-off is a flat 0.5 loss of water
     * resistance.
     */
    public static final DeferredItem<RelicItem> MUSPEL_EMBER = ModItems.ITEMS.register("muspel_ember",
            () -> RelicItem.builder()
                    .modifier(TensuraAttributes.FLAME_BOOST, 0.3, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(TensuraAttributes.WATER_RESISTANCE, -0.5, AttributeModifier.Operation.ADD_VALUE)
                    .active(RelicCooldowns.Group.MUSPEL, 30, 1)
                    .lines(1, 1)
                    .build());

    /**
     * Sneaking speed goes from the vanilla base of 0.3 to 0.6.
     */
    public static final DeferredItem<RelicItem> TARNKAPPE = ModItems.ITEMS.register("tarnkappe",
            () -> RelicItem.builder()
                    .modifier(Attributes.SNEAKING_SPEED, 0.3, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(TensuraAttributes.PRESENCE_CONCEALMENT, 1.0, AttributeModifier.Operation.ADD_VALUE)
                    .modifier(Attributes.MAX_HEALTH, -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .active(RelicCooldowns.Group.TARNKAPPE, 40, 1)
                    .lines(2, 1)
                    .build());

    /** Yggdrasil Sapling: heals 2% of max health each second while crouching and standing still. */
    private static void rooted(LivingEntity entity) {
        // tickCount % 20 passes once every 20 ticks, once a second at the normal tick rate. Only
        // horizontal motion is checked, so vertical movement does not stop the heal; squared speed
        // under 0.001 means under about 0.0316 blocks per tick.
        if (entity.tickCount % 20 == 0 && entity.isCrouching()
                && entity.getDeltaMovement().horizontalDistanceSqr() < 0.001) {
            // 2% of max health: 0.4 for 20 max health, 0.48 if Megingjord has raised it to 24.
            entity.heal(entity.getMaxHealth() * 0.02F);
        }
    }

    /** Every relic item. */
    public static final List<DeferredItem<RelicItem>> ALL = List.of(
            HELM_OF_AWE,
            CROWN_OF_THE_EINHERJAR,
            BEARSARK_SKULL,
            BRISINGAMEN,
            MJOLNIR_PENDANT,
            GARMS_FANG,
            MEGINGJORD,
            MEAD_OF_POETRY,
            JARNGREIPR,
            SVALINN,
            ULFHEDNAR_SHIELD,
            DRAUPNIR,
            ANDVARANAUT,
            GLEIPNIR,
            RING_OF_ULL,
            YGGDRASIL_SAPLING,
            MUNINNS_FEATHER,
            VEGVISIR,
            MUSPEL_EMBER,
            TARNKAPPE
    );

    /**
     * Empty on purpose: calling it forces class initialization, which runs every register call
     * above and then builds ALL. Static fields initialize in textual order, so ALL must stay below
     * the relic fields; above them it would see nulls and List.of would throw
     * NullPointerException.
     */
    public static void init() {
    }
}
