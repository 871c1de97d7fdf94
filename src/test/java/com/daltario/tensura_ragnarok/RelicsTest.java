/*
 * Exercises each relic on the shared example host: worn boons and tick effects, abilities fired by
 * payload, effects triggered by hits and kills, saved cooldowns and tooltip text. Tests stay apart
 * by placing their players at distant coordinates and by logging in fresh named players. DEV, the
 * client's own player, is reused across tests and stripped of every relic after each one. Hits are
 * dealt through RelicUse.swing, and results are read from health, effects, attributes,
 * RelicCooldowns and the messages and packets recorded on each ServerPlayer. Steps within a test
 * rely on the cooldowns and positions the step before left behind.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.RelicUse.foe;
import static com.daltario.tensura_ragnarok.RelicUse.swing;
import static com.daltario.tensura_ragnarok.RelicUse.use;
import static com.daltario.tensura_ragnarok.RelicUse.wear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.daltario.tensura_ragnarok.item.relic.RelicItem;
import com.daltario.tensura_ragnarok.item.relic.RelicMagic;
import com.daltario.tensura_ragnarok.registry.item.ModRelics;
import com.daltario.tensura_ragnarok.registry.race.RagnarokRaces;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;
import com.mojang.blaze3d.platform.InputConstants;

import example.ExampleServer;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundCooldownPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;

/** Relics worn in Curios slots, their abilities, triggered effects, cooldowns and tooltip. */
class RelicsTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The first player to log in is the client's own player. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    /**
     * Takes a relic off by putting an empty stack in its slot.
     */
    private static void takeOff(ServerPlayer player, String slot, int index) {
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio(slot, index, ItemStack.EMPTY);
    }

    /** Dev takes off every relic after each test. */
    @AfterEach
    void takeOffDevsRelics() {
        // Covers indexes 0 to 3 of every slot type used here, since some tests fill charms up to
        // index 3.
        for (String slot : List.of("head", "necklace", "back", "body", "hands", "ring", "belt", "charm")) {
            for (int i = 0; i < 4; i++) {
                takeOff(DEV, slot, i);
            }
        }
    }

    /** The text of the last action-bar message the player was sent. */
    private static String lastMessage(ServerPlayer player) {
        // Searches from the newest recorded message backwards and skips messages that are not
        // action-bar ones; returns null if none was sent.
        for (int i = player.received.size() - 1; i >= 0; i--) {
            if (player.received.get(i) instanceof ServerPlayer.Message message && message.overlay()) {
                return message.text().getString();
            }
        }
        return null;
    }

    /** A fresh player at (x, 0, z) with 20 health and no relics. */
    private static ServerPlayer at(String name, double x, double z) {
        ServerPlayer player = HOST.login(name);
        // Y 0, with x and z far from the other tests, keeps area effects from one test off the
        // players of another.
        player.teleportTo(x, 0, z);
        return player;
    }

    /** The last item cooldown the player's client was sent for the item, in ticks. */
    private static int lastCooldownSent(ServerPlayer player, ItemLike item) {
        // -1 means no cooldown packet for the item was recorded; each later packet overwrites the
        // value, so the last one sent wins.
        int ticks = -1;
        for (ServerPlayer.Received received : player.received) {
            if (received instanceof ServerPlayer.PacketReceived packet
                    && packet.packet() instanceof ClientboundCooldownPacket cooldown && cooldown.item() == item.asItem()) {
                ticks = cooldown.duration();
            }
        }
        return ticks;
    }

    /** The relic's tooltip lines as text. */
    private static List<Component> tooltip(ItemLike relic) {
        List<Component> tip = new ArrayList<>();
        relic.asItem().appendHoverText(new ItemStack(relic), Item.TooltipContext.of(HOST.server.overworld()), tip,
                TooltipFlag.NORMAL);
        return tip;
    }

    /** Boons while worn, one copy only, the tick hooks run, all taken off on unequip. */
    @Test
    void wearingAppliesBoonsRunsTicksAndTakesAllOff() {
        ServerPlayer wearer = HOST.login("Wearer");
        // x 100 keeps the wearer apart from other players, so the pack boon counts only PackFoe.
        wearer.teleportTo(100, 0, 0);
        assertTrue(wear(wearer, "head", 0, ModRelics.HELM_OF_AWE.get()));
        assertEquals(6.0, wearer.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        // Base speed 0.1 less 5% is 0.095; taking the helm off brings back 0.1.
        assertEquals(0.095, wearer.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // The one-copy rule refuses a second helm in head index 1.
        assertFalse(wear(wearer, "head", 1, ModRelics.HELM_OF_AWE.get()));

        // Ulfhednar's pack: +5% base attack per enemy within 8 blocks, once a second.
        ServerPlayer foe = HOST.login("PackFoe");
        foe.setPos(wearer.getX() + 3, wearer.getY(), wearer.getZ());
        assertTrue(wear(wearer, "body", 0, ModRelics.ULFHEDNAR_SHIELD.get()));
        HOST.tick(20);
        // One foe 3 blocks away gives +5%, so base attack 1.0 becomes 1.05 after the once-a-second
        // check.
        assertEquals(1.05, wearer.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);

        // Yggdrasil's rooting: 2% of max health a second while crouching still.
        assertTrue(wear(wearer, "charm", 0, ModRelics.YGGDRASIL_SAPLING.get()));
        wearer.setShiftKeyDown(true);
        wearer.setHealth(10.0F);
        HOST.tick(20);
        // 2% of 20 max health is 0.4 a second, so 10 becomes 10.4 after 20 ticks.
        assertEquals(10.4F, wearer.getHealth(), 1e-4);
        wearer.setShiftKeyDown(false);

        takeOff(wearer, "head", 0);
        takeOff(wearer, "body", 0);
        takeOff(wearer, "charm", 0);
        // With all three relics off, each attribute is back to its base value and no modifier is
        // left behind.
        assertEquals(0.0, wearer.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        assertEquals(0.1, wearer.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(1.0, wearer.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        HOST.tick(20);
        // The wearer stands up and the sapling is off, so there is no further rooting heal.
        assertEquals(10.4F, wearer.getHealth(), 1e-4);
    }

    /** The relic key on the client sends the payload; the server's handler runs the armed relic's ability. */
    @Test
    void theRelicKeyUsesTheWornRelicsAbility() {
        assertTrue(wear(DEV, "belt", 0, ModRelics.MEGINGJORD.get()));
        // The click goes through the real client key handler, unlike RelicUse.use, which sends the
        // payload directly.
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_J));
        // The tick lets the client handle the click and the server handle the payload.
        HOST.tick(1);
        // Megingjord: Strength III and full knockback resistance for 8 s; its 50 s cooldown starts on both sides.
        assertEquals(2, DEV.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertEquals(1.0, DEV.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        // 1000 ticks is the 50 s cooldown, in the server's own record.
        assertEquals(1000, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.MEGINGJORD));
        assertTrue(Minecraft.getInstance().player.getCooldowns().isOnCooldown(ModRelics.MEGINGJORD.get()));
        HOST.tick(160);
        // After 160 ticks the 8 s boost has ended and its knockback resistance is gone.
        assertEquals(0.0, DEV.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
    }

    /** The abilities that strike or bind others: Awe, Mjolnir, Jarngreipr, Gleipnir and Muspel. */
    @Test
    void abilitiesThatStrikeOrBindOthers() {
        // z -200 keeps this test's foes clear of other tests' players, and yaw 0 faces +z toward
        // them.
        DEV.teleportTo(0, 0, -200);
        DEV.setYRot(0);
        DEV.setHealth(20);
        ServerPlayer near = foe("Dreaded", DEV, 4);
        wear(DEV, "head", 0, ModRelics.HELM_OF_AWE.get());
        use(ModRelics.HELM_OF_AWE.get());
        // Amplifier 1 is the second level of Fear.
        assertEquals(1, near.getEffect(RelicMagic.effect(TensuraMobEffects.FEAR)).getAmplifier());
        assertTrue(near.hasEffect(MobEffects.WEAKNESS));

        // Mjolnir flies out and back: lightning at 1.2 x strength (36), then 0.6 of it (21.6) on the return, and Paralysis.
        wear(DEV, "necklace", 0, ModRelics.MJOLNIR_PENDANT.get());
        use(ModRelics.MJOLNIR_PENDANT.get());
        // 40 ticks let the hammer fly out and back before health is read.
        HOST.tick(40);
        // 36 is 1.2 x 30 strength and 21.6 is 0.6 x 36.
        assertEquals(1000 - 36 - 21.6F, near.getHealth(), 1e-3);
        near.setHealth(1000);

        // Jarngreipr pulls the one looked at 1.6 blocks in front and strikes it for the strength (30).
        ServerPlayer far = foe("Gripped", DEV, 12);
        // Sending Dreaded far off leaves Gripped as the only one in view.
        near.teleportTo(0, 0, -300);
        wear(DEV, "hands", 0, ModRelics.JARNGREIPR.get());
        use(ModRelics.JARNGREIPR.get());
        // Dev stands at z -200, so pulled 1.6 blocks in front, Gripped ends up at z -198.4.
        assertEquals(-200 + 1.6, far.getZ(), 1e-9);
        // Jarngreipr's strike of 30, taken from 1000.
        assertEquals(970.0F, far.getHealth(), 1e-3);
        assertTrue(far.hasEffect(RelicMagic.effect(TensuraMobEffects.PARALYSIS)));

        // Gleipnir binds for 60 ticks and leaves Fragility for 120.
        wear(DEV, "charm", 0, ModRelics.GLEIPNIR.get());
        use(ModRelics.GLEIPNIR.get());
        assertEquals(60, far.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(120, far.getEffect(RelicMagic.effect(TensuraMobEffects.FRAGILITY)).getDuration());

        // Muspel costs 16% of max health and burns every enemy within 8 blocks for 2.5 x strength, then 1 a second.
        wear(DEV, "charm", 1, ModRelics.MUSPEL_EMBER.get());
        use(ModRelics.MUSPEL_EMBER.get());
        // 16% of 20 max health is 3.2.
        assertEquals(20 - 3.2F, DEV.getHealth(), 1e-3);
        // 2.5 x 30 strength is 75, taken from the 970 Gripped had left after Jarngreipr.
        assertEquals(970 - 75.0F, far.getHealth(), 1e-3);
        HOST.tick(1);
        // One tick later the burn has taken 1 more.
        assertEquals(970 - 75.0F - 1, far.getHealth(), 1e-3);
    }

    /** The abilities on the wearer: Brisingamen, the Grove, Mead, Muninn's return and Vegvisir's way. */
    @Test
    void abilitiesOnTheWearer() {
        DEV.teleportTo(0, 0, 200);
        // The starting values are read first, since worn boons may already have moved them.
        double cost = DEV.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER);
        double chant = DEV.getAttributeValue(TensuraAttributes.CHANT_SPEED);
        wear(DEV, "necklace", 0, ModRelics.BRISINGAMEN.get());
        use(ModRelics.BRISINGAMEN.get());
        // -0.15 and +0.5 come from wearing the necklace, -0.6 and +2.0 from the ability; after 160
        // ticks only the worn part is left.
        assertEquals(cost - 0.15 - 0.6, DEV.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER), 1e-9);
        assertEquals(chant + 0.5 + 2.0, DEV.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-9);
        HOST.tick(160);
        assertEquals(cost - 0.15, DEV.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER), 1e-9);

        // The grove heals its planter 3% of max health each second and slows enemies in it (Slowness III).
        ServerPlayer rooted = foe("Rooted", DEV, 4);
        DEV.setHealth(10);
        wear(DEV, "charm", 0, ModRelics.YGGDRASIL_SAPLING.get());
        use(ModRelics.YGGDRASIL_SAPLING.get());
        HOST.tick(20);
        // 3% of 20 max health is 0.6 in one second.
        assertEquals(10.6F, DEV.getHealth(), 1e-4);
        // Amplifier 2 is Slowness III.
        assertEquals(2, rooted.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        HOST.tick(180);
        takeOff(DEV, "charm", 0);

        // Mead heals 20%, fills 30% of max magicules, cures one harmful effect and gives Regeneration.
        DEV.setHealth(10);
        // Max magicules set to 1000 and current to 0, so the 30% refill reads as exactly 300.
        EnergyHelper.setMaxMagicule(DEV, 1000);
        TensuraStorages.getExistenceFrom(DEV).setMagicule(0);
        DEV.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        wear(DEV, "charm", 1, ModRelics.MEAD_OF_POETRY.get());
        use(ModRelics.MEAD_OF_POETRY.get());
        // 20% of 20 max health is 4, so 10 becomes 14.
        assertEquals(14.0F, DEV.getHealth(), 1e-4);
        assertEquals(300.0, TensuraStorages.getExistenceFrom(DEV).getMagicule(), 1e-9);
        assertFalse(DEV.hasEffect(MobEffects.POISON));
        assertTrue(DEV.hasEffect(MobEffects.REGENERATION));
        // Regeneration is removed so that it cannot heal Dev during the Muninn step and spoil its
        // health check.
        DEV.removeEffect(MobEffects.REGENERATION);

        // Muninn's feather remembers the last 90 ticks: its return goes to the oldest place and health, if higher.
        wear(DEV, "charm", 2, ModRelics.MUNINNS_FEATHER.get());
        // 100 ticks outlast the 90-tick memory, so the oldest moment remembered has Dev at x 0
        // with 14 health.
        HOST.tick(100);
        DEV.teleportTo(50, 0, 200);
        DEV.setHealth(5);
        use(ModRelics.MUNINNS_FEATHER.get());
        assertEquals(0.0, DEV.getX(), 1e-9);
        // Health goes back up to the remembered 14 because that is higher than the current 5.
        assertEquals(14.0F, DEV.getHealth(), 1e-4);

        // Vegvisir: the first use marks the way (20-tick cooldown), the next one walks it back.
        takeOff(DEV, "charm", 2);
        wear(DEV, "charm", 3, ModRelics.VEGVISIR.get());
        use(ModRelics.VEGVISIR.get());
        assertEquals("The way is set.", lastMessage(DEV));
        DEV.teleportTo(30, 0, 200);
        // 20 ticks clear the short cooldown started when the way was set.
        HOST.tick(20);
        use(ModRelics.VEGVISIR.get());
        assertEquals(0.0, DEV.getX(), 1e-9);
        // 800 is the full cooldown of walking the way, started by the second use.
        assertEquals(800, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.VEGVISIR));
    }

    /** Hits on and by the wearer: the sun wall, the mist, Bearsark, Andvaranaut and Garm's fang. */
    @Test
    void hitsFireTheWornRelics() {
        // Svalinn's sun wall keeps 30% of a hit from in front and sets the attacker alight; a hit from behind lands whole.
        DEV.teleportTo(0, 0, 400);
        DEV.setYRot(0);
        DEV.setHealth(20);
        // Yaw 0 faces +z, so SunFront at z 402 is in front of Dev and SunBehind at z 398 behind.
        ServerPlayer front = at("SunFront", 0, 402);
        ServerPlayer behind = at("SunBehind", 0, 398);
        wear(DEV, "body", 0, ModRelics.SVALINN.get());
        use(ModRelics.SVALINN.get());
        swing(front, DEV, 10);
        // Only 30% of the 10 lands from in front: 20 - 3 = 17.
        assertEquals(17.0F, DEV.getHealth(), 1e-4);
        // After 11 ticks SunFront has taken 1 burn damage, and Dev can be hurt by a new hit again.
        HOST.tick(11);
        assertEquals(19.0F, front.getHealth(), 1e-4);
        swing(behind, DEV, 10);
        // The hit from behind lands whole: 17 - 10 = 7.
        assertEquals(7.0F, DEV.getHealth(), 1e-4);

        // Tarnkappe's mist cancels every hit for 3 s.
        HOST.tick(11);
        wear(DEV, "back", 0, ModRelics.TARNKAPPE.get());
        use(ModRelics.TARNKAPPE.get());
        // Amplifier 1 is Speed II from the mist.
        assertEquals(1, DEV.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        swing(behind, DEV, 5);
        assertEquals(7.0F, DEV.getHealth(), 1e-4);
        HOST.tick(60);
        swing(behind, DEV, 5);
        // After 60 ticks the 3 s mist is over, so the 5 lands.
        assertEquals(2.0F, DEV.getHealth(), 1e-4);

        // Bearsark: a hit that leaves less than 35% health gives Strength II, Speed II and Resistance, then 60 s of rest.
        ServerPlayer berserk = at("Berserk", 500, 0);
        wear(berserk, "head", 0, ModRelics.BEARSARK_SKULL.get());
        swing(behind, berserk, 5);
        // 5 of 20 leaves 75%, above the 35% line, so the skull does not trigger.
        assertFalse(berserk.hasEffect(MobEffects.DAMAGE_BOOST));
        HOST.tick(11);
        berserk.setHealth(berserk.getMaxHealth());
        // 14 of 20 leaves 6, which is 30% of max health and under the 35% line.
        swing(behind, berserk, 14);
        assertEquals(1, berserk.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertTrue(berserk.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // 1200 ticks is the 60 s rest.
        assertEquals(1200, RelicCooldowns.remaining(berserk, RelicCooldowns.Group.BEARSARK));

        // Andvaranaut: a swing on a foe above 90% health deals 60% more; Garm's fang: below 30%, 50% more and a heal of
        // 10% of the wearer's max health.
        ServerPlayer greedy = at("Greedy", 600, 0);
        // An offset of 0 puts Prey at Dev's position with 1000 health.
        ServerPlayer prey = foe("Prey", DEV, 0);
        wear(greedy, "ring", 0, ModRelics.ANDVARANAUT.get());
        swing(greedy, prey, 10);
        // At full health, above 90%, the 10 gains 60% and becomes 16.
        assertEquals(984.0F, prey.getHealth(), 1e-4);
        ServerPlayer hound = at("Hound", 700, 0);
        wear(hound, "necklace", 0, ModRelics.GARMS_FANG.get());
        hound.setHealth(5);
        prey.setHealth(200);
        HOST.tick(11);
        swing(hound, prey, 10);
        // Prey at 20% is under the 30% line, so 10 becomes 15.
        assertEquals(185.0F, prey.getHealth(), 1e-4);
        // 10% of Hound's max health of 18 while wearing the fang is 1.8, so 5 becomes 6.8.
        assertEquals(6.8F, hound.getHealth(), 1e-4);
    }

    /** Kills by the wearer: the Einherjar crown, Draupnir, Ulfhednar's howl and the oath kept or broken. */
    @Test
    void killsFireTheWornRelics() {
        // Each kill calls a warrior to the crown; the next landing swing spends one on a second strike of half, 3 ticks on.
        ServerPlayer chief = at("Chief", 800, 0);
        wear(chief, "head", 0, ModRelics.CROWN_OF_THE_EINHERJAR.get());
        // 100 damage kills a 20-health player, and the kill calls the first warrior.
        swing(chief, at("Fallen", 800, 2), 100);
        assertEquals("Einherjar warriors: 1", lastMessage(chief));
        ServerPlayer struck = foe("Struck", DEV, 0);
        swing(chief, struck, 10);
        assertEquals("Einherjar warriors: 0", lastMessage(chief));
        HOST.tick(3);
        // The second strike is half of 10: 1000 - 10 - 5 = 985 after 3 ticks.
        assertEquals(985.0F, struck.getHealth(), 1e-4);
        // A foe Valhalla Denied saves from the blow is no kill.
        ServerPlayer valkyr = at("Hervor", 800, 2);
        RaceAPI.getRaceFrom(valkyr).setRace(RagnarokRaces.VALKYR.get());
        swing(chief, valkyr, 100);
        // The Valkyr survives the 100, so no warrior is added and the count stays at 0.
        assertTrue(valkyr.isAlive());
        assertEquals("Einherjar warriors: 0", lastMessage(chief));

        // Draupnir: every ninth kill gives 8 gold nuggets and 40% of max magicules and aura.
        ServerPlayer ring = at("Ringgiver", 900, 0);
        EnergyHelper.setMaxMagicule(ring, 1000);
        wear(ring, "ring", 0, ModRelics.DRAUPNIR.get());
        // Eight kills give nothing; the ninth, in the next step, pays out.
        for (int i = 0; i < 8; i++) {
            swing(ring, at("Thrall" + i, 900, 3), 100);
        }
        assertTrue(ring.getInventory().items.get(0).isEmpty());
        swing(ring, at("Thrall8", 900, 3), 100);
        assertEquals(Items.GOLD_NUGGET, ring.getInventory().items.get(0).getItem());
        assertEquals(8, ring.getInventory().items.get(0).getCount());
        // 40% of 1000 max magicules is 400.
        assertEquals(400.0, TensuraStorages.getExistenceFrom(ring).getMagicule(), 1e-9);

        // Ulfhednar: a kill with two more enemies within 8 blocks heals 10% of max health.
        ServerPlayer wolf = at("Wolf", 1000, 0);
        at("PackA", 1003, 0);
        // PackA and PackB stand within 8 blocks of the wolf and are not killed, so they are the
        // two enemies the heal needs.
        at("PackB", 1000, 3);
        wear(wolf, "body", 0, ModRelics.ULFHEDNAR_SHIELD.get());
        wolf.setHealth(10);
        swing(wolf, at("Lamb", 1002, 2), 100);
        // 10% of 20 max health is 2, so 10 becomes 12.
        assertEquals(12.0F, wolf.getHealth(), 1e-4);

        // The Oath marks the one looked at for 15 s, who takes a quarter more from Dev. Kept: Dev kills the one sworn
        // on, heals 15% and gains 25% of max magicules; the ring then rests 5 s only.
        DEV.teleportTo(0, 0, 600);
        DEV.setYRot(0);
        DEV.setHealth(10);
        EnergyHelper.setMaxMagicule(DEV, 1000);
        TensuraStorages.getExistenceFrom(DEV).setMagicule(0);
        ServerPlayer sworn = at("Sworn", 0, 605);
        wear(DEV, "ring", 0, ModRelics.RING_OF_ULL.get());
        use(ModRelics.RING_OF_ULL.get());
        // 300 ticks is the 15 s mark.
        assertEquals(300, sworn.getEffect(MobEffects.GLOWING).getDuration());
        swing(DEV, sworn, 8);
        // 8 plus a quarter is 10, which leaves Sworn's 20 at 10.
        assertEquals(10.0F, sworn.getHealth(), 1e-4);
        HOST.tick(11);
        // 11 ticks let the next hit count as damage again.
        swing(DEV, sworn, 100);
        assertEquals("The oath is kept.", lastMessage(DEV));
        // 15% of 20 is 3, so 10 becomes 13; 25% of 1000 magicules is 250.
        assertEquals(13.0F, DEV.getHealth(), 1e-4);
        assertEquals(250.0, TensuraStorages.getExistenceFrom(DEV).getMagicule(), 1e-9);
        // A kept oath leaves the ring only its 100-tick (5 s) rest.
        assertEquals(100, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.OATH));

        // An oath broken: the 15 s run out with the sworn alive; it costs 10% of max health.
        HOST.tick(100);
        // Spared takes the dead Sworn's place at z 605, so the ring has someone in view to mark.
        at("Spared", 0, 605);
        use(ModRelics.RING_OF_ULL.get());
        // 310 ticks outlast the 300-tick mark while Spared is still alive.
        HOST.tick(310);
        assertEquals("The oath is broken.", lastMessage(DEV));
        // 10% of 20 is 2, so 13 becomes 11.
        assertEquals(11.0F, DEV.getHealth(), 1e-4);
    }

    /** A group's cooldown is kept in the persisted data and shown again on dimension change, login, respawn and equip. */
    @Test
    void cooldownsAreKeptAndRestored() {
        ServerPlayer keeper = at("Keeper", 1100, 0);
        ServerPlayer foe = at("KeeperFoe", 1100, 2);
        wear(keeper, "head", 0, ModRelics.BEARSARK_SKULL.get());
        swing(foe, keeper, 15);
        // The persisted value is the game time the rest ends, so subtracting the current time
        // gives the 1200 ticks remaining.
        assertEquals(1200, keeper.getPersistentData().getCompound("PlayerPersisted")
                .getCompound("RagnarokRelicCooldowns").getLong("BEARSARK") - keeper.level().getGameTime());
        assertEquals(1200, lastCooldownSent(keeper, ModRelics.BEARSARK_SKULL.get()));

        HOST.tick(100);
        keeper.teleportTo(HOST.server.getLevel(ModDimensions.TRUE_NAME_TRIAL), 0, 64, 0, 0, 0);
        // 100 ticks after the trigger 1100 remain, and that value is sent again on the change of
        // dimension.
        assertEquals(1100, lastCooldownSent(keeper, ModRelics.BEARSARK_SKULL.get()));

        HOST.tick(100);
        HOST.logout(keeper);
        // Logging in again gives a new ServerPlayer, so the variable must be reassigned.
        keeper = HOST.login("Keeper");
        assertEquals(1000, RelicCooldowns.remaining(keeper, RelicCooldowns.Group.BEARSARK));
        assertTrue(keeper.getCooldowns().isOnCooldown(ModRelics.BEARSARK_SKULL.get()));

        HOST.tick(100);
        // 100 magic damage kills Keeper, so respawn has a dead player to replace.
        keeper.hurt(keeper.damageSources().magic(), 100);
        // respawn returns a new player object; the old reference would still show the old player's
        // state.
        keeper = HOST.server.getPlayerList().respawn(keeper, false, Entity.RemovalReason.KILLED);
        assertEquals(900, RelicCooldowns.remaining(keeper, RelicCooldowns.Group.BEARSARK));
        assertTrue(keeper.getCooldowns().isOnCooldown(ModRelics.BEARSARK_SKULL.get()));

        HOST.tick(100);
        wear(keeper, "head", 0, ModRelics.BEARSARK_SKULL.get());
        // Putting the skull on again sends the remaining 800 ticks.
        assertEquals(800, lastCooldownSent(keeper, ModRelics.BEARSARK_SKULL.get()));
        // 800 more ticks reach the end of the cooldown exactly, on both sides.
        HOST.tick(800);
        assertTrue(RelicCooldowns.ready(keeper, RelicCooldowns.Group.BEARSARK));
        assertFalse(keeper.getCooldowns().isOnCooldown(ModRelics.BEARSARK_SKULL.get()));
    }

    /** Each relic's tooltip reads as text; a synergy turns green when the client's player wears both pieces. */
    @Test
    void tooltipReadsAsText() {
        for (DeferredItem<RelicItem> relic : ModRelics.ALL) {
            for (Component line : tooltip(relic.get())) {
                String text = line.getString();
                // Untranslated keys or unfilled format arguments would show up as the mod id, a %s
                // or a curios. key.
                assertFalse(text.contains("tensura_ragnarok") || text.contains("%s") || text.contains("curios."), text);
            }
        }
        List<String> lines = tooltip(ModRelics.MEGINGJORD.get()).stream().map(Component::getString).toList();
        // The full Megingjord tooltip: description, slot, worn boons, the ability with its
        // cooldown, then each synergy with its partner; the empty strings are spacer lines.
        assertEquals(List.of("Thor's belt of strength.", "Relic · Belt", "", "• +20% Max Health", "• +10% Scale",
                "• -15% Movement Speed", "", "✦ Pull It Tight  Use Relic Ability · 50s cooldown",
                "  Grants Strength III and full knockback", "  resistance for 8 seconds.", "",
                "❦ Thor's Gear  with Jarngreipr", "  Iron Hold also strikes the target with", "  lightning.", "",
                "❦ Hammer and Belt  with Mjolnir Pendant", "  The returning hammer of Hammer Throw",
                "  strikes at full power."), lines);
        assertEquals(TextColor.fromRgb(0x4E8A5E), tooltip(ModRelics.MEGINGJORD.get()).get(11).getStyle().getColor());
        wear(DEV, "belt", 0, ModRelics.MEGINGJORD.get());
        wear(DEV, "hands", 0, ModRelics.JARNGREIPR.get());
        List<Component> awake = tooltip(ModRelics.MEGINGJORD.get());
        assertEquals(TextColor.fromRgb(0x7BD88F), awake.get(11).getStyle().getColor());
        assertEquals(TextColor.fromRgb(0x4E8A5E), awake.get(15).getStyle().getColor());
    }
}
