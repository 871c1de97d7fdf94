// Stand-in for Tensura's RaceConfig: per-race tuning; Default holds the starting energy ranges and attribute bonuses.
package io.github.manasmods.tensura.config.race;

import io.github.manasmods.manascore.config.api.ManasSubConfig;

public final class RaceConfig {
    private RaceConfig() {
    }

    public static class Default extends ManasSubConfig {
        /**
         * Every getter here returns a fixed 0, unlike Tensura's race configs, which hold each
         * race's own values.
         */
        public double getMinAura() { return 0; }
        public double getMaxAura() { return 0; }
        public double getMinMagicule() { return 0; }
        public double getMaxMagicule() { return 0; }
        public double getSize() { return 0; }
        public double getMaxHealth() { return 0; }
        public double getMaxSpiritualHealth() { return 0; }
        public double getAttack() { return 0; }
        public double getAttackSpeed() { return 0; }
        public double getKnockbackResistance() { return 0; }
        public double getMovementSpeed() { return 0; }
        public double getSwimSpeed() { return 0; }
    }
}
