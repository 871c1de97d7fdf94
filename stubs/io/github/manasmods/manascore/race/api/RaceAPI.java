// Stand-in for ManasCore's RaceAPI: the race registry and each living entity's race storage.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.race.impl.RaceStorage;
import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private RaceAPI() {
    }

    public static RaceStorage getRaceFrom(LivingEntity entity) {
        return RaceStorage.of(entity);
    }
}
