/*
 * Builds one Brigadier command tree under the literal "ragnarok" and registers it when the command
 * registration event fires. The tree has a plain "version" reply plus herald and truename
 * branches, and each branch leaf takes a single player target. Every player leaf is built by
 * player(), which resolves the "player" argument and passes the ServerPlayer to a PlayerCommand
 * method reference. Herald leaves set the awake state on the target's Ragnarok's Herald skill
 * instance, and truename leaves start the trial, read or clear its completion flag, or grant the
 * completion reward directly. Handlers return 1 on success and 0 on failure, as the Brigadier
 * result count.
 */
package com.daltario.tensura_ragnarok.command;

import com.daltario.tensura_ragnarok.ability.skill.unique.RagnaroksHeraldSkill;
import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Admin commands. Everything sits under one /ragnarok root.
 */
public final class RagnarokCommands {

    private RagnarokCommands() {
    }

    /**
     * The tree is built in full and then registered with one register call. Because
     * requires(hasPermission(2)) sits on the root node, Brigadier checks it before reaching any
     * child, so every subcommand needs permission level 2.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("ragnarok")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("version")
                        .executes(ctx -> {
                            // The false flag keeps this reply from being broadcast to other
                            // operators, since it only reports state.
                            ctx.getSource().sendSuccess(() -> Component.literal("Tensura Ragnarok is loaded."), false);
                            return 1;
                        }))
                .then(Commands.literal("herald")
                        .then(Commands.literal("awaken").then(player(RagnarokCommands::heraldAwaken)))
                        .then(Commands.literal("seal").then(player(RagnarokCommands::heraldSeal))))
                .then(Commands.literal("truename")
                        .then(Commands.literal("start").then(player(RagnarokCommands::trueNameStart)))
                        .then(Commands.literal("reset").then(player(RagnarokCommands::trueNameReset)))
                        .then(Commands.literal("status").then(player(RagnarokCommands::trueNameStatus)))
                        .then(Commands.literal("complete").then(player(RagnarokCommands::trueNameComplete))));
        event.getDispatcher().register(root);
    }

    /**
     * Each leaf declares its argument under the name "player", and run() reads it back by that
     * same name. If one name is renamed without the other, getPlayer fails at run time.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ?> player(PlayerCommand command) {
        return Commands.argument("player", EntityArgument.player())
                .executes(ctx -> run(ctx, command));
    }

    /**
     * If the selector matches no player, EntityArgument.getPlayer throws CommandSyntaxException.
     * Brigadier then reports the error to the sender, and the handler never runs.
     */
    private static int run(CommandContext<CommandSourceStack> ctx, PlayerCommand command) throws CommandSyntaxException {
        return command.run(ctx, EntityArgument.getPlayer(ctx, "player"));
    }

    /**
     * This is a single-method interface, so the private handlers below can be passed as method
     * references. Unlike run(), it declares no CommandSyntaxException, so handlers cannot throw
     * it.
     */
    private interface PlayerCommand {
        int run(CommandContext<CommandSourceStack> ctx, ServerPlayer player);
    }

    // ---- Herald ----

    private static int heraldAwaken(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        return herald(ctx, player, true);
    }

    private static int heraldSeal(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        return herald(ctx, player, false);
    }

    /**
     * Awaken and seal share this path and differ only in the awake flag. A player without the
     * skill gets a failure message and result 0. Otherwise setAwake receives the player's own
     * skill instance, not the registry entry.
     */
    private static int herald(CommandContext<CommandSourceStack> ctx, ServerPlayer player, boolean awake) {
        // This fails with ClassCastException if the registered entry is not a
        // RagnaroksHeraldSkill.
        RagnaroksHeraldSkill skill = UniqueSkills.RAGNAROKS_HERALD.get();
        // The skill is looked up on the player by the registry name of the registered entry, so an
        // empty Optional means the player lacks this skill.
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(player).getSkill(skill.getRegistryName());
        if (instance.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal(player.getName().getString() + " doesn't have Ragnarok's Herald."));
            return 0;
        }
        skill.setAwake(instance.get(), player, awake);
        // The true flag broadcasts the change to other operators and logs it, because it alters
        // player state.
        ctx.getSource().sendSuccess(() -> Component.literal((awake ? "Awakened" : "Sealed") + " Ragnarok's Herald for " + player.getName().getString() + "."), true);
        return 1;
    }

    // ---- True Name Trial ----

    private static int trueNameStart(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        // Success depends only on the boolean that start returns. A false result sends a failure
        // message and yields 0 instead of a broadcast.
        if (TrueNameTrial.start(player)) {
            ctx.getSource().sendSuccess(() -> Component.literal("Started the True Name Trial for " + player.getName().getString() + "."), true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.literal("Could not start the trial for " + player.getName().getString() + "."));
        return 0;
    }

    private static int trueNameReset(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        // Only the completion flag is cleared here, and this handler makes no EP change of its
        // own.
        TrueNameTrial.clearDone(player);
        ctx.getSource().sendSuccess(() -> Component.literal("Reset True Name completion for " + player.getName().getString() + "."), true);
        return 1;
    }

    private static int trueNameStatus(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        // Both flags are read before the message is built. The reply is sent with false, so it is
        // not broadcast.
        boolean done = TrueNameTrial.hasDone(player);
        boolean inTrial = TrueNameTrial.isInTrial(player);
        ctx.getSource().sendSuccess(() -> Component.literal(player.getName().getString() + " True Name done: " + done + ", currently in trial: " + inTrial), false);
        return 1;
    }

    private static int trueNameComplete(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        // No hasDone check is made first, so every run calls multiplyMaxEP again with 3.0, even
        // for a player already marked done. The multiply happens before setDone.
        EnergyHelper.multiplyMaxEP(player, 3.0);
        TrueNameTrial.setDone(player);
        ctx.getSource().sendSuccess(() -> Component.literal("Granted True Name reward (3x EP) to " + player.getName().getString() + "."), true);
        return 1;
    }
}
