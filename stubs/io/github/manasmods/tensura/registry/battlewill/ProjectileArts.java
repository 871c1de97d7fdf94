// Stand-in for Tensura's projectile battlewill arts (plain TensuraSkills).
package io.github.manasmods.tensura.registry.battlewill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.ability.TensuraSkill;

public final class ProjectileArts {
    public static final RegistrySupplier<TensuraSkill> ELEPHANT_STAMPEDE = register("elephant_stampede");

    private ProjectileArts() {
    }

    /** Loads the class, so its skills are queued before registration. */
    public static void init() {
    }

    private static RegistrySupplier<TensuraSkill> register(String name) {
        return SkillRegistry.SKILLS.register(Tensura.id(name), () -> new TensuraSkill());
    }
}
