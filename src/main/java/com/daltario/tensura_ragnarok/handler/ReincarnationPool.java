/*
 * Runs as the server is about to start and edits Tensura's reincarnation config, so that the mod's
 * unique skills and the ashborn race are added to its lists or taken out, depending on a general
 * config flag. onServerAboutToStart reads the flag and passes it to apply. apply rebuilds the
 * starting-skill list and calls applyRaces for the four race lists. The config is saved only when
 * a skill list or a race list actually changed, and any throwable is logged instead of stopping
 * start-up.
 */
package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_ragnarok.config.RagnarokConfigs;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * Adds Ragnarok's unique skills (and its race) to Tensura's reincarnation
 * pools, or takes them out again when joining the pool is switched off.
 */
public final class ReincarnationPool {

    /** The Ragnarok race added to Tensura's race lists. */
    private static final String ASHBORN = "tensura_ragnarok:ashborn";

    private ReincarnationPool() {
    }

    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        try {
            // A failure, even an Error from a config that is not loaded yet, is caught below and
            // logged, so the server keeps starting.
            apply(RagnarokConfigs.general().General.joinReincarnationPool);
        } catch (Throwable t) {
            TensuraRagnarok.LOGGER.error("Could not update the Ragnarok skills in the reincarnation pool", t);
        }
    }

    private static void apply(boolean add) {
        ReincarnationConfig config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        // This check runs before applyRaces, so a missing skill list also leaves the race lists
        // untouched.
        if (config == null || config.Skills == null || config.Skills.startingSkills == null) {
            TensuraRagnarok.LOGGER.warn("Tensura's reincarnation config was not ready; skills not added");
            return;
        }

        // The LinkedHashSet keeps the existing order and drops duplicates. If the old list held
        // duplicates, the sizes differ below, so the list is rewritten deduplicated even when no
        // Ragnarok skill moved.
        Set<String> skills = new LinkedHashSet<>(config.Skills.startingSkills);
        for (RegistrySupplier<? extends BaseUniqueSkill> entry : UniqueSkills.ALL) {
            BaseUniqueSkill skill = entry.get();
            ResourceLocation id = skill.getRegistryName();
            if (id == null) {
                continue;
            }
            // A skill whose inReincarnationPool() is false is removed even when adding, so turning
            // that off for one skill also takes it out of an existing config.
            if (add && skill.inReincarnationPool()) {
                skills.add(id.toString());
            } else {
                skills.remove(id.toString());
            }
        }
        boolean changed = applyRaces(config.Races, add);

        List<String> before = config.Skills.startingSkills;
        // Equal size plus containsAll means the same elements, because skills holds no duplicates;
        // order is not compared. For example, before [a, b] and skills {b, a} skip the rewrite.
        if (skills.size() == before.size() && skills.containsAll(before)) {
            // Only the race lists changed, so the config is saved without replacing the skill
            // list.
            if (changed) {
                config.save();
            }
            return;
        }

        // Both counts are taken against the old list before it is replaced, and they only feed the
        // log line.
        long added = skills.stream().filter(id -> !before.contains(id)).count();
        long removed = before.stream().filter(id -> !skills.contains(id)).count();
        config.Skills.startingSkills = new ArrayList<>(skills);
        config.save();

        TensuraRagnarok.LOGGER.info("Reincarnation pool: {} Ragnarok skills added, {} taken out", added, removed);
    }

    private static boolean applyRaces(ReincarnationConfig.Races races, boolean add) {
        if (races == null) {
            return false;
        }

        boolean changed = false;
        // List.of rejects null elements, so a missing race list throws here and ends the pass
        // through the catch in onServerAboutToStart.
        List<List<String>> sets = List.of(
                races.startingRaces,
                races.randomRaces,
                races.reincarnationRaces,
                races.reincarnationRandomRaces);
        for (int i = 0; i < sets.size(); i++) {
            Set<String> series = new LinkedHashSet<>(sets.get(i));
            // Set.add and Set.remove report whether the set changed, so a list already in the
            // wanted state keeps its original List object.
            boolean seriesChanged = add ? series.add(ASHBORN) : series.remove(ASHBORN);
            if (!seriesChanged) {
                continue;
            }

            changed = true;
            List<String> updated = new ArrayList<>(series);
            // The index follows the order of the List.of above. The edited copy has to be assigned
            // back, because the original list was not modified.
            switch (i) {
                case 0 -> races.startingRaces = updated;
                case 1 -> races.randomRaces = updated;
                case 2 -> races.reincarnationRaces = updated;
                default -> races.reincarnationRandomRaces = updated;
            }
        }
        return changed;
    }
}
