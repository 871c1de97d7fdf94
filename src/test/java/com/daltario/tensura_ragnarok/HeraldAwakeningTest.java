/*
 * Checks the kill count that unseals Ragnarok's Herald. The caster kills creatures with a
 * player-attack damage source, and the count is read back from the action-bar and chat messages it
 * receives. SkillUse sets up the caster and drives the held mode. The skill's cooldown, the
 * caster's magicule and its effects then show that the sealed cast did nothing. A server command
 * seals the skill again, and the next kill starts counting from one.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.SkillUse.caster;
import static com.daltario.tensura_ragnarok.SkillUse.hold;
import static com.daltario.tensura_ragnarok.SkillUse.instance;
import static com.daltario.tensura_ragnarok.SkillUse.magicule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.junit.jupiter.api.Test;

/**
 * Ragnarok's Herald stays sealed (no cast, no charge) until its holder has slain nine players or bosses, each
 * kill counted on the action bar; sealing it again by command starts the count over.
 */
class HeraldAwakeningTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** The last action-bar line, or the last chat line, the player got. */
    private static String lastMessage(ServerPlayer player, boolean actionBar) {
        // Walks the received list from newest to oldest and returns the first Message whose
        // overlay flag matches. Chat lines are skipped when asking for the action bar, and the
        // reverse. Returns an empty string when nothing matches.
        for (int i = player.received.size() - 1; i >= 0; i--) {
            if (player.received.get(i) instanceof ServerPlayer.Message message && message.overlay() == actionBar) {
                return message.text().getString();
            }
        }
        return "";
    }

    private static boolean got(ServerPlayer player, String text) {
        // Matches the exact text of any message, chat or action bar, received at any time since
        // login.
        return player.received.stream().anyMatch(r -> r instanceof ServerPlayer.Message m && m.text().getString().equals(text));
    }

    @Test
    void nineSlainPlayersOrBossesAwakenTheHeraldAndSealingStartsTheCountOver() {
        ManasSkill herald = UniqueSkills.RAGNAROKS_HERALD.get();
        ServerPlayer surtr = caster("Sinmara", herald);
        // The damage source names the caster, so each kill is credited to it.
        DamageSource blow = TensuraDamageTypes.getEntityDamageSource(surtr.level(), DamageTypes.PLAYER_ATTACK, surtr);

        // Slain creatures that are neither players nor bosses don't count.
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, surtr.level());
        surtr.level().addFreshEntity(stand);
        // The armour stand's death must not move the count, which is why the loop expects 1 after
        // the first player dies.
        stand.hurt(blow, 100.0F);
        assertFalse(stand.isAlive());
        for (int i = 1; i <= 8; i++) {
            // Each login is a fresh player that dies to 100 damage and adds one to the count, so
            // after i kills the bar reads i / 9.
            HOST.login("Realm" + i).hurt(blow, 100.0F);
            assertEquals("Realms claimed: " + i + " / 9", lastMessage(surtr, true));
        }
        // Still sealed: the charge mode doesn't charge and the cast is refused without cooldown or cost.
        hold(surtr, herald, 2, 31);
        // After mode 2 has been held for 31 ticks, the bar shows the sealed count rather than any
        // charge.
        assertEquals("Sealed: 8 / 9 realms claimed.", lastMessage(surtr, true));
        assertFalse(instance(surtr, herald).onCoolDown(2));
        // Magicule unchanged at 100,000 after the hold shows that no cost was taken.
        assertEquals(100_000, magicule(surtr), 1e-9);
        assertFalse(surtr.hasEffect(ModEffects.MUSPEL_AWAKENING));
        assertFalse(got(surtr, "Ragnarok's Herald awakens!"));

        // A boss counts as a player does.
        WitherBoss wither = EntityType.WITHER.create(surtr.level());
        surtr.level().addFreshEntity(wither);
        // The Wither is the ninth kill, so the awaken message is already there; the effects are
        // checked only after 20 more ticks.
        wither.hurt(blow, 100.0F);
        assertTrue(got(surtr, "Ragnarok's Herald awakens!"));
        HOST.tick(20);
        assertTrue(surtr.hasEffect(ModEffects.MUSPEL_AWAKENING));
        assertTrue(surtr.hasEffect(MobEffects.FIRE_RESISTANCE));

        // The seal command takes both awakening effects away and resets the count.
        HOST.run("ragnarok herald seal Sinmara");
        assertFalse(surtr.hasEffect(ModEffects.MUSPEL_AWAKENING));
        assertFalse(surtr.hasEffect(MobEffects.FIRE_RESISTANCE));
        // A press while sealed shows the current count on the action bar, here 0 / 9 after the
        // reset.
        SkillAPI.getSkillsFrom(surtr).handleSkillPress(herald, 0, 0);
        assertEquals("Sealed: 0 / 9 realms claimed.", lastMessage(surtr, true));
        HOST.login("Realm10").hurt(blow, 100.0F);
        assertEquals("Realms claimed: 1 / 9", lastMessage(surtr, true));
    }
}
