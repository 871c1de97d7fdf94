// Stand-in for ManasCore's mod entry: the host constructs it with ManasCore's mod bus before the mods that use it;
// it creates the skill and race registries and fills the skill registry when RegisterEvent is posted.
package io.github.manasmods.manascore;

import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ManasCore {
    public ManasCore(IEventBus modBus) {
        RaceRegistry.REGISTRY.key();
        modBus.addListener(RegisterEvent.class, SkillRegistry.SKILLS::onRegister);
    }
}
