// Stand-in for ManasCore's race storage: one living entity's race, kept per entity in a weak map.
package io.github.manasmods.manascore.race.impl;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class RaceStorage {
    /**
     * Kept only in memory per entity object; ManasCore saves the race with the entity's data.
     */
    private static final Map<LivingEntity, RaceStorage> STORAGES = new WeakHashMap<>();

    private final LivingEntity owner;
    @Nullable
    private ManasRaceInstance race;
    private boolean dirty;

    private RaceStorage(LivingEntity owner) {
        this.owner = owner;
    }

    public static RaceStorage of(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, RaceStorage::new);
    }

    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    /** Replaces the race (null clears it); the old race's modifiers go, the new race's are applied. */
    public void setRace(@Nullable ManasRace newRace) {
        if (race != null) race.getRace().onRaceRemoved(race, owner);
        race = newRace == null ? null : newRace.createDefaultInstance();
        if (race != null) race.getRace().onRaceSet(race, owner);
        markDirty();
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
