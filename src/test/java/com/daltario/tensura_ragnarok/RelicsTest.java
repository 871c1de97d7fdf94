package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.item.ModRelics;

import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.daltario.tensura_ragnarok.item.relic.RelicMagic;
import com.daltario.tensura_ragnarok.network.RelicAbilityPayload;
import com.mojang.blaze3d.platform.InputConstants;

import example.ExampleServer;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.network.PacketDistributor;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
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

    /** Dev takes off every relic after each test. */
    @AfterEach
    void takeOffDevsRelics() {
        for (String slot : List.of("head", "necklace", "back", "body", "hands", "ring", "belt", "charm")) {
            for (int i = 0; i < 4; i++) {
                takeOff(DEV, slot, i);
            }
        }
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
    }

    /** A player to be struck: 1000 health, standing {@code ahead} blocks in front of Dev (who looks along +z). */
    private static ServerPlayer foe(String name, double ahead) {
        ServerPlayer foe = HOST.login(name);
        foe.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        foe.setHealth(1000);
        foe.teleportTo(DEV.getX(), DEV.getY(), DEV.getZ() + ahead);
        return foe;
    }

    /** Dev's relic key as the server hears it. */
    private static void use(ItemLike relic) {
        PacketDistributor.sendToServer(new RelicAbilityPayload(BuiltInRegistries.ITEM.getKey(relic.asItem())));
    }

    /** J47: the abilities that strike or bind others: Awe, Mjolnir, Jarngreipr, Gleipnir, Muspel and the Oath. */
    @Test
    void abilitiesThatStrikeOrBindOthers() {
        DEV.teleportTo(0, 0, -200);
        DEV.setYRot(0);
        ServerPlayer near = foe("Dreaded", 4);
        wear(DEV, "head", 0, ModRelics.HELM_OF_AWE.get());
        use(ModRelics.HELM_OF_AWE.get());
        assertEquals(1, near.getEffect(RelicMagic.effect(TensuraMobEffects.FEAR)).getAmplifier());
        assertTrue(near.hasEffect(MobEffects.WEAKNESS));

        // Mjolnir flies out and back: lightning at 1.2 x strength (36), then 0.6 of it (21.6) on the return, and Paralysis.
        wear(DEV, "necklace", 0, ModRelics.MJOLNIR_PENDANT.get());
        use(ModRelics.MJOLNIR_PENDANT.get());
        HOST.tick(40);
        assertEquals(1000 - 36 - 21.6F, near.getHealth(), 1e-3);
        near.setHealth(1000);

        // Jarngreipr pulls the one looked at 1.6 blocks in front and strikes it for the strength (30).
        ServerPlayer far = foe("Gripped", 12);
        near.teleportTo(0, 0, -300);
        wear(DEV, "hands", 0, ModRelics.JARNGREIPR.get());
        use(ModRelics.JARNGREIPR.get());
        assertEquals(-200 + 1.6, far.getZ(), 1e-9);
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
        assertEquals(20 - 3.2F, DEV.getHealth(), 1e-3);
        assertEquals(970 - 75.0F, far.getHealth(), 1e-3);
        HOST.tick(1);
        assertEquals(970 - 75.0F - 1, far.getHealth(), 1e-3);

        // The Oath marks the one looked at for 15 s.
        wear(DEV, "ring", 0, ModRelics.RING_OF_ULL.get());
        use(ModRelics.RING_OF_ULL.get());
        assertEquals(300, far.getEffect(MobEffects.GLOWING).getDuration());
    }

    /** The text of the last chat or action-bar message the player was sent. */
    private static String lastMessage(ServerPlayer player) {
        for (int i = player.received.size() - 1; i >= 0; i--) {
            if (player.received.get(i) instanceof ServerPlayer.Message message) {
                return message.text().getString();
            }
        }
        return null;
    }

    /** J47: the abilities on the wearer: Brisingamen, the Grove, Mead, Muninn's return and Vegvisir's way. */
    @Test
    void abilitiesOnTheWearer() {
        DEV.teleportTo(0, 0, 200);
        double cost = DEV.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER);
        double chant = DEV.getAttributeValue(TensuraAttributes.CHANT_SPEED);
        wear(DEV, "necklace", 0, ModRelics.BRISINGAMEN.get());
        use(ModRelics.BRISINGAMEN.get());
        assertEquals(cost - 0.15 - 0.6, DEV.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER), 1e-9);
        assertEquals(chant + 0.5 + 2.0, DEV.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-9);
        HOST.tick(160);
        assertEquals(cost - 0.15, DEV.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER), 1e-9);

        // The grove heals its planter 3% of max health each second and slows enemies in it (Slowness III).
        ServerPlayer rooted = foe("Rooted", 4);
        DEV.setHealth(10);
        wear(DEV, "charm", 0, ModRelics.YGGDRASIL_SAPLING.get());
        use(ModRelics.YGGDRASIL_SAPLING.get());
        HOST.tick(20);
        assertEquals(10.6F, DEV.getHealth(), 1e-4);
        assertEquals(2, rooted.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        HOST.tick(180);
        takeOff(DEV, "charm", 0);

        // Mead heals 20%, fills 30% of max magicules, cures one harmful effect and gives Regeneration.
        DEV.setHealth(10);
        EnergyHelper.setMaxMagicule(DEV, 1000);
        TensuraStorages.getExistenceFrom(DEV).setMagicule(0);
        DEV.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        wear(DEV, "charm", 1, ModRelics.MEAD_OF_POETRY.get());
        use(ModRelics.MEAD_OF_POETRY.get());
        assertEquals(14.0F, DEV.getHealth(), 1e-4);
        assertEquals(300.0, TensuraStorages.getExistenceFrom(DEV).getMagicule(), 1e-9);
        assertFalse(DEV.hasEffect(MobEffects.POISON));
        assertTrue(DEV.hasEffect(MobEffects.REGENERATION));
        DEV.removeEffect(MobEffects.REGENERATION);

        // Muninn's feather remembers the last 90 ticks: its return goes to the oldest place and health, if higher.
        wear(DEV, "charm", 2, ModRelics.MUNINNS_FEATHER.get());
        HOST.tick(100);
        DEV.teleportTo(50, 0, 200);
        DEV.setHealth(5);
        use(ModRelics.MUNINNS_FEATHER.get());
        assertEquals(0.0, DEV.getX(), 1e-9);
        assertEquals(14.0F, DEV.getHealth(), 1e-4);

        // Vegvisir: the first use marks the way (20-tick cooldown), the next one walks it back.
        takeOff(DEV, "charm", 2);
        wear(DEV, "charm", 3, ModRelics.VEGVISIR.get());
        DEV.getPersistentData().remove("RagnarokWayDim");
        use(ModRelics.VEGVISIR.get());
        assertEquals("The way is set.", lastMessage(DEV));
        DEV.teleportTo(30, 0, 200);
        HOST.tick(20);
        use(ModRelics.VEGVISIR.get());
        assertEquals(0.0, DEV.getX(), 1e-9);
        assertEquals(800, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.VEGVISIR));
    }
}
