/*
 * Registers three skill entity types in a deferred entity-type register, each a small
 * MISC-category entity tracked within 64 blocks and excluded from saving. The types are built
 * lazily and become available once init attaches the register to the mod event bus.
 */
package com.daltario.tensura_ragnarok.registry.entity;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.entity.skill.SpectralBladeEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private ModEntities() {
    }

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, TensuraRagnarok.MODID);

    /**
     * 0.2-block hitbox; an update interval of 2 sends position updates every second tick, half as
     * often as the other two types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RuneSigilEntity>> RUNE_SIGIL =
            ENTITIES.register("rune_sigil", () -> EntityType.Builder
                    .<RuneSigilEntity>of(RuneSigilEntity::new, MobCategory.MISC)
                    .sized(0.2f, 0.2f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .noSave()
                    .build("rune_sigil"));

    /**
     * Position updates every tick, and a slightly larger 0.3 hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NorseBoltEntity>> NORSE_BOLT =
            ENTITIES.register("norse_bolt", () -> EntityType.Builder
                    .<NorseBoltEntity>of(NorseBoltEntity::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .build("norse_bolt"));

    /**
     * Largest hitbox of the three at 0.5 blocks, also updated every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpectralBladeEntity>> SPECTRAL_BLADE =
            ENTITIES.register("spectral_blade", () -> EntityType.Builder
                    .<SpectralBladeEntity>of(SpectralBladeEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .build("spectral_blade"));

    /**
     * Without this call the three holders never resolve.
     */
    public static void init(IEventBus bus) {
        ENTITIES.register(bus);
    }
}
