// Stand-in for Tensura's resistance and nullification skills (plain RESISTANCE skills).
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class ResistanceSkills {
    public static final RegistrySupplier<Skill> ABNORMAL_CONDITION_NULLIFICATION = register("abnormal_condition_nullification");
    public static final RegistrySupplier<Skill> COLD_RESISTANCE = register("cold_resistance");
    public static final RegistrySupplier<Skill> CORROSION_NULLIFICATION = register("corrosion_nullification");
    public static final RegistrySupplier<Skill> DARKNESS_ATTACK_RESISTANCE = register("darkness_attack_resistance");
    public static final RegistrySupplier<Skill> EARTH_ATTACK_NULLIFICATION = register("earth_attack_nullification");
    public static final RegistrySupplier<Skill> ELECTRICITY_NULLIFICATION = register("electricity_nullification");
    public static final RegistrySupplier<Skill> FLAME_ATTACK_NULLIFICATION = register("flame_attack_nullification");
    public static final RegistrySupplier<Skill> GRAVITY_ATTACK_RESISTANCE = register("gravity_attack_resistance");
    public static final RegistrySupplier<Skill> HEAT_RESISTANCE = register("heat_resistance");
    public static final RegistrySupplier<Skill> LIGHT_ATTACK_RESISTANCE = register("light_attack_resistance");
    public static final RegistrySupplier<Skill> MAGIC_RESISTANCE = register("magic_resistance");
    public static final RegistrySupplier<Skill> PHYSICAL_ATTACK_RESISTANCE = register("physical_attack_resistance");
    public static final RegistrySupplier<Skill> POISON_NULLIFICATION = register("poison_nullification");
    public static final RegistrySupplier<Skill> SPATIAL_ATTACK_NULLIFICATION = register("spatial_attack_nullification");
    public static final RegistrySupplier<Skill> SPIRITUAL_ATTACK_NULLIFICATION = register("spiritual_attack_nullification");
    public static final RegistrySupplier<Skill> WATER_ATTACK_NULLIFICATION = register("water_attack_nullification");
    public static final RegistrySupplier<Skill> WIND_ATTACK_NULLIFICATION = register("wind_attack_nullification");

    private ResistanceSkills() {
    }

    /** Loads the class, so its skills are queued before registration. */
    public static void init() {
    }

    private static RegistrySupplier<Skill> register(String name) {
        return SkillRegistry.SKILLS.register(Tensura.id(name), () -> new Skill(Skill.SkillType.RESISTANCE));
    }
}
