// Stand-in for Tensura's CloneEntity: a mob that copies a player's attributes, skills and equipment and keeps the
// profile (skin) and skills set on it.
package io.github.manasmods.tensura.entity.human;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class CloneEntity extends Mob {
    /** Which of the original's skills a clone learns. */
    public enum CopySkill { ALL }

    private static final List<Holder<Attribute>> COPIED = List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE,
            Attributes.ATTACK_SPEED, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.MOVEMENT_SPEED,
            Attributes.KNOCKBACK_RESISTANCE);

    @Nullable
    private ResolvableProfile profile;

    public CloneEntity(EntityType<? extends CloneEntity> type, Level level) {
        super(type, level);
    }

    /** Copies the base values of the combat attributes, the skills and, with {@code copyEnergy}, the energy maxima. */
    public void copyStatsAndSkills(Player original, CopySkill copySkill, boolean copyEnergy) {
        for (Holder<Attribute> attribute : COPIED) {
            AttributeInstance mine = getAttribute(attribute);
            AttributeInstance theirs = original.getAttribute(attribute);
            if (mine != null && theirs != null) mine.setBaseValue(theirs.getBaseValue());
        }
        if (copyEnergy) {
            EnergyHelper.setMaxMagicule(this, EnergyHelper.getMaxMagicule(original));
            EnergyHelper.setMaxAura(this, EnergyHelper.getMaxAura(original));
        }
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(original).getLearnedSkills()) {
            skills.learnSkill(instance.copy(), null);
        }
        setHealth(getMaxHealth());
    }

    public void copyEquipments(Player original) {
        for (EquipmentSlot slot : EquipmentSlot.values()) setItemSlot(slot, original.getItemBySlot(slot).copy());
    }

    @Nullable
    public ResolvableProfile getProfile() {
        return profile;
    }

    public void setProfile(@Nullable ResolvableProfile profile) {
        this.profile = profile;
    }

    /** Gives the clone this skill instance, replacing an instance of the same skill it already has. */
    public void setSkill(ManasSkillInstance instance) {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        skills.forgetSkill(instance.getSkill());
        skills.learnSkill(instance, null);
    }
}
