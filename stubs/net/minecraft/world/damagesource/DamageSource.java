// Stand-in for Minecraft's DamageSource: a damage type with the causing and direct entities and a position. It also
// implements Tensura's TensuraDamageSource (added by Tensura's mixin in the game) with the bypass values as fields.
package net.minecraft.world.damagesource;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class DamageSource implements TensuraDamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 damageSourcePosition;
    private float resistanceBypassLevel;
    private float barrierBypassLevel;
    private boolean dodgeBypass;
    private double magiculeCost;
    private double auraCost;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity,
                        @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** The entity responsible (the shooter of a projectile). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that struck (the projectile itself). */
    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Nullable
    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.position() : null;
    }

    public DamageType type() {
        return type.value();
    }

    public String getMsgId() {
        return type().msgId();
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    /** "death.attack.<msgId>" with the victim's name, and the killer's name when there is one. */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        // Only the plain key: the game adds ".player" with the kill-credit entity when no entity
        // caused the damage, and ".item" with the weapon's name when the causing living entity
        // holds a custom-named item.
        String key = "death.attack." + getMsgId();
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        return killer == null ? Component.translatable(key, killed.getDisplayName())
                : Component.translatable(key, killed.getDisplayName(), killer.getDisplayName());
    }

    @Override
    public float tensura$getResistanceBypassLevel() {
        return resistanceBypassLevel;
    }

    @Override
    public void tensura$setResistanceBypassLevel(float level) {
        this.resistanceBypassLevel = level;
    }

    @Override
    public float tensura$getBarrierBypassLevel() {
        return barrierBypassLevel;
    }

    @Override
    public void tensura$setBarrierBypassLevel(float level) {
        this.barrierBypassLevel = level;
    }

    @Override
    public boolean tensura$isDodgeBypass() {
        return dodgeBypass;
    }

    @Override
    public void tensura$setDodgeBypass() {
        this.dodgeBypass = true;
    }

    @Override
    public double tensura$getMagiculeCost() {
        return magiculeCost;
    }

    @Override
    public void tensura$setMagiculeCost(double cost) {
        this.magiculeCost = cost;
    }

    @Override
    public double tensura$getAuraCost() {
        return auraCost;
    }

    @Override
    public void tensura$setAuraCost(double cost) {
        this.auraCost = cost;
    }
}
