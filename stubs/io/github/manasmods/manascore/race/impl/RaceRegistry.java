// Stand-in for ManasCore's race registry: "manascore_race:races", added to the registry of registries so that a
// DeferredRegister keyed by that location fills it.
package io.github.manasmods.manascore.race.impl;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RaceRegistry {
    public static final ResourceKey<Registry<ManasRace>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore_race", "races"));
    public static final Registry<ManasRace> REGISTRY =
            SkillRegistry.addRegistry(new MappedRegistry<>(KEY));

    private RaceRegistry() {
    }
}
