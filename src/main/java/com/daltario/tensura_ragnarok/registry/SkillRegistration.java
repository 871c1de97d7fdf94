/*
 * Registers a skill supplier in the shared skill registry under this mod's namespace and returns
 * the registry supplier for later lookup. The private constructor keeps the class static-only.
 */
package com.daltario.tensura_ragnarok.registry;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

public final class SkillRegistration {
    private SkillRegistration() {}

    public static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        return SkillRegistry.SKILLS.register(TensuraRagnarok.id(name), supplier);
    }

}
