package com.daltario.tensura_ragnarok.item.weapon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * One active weapon ability: its energy cost, cooldown in ticks, a
 * precondition and the server-side cast.
 */
public record WeaponSkill(String name, double aura, double magicule, int cooldown, Check check, Cast cast) {
    @FunctionalInterface
    public interface Check {
        /**
         * Runs on the server before the energy test; false fails the use with no cooldown.
         */
        boolean test(ServerLevel level, ServerPlayer caster);
    }

    @FunctionalInterface
    public interface Cast {
        void run(ServerLevel level, ServerPlayer caster, ItemStack stack);
    }

    // Cooldown is given in seconds and stored in ticks; the check always passes.
    public static WeaponSkill of(String name, double aura, double magicule, int cooldownSeconds, Cast cast) {
        // Example: 8 seconds is stored as 160 ticks; the tooltip divides by 20 to show it again.
        return new WeaponSkill(name, aura, magicule, cooldownSeconds * 20, (level, caster) -> true, cast);
    }
}
