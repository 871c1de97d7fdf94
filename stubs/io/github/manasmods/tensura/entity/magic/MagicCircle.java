// Stand-in for Tensura's MagicCircle: a plain GeckoLib entity keeping what is set on it (skill, size, life, variant,
// follow settings); it follows its caster when asked and disappears when its life ends. Its "controller" plays "start".
package io.github.manasmods.tensura.entity.magic;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Both cast methods build the circle through create, which copies in the settings and takes the
 * caster's head yaw and pitch. The following cast then calls follow once before adding the entity,
 * so the circle appears already at the view point. The targeted cast places it at the given
 * position instead. Each tick, follow runs again only while followPosition is set and the owner is
 * alive; then life counts down and the circle is discarded at zero. No field is synced or saved,
 * so a circle loaded from disk has its defaults and no owner.
 */
public class MagicCircle extends Entity implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private LivingEntity owner;
    @Nullable
    private ManasSkillInstance skill;
    private int mode;
    private float size = 1.0F;
    private int life = 20;
    private MagicCircleVariant variant = MagicCircleVariant.BARRIER;
    private boolean spinning;
    private float followViewDistance = -1.0F;
    private boolean followPosition;
    private Vec3 offset = Vec3.ZERO;
    private CompoundTag data = new CompoundTag();
    private Pair<Double, Double> rotation = Pair.of(0.0, 0.0);

    public MagicCircle(EntityType<? extends MagicCircle> type, Level level) {
        super(type, level);
    }

    public MagicCircle(Level level, LivingEntity owner) {
        this(MiscEntityTypes.MAGIC_CIRCLE.get(), level);
        this.owner = owner;
        setPos(owner.getX(), owner.getY(), owner.getZ());
    }

    /** A circle {@code distance} blocks ahead of the caster's eyes that keeps following the caster's view. */
    public static MagicCircle castMagicCircle(float size, int life, MagicCircleVariant variant, LivingEntity caster,
                                              CompoundTag data, float distance, Vec3 offset,
                                              @Nullable ManasSkillInstance instance, int mode, Pair<Double, Double> rotation) {
        MagicCircle circle = create(size, life, variant, caster, data, instance, mode, rotation);
        circle.followViewDistance = distance;
        circle.followPosition = true;
        circle.offset = offset;
        circle.follow();
        caster.level().addFreshEntity(circle);
        return circle;
    }

    /** A circle standing still at {@code position}. */
    public static void castTargetedMagicCircle(float size, int life, Vec3 position, MagicCircleVariant variant,
                                               boolean spinning, LivingEntity caster, CompoundTag data,
                                               @Nullable ManasSkillInstance instance, int mode, Pair<Double, Double> rotation) {
        MagicCircle circle = create(size, life, variant, caster, data, instance, mode, rotation);
        circle.spinning = spinning;
        circle.setPos(position.x, position.y, position.z);
        caster.level().addFreshEntity(circle);
    }

    private static MagicCircle create(float size, int life, MagicCircleVariant variant, LivingEntity caster, CompoundTag data,
                                      @Nullable ManasSkillInstance instance, int mode, Pair<Double, Double> rotation) {
        MagicCircle circle = new MagicCircle(caster.level(), caster);
        circle.size = size;
        circle.life = life;
        circle.variant = variant;
        circle.data = data;
        circle.skill = instance;
        circle.mode = mode;
        circle.rotation = rotation;
        circle.setYRot(caster.getYHeadRot());
        circle.setXRot(caster.getXRot());
        return circle;
    }

    private void follow() {
        if (owner == null) return;
        Vec3 at = followViewDistance >= 0 ? owner.getEyePosition().add(owner.getLookAngle().scale(followViewDistance))
                : owner.position();
        at = at.add(offset);
        setPos(at.x, at.y, at.z);
        setYRot(owner.getYHeadRot());
        setXRot(owner.getXRot());
    }

    @Override
    public void tick() {
        super.tick();
        if (followPosition && owner != null && owner.isAlive()) follow();
        if (--life <= 0) discard();
    }

    @Nullable
    public ManasSkillInstance getSkill() {
        return skill;
    }

    public void setSkill(@Nullable ManasSkillInstance skill) {
        this.skill = skill;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public MagicCircleVariant getVariant() {
        return variant;
    }

    public void setVariant(MagicCircleVariant variant) {
        this.variant = variant;
    }

    public void setSpinning(boolean spinning) {
        this.spinning = spinning;
    }

    public void setFollowViewDistance(float distance) {
        this.followViewDistance = distance;
    }

    public void setFollowPosition(boolean followPosition) {
        this.followPosition = followPosition;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.STOP)
                .triggerableAnim("start", RawAnimation.begin().thenPlay("animation.magic_circle.start")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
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
