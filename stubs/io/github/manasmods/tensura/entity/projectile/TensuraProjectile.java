// Stand-in for the shared part of Tensura's projectiles: a plain entity that keeps its owner, skill, damage, speed,
// size, life, colour and piercing, flies along its motion, hurts the living things in its path (other than its owner)
// for its damage, once each, and ends at the first one unless it pierces, at a solid block or when its life runs out.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * Each tick moves the projectile by its motion first. Then, on the server only, it gathers living
 * entities whose box, widened by half the size, holds the start point or is crossed by the step,
 * and strikes them nearest first. The ids in hit keep any target from being struck twice, and
 * without piercing the first strike discards the projectile. A solid block at the new spot also
 * ends it, and life counts down only after those checks pass. Speed 2 and size 1 give a two-block
 * step with 0.5 reach.
 */
public abstract class TensuraProjectile extends Entity {
    @Nullable
    protected LivingEntity owner;
    @Nullable
    protected ManasSkillInstance skill;
    protected int skillMode;
    protected float damage;
    protected float speed = 1.0F;
    protected float size = 1.0F;
    protected int life = 100;
    protected int color;
    protected boolean piercingEntity;
    private final Set<Integer> hit = new HashSet<>();

    protected TensuraProjectile(EntityType<? extends TensuraProjectile> type, Level level) {
        super(type, level);
    }

    protected TensuraProjectile(EntityType<? extends TensuraProjectile> type, Level level, LivingEntity owner) {
        this(type, level);
        this.owner = owner;
        setPos(owner.getX(), owner.getEyeY(), owner.getZ());
    }

    @Nullable
    public LivingEntity getOwner() {
        return owner;
    }

    public void setSkill(ManasSkillInstance instance) {
        this.skill = instance;
    }

    /** The skill that fired this projectile, as {@code skill}'s instance in {@code mode}. */
    public void setSkill(LivingEntity owner, ManasSkillInstance instance, ManasSkill skill, int mode) {
        this.owner = owner;
        this.skill = instance;
        this.skillMode = mode;
    }

    @Nullable
    public ManasSkillInstance getSkill() {
        return skill;
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPiercingEntity(boolean piercing) {
        this.piercingEntity = piercing;
    }

    /** Fires along {@code direction} at the set speed. */
    public void shootFromRot(Vec3 direction) {
        setDeltaMovement(direction.normalize().scale(speed));
    }

    /** The element the projectile hits with. */
    protected ResourceKey<DamageType> getDamageType() {
        return TensuraDamageTypes.MAGIC_GENERIC;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position(), to = from.add(getDeltaMovement());
        setPos(to);
        if (!level().isClientSide()) {
            double reach = size / 2;
            List<LivingEntity> struck = level().getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(reach),
                    e -> e != owner && e.isAlive() && !hit.contains(e.getId())
                            && (e.getBoundingBox().inflate(reach).contains(from) || e.getBoundingBox().inflate(reach).clip(from, to).isPresent()));
            struck.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from)));
            for (LivingEntity target : struck) {
                hit.add(target.getId());
                target.hurt(new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(getDamageType()), this, owner), damage);
                if (!piercingEntity) {
                    discard();
                    return;
                }
            }
            if (level().getBlockState(blockPosition()).blocksMotion()) {
                discard();
                return;
            }
        }
        if (--life <= 0) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
