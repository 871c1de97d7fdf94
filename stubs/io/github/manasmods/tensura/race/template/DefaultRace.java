// Stand-in for Tensura's DefaultRace: a ManasRace configured by a RaceConfig.Default. Its attribute bonuses become
// the race's modifiers; setting the race rolls the maximum aura and magicule within the configured ranges.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.jetbrains.annotations.Nullable;

public abstract class DefaultRace extends ManasRace {
    protected DefaultRace(Difficulty difficulty) {
        super(difficulty);
    }

    public abstract RaceConfig.Default getDefaultConfig();

    public Alignment getAlignment() {
        return Alignment.DEFAULT;
    }

    /** Ticks between two saves from death; 0 means the race has none. */
    public long denialCooldown() {
        return 0L;
    }

    @Nullable
    public ManasRace getAwakeningEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    @Nullable
    public ManasRace getHarvestFestivalEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return Map.of();
    }

    /** Turns the config's non-zero bonuses into flat attribute modifiers of this race. */
    protected void applyDefaultAttributeModifiers() {
        RaceConfig.Default config = getDefaultConfig();
        bonus(Attributes.SCALE, "size", config.getSize());
        bonus(Attributes.MAX_HEALTH, "max_health", config.getMaxHealth());
        bonus(Attributes.ATTACK_DAMAGE, "attack", config.getAttack());
        bonus(Attributes.ATTACK_SPEED, "attack_speed", config.getAttackSpeed());
        bonus(Attributes.KNOCKBACK_RESISTANCE, "knockback_resistance", config.getKnockbackResistance());
        bonus(Attributes.MOVEMENT_SPEED, "movement_speed", config.getMovementSpeed());
        bonus(Attributes.WATER_MOVEMENT_EFFICIENCY, "swim_speed", config.getSwimSpeed());
    }

    private void bonus(Holder<Attribute> attribute, String name, double amount) {
        if (amount != 0) addAttributeModifier(attribute, Tensura.id("race_" + name), amount, AttributeModifier.Operation.ADD_VALUE);
    }

    /** Besides the modifiers and skills, the maximum aura and magicule are rolled in the config's ranges and filled. */
    @Override
    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
        super.onRaceSet(instance, entity);
        RaceConfig.Default config = getDefaultConfig();
        if (config.getMaxAura() > 0) EnergyHelper.setMaxAura(entity, roll(entity, config.getMinAura(), config.getMaxAura()));
        if (config.getMaxMagicule() > 0) {
            EnergyHelper.setMaxMagicule(entity, roll(entity, config.getMinMagicule(), config.getMaxMagicule()));
        }
        EnergyHelper.gainAura(entity, EnergyHelper.getMaxAura(entity), EnergyHelper.GainType.NORMAL);
        EnergyHelper.gainMagicule(entity, EnergyHelper.getMaxMagicule(entity), EnergyHelper.GainType.NORMAL);
    }

    private static double roll(LivingEntity entity, double min, double max) {
        return max <= min ? max : min + entity.getRandom().nextDouble() * (max - min);
    }
}
