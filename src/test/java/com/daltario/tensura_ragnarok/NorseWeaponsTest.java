/*
 * Drives the Norse weapons end to end on one shared booted server: right clicks go through the
 * server game mode, and then engravings and tooltips are checked. Each test puts its wielder at
 * its own x column, so skills, blades and area hits from one test stay out of reach of the others.
 * The wielder's attack is 10 and each foe has 100 health, so every expected health value is 100
 * minus a multiple of 10. Energy costs are read from before-and-after storage values. Timed
 * effects are checked by advancing the server a set number of ticks with HOST.tick.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.entity.skill.SpectralBladeEntity;
import com.daltario.tensura_ragnarok.item.weapon.NorseWeaponItem;
import com.daltario.tensura_ragnarok.item.weapon.WeaponEngravings;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.item.ModWeapons;

import example.ExampleServer;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

/**
 * The Norse weapons' skills on right click (as the server's game mode uses the item in hand), their engravings
 * and their tooltip.
 */
class NorseWeaponsTest {
    /**
     * Booted once for the class; every test logs new players into this same server and world.
     */
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** A player with the weapon in the main hand, attack 10 and the energy given, facing +Z at x. */
    private static ServerPlayer wielder(String name, Item weapon, double aura, double magicule, double x) {
        // Attack base 10 turns each skill multiplier straight into damage, e.g. 2.4 x 10 = 24.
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
        // Max health 100 lets a lost amount read directly off the remaining health.
        foe.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        foe.setHealth(100.0F);
        foe.teleportTo(x, 0, z);
        return foe;
    }

    private static AnimatableInstanceCache.Trigger last(NorseWeaponItem weapon) {
        // The trigger list belongs to the item, which is a single registered instance, so triggers
        // pile up across tests; only the newest is returned, or null when none was recorded.
        List<AnimatableInstanceCache.Trigger> triggers = weapon.getAnimatableInstanceCache().getTriggers();
        return triggers.isEmpty() ? null : triggers.get(triggers.size() - 1);
    }

    private static InteractionResult rightClick(ServerPlayer player, InteractionHand hand) {
        // Going through gameMode.useItem rather than calling the item directly means the game
        // mode's own checks run first, such as the item cooldown that makes a second click return
        // PASS.
        return player.gameMode.useItem(player, player.level(), player.getItemInHand(hand), hand);
    }

    /** Gram's Anvil Splitter is paid in aura, cools the weapon, plays its animation and splits the ground ahead. */
    @Test
    void anvilSplitterStrikesAlongTheFacingThenTheAftershock() {
        ServerPlayer sigurd = wielder("Sigurd", ModWeapons.GRAM.get(), 2000, 0, 100);
        // Fafnir stands 6.4 blocks ahead on the facing axis (+Z), so he is inside the line of
        // impacts and the aftershock.
        ServerPlayer fafnir = foe("Fafnir", 100, 6.4);
        // Between two impacts, in reach of both, still struck once.
        ServerPlayer regin = foe("Regin", 100, 4.8);
        assertEquals(InteractionResult.CONSUME, rightClick(sigurd, InteractionHand.MAIN_HAND));
        // 2000 - 1500 = 500: the Anvil Splitter costs 1500 aura, the same figure the tooltip
        // shows.
        assertEquals(500.0, TensuraStorages.getExistenceFrom(sigurd).getAura(), 1e-9);
        assertTrue(sigurd.getCooldowns().isOnCooldown(ModWeapons.GRAM.get()));
        assertTrue(sigurd.swinging);
        AnimatableInstanceCache.Trigger anim = last(ModWeapons.GRAM.get());
        assertEquals(sigurd, anim.entity());
        assertEquals("skill", anim.controller());
        assertTrue(anim.played());
        // Nine ticks cover the wind-up up to the second impact; 100 - 24 = 76 for both foes shows
        // Regin was not struck again by a later impact.
        HOST.tick(9);
        // 2.4 x attack 10 when the second impact lands, then half of it at the aftershock.
        assertEquals(76.0F, fafnir.getHealth(), 1e-4);
        assertEquals(76.0F, regin.getHealth(), 1e-4);
        assertTrue(fafnir.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)));
        // Twelve more ticks reach the aftershock: 76 - 12 = 64.
        HOST.tick(12);
        assertEquals(64.0F, fafnir.getHealth(), 1e-4);
    }

    /** Freyr's sword pays magicules and summons the spectral blade at the foe in sight. */
    @Test
    void swordThatFightsAloneSummonsTheSpectralBlade() {
        ServerPlayer freyr = wielder("Freyr", ModWeapons.FREYRS_SWORD.get(), 0, 3000, 200);
        ServerPlayer beli = foe("Beli", 200, 5);
        assertEquals(InteractionResult.CONSUME, rightClick(freyr, InteractionHand.MAIN_HAND));
        // 3000 - 800 = 2200 magicules are paid for the cast.
        assertEquals(800.0, TensuraStorages.getExistenceFrom(freyr).getMagicule(), 1e-9);
        // The summoned blade's entity id is kept in the wielder's persistent data under
        // RagnarokSpectralBlade, and the test looks the blade up through it.
        SpectralBladeEntity blade = (SpectralBladeEntity) freyr.level()
                .getEntity(freyr.getPersistentData().getInt("RagnarokSpectralBlade"));
        assertTrue(blade.isAlive());
        HOST.tick(7);
        // The blade flies at the foe in sight and its first stroke deals 55% of the attack.
        assertEquals(94.5F, beli.getHealth(), 1e-3);
    }

    /** Laevateinn's Nine Locks centre on the foe in sight. */
    @Test
    void nineLocksBindTheFocusThenTheGateBursts() {
        ServerPlayer surtr = wielder("Surtr", ModWeapons.LAEVATEINN.get(), 1500, 0, 300);
        ServerPlayer frey = foe("Frey", 300, 10);
        assertEquals(InteractionResult.CONSUME, rightClick(surtr, InteractionHand.MAIN_HAND));
        // 1500 - 100 = 1400 aura, which is why Loki's 1399 in the cooldown test falls short.
        assertEquals(100.0, TensuraStorages.getExistenceFrom(surtr).getAura(), 1e-9);
        HOST.tick(19);
        // Nine locks of 0.3 x attack, then the gate bursts for 1.6 x attack.
        assertEquals(73.0F, frey.getHealth(), 1e-3);
        HOST.tick(4);
        assertEquals(57.0F, frey.getHealth(), 1e-3);
        assertTrue(frey.hasEffect(ModEffects.SEARED));
        assertEquals(3, frey.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }

    /** Mistilteinn's Hodr's Throw. */
    @Test
    void hodrsThrowSendsAHomingSpearAtTheFocus() {
        ServerPlayer hodr = wielder("Hodr", ModWeapons.MISTILTEINN.get(), 0, 2000, 400);
        ServerPlayer baldur = foe("Baldur", 400, 12);
        assertEquals(InteractionResult.CONSUME, rightClick(hodr, InteractionHand.MAIN_HAND));
        // 2000 - 400 = 1600 magicules.
        assertEquals(400.0, TensuraStorages.getExistenceFrom(hodr).getMagicule(), 1e-9);
        // The spear leaves after the wind-up along the look of that moment; it homes in on the foe locked at the cast.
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
        // Taken before the off-hand click, so the later equality shows that click queued no Gram
        // animation.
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
        // Gram's newest trigger is still the one captured before the off-hand click.
        assertEquals(before, last(ModWeapons.GRAM.get()));

        // Cast once, the weapon cools down for its seconds and a second click does nothing meanwhile.
        odin.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        odin.setItemSlot(EquipmentSlot.MAINHAND, gram);
        assertEquals(InteractionResult.CONSUME, rightClick(odin, InteractionHand.MAIN_HAND));
        // The game mode rejects the second click with PASS while Gram is cooling, and aura stays
        // at 5000 - 1500 = 3500, showing nothing was charged twice.
        assertEquals(InteractionResult.PASS, rightClick(odin, InteractionHand.MAIN_HAND));
        assertEquals(3500.0, TensuraStorages.getExistenceFrom(odin).getAura(), 1e-9);
        // The 12 s cooldown is 240 ticks: still cooling at 239 and usable again one tick later.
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
        // At 20 health the 45-damage spear surely kills Baldr, which sets off the arc.
        baldr.setHealth(20.0F);
        rightClick(hodr, InteractionHand.MAIN_HAND);
        HOST.tick(30);
        assertFalse(baldr.isAlive());
        // The dart arcs on at 60% power: 30 x 1.5 x 0.6 on a foe at full health.
        assertEquals(73.0F, nanna.getHealth(), 1e-3);
    }

    /** A wielder whose weapon has stamped its engraving on itself while carried. */
    private static ServerPlayer engraved(String name, Item weapon, double x) {
        // No aura or magicule, so only the engraving, never a skill, can act in the tests that use
        // this wielder.
        ServerPlayer player = wielder(name, weapon, 0, 0, x);
        ResourceKey<Enchantment> engraving = WeaponEngravings.of(((NorseWeaponItem) weapon).name());
        Holder<Enchantment> holder = HOST.server.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(engraving).orElseThrow();
        // The engraving holder is resolved from the server's enchantment registry by the key built
        // from the weapon's name(); the level goes from 0 to 1 only after the weapon has been
        // carried for 100 ticks.
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(holder, player.getMainHandItem()));
        HOST.tick(100);
        assertEquals(1, EnchantmentHelper.getItemEnchantmentLevel(holder, player.getMainHandItem()));
        return player;
    }

    private static void swing(ServerPlayer attacker, ServerPlayer target, float amount) {
        // Uses the PLAYER_ATTACK type with the attacker as the source entity, which is what the
        // engravings count as a melee swing.
        target.hurt(TensuraDamageTypes.getEntityDamageSource(attacker.level(), DamageTypes.PLAYER_ATTACK, attacker),
                amount);
    }

    /** A landing swing ripens Summer's Bounty, sears with the Wound, and the Bane strikes the unharmed harder. */
    @Test
    void engravingsActOnLandingSwings() {
        ServerPlayer frey = engraved("Yngvi", ModWeapons.FREYRS_SWORD.get(), 800);
        ServerPlayer gerd = foe("Gerd", 800, 1);
        // The wielder is lowered to 10 health so that the Bounty's healing can be seen.
        frey.setHealth(10.0F);
        swing(frey, gerd, 8.0F);
        HOST.tick(30);
        // A quarter of the hit comes back 30 ticks later: light damage around the victim, and as much healing.
        assertEquals(90.0F, gerd.getHealth(), 1e-4);
        assertEquals(12.0F, frey.getHealth(), 1e-4);

        ServerPlayer surtr = engraved("Sinmara", ModWeapons.LAEVATEINN.get(), 900);
        ServerPlayer ymir = foe("Ymir", 900, 1);
        swing(surtr, ymir, 1.0F);
        // The Wound sears for 80 ticks, even from a 1-damage hit.
        assertEquals(80, ymir.getEffect(ModEffects.SEARED).getDuration());

        ServerPlayer hodr = engraved("Hoder", ModWeapons.MISTILTEINN.get(), 1000);
        ServerPlayer balder = foe("Balder", 1000, 1);
        swing(hodr, balder, 8.0F);
        // Balder is unharmed, so the Bane raises 8 to 12 (x1.5): 100 - 12 = 88, along with
        // slowness at amplifier 2.
        assertEquals(88.0F, balder.getHealth(), 1e-4);
        assertEquals(2, balder.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // The 11-tick wait lets the hurt frames lapse so the next swing lands in full; at 88
        // health Balder is no longer unharmed, so the hit is a plain 8 and leaves 80.
        HOST.tick(11);
        swing(hodr, balder, 8.0F);
        assertEquals(80.0F, balder.getHealth(), 1e-4);
    }

    /** Fafnir's Blood feeds on a kill; a seared foe slain by Laevateinn bursts into embers. */
    @Test
    void engravingsActOnKills() {
        ServerPlayer sigurd = engraved("Sigmund", ModWeapons.GRAM.get(), 1100);
        ServerPlayer dragon = foe("Wyrm", 1100, 1);
        sigurd.setHealth(10.0F);
        // 100 damage kills the 100-health foe outright, and its max health is above the wielder's.
        swing(sigurd, dragon, 100.0F);
        assertFalse(dragon.isAlive());
        assertEquals(120, sigurd.getEffect(ModEffects.DRAGON_BLOOD).getDuration());
        // The slain had more max health: 10% of the killer's comes back.
        assertEquals(12.0F, sigurd.getHealth(), 1e-4);

        ServerPlayer surtr = engraved("Surt", ModWeapons.LAEVATEINN.get(), 1200);
        ServerPlayer seared = foe("Seared", 1200, 1);
        ServerPlayer near = foe("Near", 1202, 1);
        // The first light hit only sears; after waiting out the hurt frames, the 100-damage swing
        // kills a foe that is already seared.
        swing(surtr, seared, 1.0F);
        HOST.tick(11);
        swing(surtr, seared, 100.0F);
        // Embers: 0.6 x attack 10 and the sear on the foes around the slain.
        assertEquals(94.0F, near.getHealth(), 1e-4);
        assertTrue(near.hasEffect(ModEffects.SEARED));
    }

    @Test
    void engravingsNeedAMainHandMeleeSwingOutsideTheHurtFrames() {
        ServerPlayer hodr = engraved("Hod", ModWeapons.MISTILTEINN.get(), 1300);
        ServerPlayer frigg = foe("Frigg", 1300, 1);
        // Magic from the wielder is no swing: no bonus.
        frigg.hurt(TensuraDamageTypes.getEntityDamageSource(hodr.level(), TensuraDamageTypes.MAGIC_GENERIC, hodr), 5.0F);
        // A boosted hit on a full-health foe would cost more than 5; exactly 5 shows the magic hit
        // got no Bane bonus.
        assertEquals(95.0F, frigg.getHealth(), 1e-4);
        // A follow-up inside the hurt frames lands only its excess, unboosted: 8 - 5.
        frigg.setHealth(100.0F);
        // Health is reset, but the magic hit's hurt frames are still running, so this 8 is
        // measured against the 5 already taken.
        swing(hodr, frigg, 8.0F);
        assertEquals(97.0F, frigg.getHealth(), 1e-4);
        // In the off hand the engraving sleeps.
        HOST.tick(20);
        hodr.setItemSlot(EquipmentSlot.OFFHAND, hodr.getMainHandItem());
        hodr.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        frigg.setHealth(100.0F);
        swing(hodr, frigg, 8.0F);
        // 100 - 8 = 92: full damage with no Bane bonus, because the weapon is in the off hand.
        assertEquals(92.0F, frigg.getHealth(), 1e-4);

        // Summer's Bounty seeds once per 30 ticks on a victim.
        ServerPlayer frey = engraved("Freyja", ModWeapons.FREYRS_SWORD.get(), 1400);
        ServerPlayer beli = foe("Belli", 1400, 1);
        swing(frey, beli, 8.0F);
        HOST.tick(11);
        swing(frey, beli, 8.0F);
        HOST.tick(40);
        // 8 + 8 from the swings plus one 2-damage seed from the first hit gives 82; if the second
        // hit had seeded as well, the result would be 80.
        assertEquals(82.0F, beli.getHealth(), 1e-4);
    }

    /** The tooltip's lines are the language file's text, no raw keys. */
    @Test
    void tooltipReadsAsText() {
        for (DeferredItem<NorseWeaponItem> weapon : ModWeapons.ALL) {
            List<Component> tip = new ArrayList<>();
            weapon.get().appendHoverText(new ItemStack(weapon.get()),
                    Item.TooltipContext.of(HOST.server.overworld()), tip, TooltipFlag.NORMAL);
            for (Component line : tip) {
                // The assertion fails if any line still holds the mod namespace (an unresolved
                // translation key) or an unfilled %s or $s placeholder.
                assertFalse(line.getString().contains("tensura_ragnarok") || line.getString().contains("%s") || line.getString().contains("$s"),
                        line.getString());
            }
            // Only Gram's lines are checked word for word, by fixed positions in the tooltip list.
            if (weapon == ModWeapons.GRAM) {
                assertEquals("The sword Sigurd reforged to slay the dragon", tip.get(0).getString());
                assertEquals("✦ Anvil Splitter  Use Item/Place Block · 1500 Aura · 12s cooldown",
                        tip.get(4).getString());
                assertEquals("  Splits the ground ahead: five impacts", tip.get(5).getString());
                assertEquals("◆ Fafnir's Blood  Engraving", tip.get(12).getString());
            }
        }
    }
}
