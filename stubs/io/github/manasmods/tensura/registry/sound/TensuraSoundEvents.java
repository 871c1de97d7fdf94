// Stand-in for Tensura's sound events: variable-range sounds tensura:<name>, registered when RegisterEvent is posted.
package io.github.manasmods.tensura.registry.sound;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.Tensura;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class TensuraSoundEvents {
    private static final Registrar<SoundEvent> REGISTRAR = new Registrar<>(Registries.SOUND_EVENT);

    public static final RegistrySupplier<SoundEvent> BLOOD_RAY = sound("blood_ray");
    public static final RegistrySupplier<SoundEvent> BREATH_THUNDER = sound("breath_thunder");
    public static final RegistrySupplier<SoundEvent> BREATH_WATER = sound("breath_water");
    public static final RegistrySupplier<SoundEvent> CAST_DARK = sound("cast_dark");
    public static final RegistrySupplier<SoundEvent> CAST_FIRE = sound("cast_fire");
    public static final RegistrySupplier<SoundEvent> CAST_ICE = sound("cast_ice");
    public static final RegistrySupplier<SoundEvent> COERCION = sound("coercion");
    public static final RegistrySupplier<SoundEvent> EARTHSHATTER_KICK = sound("earthshatter_kick");
    public static final RegistrySupplier<SoundEvent> ENERGY_DRAIN = sound("energy_drain");
    public static final RegistrySupplier<SoundEvent> GENERIC_CAST = sound("generic_cast");
    public static final RegistrySupplier<SoundEvent> GENERIC_CAST_FAIL = sound("generic_cast_fail");
    public static final RegistrySupplier<SoundEvent> GENERIC_HEAL = sound("generic_heal");
    public static final RegistrySupplier<SoundEvent> GENERIC_SPLIT = sound("generic_split");
    public static final RegistrySupplier<SoundEvent> GENERIC_UNCAST = sound("generic_uncast");
    public static final RegistrySupplier<SoundEvent> INSTANT_MOVE = sound("instant_move");
    public static final RegistrySupplier<SoundEvent> PRESENCE_CONCEALMENT = sound("presence_concealment");
    public static final RegistrySupplier<SoundEvent> SERPENT_HURT = sound("serpent_hurt");
    public static final RegistrySupplier<SoundEvent> SWIPE = sound("swipe");
    public static final RegistrySupplier<SoundEvent> TRANSFORM_BERSERKER = sound("transform_berserker");
    public static final RegistrySupplier<SoundEvent> TRANSFORM_DRAGON = sound("transform_dragon");
    public static final RegistrySupplier<SoundEvent> TRANSFORM_OGRE = sound("transform_ogre");

    private TensuraSoundEvents() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, REGISTRAR::onRegister);
    }

    private static RegistrySupplier<SoundEvent> sound(String name) {
        return REGISTRAR.register(Tensura.id(name), () -> SoundEvent.createVariableRangeEvent(Tensura.id(name)));
    }
}
