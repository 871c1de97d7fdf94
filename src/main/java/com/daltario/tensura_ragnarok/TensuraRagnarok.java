/*
 * Mod entry point that NeoForge constructs with the mod event bus and container. It loads configs,
 * then registers skills, races, effects, entities, sounds, items and networking, most of them onto
 * the mod bus. It then hooks the game-time handlers onto the global NeoForge game bus. Death
 * listeners are split by priority: Valhalla Denied runs at LOW, and passive, relic and true-name
 * death handling runs at LOWEST, so those see a death only after the cheat-death has had its
 * chance. Client setup runs only on the physical client.
 */
package com.daltario.tensura_ragnarok;

import com.daltario.tensura_ragnarok.ability.skill.race.NorseBloodSkills;
import com.daltario.tensura_ragnarok.client.RagnarokClient;
import com.daltario.tensura_ragnarok.command.RagnarokCommands;
import com.daltario.tensura_ragnarok.config.RagnarokConfigs;
import com.daltario.tensura_ragnarok.handler.LokiDisguise;
import com.daltario.tensura_ragnarok.handler.NjordsBountyHandler;
import com.daltario.tensura_ragnarok.handler.OathArena;
import com.daltario.tensura_ragnarok.handler.RagnarokPassiveHandler;
import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.daltario.tensura_ragnarok.handler.ReincarnationPool;
import com.daltario.tensura_ragnarok.handler.RelicEffects;
import com.daltario.tensura_ragnarok.handler.TrueNameHandler;
import com.daltario.tensura_ragnarok.handler.TrueNameTrigger;
import com.daltario.tensura_ragnarok.handler.WoundHandler;
import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.daltario.tensura_ragnarok.item.weapon.WeaponEngravings;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.entity.ModEntities;
import com.daltario.tensura_ragnarok.registry.item.ModItems;
import com.daltario.tensura_ragnarok.registry.race.RagnarokRaces;
import com.daltario.tensura_ragnarok.registry.skill.RaceSkills;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Addon mod entry point.
 */
@Mod(TensuraRagnarok.MODID)
public class TensuraRagnarok {
    public static final String MODID = "tensura_ragnarok";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TensuraRagnarok(IEventBus modBus, ModContainer container) {
        // Configs are initialised before any registry below is touched.
        RagnarokConfigs.init();

        // These two skill registries take no bus argument, unlike the registries that follow,
        // which are handed the mod bus.
        UniqueSkills.init();
        RaceSkills.init();
        RagnarokRaces.init(modBus);
        ModEffects.init(modBus);
        ModEntities.init(modBus);
        ModSounds.init(modBus);
        ModItems.init(modBus);
        RagnarokNetwork.init(modBus);

        // From here on, listeners go on NeoForge.EVENT_BUS, the game bus, not modBus; listeners
        // without an explicit priority run at NORMAL.
        NeoForge.EVENT_BUS.addListener(RagnarokCommands::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(RagnarokScheduler::onServerTick);
        NeoForge.EVENT_BUS.addListener(RagnarokScheduler::onServerStopping);
        NeoForge.EVENT_BUS.addListener(RagnarokPassiveHandler::onPlayerTick);
        // LOWEST puts this death hook after the LOW Valhalla Denied listener registered below.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RagnarokPassiveHandler::onDeath);
        NeoForge.EVENT_BUS.addListener(ReincarnationPool::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(NjordsBountyHandler::onItemFished);
        NeoForge.EVENT_BUS.addListener(WoundHandler::onHeal);
        NeoForge.EVENT_BUS.addListener(WeaponEngravings::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(WeaponEngravings::onDeath);
        NeoForge.EVENT_BUS.addListener(OathArena::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(RelicEffects::onIncomingDamage);
        // LOWEST runs this after every other priority, Valhalla Denied's LOW included, so a death
        // they cancelled never reaches it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RelicEffects::onKill);
        // LOW runs before the three LOWEST death listeners, so when this listener cancels a death,
        // the cancellation is already set before those listeners would run.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, NorseBloodSkills.ValhallaDenied::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(RelicCooldowns::onLogin);
        NeoForge.EVENT_BUS.addListener(RelicCooldowns::onRespawn);
        NeoForge.EVENT_BUS.addListener(RelicCooldowns::onChangeDimension);
        NeoForge.EVENT_BUS.addListener(LokiDisguise::onStartTracking);
        NeoForge.EVENT_BUS.addListener(LokiDisguise::onLogout);
        NeoForge.EVENT_BUS.addListener(LokiDisguise::onDeath);
        NeoForge.EVENT_BUS.addListener(TrueNameHandler::onPlayerTick);
        // Another LOWEST death hook, so it is ordered after Valhalla Denied just like the passive
        // and relic ones.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, TrueNameHandler::onDeath);
        NeoForge.EVENT_BUS.addListener(TrueNameHandler::onLogout);
        NeoForge.EVENT_BUS.addListener(TrueNameHandler::onLogin);
        NeoForge.EVENT_BUS.addListener(TrueNameHandler::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(TrueNameHandler::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(TrueNameHandler::onShadowIncomingDamage);
        NeoForge.EVENT_BUS.addListener(TrueNameHandler::onShadowDealtDamage);
        NeoForge.EVENT_BUS.addListener(TrueNameHandler::onShadowEffect);
        // Called directly rather than through addListener, after TrueNameHandler's event hooks are
        // registered.
        TrueNameHandler.registerControlGuards();
        NeoForge.EVENT_BUS.addListener(TrueNameTrigger::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(TrueNameTrigger::onLogout);
        // RagnarokClient is referenced only inside this branch, so a dedicated server never needs
        // to load it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            RagnarokClient.init(modBus);
        }

        LOGGER.info("Tensura Ragnarok loaded");
    }

    /**
     * Builds a ResourceLocation in this mod's namespace, e.g. id("allfathers_hall") gives
     * tensura_ragnarok:allfathers_hall.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
