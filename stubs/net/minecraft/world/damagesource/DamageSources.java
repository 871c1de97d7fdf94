// Stand-in for Minecraft's DamageSources: builds damage sources for the vanilla types the host itself deals (burning,
// poison, wither) from the level's data-driven DAMAGE_TYPE registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    private DamageSource source(ResourceKey<DamageType> key) {
        // A new source on every call; the game builds each of these once in its constructor and
        // returns that same instance.
        return new DamageSource(damageTypes.getHolderOrThrow(key));
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }
}
