// Stand-in for Tensura's IAbilityCreator: a skill that lets its owner pick a skill to create from a menu. The menu is
// kept per player until the host completes it with Menu.choose.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public interface IAbilityCreator {
    /** The creation menu each player has open. */
    Map<ServerPlayer, Menu> OPEN_MENUS = new WeakHashMap<>();

    int getCreationCooldown(ManasSkillInstance instance, Player player);

    int getCreatedSkillTimer(ManasSkillInstance instance, Player player);

    void onGainingCreatingMastery(ManasSkillInstance instance, Player player);

    boolean allowToCreateDuplicateAbility(ManasSkillInstance instance, Player player, ManasSkill skill);

    void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance created);

    default void openSkillCreationMenu(ManasSkillInstance instance, ServerPlayer player, int mode, List<ResourceLocation> skills) {
        OPEN_MENUS.put(player, new Menu(this, instance, mode, List.copyOf(skills)));
    }

    record Menu(IAbilityCreator creator, ManasSkillInstance instance, int mode, List<ResourceLocation> skills) {
        /** The player picks {@code id} from the menu: the creator makes it, gains mastery and cools down. */
        public boolean choose(ServerPlayer player, ResourceLocation id) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (OPEN_MENUS.get(player) != this || skill == null || !skills.contains(id)) return false;
            OPEN_MENUS.remove(player);
            if (!creator.allowToCreateDuplicateAbility(instance, player, skill)
                    && SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent()) return false;
            creator.onCreateAbility(instance, player, skill.createDefaultInstance());
            creator.onGainingCreatingMastery(instance, player);
            instance.setCoolDown(creator.getCreationCooldown(instance, player), mode);
            instance.markDirty();
            return true;
        }
    }
}
