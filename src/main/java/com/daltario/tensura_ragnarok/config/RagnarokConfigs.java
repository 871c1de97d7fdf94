/*
 * Registers the three manas config objects once at init and exposes typed getters. Each getter
 * fetches its config back from ConfigRegistry by class and casts it, so init must run before any
 * getter is used.
 */
package com.daltario.tensura_ragnarok.config;

import com.daltario.tensura_ragnarok.config.ability.UniqueSkillConfig;
import com.daltario.tensura_ragnarok.config.race.AshbornConfig;

import io.github.manasmods.manascore.config.ConfigRegistry;

/**
 * Registry point for this mod's manas config files.
 */
public final class RagnarokConfigs {

    private RagnarokConfigs() {
    }

    public static void init() {
        ConfigRegistry.registerConfig(new RagnarokGeneralConfig());
        ConfigRegistry.registerConfig(new UniqueSkillConfig());
        ConfigRegistry.registerConfig(new AshbornConfig());
    }

    public static RagnarokGeneralConfig general() {
        // The cast is needed because getConfig is called with a class token but its result is cast
        // here. The class passed must match the cast type, or a ClassCastException follows.
        return (RagnarokGeneralConfig) ConfigRegistry.getConfig(RagnarokGeneralConfig.class);
    }

    public static UniqueSkillConfig uniques() {
        return (UniqueSkillConfig) ConfigRegistry.getConfig(UniqueSkillConfig.class);
    }

    public static AshbornConfig ashborn() {
        return (AshbornConfig) ConfigRegistry.getConfig(AshbornConfig.class);
    }
}
