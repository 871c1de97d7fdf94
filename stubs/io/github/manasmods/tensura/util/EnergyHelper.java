// Stand-in for Tensura's EnergyHelper: magicule and aura of an entity. The maxima are the MAX_MAGICULE and MAX_AURA
// attributes, the current amounts live in the entity's existence; a cost is paid when it can be, else refused.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

public final class EnergyHelper {
    public enum GainType { NORMAL }

    private EnergyHelper() {
    }

    /** Pays the skill mode's aura and magicule cost; true when the entity can't. */
    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (!(instance.getSkill() instanceof TensuraSkill skill)) return false;
        return skill.isOutOfEnergy(entity, instance, skill.getAuraCost(entity, instance, mode),
                skill.getMagiculeCost(entity, instance, mode));
    }

    /** Pays {@code aura} and {@code magicule} when the entity has both; true (nothing paid) when it hasn't. */
    public static boolean isOutOfEnergy(LivingEntity entity, double aura, double magicule) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence.getAura() < aura || existence.getMagicule() < magicule) return true;
        existence.setAura(existence.getAura() - aura);
        existence.setMagicule(existence.getMagicule() - magicule);
        existence.markDirty();
        return false;
    }

    public static double getMaxMagicule(LivingEntity entity) {
        return value(entity, TensuraAttributes.MAX_MAGICULE);
    }

    public static double getMaxAura(LivingEntity entity) {
        return value(entity, TensuraAttributes.MAX_AURA);
    }

    /** Existence points: the two maxima together. */
    public static double getMaxEP(LivingEntity entity) {
        return getMaxMagicule(entity) + getMaxAura(entity);
    }

    public static void setMaxMagicule(LivingEntity entity, double value) {
        setBase(entity, TensuraAttributes.MAX_MAGICULE, value);
    }

    public static void setMaxAura(LivingEntity entity, double value) {
        setBase(entity, TensuraAttributes.MAX_AURA, value);
    }

    /** Multiplies both base maxima. */
    public static void multiplyMaxEP(Player player, double factor) {
        setMaxMagicule(player, base(player, TensuraAttributes.MAX_MAGICULE) * factor);
        setMaxAura(player, base(player, TensuraAttributes.MAX_AURA) * factor);
    }

    /** Adds magicule, up to the maximum. */
    public static void gainMagicule(LivingEntity entity, double amount, GainType type) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(Math.min(getMaxMagicule(entity), existence.getMagicule() + amount));
        existence.markDirty();
    }

    /** Adds aura, up to the maximum. */
    public static void gainAura(LivingEntity entity, double amount, GainType type) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setAura(Math.min(getMaxAura(entity), existence.getAura() + amount));
        existence.markDirty();
    }

    /** EP a killer gains from a kill: the energy the victim held (its current magicule and aura); the flag is unused here. */
    public static double getEPGain(LivingEntity killed, LivingEntity killer, boolean flag) {
        IExistence existence = TensuraStorages.getExistenceFrom(killed);
        return existence.getMagicule() + existence.getAura();
    }

    private static double value(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0.0 : instance.getValue();
    }

    private static double base(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0.0 : instance.getBaseValue();
    }

    private static void setBase(LivingEntity entity, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.setBaseValue(value);
    }
}
