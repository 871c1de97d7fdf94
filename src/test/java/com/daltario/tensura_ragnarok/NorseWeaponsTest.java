package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.entity.skill.SpectralBladeEntity;
import com.daltario.tensura_ragnarok.item.weapon.NorseWeaponItem;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.item.ModWeapons;

import example.ExampleServer;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

/** J53: the Norse weapons' skills on right click, as the server's game mode uses the item in hand. */
class NorseWeaponsTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** A player with the weapon in the main hand, attack 10 and the energy given, facing +Z at x. */
    private static ServerPlayer wielder(String name, Item weapon, double aura, double magicule, double x) {
        ServerPlayer player = HOST.login(name);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weapon));
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10.0);
        TensuraStorages.getExistenceFrom(player).setAura(aura);
        TensuraStorages.getExistenceFrom(player).setMagicule(magicule);
        player.teleportTo(x, 0, 0);
        return player;
    }

    private static ServerPlayer foe(String name, double x, double z) {
        ServerPlayer foe = HOST.login(name);
        foe.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        foe.setHealth(100.0F);
        foe.teleportTo(x, 0, z);
        return foe;
    }

    private static AnimatableInstanceCache.Trigger last(NorseWeaponItem weapon) {
        List<AnimatableInstanceCache.Trigger> triggers = weapon.getAnimatableInstanceCache().getTriggers();
        return triggers.isEmpty() ? null : triggers.get(triggers.size() - 1);
    }

    private static InteractionResult rightClick(ServerPlayer player, InteractionHand hand) {
        return player.gameMode.useItem(player, player.level(), player.getItemInHand(hand), hand);
    }

    @Test
    void anvilSplitterStrikesAlongTheFacingThenTheAftershock() {
        ServerPlayer sigurd = wielder("Sigurd", ModWeapons.GRAM.get(), 2000, 0, 100);
        ServerPlayer fafnir = foe("Fafnir", 100, 6.4);
        assertEquals(InteractionResult.CONSUME, rightClick(sigurd, InteractionHand.MAIN_HAND));
        assertEquals(500.0, TensuraStorages.getExistenceFrom(sigurd).getAura(), 1e-9);
        assertTrue(sigurd.getCooldowns().isOnCooldown(ModWeapons.GRAM.get()));
        assertTrue(sigurd.swinging);
        AnimatableInstanceCache.Trigger anim = last(ModWeapons.GRAM.get());
        assertEquals(sigurd, anim.entity());
        assertEquals("skill", anim.controller());
        assertTrue(anim.played());
        HOST.tick(9);
        // 2.4 x attack 10 when the second impact lands, then half of it at the aftershock.
        assertEquals(76.0F, fafnir.getHealth(), 1e-4);
        assertTrue(fafnir.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)));
        HOST.tick(12);
        assertEquals(64.0F, fafnir.getHealth(), 1e-4);
    }

    @Test
    void swordThatFightsAloneSummonsTheSpectralBlade() {
        ServerPlayer freyr = wielder("Freyr", ModWeapons.FREYRS_SWORD.get(), 0, 3000, 200);
        ServerPlayer beli = foe("Beli", 200, 5);
        assertEquals(InteractionResult.CONSUME, rightClick(freyr, InteractionHand.MAIN_HAND));
        assertEquals(800.0, TensuraStorages.getExistenceFrom(freyr).getMagicule(), 1e-9);
        SpectralBladeEntity blade = (SpectralBladeEntity) freyr.level()
                .getEntity(freyr.getPersistentData().getInt("RagnarokSpectralBlade"));
        assertTrue(blade.isAlive());
        HOST.tick(7);
        // The blade flies at the foe in sight and its first stroke deals 55% of the attack.
        assertEquals(94.5F, beli.getHealth(), 1e-3);
    }

    @Test
    void nineLocksBindTheFocusThenTheGateBursts() {
        ServerPlayer surtr = wielder("Surtr", ModWeapons.LAEVATEINN.get(), 1500, 0, 300);
        ServerPlayer frey = foe("Frey", 300, 10);
        assertEquals(InteractionResult.CONSUME, rightClick(surtr, InteractionHand.MAIN_HAND));
        assertEquals(100.0, TensuraStorages.getExistenceFrom(surtr).getAura(), 1e-9);
        HOST.tick(19);
        // Nine locks of 0.3 x attack, then the gate bursts for 1.6 x attack.
        assertEquals(73.0F, frey.getHealth(), 1e-3);
        HOST.tick(4);
        assertEquals(57.0F, frey.getHealth(), 1e-3);
        assertTrue(frey.hasEffect(ModEffects.SEARED));
        assertEquals(3, frey.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }

    @Test
    void hodrsThrowSendsAHomingSpearAtTheFocus() {
        ServerPlayer hodr = wielder("Hodr", ModWeapons.MISTILTEINN.get(), 0, 2000, 400);
        ServerPlayer baldur = foe("Baldur", 400, 12);
        assertEquals(InteractionResult.CONSUME, rightClick(hodr, InteractionHand.MAIN_HAND));
        assertEquals(400.0, TensuraStorages.getExistenceFrom(hodr).getMagicule(), 1e-9);
        // The spear leaves after the wind-up, aimed straight ahead of where the player looks then.
        hodr.setYRot(20.0F);
        HOST.tick(14);
        // 3 x attack, x1.5 on a target at or above 90% health.
        assertEquals(55.0F, baldur.getHealth(), 1e-3);
        assertEquals(6, baldur.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(baldur.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)));
    }

    @Test
    void onlyTheMainHandWithEnoughEnergyAndNoCooldownCasts() {
        // In the off hand the weapon passes the click on: nothing is paid or cast.
        ServerPlayer odin = wielder("Odin", ModWeapons.GRAM.get(), 5000, 0, 500);
        ItemStack gram = odin.getMainHandItem();
        odin.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        odin.setItemSlot(EquipmentSlot.OFFHAND, gram);
        AnimatableInstanceCache.Trigger before = last(ModWeapons.GRAM.get());
        assertEquals(InteractionResult.PASS, rightClick(odin, InteractionHand.OFF_HAND));
        assertEquals(5000.0, TensuraStorages.getExistenceFrom(odin).getAura(), 1e-9);
        assertFalse(odin.getCooldowns().isOnCooldown(ModWeapons.GRAM.get()));

        // Short of the cost it fails: nothing paid, no cooldown, no animation.
        ServerPlayer loki = wielder("Loki", ModWeapons.LAEVATEINN.get(), 1399, 5000, 600);
        assertEquals(InteractionResult.FAIL, rightClick(loki, InteractionHand.MAIN_HAND));
        assertEquals(1399.0, TensuraStorages.getExistenceFrom(loki).getAura(), 1e-9);
        assertEquals(5000.0, TensuraStorages.getExistenceFrom(loki).getMagicule(), 1e-9);
        assertFalse(loki.getCooldowns().isOnCooldown(ModWeapons.LAEVATEINN.get()));
        assertEquals(before, last(ModWeapons.GRAM.get()));

        // Cast once, the weapon cools down for its seconds and a second click does nothing meanwhile.
        odin.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        odin.setItemSlot(EquipmentSlot.MAINHAND, gram);
        assertEquals(InteractionResult.CONSUME, rightClick(odin, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.PASS, rightClick(odin, InteractionHand.MAIN_HAND));
        assertEquals(3500.0, TensuraStorages.getExistenceFrom(odin).getAura(), 1e-9);
        HOST.tick(239);
        assertTrue(odin.getCooldowns().isOnCooldown(ModWeapons.GRAM.get()));
        HOST.tick(1);
        assertEquals(InteractionResult.CONSUME, rightClick(odin, InteractionHand.MAIN_HAND));
    }

    @Test
    void aKillByHodrsThrowArcsOnceToTheNearestFoe() {
        ServerPlayer hodr = wielder("Hodur", ModWeapons.MISTILTEINN.get(), 0, 5000, 700);
        ServerPlayer baldr = foe("Baldr", 700, 12);
        ServerPlayer nanna = foe("Nanna", 706, 12);
        baldr.setHealth(20.0F);
        rightClick(hodr, InteractionHand.MAIN_HAND);
        HOST.tick(30);
        assertFalse(baldr.isAlive());
        // The dart arcs on at 60% power: 30 x 1.5 x 0.6 on a foe at full health.
        assertEquals(73.0F, nanna.getHealth(), 1e-3);
    }
}
