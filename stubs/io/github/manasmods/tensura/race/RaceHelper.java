// Stand-in for Tensura's race helper: evolving an entity's race, as the evolve button of Tensura's race menu does on the
// server. The next race is the current one's default evolution; it is set (through ManasCore's race storage) only when
// every evolution requirement it declares is met (their weights, which only show progress, are not read): the maximum
// EP, the bosses slain, awakening as True Demon Lord or Hero.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.entity.LivingEntity;

public final class RaceHelper {
    private RaceHelper() {
    }

    /** Evolves the entity to its race's default evolution; false (the race kept) when there is none or a requirement is unmet. */
    public static boolean evolveRace(LivingEntity entity) {
        ManasRaceInstance current = RaceAPI.getRaceFrom(entity).getRace().orElse(null);
        if (current == null) return false;
        ManasRace next = current.getRace().getDefaultEvolution(current, entity);
        if (next == null) return false;
        if (next instanceof DefaultRace race) {
            for (EvolutionRequirement requirement : race.getEvolutionRequirements(current, entity).keySet()) {
                if (!isMet(requirement, entity)) return false;
            }
        }
        RaceAPI.getRaceFrom(entity).setRace(next);
        return true;
    }

    private static boolean isMet(EvolutionRequirement requirement, LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (requirement instanceof EvolutionRequirement.EPRequirement ep) return EnergyHelper.getMaxEP(entity) >= ep.ep();
        if (requirement instanceof EvolutionRequirement.BossRequirement bosses) return existence.getBossKills() >= bosses.bosses();
        return requirement instanceof EvolutionRequirement.AwakenRequirement && (existence.isTrueDemonLord() || existence.isTrueHero());
    }
}
