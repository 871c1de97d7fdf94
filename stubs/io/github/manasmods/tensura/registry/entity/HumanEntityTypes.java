// Stand-in for Tensura's human entity types, registered when RegisterEvent is posted.
package io.github.manasmods.tensura.registry.entity;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HumanEntityTypes {
    private static final Registrar<EntityType<?>> REGISTRAR = new Registrar<>(Registries.ENTITY_TYPE);

    public static final RegistrySupplier<EntityType<CloneEntity>> CLONE = REGISTRAR.register(Tensura.id("clone"),
            () -> EntityType.Builder.<CloneEntity>of(CloneEntity::new, MobCategory.MISC).sized(0.6F, 1.8F).build("clone"));

    private HumanEntityTypes() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, REGISTRAR::onRegister);
    }
}
