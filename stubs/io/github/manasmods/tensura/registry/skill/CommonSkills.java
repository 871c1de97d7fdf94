// Stand-in for Tensura's common skills (plain COMMON skills).
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class CommonSkills {
    public static final RegistrySupplier<Skill> SELF_REGENERATION = register("self_regeneration");

    private CommonSkills() {
    }

    /** Loads the class, so its skills are queued before registration. */
    public static void init() {
    }

    private static RegistrySupplier<Skill> register(String name) {
        return SkillRegistry.SKILLS.register(Tensura.id(name), () -> new Skill(Skill.SkillType.COMMON));
    }
}
