/*
 * Helpers the relic tests share to equip relics, fire abilities, land hits and set up targets on
 * the running example host. use sends the same client-to-server payload as the relic key, so the
 * server's handler runs just as it does for a real press.
 */
package com.daltario.tensura_ragnarok;

import com.daltario.tensura_ragnarok.network.RelicAbilityPayload;

import example.ExampleServer;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;

/** The relic tests' relics worn and keyed, swings, and players to strike, on the running example host. */
final class RelicUse {
    static boolean wear(ServerPlayer player, String slot, int index, ItemLike relic) {
        // Returns whether Curios accepted the stack, which the tests use to check the one-copy
        // rule.
        return CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio(slot, index, new ItemStack(relic));
    }

    /** The client's own player's relic key, as the server hears it. */
    static void use(ItemLike relic) {
        // The payload carries only the item's registry id.
        PacketDistributor.sendToServer(new RelicAbilityPayload(BuiltInRegistries.ITEM.getKey(relic.asItem())));
    }

    /** A melee swing that lands: the attacker strikes the target directly. */
    static void swing(ServerPlayer attacker, ServerPlayer target, float amount) {
        // The damage source carries the attacker, so the hit counts as theirs.
        target.hurt(TensuraDamageTypes.getEntityDamageSource(target.level(), DamageTypes.PLAYER_ATTACK, attacker), amount);
    }

    /** A player to be struck: 1000 health, standing {@code ahead} blocks in front of Dev (who looks along +z). */
    static ServerPlayer foe(String name, ServerPlayer dev, double ahead) {
        ServerPlayer foe = ExampleServer.boot(true).login(name);
        foe.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        foe.setHealth(1000);
        // Only z is offset, so the foe is in front of Dev only while Dev's yaw is 0.
        foe.teleportTo(dev.getX(), dev.getY(), dev.getZ() + ahead);
        return foe;
    }
}
