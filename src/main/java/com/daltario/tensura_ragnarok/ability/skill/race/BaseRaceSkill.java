/*
 * Defaults shared by the race skills: a single "passive" mode with zero cost and zero cooldown, a
 * mastery cap of 100, an empty cast and an empty tick, and the Odin palette. Subclasses override
 * only the hooks they use, such as onRealTick, onKill or the cast-related arrays.
 */
package com.daltario.tensura_ragnarok.ability.skill.race;

import com.daltario.tensura_ragnarok.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.SkillIcons;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Base for race intrinsic/extra skills: passive and unslottable by default, kept out of the
 * reincarnation pool, with an icon chosen by skill type.
 */
public abstract class BaseRaceSkill extends BaseUniqueSkill {

    protected BaseRaceSkill(Skill.SkillType type) {super(type);}
    @Override public int getMaxMastery() {return 100;}
    @Override public boolean inReincarnationPool() {return false;}
    @Override protected String[] modes() {return new String[]{"passive"};}
    @Override protected double[] costs() {return new double[]{0};}
    @Override protected int[] cooldowns() {return new int[]{0};}
    @Override protected int palette() {return NorsePalette.ODIN;}

    /**
     * No-op because the default skill is passive; subclasses act through tick, damage or kill
     * hooks instead, unless they override this and canBeSlotted.
     */
    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, ServerLevel level, int mode, float strength) {}

    @Override
    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int slot) {
        return false;
    }

    @Override
    public void onRealTick(ManasSkillInstance instance, LivingEntity entity) {}

    @Nullable
    @Override
    public ResourceLocation getSkillIcon() {
        // EXTRA maps to the "extra" icon folder; every other type, INTRINSIC included, maps to
        // "intrinsic".
        return SkillIcons.of(getRegistryName(), "skill", getType() == Skill.SkillType.EXTRA ? "extra" : "intrinsic");
    }
}
