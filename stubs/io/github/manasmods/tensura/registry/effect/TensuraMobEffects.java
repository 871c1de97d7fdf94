// Stand-in for Tensura's mob effects: plain marker effects registered under tensura:<name> when RegisterEvent is posted.
package io.github.manasmods.tensura.registry.effect;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.Tensura;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class TensuraMobEffects {
    private static final Registrar<MobEffect> REGISTRAR = new Registrar<>(Registries.MOB_EFFECT);

    public static final RegistrySupplier<MobEffect> ANTI_SKILL = effect("anti_skill", MobEffectCategory.HARMFUL, 0x7A7A7A);
    public static final RegistrySupplier<MobEffect> BLACK_BURN = effect("black_burn", MobEffectCategory.HARMFUL, 0x2B0F2E);
    public static final RegistrySupplier<MobEffect> CORROSION = effect("corrosion", MobEffectCategory.HARMFUL, 0x6B8E23);
    public static final RegistrySupplier<MobEffect> ENGORGEMENT = effect("engorgement", MobEffectCategory.BENEFICIAL, 0x8B0000);
    public static final RegistrySupplier<MobEffect> FATAL_POISON = effect("fatal_poison", MobEffectCategory.HARMFUL, 0x3D7A1F);
    public static final RegistrySupplier<MobEffect> FEAR = effect("fear", MobEffectCategory.HARMFUL, 0x301934);
    public static final RegistrySupplier<MobEffect> FLASHED_BLINDNESS = effect("flashed_blindness", MobEffectCategory.HARMFUL, 0xFFFFE0);
    public static final RegistrySupplier<MobEffect> FRAGILITY = effect("fragility", MobEffectCategory.HARMFUL, 0xB0A090);
    public static final RegistrySupplier<MobEffect> PARALYSIS = effect("paralysis", MobEffectCategory.HARMFUL, 0xE8D44D);
    public static final RegistrySupplier<MobEffect> PRESENCE_CONCEALMENT = effect("presence_concealment", MobEffectCategory.BENEFICIAL, 0x4B4B6B);
    public static final RegistrySupplier<MobEffect> PRESENCE_SENSE = effect("presence_sense", MobEffectCategory.BENEFICIAL, 0x87CEEB);
    public static final RegistrySupplier<MobEffect> SOUL_DRAIN = effect("soul_drain", MobEffectCategory.HARMFUL, 0x5F9EA0);
    public static final RegistrySupplier<MobEffect> WEBBED = effect("webbed", MobEffectCategory.HARMFUL, 0xDDDDDD);

    private TensuraMobEffects() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, REGISTRAR::onRegister);
    }

    /** The registry holder of a registered effect. */
    public static Holder<MobEffect> getReference(RegistrySupplier<MobEffect> effect) {
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(ResourceKey.create(Registries.MOB_EFFECT, effect.getId()));
    }

    private static RegistrySupplier<MobEffect> effect(String name, MobEffectCategory category, int color) {
        return REGISTRAR.register(Tensura.id(name), () -> new MobEffect(category, color) {
        });
    }
}
