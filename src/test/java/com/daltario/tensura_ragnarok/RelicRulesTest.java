/*
 * Checks the conditions a relic must meet before it acts, the one-copy rule and the rest after a
 * triggered effect, all on the shared example host. Relics are worn with RelicUse.wear and fired
 * through RelicUse.use, which sends the same payload as the key. RelicCooldowns is read directly
 * to see whether a failed attempt started a cooldown. The first test depends on DEV's facing,
 * position and dimension from step to step, so its steps must stay in order.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.RelicUse.swing;
import static com.daltario.tensura_ragnarok.RelicUse.use;
import static com.daltario.tensura_ragnarok.RelicUse.wear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.daltario.tensura_ragnarok.item.relic.RelicItem;
import com.daltario.tensura_ragnarok.registry.item.ModRelics;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;

import com.google.common.collect.Multimap;

import example.ExampleServer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.SlotContext;

/** Relic rules: a relic acts only when worn, ready and active, with a target where it needs one; one copy only. */
class RelicRulesTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The client's own player, whose relic key the server hears. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    @Test
    void abilitiesNeedTheRelicWornReadyActiveAndATarget() {
        ServerPlayer target = HOST.login("Target");
        // Six blocks along +z puts the target in Dev's line of sight only while Dev's yaw is 0.
        target.teleportTo(DEV.getX(), DEV.getY(), DEV.getZ() + 6);

        // Not worn: nothing happens and no cooldown starts.
        use(ModRelics.GLEIPNIR.get());
        assertFalse(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(RelicCooldowns.ready(DEV, RelicCooldowns.Group.GLEIPNIR));

        // No one in sight: the ability misses and the relic stays ready.
        wear(DEV, "charm", 0, ModRelics.GLEIPNIR.get());
        // Yaw 180 turns Dev to face -z, away from the target, so Gleipnir finds no one.
        DEV.setYRot(180);
        use(ModRelics.GLEIPNIR.get());
        assertTrue(RelicCooldowns.ready(DEV, RelicCooldowns.Group.GLEIPNIR));

        // On cooldown: the second use does nothing, the bind is not renewed.
        DEV.setYRot(0);
        use(ModRelics.GLEIPNIR.get());
        // A hit starts the full 700-tick cooldown at once, so the second use 10 ticks later is
        // refused.
        assertEquals(700, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.GLEIPNIR));
        HOST.tick(10);
        use(ModRelics.GLEIPNIR.get());
        // A fresh bind lasts 60 ticks; 50 left after 10 ticks shows that the refused use did not
        // renew it.
        assertEquals(50, target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());

        // A triggered relic has no ability to use by key.
        wear(DEV, "head", 0, ModRelics.BEARSARK_SKULL.get());
        // The skull acts on hits, so the key path gives no Strength and starts no cooldown.
        use(ModRelics.BEARSARK_SKULL.get());
        assertNull(DEV.getEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(RelicCooldowns.ready(DEV, RelicCooldowns.Group.BEARSARK));

        // Vegvisir's way does not cross dimensions: the use fails and the way stays set.
        wear(DEV, "charm", 1, ModRelics.VEGVISIR.get());
        // This first use sets the way in the overworld, and the 20 ticks clear its short cooldown
        // before the second use.
        use(ModRelics.VEGVISIR.get());
        HOST.tick(20);
        DEV.teleportTo(HOST.server.getLevel(ModDimensions.TRUE_NAME_TRIAL), 0, 64, 0, 0, 0);
        use(ModRelics.VEGVISIR.get());
        // Dev is still at the arrival height in the trial dimension, so no teleport back happened.
        assertEquals(64.0, DEV.getY(), 1e-9);
        assertTrue(RelicCooldowns.ready(DEV, RelicCooldowns.Group.VEGVISIR));
        // The stored way data is still there after the failed use.
        assertTrue(DEV.getPersistentData().contains("RagnarokWayDim"));
    }

    @Test
    void oneCopyAndTriggersRestOnCooldown() {
        // One copy only: a second in another slot is refused; the same slot takes a fresh copy and keeps the boons.
        ServerPlayer hound = HOST.login("Hound");
        assertTrue(wear(hound, "necklace", 0, ModRelics.GARMS_FANG.get()));
        // Index 1 is refused because a copy is already worn at index 0; a fresh copy in that same
        // index is then accepted.
        assertFalse(wear(hound, "necklace", 1, ModRelics.GARMS_FANG.get()));
        assertTrue(wear(hound, "necklace", 0, ModRelics.GARMS_FANG.get()));
        // Max health matches the boons of a single copy, neither lost nor doubled by the
        // replacement.
        assertEquals(18.0F, hound.getMaxHealth(), 1e-4);

        // Garm's fang bites once, then rests 8 s: the next swing on the weakened foe lands plain.
        ServerPlayer prey = HOST.login("Prey");
        prey.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        prey.setHealth(200);
        // Prey is at 20% health (200 of 1000), under the fang's 30% line, so the 10 is raised by
        // half to 15.
        swing(hound, prey, 10);
        assertEquals(185.0F, prey.getHealth(), 1e-4);
        // 11 ticks let the next hit count as damage again, but the fang's 8 s rest is still
        // running, so it lands for the plain 10.
        HOST.tick(11);
        swing(hound, prey, 10);
        assertEquals(175.0F, prey.getHealth(), 1e-4);
        // 160 ticks (8 s) later the fang is ready again, and Prey at 17.5% is still weak enough
        // for another 15.
        HOST.tick(160);
        swing(hound, prey, 10);
        assertEquals(160.0F, prey.getHealth(), 1e-4);

        // A relic with two flat boons on one attribute gives both, each under its own id.
        ServerPlayer giant = HOST.login("Giant");
        // Built outside the registry only so that getAttributeModifiers can be called on it;
        // nothing ever wears it.
        RelicItem twin = RelicItem.builder().modifier(Attributes.MAX_HEALTH, 4.0, AttributeModifier.Operation.ADD_VALUE)
                .modifier(Attributes.MAX_HEALTH, 6.0, AttributeModifier.Operation.ADD_VALUE).build();
        Multimap<Holder<Attribute>, AttributeModifier> boons = twin.getAttributeModifiers(
                new SlotContext("necklace", giant, 0, false, true), ResourceLocation.parse("curios:necklace/0"), new ItemStack(twin));
        // Each modifier comes back under its own id; if two shared an id, one would replace the
        // other on the attribute.
        assertEquals(2, boons.get(Attributes.MAX_HEALTH).stream().map(AttributeModifier::id).distinct().count());
    }
}
