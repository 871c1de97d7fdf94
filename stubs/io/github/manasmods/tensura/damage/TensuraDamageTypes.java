// Stand-in for Tensura's TensuraDamageTypes: keys of Tensura's data-driven damage types (data/tensura/damage_type)
// and a helper that builds a source from the level's damage type registry.
package io.github.manasmods.tensura.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Each key names a damage type in the tensura namespace of the damage type registry.
 * getEntityDamageSource looks the key up in the level's registry, so it throws when that type is
 * not loaded from data. The two-argument DamageSource constructor uses the entity as both the
 * direct and the causing entity.
 */
public final class TensuraDamageTypes {
    public static final ResourceKey<DamageType> AURA_BULLET = key("aura_bullet");
    public static final ResourceKey<DamageType> AURA_SLASH = key("aura_slash");
    public static final ResourceKey<DamageType> BLACK_FLAME = key("black_flame");
    public static final ResourceKey<DamageType> BLACK_LIGHTNING = key("black_lightning");
    public static final ResourceKey<DamageType> BURN = key("burn");
    public static final ResourceKey<DamageType> CORROSION = key("corrosion");
    public static final ResourceKey<DamageType> DARKNESS_ELEMENTAL = key("darkness_elemental");
    public static final ResourceKey<DamageType> DEATH_WISH = key("death_wish");
    public static final ResourceKey<DamageType> FATAL_POISON = key("fatal_poison");
    public static final ResourceKey<DamageType> FEAR = key("fear");
    public static final ResourceKey<DamageType> FIRE_ELEMENTAL = key("fire_elemental");
    public static final ResourceKey<DamageType> FLAME_BREATH = key("flame_breath");
    public static final ResourceKey<DamageType> HOLY_DAMAGE = key("holy_damage");
    public static final ResourceKey<DamageType> ICE_BREATH = key("ice_breath");
    public static final ResourceKey<DamageType> ICE_ELEMENTAL = key("ice_elemental");
    public static final ResourceKey<DamageType> INSANITY = key("insanity");
    public static final ResourceKey<DamageType> LIGHTNING = key("lightning");
    public static final ResourceKey<DamageType> LIGHTNING_ELEMENTAL = key("lightning_elemental");
    public static final ResourceKey<DamageType> LIGHT_ELEMENTAL = key("light_elemental");
    public static final ResourceKey<DamageType> MAGIC_GENERIC = key("magic_generic");
    public static final ResourceKey<DamageType> MIND_CRUSH = key("mind_crush");
    public static final ResourceKey<DamageType> POISONOUS_BREATH = key("poisonous_breath");
    public static final ResourceKey<DamageType> REFLECTED = key("reflected");
    public static final ResourceKey<DamageType> SEVERANCE = key("severance");
    public static final ResourceKey<DamageType> SOUL_CONSUMED = key("soul_consumed");
    public static final ResourceKey<DamageType> SOUL_SCATTER = key("soul_scatter");
    public static final ResourceKey<DamageType> THUNDER_BREATH = key("thunder_breath");
    public static final ResourceKey<DamageType> WATER_ELEMENTAL = key("water_elemental");

    private TensuraDamageTypes() {
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    /** A source of {@code type} caused directly by {@code entity}. */
    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> type, @Nullable Entity entity) {
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type), entity);
    }
}
