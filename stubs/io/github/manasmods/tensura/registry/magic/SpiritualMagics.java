// Stand-in for Tensura's spiritual magics (plain TensuraSkills).
package io.github.manasmods.tensura.registry.magic;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.ability.TensuraSkill;

public final class SpiritualMagics {
    public static final RegistrySupplier<TensuraSkill> DARKNESS_CANNON = register("darkness_cannon");

    private SpiritualMagics() {
    }

    /** Loads the class, so its skills are queued before registration. */
    public static void init() {
    }

    private static RegistrySupplier<TensuraSkill> register(String name) {
        return SkillRegistry.SKILLS.register(Tensura.id(name), () -> new TensuraSkill());
    }
}
