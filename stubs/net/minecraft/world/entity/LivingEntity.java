// Stand-in for Minecraft's LivingEntity: health clamped to MAX_HEALTH, attributes, effects with their attribute
// modifiers, equipment, invulnerability frames and a combat tracker, kept as plain state. As NeoForge patches the game,
// hurt posts LivingIncomingDamageEvent, die posts LivingDeathEvent, heal posts LivingHealEvent and addEffect posts
// MobEffectEvent.Applicable on the game bus (ManasCore hooks the learned skills in there, see ManasCore).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final CombatTracker combatTracker = new CombatTracker(this);
    /** Keyed by the effect itself, so any holder of the same effect finds the instance. */
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    protected float lastHurt;
    public float yBodyRot;
    public float yHeadRot;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
    }

    // ---- ticking ------------------------------------------------------------

    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (health > getMaxHealth()) setHealth(getMaxHealth());
        tickEffects();
        // A swing lasts a fixed 6 ticks here, where the game changes the length with Haste and
        // Mining Fatigue.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
    }

    /** Runs each effect's tick and removes the ones that ran out. */
    protected void tickEffects() {
        if (level().isClientSide) return;
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick(this, () -> {}) && activeEffects.get(instance.getEffect().value()) == instance) {
                activeEffects.remove(instance.getEffect().value());
                instance.getEffect().value().removeAttributeModifiers(attributes);
            }
        }
    }

    // ---- health and damage ----------------------------------------------------

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /** Listeners of LivingHealEvent may cancel the heal or change its amount. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        float current = getHealth();
        if (!event.isCanceled() && event.getAmount() > 0.0F && current > 0.0F) setHealth(current + event.getAmount());
    }

    /**
     * Lowers health as the game does: within the invulnerability frames (more than 10 ticks left) only the part above
     * the last hit lands; otherwise the frames restart at 20. Armour and Resistance reduce the amount. Before that,
     * LivingIncomingDamageEvent may cancel the hit or change its amount. At zero health the entity dies.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, a hit brings no shield block, knockback, attacker record or hurt
        // animation.
        if (level().isClientSide || isRemoved() || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        // Protection enchantments and absorption hearts are not applied, unlike the game.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = (float) getAttributeValue(Attributes.ARMOR);
            float toughness = 2.0F + (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) / 4.0F;
            float absorbed = Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / toughness));
            amount *= 1.0F - absorbed / 25.0F;
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        }
        if (amount <= 0.0F) return;
        combatTracker.recordDamage(source, amount);
        setHealth(getHealth() - amount);
    }

    /** Marks the entity dead and removes it from its level, unless a LivingDeathEvent listener cancels the death. */
    public void die(DamageSource source) {
        // The game keeps a dead entity for a death animation before removing it, and drops loot
        // and experience; the stub removes it at once and drops nothing.
        if (isRemoved() || dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        remove(RemovalReason.KILLED);
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    /** No entity in this host raises a shield, so nothing is blocked. */
    public boolean isDamageSourceBlocked(DamageSource source) {
        return false;
    }

    // ---- attributes -----------------------------------------------------------

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    @Override
    public float getScale() {
        return attributes == null ? 1.0F : (float) getAttributeValue(Attributes.SCALE);
    }

    // ---- effects ----------------------------------------------------------------

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /**
     * Adds the effect and its attribute modifiers, or merges it into the running one (a higher amplifier or a longer
     * duration wins); a MobEffectEvent.Applicable listener answering DO_NOT_APPLY refuses it.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // The game also refuses effects the entity cannot be affected by and posts
        // MobEffectEvent.Added; the stub does neither.
        MobEffectEvent.Applicable applicable = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source));
        if (applicable.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        MobEffect type = effect.getEffect().value();
        MobEffectInstance old = activeEffects.get(type);
        if (old == null) {
            activeEffects.put(type, effect);
            type.addAttributeModifiers(attributes, effect.getAmplifier());
            return true;
        }
        if (old.update(effect)) {
            type.removeAttributeModifiers(attributes);
            type.addAttributeModifiers(attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    /** Puts the effect on as given, with no event (how the client takes the effects the server sends). */
    public void forceAddEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffect type = effect.getEffect().value();
        if (activeEffects.put(type, effect) != null) type.removeAttributeModifiers(attributes);
        type.addAttributeModifiers(attributes, effect.getAmplifier());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No cancellable MobEffectEvent.Remove is posted here, unlike NeoForge.
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) return false;
        effect.value().removeAttributeModifiers(attributes);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // ---- equipment --------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // updateSelf is ignored and nothing is sent to other players, unlike the game.
        swingTime = 0;
        swinging = true;
        swingingArm = hand;
    }

    // ---- looking ----------------------------------------------------------------

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** True when no block stands between the eyes of both entities (and the other is within 128 blocks). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }
}
