package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** J13-J21: each unique skill's mode, keyed by its owner through the host, strikes a target in front of it. */
class UniqueSkillsFirstHalfTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** A player with the skill learned and slotted, 1,000,000 magicule and aura, facing +Z. */
    static ServerPlayer caster(String name, BaseUniqueSkill skill) {
        ServerPlayer player = HOST.login(name);
        SkillAPI.getSkillsFrom(player).learnSkill(skill);
        TensuraStorages.getSlottedSkillsFrom(player).add(skill);
        TensuraStorages.getExistenceFrom(player).setMagicule(1_000_000);
        TensuraStorages.getExistenceFrom(player).setAura(1_000_000);
        player.moveTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
        return player;
    }

    /** A sturdy player (1000 health) standing {@code distance} blocks in front of the caster. */
    static ServerPlayer target(String name, ServerPlayer caster, double distance) {
        ServerPlayer player = HOST.login(name);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        player.setHealth(1000.0F);
        player.moveTo(caster.getX(), caster.getY(), caster.getZ() + distance, 180.0F, 0.0F);
        return player;
    }

    static ManasSkillInstance instance(ServerPlayer player, BaseUniqueSkill skill) {
        return SkillAPI.getSkillsFrom(player).getSkill(skill).orElseThrow();
    }

    /** Press and release the skill key in the given mode. */
    static void tap(ServerPlayer player, BaseUniqueSkill skill, int mode) {
        SkillAPI.getSkillsFrom(player).handleSkillPress(skill, 0, mode);
        SkillAPI.getSkillsFrom(player).handleSkillRelease(skill);
    }

    /** J13: Thunder Step dashes through the target: scaled(50) at quick power 0.9, x1.25 as lightning, Paralysis. */
    @Test
    void thunderStep() {
        BaseUniqueSkill skill = UniqueSkills.THUNDERLORD.get();
        ServerPlayer thor = caster("Thor", skill);
        ServerPlayer foe = target("Hrungnir", thor, 6);
        double startZ = thor.getZ();
        tap(thor, skill, 2);
        assertEquals(1000.0F - 50 * 0.9F * 1.25F, foe.getHealth(), 1e-3);
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)));
        assertTrue(thor.getZ() > startZ + 6, "the caster dashed past the target");
        assertEquals(1_000_000 - 400, TensuraStorages.getExistenceFrom(thor).getMagicule(), 1e-6);
        assertEquals(3, instance(thor, skill).getCoolDown(2));
        assertEquals(1, instance(thor, skill).getMastery());
    }
}
