// Stand-in for Tensura's magic circle, beam and projectile entity types, registered when RegisterEvent is posted.
package io.github.manasmods.tensura.registry.entity;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.IceLanceProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.WaterBallProjectile;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class MiscEntityTypes {
    private static final Registrar<EntityType<?>> REGISTRAR = new Registrar<>(Registries.ENTITY_TYPE);

    public static final RegistrySupplier<EntityType<AuraBulletProjectile>> AURA_BULLET = REGISTRAR.register(Tensura.id("aura_bullet"),
            () -> EntityType.Builder.<AuraBulletProjectile>of(AuraBulletProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F).build("aura_bullet"));
    public static final RegistrySupplier<EntityType<BeamProjectile>> DARKNESS_CANNON = REGISTRAR.register(Tensura.id("darkness_cannon"),
            () -> EntityType.Builder.<BeamProjectile>of(BeamProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F).build("darkness_cannon"));
    public static final RegistrySupplier<EntityType<IceLanceProjectile>> ICE_LANCE = REGISTRAR.register(Tensura.id("ice_lance"),
            () -> EntityType.Builder.<IceLanceProjectile>of(IceLanceProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F).build("ice_lance"));
    public static final RegistrySupplier<EntityType<MagicCircle>> MAGIC_CIRCLE = REGISTRAR.register(Tensura.id("magic_circle"),
            () -> EntityType.Builder.<MagicCircle>of(MagicCircle::new, MobCategory.MISC).sized(1.0F, 1.0F).build("magic_circle"));
    public static final RegistrySupplier<EntityType<WaterBallProjectile>> WATER_BALL = REGISTRAR.register(Tensura.id("water_ball"),
            () -> EntityType.Builder.<WaterBallProjectile>of(WaterBallProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F).build("water_ball"));

    private MiscEntityTypes() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, REGISTRAR::onRegister);
    }
}
