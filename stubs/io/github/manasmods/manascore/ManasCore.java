// Stand-in for ManasCore's mod entry: the host constructs it with ManasCore's mod bus before the mods that use it;
// it creates the skill and race registries, fills the skill registry when RegisterEvent is posted, and puts ManasCore's
// skill hooks on the game bus: each living entity's learned skills see the damage it deals and takes, its death and the
// effects added to it, and their cooldowns tick down with the entity.
package io.github.manasmods.manascore;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ManasCore {
    public ManasCore(IEventBus modBus) {
        RaceRegistry.REGISTRY.key();
        modBus.addListener(RegisterEvent.class, SkillRegistry.SKILLS::onRegister);
        // HIGH: the skills go before the mods' own listeners (NORMAL and LOW), so those see the amount the skills
        // leave (a per-hit cap such as the trial shadow's holds after a skill's multiplier) and skip a death or hit the
        // skills cancelled.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, LivingIncomingDamageEvent.class, ManasCore::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, LivingDeathEvent.class, ManasCore::onDeath);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, MobEffectEvent.Applicable.class, ManasCore::onEffectApplicable);
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living) SkillAPI.getSkillsFrom(living).tick();
        });
    }

    /** The attacker's skills change the hit they deal, then the target's the hit it takes; a false cancels it. */
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        Changeable<Float> amount = Changeable.of(event.getAmount());
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(attacker).getLearnedSkills()) {
                if (!skill.onDamageEntity(attacker, target, event.getSource(), amount)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            if (!skill.onTakenDamage(target, event.getSource(), amount)) {
                event.setCanceled(true);
                return;
            }
        }
        event.setAmount(amount.get());
    }

    private static void onDeath(LivingDeathEvent event) {
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(event.getEntity()).getLearnedSkills()) {
            if (!skill.onDeath(event.getEntity(), event.getSource())) {
                event.setCanceled(true);
                return;
            }
        }
    }

    private static void onEffectApplicable(MobEffectEvent.Applicable event) {
        Changeable<MobEffectInstance> effect = Changeable.of(event.getEffectInstance());
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(event.getEntity()).getLearnedSkills()) {
            if (!skill.onEffectAdded(event.getEntity(), event.getEffectSource(), effect)) {
                event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
                return;
            }
        }
    }
}
