package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Forwards kills and player ticks to our unique skills, and once a second sweeps up after the
 * unique skills a player does not have. Skills opt in by overriding {@link BaseUniqueSkill#onKill}
 * and {@link BaseUniqueSkill#onRealTick}.
 */
public final class RagnarokPassiveHandler {

    private RagnarokPassiveHandler() {}

    public static void onDeath(LivingDeathEvent event) {
        // Skills are only fed on the server.
        if (event.getEntity().level().isClientSide) return;
        // Only kills credited to a player entity reach the skills.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (instance.getSkill() instanceof BaseUniqueSkill skill) {
                skill.onKill(instance, player, event.getEntity());
            }
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (instance.getSkill() instanceof BaseUniqueSkill skill) {
                skill.onRealTick(instance, player);
            }
        }
        // Housekeeping runs once a second.
        if (player.tickCount % 20 != 0) return;
        // Each unique skill the player lacks gets a sweep for that player.
        for (RegistrySupplier<? extends BaseUniqueSkill> entry : UniqueSkills.ALL) {
            BaseUniqueSkill skill = entry.get();
            // Skills without a registry name cannot be looked up and are skipped.
            if (skill.getRegistryName() == null) continue;
            if (storage.getSkill(skill.getRegistryName()).isPresent()) continue;
            skill.sweepFor(player); // the player lacks this skill
        }
        // Runs after the per-skill sweeps, once a second.
        BaseUniqueSkill.sweepClaims(player);
    }
}
