package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.item.ModRelics;

import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.mojang.blaze3d.platform.InputConstants;

import example.ExampleServer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;

/** J46–J51: relics worn in Curios slots, their abilities, triggers, cooldowns, synergies and tooltip. */
class RelicsTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The first player to log in is the client's own player. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    private static boolean wear(ServerPlayer player, String slot, int index, ItemLike relic) {
        return CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio(slot, index, new ItemStack(relic));
    }

    private static void takeOff(ServerPlayer player, String slot, int index) {
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio(slot, index, ItemStack.EMPTY);
    }

    /** J46: boons while worn, one copy only, the tick hooks run, all taken off on unequip. */
    @Test
    void wearingAppliesBoonsRunsTicksAndTakesAllOff() {
        ServerPlayer wearer = HOST.login("Wearer");
        wearer.teleportTo(100, 0, 0);
        assertTrue(wear(wearer, "head", 0, ModRelics.HELM_OF_AWE.get()));
        assertEquals(6.0, wearer.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        assertEquals(0.095, wearer.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertFalse(wear(wearer, "head", 1, ModRelics.HELM_OF_AWE.get()));

        // Ulfhednar's pack: +5% base attack per enemy within 8 blocks, once a second.
        ServerPlayer foe = HOST.login("PackFoe");
        foe.setPos(wearer.getX() + 3, wearer.getY(), wearer.getZ());
        assertTrue(wear(wearer, "body", 0, ModRelics.ULFHEDNAR_SHIELD.get()));
        HOST.tick(20);
        assertEquals(1.05, wearer.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);

        // Yggdrasil's rooting: 2% of max health a second while crouching still.
        assertTrue(wear(wearer, "charm", 0, ModRelics.YGGDRASIL_SAPLING.get()));
        wearer.setShiftKeyDown(true);
        wearer.setHealth(10.0F);
        HOST.tick(20);
        assertEquals(10.4F, wearer.getHealth(), 1e-4);
        wearer.setShiftKeyDown(false);

        takeOff(wearer, "head", 0);
        takeOff(wearer, "body", 0);
        takeOff(wearer, "charm", 0);
        assertEquals(0.0, wearer.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        assertEquals(0.1, wearer.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(1.0, wearer.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        HOST.tick(20);
        assertEquals(10.4F, wearer.getHealth(), 1e-4);
    }

    /** J47: the relic key on the client sends the payload; the server's handler runs the armed relic's ability. */
    @Test
    void theRelicKeyUsesTheWornRelicsAbility() {
        assertTrue(wear(DEV, "belt", 0, ModRelics.MEGINGJORD.get()));
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_J));
        HOST.tick(1);
        // Megingjord: Strength III and full knockback resistance for 8 s; its 50 s cooldown starts on both sides.
        assertEquals(2, DEV.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertEquals(1.0, DEV.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        assertEquals(1000, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.MEGINGJORD));
        assertTrue(Minecraft.getInstance().player.getCooldowns().isOnCooldown(ModRelics.MEGINGJORD.get()));
        HOST.tick(160);
        assertEquals(0.0, DEV.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        takeOff(DEV, "belt", 0);
    }
}
