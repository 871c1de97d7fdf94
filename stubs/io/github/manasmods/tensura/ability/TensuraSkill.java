// Stand-in for Tensura's TensuraSkill: a ManasSkill with modes, energy costs and skill slots.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class TensuraSkill extends ManasSkill {
    /** Sound category of ability sounds. */
    public static final SoundSource ABILITY_SOUND = SoundSource.PLAYERS;

    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    /** True while the skill sits in one of the entity's skill slots. */
    public boolean isInSlot(LivingEntity entity) {
        return TensuraStorages.getSlottedSkillsFrom(entity).contains(this);
    }

    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int slot) {
        return true;
    }

    public boolean inReincarnationPool() {
        return false;
    }

    /** Whether the player gains the skill when its requirement roll passes. */
    public boolean checkAcquiringRequirement(Player player, double chance) {
        return false;
    }

    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    /** Id of a mode; the lang key is {@code <namespace>.skill.mode.<id>}. */
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "default";
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return 0;
    }

    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        return false;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    /** Pays the cost when the entity can; true when it can't. */
    public boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, double aura, double magicule) {
        return EnergyHelper.isOutOfEnergy(entity, aura, magicule);
    }

    /** A forgotten skill leaves its slot. */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        TensuraStorages.getSlottedSkillsFrom(entity).remove(this);
    }
}
