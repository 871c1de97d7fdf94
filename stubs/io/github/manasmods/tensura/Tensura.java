// Stand-in for Tensura's mod entry: the host constructs it with Tensura's mod bus before the mods that use it; it
// hooks Tensura's registrars to RegisterEvent, creates its skills, registers its reincarnation config and counts the
// bosses each player slays (for the evolutions that ask for them).
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class Tensura {
    public static final String MOD_ID = "tensura";

    public Tensura(IEventBus modBus) {
        TensuraMobEffects.register(modBus);
        TensuraSoundEvents.register(modBus);
        TensuraParticleTypes.register(modBus);
        TensuraMaterialItems.register(modBus);
        TensuraToolItems.register(modBus);
        HumanEntityTypes.register(modBus);
        MiscEntityTypes.register(modBus);
        CommonSkills.init();
        ExtraSkills.init();
        IntrinsicSkills.init();
        ResistanceSkills.init();
        SpiritualMagics.init();
        ProjectileArts.init();
        ConfigRegistry.registerConfig(new ReincarnationConfig());
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LivingDeathEvent.class, Tensura::countBossKill);
    }

    /** A boss (an entity type in c:bosses) that a player slays counts towards that player's slain bosses. */
    private static void countBossKill(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof Player player && event.getEntity().getType().is(Tags.EntityTypes.BOSSES)) {
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            existence.setBossKills(existence.getBossKills() + 1);
        }
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
