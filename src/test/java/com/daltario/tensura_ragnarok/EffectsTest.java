/*
 * Applies each effect the mod registers to one player, one at a time. Six attribute values are
 * compared with the UNDER table while the effect runs, and with the plain values after it expires.
 * Effects not listed in UNDER must leave all six values unchanged. A second test lets gnawed and
 * venom run on two players for two seconds and checks the health they lose.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;

import example.ExampleServer;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** The 27 effects' attribute modifiers hold while they run and go when they end; gnawed and venom hurt over time. */
class EffectsTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /**
     * This order is the column order of every array in UNDER and of the array values() returns.
     * Reordering one without the others compares the wrong columns.
     */
    private static final List<Holder<Attribute>> ATTRIBUTES = List.of(Attributes.ATTACK_DAMAGE, Attributes.MOVEMENT_SPEED,
            Attributes.ARMOR, Attributes.ATTACK_SPEED, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE,
            TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
    /** Attack, speed, armour, attack speed and the two dodge chances of a player with 10 armour under each effect. */
    private static final Map<String, double[]> UNDER = Map.of(
            "fenris_form", new double[] {1.15, 0.12, 10, 4, 0, 0},
            "bifrost_blessing", new double[] {1.1, 0.12, 11, 4, 0, 0},
            "valkyrie_grace", new double[] {1.2, 0.12, 11.5, 4, 0, 0},
            "sea_blessing", new double[] {1.1, 0.115, 10, 4, 0, 0},
            "dragon_blood", new double[] {1.25, 0.12, 12.5, 4, 0, 0},
            "seen", new double[] {1, 0.1, 10, 4, -50, -50},
            "known", new double[] {1, 0.098, 10, 3.88, 0, 0},
            "slandered", new double[] {1, 0.1, 8, 4, 0, 0});

    private static double[] values(ServerPlayer player) {
        // Reads each attribute's current value, modifiers included, in ATTRIBUTES order.
        return ATTRIBUTES.stream().mapToDouble(player::getAttributeValue).toArray();
    }

    @Test
    void modifiersLastAsLongAsTheEffect() {
        ServerPlayer player = HOST.login("Worn");
        // The armour column in UNDER is worked from this base of 10; for example, slandered takes
        // it to 8 and dragon_blood to 12.5.
        player.getAttribute(Attributes.ARMOR).setBaseValue(10);
        // Captured before any effect is added. It is both the fallback expectation and the value
        // every effect must return to.
        double[] plain = values(player);
        List<ResourceLocation> ids = BuiltInRegistries.MOB_EFFECT.keySet().stream()
                .filter(id -> id.getNamespace().equals(TensuraRagnarok.MODID)).toList();
        assertEquals(27, ids.size());
        for (ResourceLocation id : ids) {
            Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id).orElseThrow();
            player.addEffect(new MobEffectInstance(effect, 20));
            // Effects missing from UNDER fall back to plain, i.e. no attribute change at all.
            assertArrayEquals(UNDER.getOrDefault(id.getPath(), plain), values(player), 1e-9, id.toString());
            // Twenty ticks matches the duration given above, so the effect has run out. Each
            // effect is gone before the next is added, so modifiers never stack across iterations.
            HOST.tick(20);
            assertFalse(player.hasEffect(effect), id.toString());
            assertArrayEquals(plain, values(player), 1e-9, id.toString());
        }
    }

    @Test
    void gnawedAndVenomDealThreePerStackOnceASecond() {
        ServerPlayer gnawed = HOST.login("Gnawed");
        ServerPlayer venomous = HOST.login("Bitten");
        // Amplifier 1 means two stacks and amplifier 2 means three. At three damage per stack per
        // second over 40 ticks (two seconds), gnawed takes 2×6 = 12 of 20 health, leaving 8, and
        // venom takes 2×9 = 18, leaving 2.
        gnawed.addEffect(new MobEffectInstance(ModEffects.GNAWED, 40, 1));
        venomous.addEffect(new MobEffectInstance(ModEffects.VENOM, 40, 2));
        HOST.tick(40);
        assertEquals(20 - 2 * 6, gnawed.getHealth(), 1e-4);
        assertEquals(20 - 2 * 9, venomous.getHealth(), 1e-4);
    }
}
