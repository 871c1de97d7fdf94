/*
 * Sets up skill tests on the running example host. The caster overloads chain down to the
 * three-argument form, which logs a player in, gives it its own spot, learns and slots the skill
 * and sets its magicule; the other overloads then add aura. Targets are placed relative to a
 * caster. tap and hold drive the skill key through the player's skill storage, and hold advances
 * the whole server between press and release. The static placement counter is the only state the
 * helpers keep.
 */
package com.daltario.tensura_ragnarok;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The skill tests' casters and targets, and the skill keys as the server hears them, on the running example host. */
final class SkillUse {
    /**
     * Counts the casters placed in this JVM run and is never reset, so each caster gets a fresh
     * spot: the first at x 100.5, the second at 200.5, all at z 0.5.
     */
    private static int placed;

    /** A player with the skill learned and slotted and the given magicule, alone in a spot (100 blocks apart) facing +Z. */
    static ServerPlayer caster(String name, ManasSkill skill, double magicule) {
        ServerPlayer player = ExampleServer.boot(true).login(name);
        // Yaw 0 faces +Z, so a target that target() places at a larger z stands straight ahead of
        // the caster.
        player.moveTo(100 * ++placed + 0.5, 0, 0.5, 0.0F, 0.0F);
        SkillAPI.getSkillsFrom(player).learnSkill(skill);
        TensuraStorages.getSlottedSkillsFrom(player).add(skill);
        TensuraStorages.getExistenceFrom(player).setMagicule(magicule);
        return player;
    }

    /** A caster with the given magicule and aura. */
    static ServerPlayer caster(String name, ManasSkill skill, double magicule, double aura) {
        ServerPlayer player = caster(name, skill, magicule);
        TensuraStorages.getExistenceFrom(player).setAura(aura);
        return player;
    }

    /** A caster with energy to spare: 100,000 magicule and aura. */
    static ServerPlayer caster(String name, ManasSkill skill) {
        return caster(name, skill, 100_000, 100_000);
    }

    /** A player with 1000 health standing {@code ahead} blocks in front of the caster, facing it. */
    static ServerPlayer target(String name, ServerPlayer caster, double ahead) {
        ServerPlayer player = ExampleServer.boot(true).login(name);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        player.setHealth(1000.0F);
        // Keeps the caster's x and y and moves z by ahead; yaw 180 turns the target to face -Z,
        // back toward the caster.
        player.moveTo(caster.getX(), caster.getY(), caster.getZ() + ahead, 180.0F, 0.0F);
        return player;
    }

    static ManasSkillInstance instance(ServerPlayer player, ManasSkill skill) {
        // Throws NoSuchElementException when the player does not have the skill.
        return SkillAPI.getSkillsFrom(player).getSkill(skill).orElseThrow();
    }

    /** Press and release the skill key in the given mode. */
    static void tap(ServerPlayer player, ManasSkill skill, int mode) {
        SkillAPI.getSkillsFrom(player).handleSkillPress(skill, 0, mode);
        // The release follows the press with no tick between them, so the skill gets both in the
        // same server tick.
        SkillAPI.getSkillsFrom(player).handleSkillRelease(skill);
    }

    /** Press the skill key in the given mode, hold it for {@code ticks} server ticks, then release it. */
    static void hold(ServerPlayer player, ManasSkill skill, int mode, int ticks) {
        SkillAPI.getSkillsFrom(player).handleSkillPress(skill, 0, mode);
        ExampleServer.boot(true).tick(ticks);
        SkillAPI.getSkillsFrom(player).handleSkillRelease(skill);
    }

    static double magicule(ServerPlayer player) {
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    /** The text of the last chat or action-bar message the player got. */
    static String lastMessage(ServerPlayer player) {
        // Walks the received log from the newest entry back, skipping every entry that is not a
        // Message, and returns the first message's text; an empty log, or one with no message,
        // gives an empty string.
        for (int i = player.received.size() - 1; i >= 0; i--) {
            if (player.received.get(i) instanceof ServerPlayer.Message message) return message.text().getString();
        }
        return "";
    }
}
