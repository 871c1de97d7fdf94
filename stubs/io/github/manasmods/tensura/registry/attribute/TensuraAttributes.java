// Stand-in for Tensura's attributes, registered into the attribute registry when the class loads. Multipliers and
// gains start at 1, everything else at 0; dodge chances are percentages.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> ABILITY_LEARNING_GAIN = register("ability_learning_gain", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> ABILITY_MASTERY_GAIN = register("ability_mastery_gain", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> ANALYSIS_LEVEL = register("analysis_level", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> AURA_GAIN = register("aura_gain", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> AURA_REGENERATION_MULTIPLIER = register("aura_regeneration_multiplier", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> AUTO_MELEE_DODGE_CHANCE = register("auto_melee_dodge_chance", 0.0, -100.0, 100.0);
    public static final Holder<Attribute> AUTO_PROJECTILE_DODGE_CHANCE = register("auto_projectile_dodge_chance", 0.0, -100.0, 100.0);
    public static final Holder<Attribute> CHANT_SPEED = register("chant_speed", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> DODGE_NEGATE_CHANCE = register("dodge_negate_chance", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> EARTH_RESISTANCE = register("earth_resistance", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> FLAME_BOOST = register("flame_boost", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> LIGHTNING_BOOST = register("lightning_boost", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> LIGHT_BOOST = register("light_boost", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> MAGICULE_GAIN = register("magicule_gain", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> MAGICULE_REGENERATION_MULTIPLIER = register("magicule_regeneration_multiplier", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> MAGIC_COST_MULTIPLIER = register("magic_cost_multiplier", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 0.0, 0.0, 1.0E15);
    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 0.0, 0.0, 1.0E15);
    public static final Holder<Attribute> PRESENCE_CONCEALMENT = register("presence_concealment", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> PRESENCE_SENSE_RADIUS = register("presence_sense_radius", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> RESISTANCE_DEGRADATION = register("resistance_degradation", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> SPACE_RESISTANCE = register("space_resistance", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> WATER_RESISTANCE = register("water_resistance", 0.0, -1024.0, 1024.0);

    private TensuraAttributes() {
    }

    private static Holder<Attribute> register(String name, double base, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("tensura", name),
                new RangedAttribute("tensura.attribute." + name, base, min, max));
    }
}
