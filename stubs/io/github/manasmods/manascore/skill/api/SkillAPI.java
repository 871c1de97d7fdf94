// Stand-in for ManasCore's SkillAPI: the skill registry and each living entity's skill storage.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.core.Registry;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private SkillAPI() {
    }

    public static Registry<ManasSkill> getSkillRegistry() {
        return SkillRegistry.REGISTRY;
    }

    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        return SkillStorage.of(entity);
    }
}
