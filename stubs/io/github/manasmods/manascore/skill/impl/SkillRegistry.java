// Stand-in for ManasCore's SkillRegistry: the "manascore_skill:skills" registry (added to the registry of registries)
// and its registrar, filled when the host posts RegisterEvent on ManasCore's bus.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SkillRegistry {
    public static final ResourceKey<Registry<ManasSkill>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore_skill", "skills"));
    public static final Registry<ManasSkill> REGISTRY = addRegistry(new MappedRegistry<>(KEY));
    public static final Registrar<ManasSkill> SKILLS = new Registrar<>(KEY);

    private SkillRegistry() {
    }

    /** Adds a library registry to BuiltInRegistries.REGISTRY, so registration events are posted for it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Registry<T> addRegistry(Registry<T> registry) {
        Registry.register((Registry) BuiltInRegistries.REGISTRY, registry.key().location(), registry);
        return registry;
    }
}
