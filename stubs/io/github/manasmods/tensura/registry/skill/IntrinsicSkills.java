// Stand-in for Tensura's intrinsic skills (plain INTRINSIC skills).
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class IntrinsicSkills {
    public static final RegistrySupplier<Skill> DIVINE_KI_RELEASE = register("divine_ki_release");

    private IntrinsicSkills() {
    }

    /** Loads the class, so its skills are queued before registration. */
    public static void init() {
    }

    private static RegistrySupplier<Skill> register(String name) {
        return SkillRegistry.SKILLS.register(Tensura.id(name), () -> new Skill(Skill.SkillType.INTRINSIC));
    }
}
