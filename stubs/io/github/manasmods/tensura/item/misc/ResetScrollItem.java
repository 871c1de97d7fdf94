// Stand-in for Tensura's ResetScrollItem: resetEverything takes a player's race, skills, slots and existence data
// back to the start.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Forgets every learned skill, empties the slotted skills and clears the race, then resets each
 * existence value and calls markDirty once at the end.
 */
public class ResetScrollItem extends Item {
    public ResetScrollItem(Item.Properties properties) {
        super(properties);
    }

    public static void resetEverything(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : skills.getLearnedSkills()) skills.forgetSkill(instance.getSkill());
        TensuraStorages.getSlottedSkillsFrom(player).clear();
        RaceAPI.getRaceFrom(player).setRace(null);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(0);
        existence.setAura(0);
        existence.setName(null);
        existence.setNameable(true);
        existence.setTrueHero(false);
        existence.setTrueDemonLord(false);
        existence.setDemonLordSeed(false);
        existence.setSoulPoints(0);
        existence.markDirty();
    }
}
