// Stand-in for Minecraft's DamageTypes: keys of vanilla damage types in the data-driven DAMAGE_TYPE registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Lists seven vanilla damage-type keys; the game's DamageTypes declares the rest the same way.
 */
public interface DamageTypes {
    ResourceKey<DamageType> FALL = create("fall");
    ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> WITHER = create("wither");

    private static ResourceKey<DamageType> create(String id) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
    }
}
