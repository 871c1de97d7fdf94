// Stand-in for Tensura's TensuraStorages: per-entity existence data and skill slots, kept in weak maps.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class TensuraStorages {
    /**
     * Existence data and skill slots live only in these in-memory maps, so they disappear when the
     * entity is collected or the game restarts; Tensura instead keeps an entity's existence data
     * in storage that is saved with the entity.
     */
    private static final Map<LivingEntity, Existence> EXISTENCES = new WeakHashMap<>();
    private static final Map<LivingEntity, Set<ManasSkill>> SLOTS = new WeakHashMap<>();

    private TensuraStorages() {
    }

    public static IExistence getExistenceFrom(LivingEntity entity) {
        return EXISTENCES.computeIfAbsent(entity, e -> new Existence());
    }

    /** The skills in the entity's skill slots; the host and tests add and remove skills here. */
    public static Set<ManasSkill> getSlottedSkillsFrom(LivingEntity entity) {
        return SLOTS.computeIfAbsent(entity, e -> new LinkedHashSet<>());
    }

    private static final class Existence implements IExistence {
        private double magicule;
        private double aura;
        @Nullable
        private String name;
        private boolean nameable = true;
        private boolean trueHero;
        private boolean trueDemonLord;
        private boolean demonLordSeed;
        private int soulPoints;
        private int bossKills;
        private boolean dirty;

        public double getMagicule() { return magicule; }
        public void setMagicule(double magicule) { this.magicule = magicule; }
        public double getAura() { return aura; }
        public void setAura(double aura) { this.aura = aura; }
        @Nullable
        public String getName() { return name; }
        public void setName(@Nullable String name) { this.name = name; }
        public boolean isNameable() { return nameable; }
        public void setNameable(boolean nameable) { this.nameable = nameable; }
        public boolean isTrueHero() { return trueHero; }
        public void setTrueHero(boolean trueHero) { this.trueHero = trueHero; }
        public boolean isTrueDemonLord() { return trueDemonLord; }
        public void setTrueDemonLord(boolean trueDemonLord) { this.trueDemonLord = trueDemonLord; }
        public boolean isDemonLordSeed() { return demonLordSeed; }
        public void setDemonLordSeed(boolean seed) { this.demonLordSeed = seed; }
        public int getSoulPoints() { return soulPoints; }
        public void setSoulPoints(int points) { this.soulPoints = points; }
        public int getBossKills() { return bossKills; }
        public void setBossKills(int kills) { this.bossKills = kills; }
        public void markDirty() { dirty = true; }
    }
}
