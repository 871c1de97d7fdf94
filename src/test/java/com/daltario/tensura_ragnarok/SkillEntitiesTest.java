/*
 * Puts the Spectral Blade, Norse Bolt and Rune Sigil through the weapons that spawn them and
 * through the level's ticks. It checks positions, lifetimes, damage and healing against worked
 * numbers. The helpers log players in at far-apart x values (100, 200, up to 600) on the one
 * shared host, so entities from different tests stay apart. They give wielders attack 10, so a cut
 * at 55% deals 5.5. Foes get a chosen health, and `swing` hurts a foe as the wielder's melee hit.
 * Position checks use `near`, a cube of side twice the radius around a point, not a sphere.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.entity.skill.SpectralBladeEntity;
import com.daltario.tensura_ragnarok.registry.item.ModWeapons;

import example.ExampleServer;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The spectral blade, the norse bolt and the rune sigil as the weapons spawn them and the level ticks them. */
class SkillEntitiesTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** A player with the weapon in the main hand, attack 10, plenty of energy and 100 health, facing +Z at x. */
    private static ServerPlayer wielder(String name, Item weapon, double x) {
        // Each name must be new to the host, because the tests keep their players logged in and
        // pick a fresh name for every call.
        ServerPlayer player = HOST.login(name);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weapon));
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10.0);
        // The 100 max health makes each 1.5% heal worth exactly 1.5 points in the blade test.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        TensuraStorages.getExistenceFrom(player).setAura(10_000);
        TensuraStorages.getExistenceFrom(player).setMagicule(10_000);
        player.teleportTo(x, 0, 0);
        return player;
    }

    private static ServerPlayer foe(String name, double x, double z, float health) {
        ServerPlayer foe = HOST.login(name);
        // Max health is raised before health is set, because `setHealth` clamps to the current
        // maximum; the other order would cap a 1000-health foe at the default 20.
        foe.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        foe.setHealth(health);
        foe.teleportTo(x, 0, z);
        return foe;
    }

    private static void rightClick(ServerPlayer player) {
        // Sends the held item through the server's use path, the same way a right-click reaches
        // it, so the weapon's own ability spawns the entity.
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private static SpectralBladeEntity blade(ServerPlayer owner) {
        // The blade is found through the entity id the weapon keeps in the owner's persistent data
        // under "RagnarokSpectralBlade"; after a resummon it points at the new blade.
        return (SpectralBladeEntity) owner.level().getEntity(owner.getPersistentData().getInt("RagnarokSpectralBlade"));
    }

    private static ServerLevel level() {
        return HOST.server.overworld();
    }

    private static <T extends Entity> List<T> near(Class<T> type, Vec3 at, double radius) {
        // A zero-size box at the point is inflated by the radius on every side, so radius 16
        // searches a 32-block cube.
        return level().getEntitiesOfClass(type, new AABB(at, at).inflate(radius), e -> true);
    }

    /** The blade waits at the owner's right shoulder, takes on a foe in reach, and heals its owner at the end. */
    @Test
    void spectralBladeFollowsStrikesAndHealsItsOwnerOnExpiry() {
        ServerPlayer freyr = wielder("Freyr", ModWeapons.FREYRS_SWORD.get(), 100);
        freyr.setHealth(50.0F);
        rightClick(freyr);
        SpectralBladeEntity blade = blade(freyr);
        HOST.tick(20);
        // Right of a player facing +Z is -X; the shoulder is 0.3 above the head (bobbing by 0.15).
        assertTrue(blade.position().distanceTo(freyr.position().add(-0.9, 2.1, 0)) < 0.2);
        // Moving the owner three blocks shows the blade follows the owner and was not just left at
        // its first spot.
        freyr.teleportTo(103, 0, 0);
        HOST.tick(20);
        assertTrue(blade.position().distanceTo(freyr.position().add(-0.9, 2.1, 0)) < 0.2);

        ServerPlayer beli = foe("Beli", 103, 10, 1000.0F);
        // Beli at z=10 is within the blade's reach; 201 ticks run it past the end of its life.
        HOST.tick(201);
        assertTrue(blade.isRemoved());
        // Every cut dealt 55% of the attack and gives back 1.5% of the owner's max health on the way home.
        float cuts = (1000.0F - beli.getHealth()) / 5.5F;
        assertTrue(cuts >= 10, "cuts " + cuts);
        assertEquals(Math.round(cuts), cuts, 1e-3);
        assertEquals(50.0F + 1.5F * cuts, freyr.getHealth(), 1e-3);
    }

    @Test
    void aSecondSummonReplacesTheBladeAndALostOwnerEndsIt() {
        ServerPlayer frey = wielder("Frey", ModWeapons.FREYRS_SWORD.get(), 200);
        rightClick(frey);
        SpectralBladeEntity first = blade(frey);
        HOST.tick(5);
        // The sword cools down longer than a blade lives, so the second summon is made as the skill makes it.
        SpectralBladeEntity.summon(level(), frey, null, 5.5F, 240);
        SpectralBladeEntity second = blade(frey);
        assertTrue(first.isRemoved());
        assertFalse(second.isRemoved());
        // The first blade is removed, not just left behind, because only one blade shows within 16
        // of the owner.
        assertEquals(1, near(SpectralBladeEntity.class, frey.position(), 16).size());

        // It takes on the nearest foe; its second stroke (then every third) also sweeps the foes around for 60%.
        ServerPlayer gymir = foe("Gymir", 200, 4, 1000.0F);
        ServerPlayer gerd = foe("Gerdr", 201, 4, 1000.0F);
        // In 36 ticks the blade cuts Gymir (the nearer foe at x=200) three times: 1000 − 16.5.
        // Gerdr loses 3.3, 60% of 5.5, once, which shows only the second stroke swept in that
        // span.
        HOST.tick(36);
        assertEquals(1000.0F - 3 * 5.5F, gymir.getHealth(), 1e-3);
        assertEquals(1000.0F - 3.3F, gerd.getHealth(), 1e-3);

        // An owner gone from the level ends the blade with no heal.
        HOST.logout(frey);
        // One tick after the logout, the blade has ended.
        HOST.tick(1);
        assertTrue(second.isRemoved());
    }

    /** Hodr's spear flies at its speed, turns toward its mark, hits it once and ends in a blast where it hit. */
    @Test
    void norseBoltFliesHomesHitsAndEnds() {
        ServerPlayer hodr = wielder("Hodr", ModWeapons.MISTILTEINN.get(), 300);
        ServerPlayer baldur = foe("Baldur", 304, 15, 100.0F);
        // Hodr looks along +Z at eye height, so the throw starts straight ahead and not at Baldur.
        hodr.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(300, 1.62, 15));
        rightClick(hodr);
        // Yaw 0 and pitch 0 also face +Z, keeping the look straight ahead for the ticks before the
        // spear is in flight.
        hodr.setYRot(0.0F);
        hodr.setXRot(0.0F);
        HOST.tick(8);
        // Eight ticks after the click, the spear is found within 2 of Hodr's eyes.
        NorseBoltEntity bolt = near(NorseBoltEntity.class, hodr.getEyePosition(), 2).get(0);
        assertEquals(NorseBoltEntity.SPEAR, bolt.getKind());
        Vec3 start = bolt.position();
        HOST.tick(1);
        // Launched straight ahead at speed 3, it keeps its speed while it turns toward the mark (+X).
        assertEquals(3.0, bolt.getDeltaMovement().length(), 1e-6);
        assertTrue(bolt.getDeltaMovement().x > 0);
        assertEquals(3.0, bolt.position().distanceTo(start), 1e-6);
        HOST.tick(6);
        assertTrue(bolt.isRemoved());
        // Six more ticks end the spear, and Baldur has lost 45 of 100 in a single hit.
        assertEquals(55.0F, baldur.getHealth(), 1e-3);
        // Its end bursts at the mark's mid-height.
        Vec3 mid = baldur.position().add(0, 0.9, 0);
        // The box of 1.1 around Baldur's feet plus 0.9 holds the STARBURST sigil left where the
        // spear burst.
        assertTrue(near(RuneSigilEntity.class, mid, 1.1).stream().anyMatch(s -> s.getKind() == RuneSigilEntity.STARBURST));
    }

    @Test
    void boltsPierceTheirCountAndStopAtWalls() {
        // A bolt piercing once passes its first foe, stops in the second and never reaches the third.
        ServerPlayer thor = wielder("Thor", ModWeapons.MISTILTEINN.get(), 400);
        List<ServerPlayer> line = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Foes stand in line at z = 4, 7 and 10 straight ahead of Thor, who is at x=400 facing
            // +Z.
            line.add(foe("Jotunn" + i, 400, 4 + 3 * i, 100.0F));
        }
        List<String> hits = new ArrayList<>();
        List<Vec3> ends = new ArrayList<>();
        // Fired by hand from Thor's eyes with velocity (0, 0, 2), so it flies along the line of
        // foes. `pierce(1)` lets it pass one foe, and the callbacks record each hit name and the
        // one end point.
        NorseBoltEntity.shoot(level(), thor, NorseBoltEntity.BOLT, 0, thor.getEyePosition(), new Vec3(0, 0, 2), 1.0F, 20)
                .pierce(1).onHit(t -> hits.add(t.getName().getString())).onEnd(ends::add).spawn();
        HOST.tick(10);
        assertEquals(List.of("Jotunn0", "Jotunn1"), hits);
        assertEquals(1, ends.size());
        // The end point is exactly Jotunn1's mid-height (feet + 0.9), the foe it stopped in.
        assertEquals(0.0, ends.get(0).distanceTo(line.get(1).position().add(0, 0.9, 0)), 1e-6);
        assertEquals(100.0F, line.get(2).getHealth());

        // Homing on its first foe (as Thunderlord's javelin and Baldr's lance do), it stops homing once through it.
        ServerPlayer first = foe("Hymir", 450, 4, 100.0F);
        foe("Hrym", 450, 10, 100.0F);
        hits.clear();
        // Starting at (450, 1.62, 0) and moving +Z, it homes on Hymir at z=4 with 0.25, then, once
        // through, flies on to Hrym at z=10, where its one pierce is used up.
        NorseBoltEntity.shoot(level(), thor, NorseBoltEntity.BOLT, 0, new Vec3(450, 1.62, 0), new Vec3(0, 0, 2), 1.0F, 20)
                .pierce(1).homing(first, 0.25).onHit(t -> hits.add(t.getName().getString())).spawn();
        HOST.tick(10);
        assertEquals(List.of("Hymir", "Hrym"), hits);

        // Hodr's spear, thrown at a foe behind a wall, ends at the wall.
        ServerPlayer hodr = wielder("Hodur", ModWeapons.MISTILTEINN.get(), 500);
        ServerPlayer baldr = foe("Baldr", 500, 10, 100.0F);
        for (int y = 0; y < 4; y++) {
            // An obsidian column four blocks high at x=500, z=6 stands between Hodur and Baldr at
            // z=10; flag 3 is the usual block-update-and-notify-clients flag.
            level().setBlock(new BlockPos(500, y, 6), Blocks.OBSIDIAN.defaultBlockState(), 3);
        }
        rightClick(hodr);
        HOST.tick(12);
        assertEquals(100.0F, baldr.getHealth(), 1e-3);
        // After 12 ticks the spear is gone with Baldr untouched, and its STARBURST sits on the
        // wall's near face, at z=6 and the column's centre x of 500.5.
        assertTrue(near(NorseBoltEntity.class, hodr.position(), 20).isEmpty());
        assertTrue(near(RuneSigilEntity.class, new Vec3(500.5, 2.4, 6.0), 0.5).stream()
                .anyMatch(s -> s.getKind() == RuneSigilEntity.STARBURST));
    }

    /** Summer's Bounty's seed rune lives its 30 ticks on its victim's head, and closes when the victim dies. */
    @Test
    void runeSigilLivesFollowsAndCloses() {
        ServerPlayer freyr = wielder("Yngvi", ModWeapons.FREYRS_SWORD.get(), 600);
        HOST.tick(100);
        ServerPlayer gerd = foe("Gerd", 600, 1, 100.0F);
        swing(freyr, gerd);
        RuneSigilEntity seed = seed(gerd);
        // The seed is anchored to Gerd, so after Gerd moves three blocks it stands over Gerd's new
        // place.
        gerd.teleportTo(603, 0, 1);
        HOST.tick(1);
        // Over the head means 1.8 × 1.12 = 2.016 above the feet, checked to 1e-6.
        assertEquals(0.0, seed.position().distanceTo(gerd.position().add(0, 1.8 * 1.12, 0)), 1e-6);
        // One tick, then 28, then one more: alive after 29 ticks and removed at the 30th.
        HOST.tick(28);
        assertFalse(seed.isRemoved());
        HOST.tick(1);
        assertTrue(seed.isRemoved());

        ServerPlayer skadi = foe("Skadi", 600, 1, 100.0F);
        swing(freyr, skadi);
        RuneSigilEntity other = seed(skadi);
        // 1000 magic damage kills Skadi outright, taking the anchor away.
        skadi.hurt(skadi.damageSources().magic(), 1000.0F);
        HOST.tick(1);
        // Its anchor gone, it fades out over 6 ticks instead of living on.
        assertEquals(other.tickCount + RuneSigilEntity.FADE, other.getLife());
        HOST.tick(5);
        assertFalse(other.isRemoved());
        HOST.tick(1);
        assertTrue(other.isRemoved());
    }

    /** The seed rune over the victim's head. */
    private static RuneSigilEntity seed(ServerPlayer victim) {
        List<RuneSigilEntity> seeds = level().getEntitiesOfClass(RuneSigilEntity.class,
                victim.getBoundingBox().inflate(1), s -> s.getKind() == RuneSigilEntity.GYRO);
        assertEquals(1, seeds.size());
        return seeds.get(0);
    }

    private static void swing(ServerPlayer attacker, ServerPlayer target) {
        // A 4-damage PLAYER_ATTACK source with the attacker as its cause counts as the attacker's
        // melee hit, the way Summer's Bounty sees one.
        target.hurt(TensuraDamageTypes.getEntityDamageSource(attacker.level(), DamageTypes.PLAYER_ATTACK, attacker), 4.0F);
    }
}
