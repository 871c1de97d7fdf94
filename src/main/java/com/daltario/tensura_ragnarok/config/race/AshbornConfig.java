/*
 * Defines four race tiers, each a Tier that extends RaceConfig.Default. A tier holds aura and
 * magicule bounds plus eight attribute bonuses, which the overridden getters return. The presets
 * are built through a positional twelve-argument constructor. The public no-argument constructor
 * leaves every field at 0.0.
 */
package com.daltario.tensura_ragnarok.config.race;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * The four Ashborn tiers - {@code Ashborn} is the base, then Einherjar, Valkyr, Aesir.
 *
 * Each tier carries its aura and magicule range plus its attribute bonuses.
 */
public class AshbornConfig extends ManasConfig {

    /**
     * Arguments run in this order: minAura, maxAura, minMagicule, maxMagicule, then size,
     * maxHealth, maxSpiritualHealth, attack, attackSpeed, knockbackResistance, movementSpeed,
     * swimSpeed. The base tier has real ranges (aura 900 to 1300, magicule 60 to 100) and zero for
     * every bonus. The int literals widen to double.
     */
    public Tier Ashborn = new Tier(900, 1300, 60, 100, 0, 0, 0, 0, 0, 0, 0D, 0);
    /**
     * From this tier on, each minimum equals its maximum, so aura is fixed at 180,000 and magicule
     * at 70,000. Size stays 0, while maxHealth is 90 and attack is 1.3.
     */
    public Tier Einherjar = new Tier(180_000, 180_000, 70_000, 70_000, 0, 90, 260, 1.3D, 0.25D, 0.15D, 0.01D, 0.05D);
    public Tier Valkyr = new Tier(500_000, 500_000, 400_000, 400_000, 0.05D, 450, 2400, 2.0D, 0.5D, 0.25D, 0.06D, 0.4D);
    /**
     * The highest tier raises every bonus above Valkyr: size 0.1 against 0.05, maxHealth 900
     * against 450, and attack 3.0 against 2.0.
     */
    public Tier Aesir = new Tier(1_300_000, 1_300_000, 1_100_000, 1_100_000, 0.1D, 900, 5200, 3.0D, 0.65D, 0.35D, 0.09D, 0.7D);

    @Override
    public String getFileName() {
        return "tensura_ragnarok/race/ashborn_config";
    }

    public static class Tier extends RaceConfig.Default {
        @Comment("Minimal aura.")
        public double minAura;
        @Comment("Maximum aura.")
        public double maxAura;
        @Comment("Minimal magicule.")
        public double minMagicule;
        @Comment("Maximum magicule.")
        public double maxMagicule;

        @Comment("Bonus Size.")
        public double size;
        @Comment("Bonus Max Health.")
        public double maxHealth;
        @Comment("Bonus Max Spiritual Health.")
        public double maxSpiritualHealth;
        @Comment("Bonus Attack Damage.")
        public double attack;
        @Comment("Bonus Attack Speed.")
        public double attackSpeed;
        @Comment("Bonus Knockback Resistance.")
        public double knockbackResistance;
        @Comment("Bonus Movement Speed.")
        public double movementSpeed;
        @Comment("Bonus Swimming Speed Multiplier.")
        public double swimSpeed;

        /**
         * A Tier built this way has every field at 0.0, with zero ranges and zero bonuses.
         */
        public Tier() {
        }

        /**
         * The constructor is package-private, so only code in this package can build preset tiers.
         * All twelve parameters are doubles, so swapping two arguments still compiles and silently
         * changes a stat.
         */
        Tier(double minAura, double maxAura, double minMagicule, double maxMagicule,
             double size, double maxHealth, double maxSpiritualHealth, double attack,
             double attackSpeed, double knockbackResistance, double movementSpeed, double swimSpeed) {
            this.minAura = minAura;
            this.maxAura = maxAura;
            this.minMagicule = minMagicule;
            this.maxMagicule = maxMagicule;
            this.size = size;
            this.maxHealth = maxHealth;
            this.maxSpiritualHealth = maxSpiritualHealth;
            this.attack = attack;
            this.attackSpeed = attackSpeed;
            this.knockbackResistance = knockbackResistance;
            this.movementSpeed = movementSpeed;
            this.swimSpeed = swimSpeed;
        }

        /**
         * These four range getters are plain reads of the public fields, which can be written
         * directly as well.
         */
        public double getMinAura() {
            return minAura;
        }

        public double getMaxAura() {
            return maxAura;
        }

        public double getMinMagicule() {
            return minMagicule;
        }

        public double getMaxMagicule() {
            return maxMagicule;
        }

        @Override
        public double getSize() {
            return size;
        }

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return attack;
        }

        @Override
        public double getAttackSpeed() {
            return attackSpeed;
        }

        @Override
        public double getKnockbackResistance() {
            return knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return movementSpeed;
        }

        @Override
        public double getSwimSpeed() {
            return swimSpeed;
        }
    }
}
