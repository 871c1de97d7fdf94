package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.config.RagnarokConfigs;
import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokTargets;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;
import com.daltario.tensura_ragnarok.util.SkillIcons;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the mod's unique skills: mode cycling, the tap / charge / channel input flow,
 * cooldown and mastery upkeep, damage scaling, and the common hit and effect helpers. Each
 * subclass supplies its modes, their costs and cooldowns, and what a cast does.
 *
 * <p>Per-skill tuning (cost, cooldown and damage multipliers) is read from {@link RagnarokConfigs}
 * by the skill's registry path.</p>
 */
public abstract class BaseUniqueSkill extends Skill {
    /**
     * Ticks after the last counted hit before a combo lapses and restarts at 1.
     */
    private static final int CHAIN_WINDOW = 60;
    /**
     * Hits closer together than this many ticks are not counted.
     */
    private static final int CHAIN_GAP = 5;
    private static final float CHAIN_POWER = 0.5F;
    private static final float MODE_POWER = 1.2F;
    private static final float QUICK_POWER = 0.9F;
    /**
     * Modes with a base cooldown at or below this many ticks use QUICK_POWER.
     */
    private static final int QUICK_COOLDOWN = 10;

    public BaseUniqueSkill() {
        super(Skill.SkillType.UNIQUE);
    }

    protected BaseUniqueSkill(Skill.SkillType type) {
        super(type);
    }

    @Override
    public int getMaxMastery() {
        // masteryShare divides by this.
        return 1500;
    }

    /** Never acquired through the regular requirement check. */
    @Override
    public boolean checkAcquiringRequirement(Player player, double chance) {
        return false;
    }

    /** Unique-type names render in gold. */
    @Override
    @Nullable
    public MutableComponent getColoredName() {
        if (this.getType() != SkillType.UNIQUE) {
            return super.getColoredName();
        }
        MutableComponent name = super.getName();
        // A null name stays null rather than being styled.
        return name == null ? null : name.withStyle(ChatFormatting.GOLD);
    }

    @Override
    public boolean inReincarnationPool() {
        return true;
    }

    /** Icon looked up by registry name under the unique skill icons. */
    @Override
    @Nullable
    public ResourceLocation getSkillIcon() {
        return SkillIcons.of(this.getRegistryName(), "skill", "unique");
    }

    /**
     * When the skill is forgotten, switch off an active toggle and strip the owner's passives so
     * nothing it applied is left behind.
     */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity livingEntity) {
        super.onForgetSkill(instance, livingEntity);
        // Cleanup runs on the server only.
        if (livingEntity.level().isClientSide()) return;
        if (instance.isToggled()) {
            // The toggle-off hook runs while the instance still reads as toggled.
            onToggleOff(instance, livingEntity);
            instance.setToggled(false);
            instance.markDirty();
        }
        clearOwnerPassives(instance, livingEntity);
    }

    /**
     * Strip this skill's passives from its owner. Override when more than the owner needs
     * cleaning; keep the default {@link #clearPassives} call so the owner is still cleaned.
     */
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity owner) {
        clearPassives(owner);
    }

    /**
     * Record that {@link #passives} is in force, so {@link #clearPassivesOnUnslot} knows there is
     * something to clear.
     */
    protected void markPassivesApplied(ManasSkillInstance instance) {
        // The tag is written and marked dirty only on the first pulse, not every second.
        if (!instance.getOrCreateTag().getBoolean("passivesApplied")) {
            instance.getOrCreateTag().putBoolean("passivesApplied", true);
            instance.markDirty();
        }
    }

    /**
     * Clear passives once the skill leaves its slot, but only if they were applied since the last
     * clear.
     */
    protected void clearPassivesOnUnslot(ManasSkillInstance instance, LivingEntity livingEntity) {
        // The flag is cleared before cleaning, so an unslotted skill cleans once rather than every
        // second.
        if (!instance.getOrCreateTag().getBoolean("passivesApplied")) return;
        instance.getOrCreateTag().putBoolean("passivesApplied", false);
        instance.markDirty();
        clearOwnerPassives(instance, livingEntity);
    }

    /** Cycle to the next mode, or the previous one when {@code reverse} is set. */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int modes = getModes(instance);
        if (modes <= 1) {
            return 0;
        }
        // Adding modes keeps the reverse step non-negative: mode 0 of 3 goes back to 2.
        return reverse ? (mode - 1 + modes) % modes : (mode + 1) % modes;
    }

    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int heldTicks,
            int mode) {
        return true;
    }

    // ---- configuration (each skill supplies these) --------------------------------------------

    /** The mode names, in cycle order. A single mode is a plain cast. */
    protected abstract String[] modes();

    /** Magicule cost per mode. */
    protected abstract double[] costs();

    /** Base cooldown in ticks per mode, before mastery. */
    protected abstract int[] cooldowns();

    /** index into {@link NorsePalette} - the skill's signature glow. */
    protected abstract int palette();

    /** The ARGB tint derived from {@link #palette()}. Override only to deviate. */
    protected int colour() { return NorsePalette.argb(this.palette(), 200); }

    /** Aura (AP) cost per mode, or null for none. */
    protected double[] apCosts() { return null; }

    // ---- the cast ------------------------------------------------------------------------------

    /** Fire one mode. Called once for a tap or a released hold. */
    protected abstract void cast(ManasSkillInstance instance, LivingEntity entity,
                                 ServerLevel level, int mode, float strength);

    /** Re-applied every second while the skill sits in a slot. */
    protected void passives(ManasSkillInstance instance, LivingEntity entity) {}

    /** Strip every passive this skill applies from the entity. */
    protected void clearPassives(LivingEntity entity) {}

    /** Per-skill kill reward hook. */
    public void onKill(ManasSkillInstance instance, LivingEntity killer, LivingEntity killed) {}

    /** The hold mode that charges (release to fire); -1 when the skill has none. */
    protected int chargeMode() { return -1; }

    /** The wind-up animation played for a charged mode (null = none). */
    protected String chargeAnim() { return null; }

    /** The hold-to-channel mode; -1 when the skill has none. */
    protected int channelMode() { return -1; }

    /** One channel tick; return whether to keep going. Override in a channel skill. */
    protected boolean channelTick(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int ticks) {
        return false;
    }

    /** Called once when a channel begins. */
    protected void channelStart(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {}

    /** Called when the channel is released, before the cooldown is set. */
    protected void channelEnd(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {}

    /** Extra gate checked before a cast fires. */
    protected boolean canCast(ManasSkillInstance instance, LivingEntity entity, int mode) { return true; }

    /** True when the skill can be toggled (drives {@link #canBeToggled}). */
    protected boolean hasToggle() { return false; }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return hasToggle(); }

    // ===================== the shared chassis ===============================================

    /**
     * Damage multiplier applied by {@link #scaled} and {@link #physical} for the cast in progress;
     * set around each cast and reset to {@link #MODE_POWER} afterwards.
     */
    private static float power = MODE_POWER;
    /** Ticks a charge mode must be held to fill. */
    private static final int CHARGE_TICKS = 30;
    private static final String CHARGED = "RagnarokCharged";
    private static final String CHARGING = "RagnarokCharging";
    private static final String CHANNEL = "RagnarokChannel";

    /**
     * Melee combo counter: each swing counts up, resetting when the combo lapses, and the swing
     * that fills {@code stages} runs {@code strike} at {@link #CHAIN_POWER}.
     */
    protected void chain(ManasSkillInstance instance, LivingEntity caster, LivingEntity target,
                         DamageSource source, int stages, Runnable strike) {
        if (!isSwing(source, caster)) return;
        if (!(caster.level() instanceof ServerLevel level)) return;
        // A blocked hit does not advance the combo.
        if (target.isDamageSourceBlocked(source)) return;

        final String KEY = "RagnarokChain";
        CompoundTag data = instance.getOrCreateTag();
        long now = level.getGameTime();
        // These are the ticks since the last counted hit. With no stored time getLong yields 0, so
        // on a first hit this equals the game time and the combo starts fresh.
        long sinceLast = now - data.getLong(KEY + "Time");
        // Ignore hits landing too soon after the previous counted one.
        if (sinceLast < CHAIN_GAP) return;
        // A lapsed combo restarts on this very blow.
        int next = sinceLast > CHAIN_WINDOW ? 1 : data.getInt(KEY) + 1;
        data.putLong(KEY + "Time", now);
        // A filled combo is stored as 0 rather than stages, so the finisher can only fire once per
        // cycle.
        data.putInt(KEY, next >= stages ? 0 : next);
        instance.markDirty();

        if (caster instanceof Player player) {
            // next filled diamonds and the rest hollow. At the finisher next equals stages, so all
            // are filled.
            player.displayClientMessage(
                    Component.literal("◆".repeat(next)).withStyle(ChatFormatting.GOLD)
                            .append(Component.literal("◇".repeat(Math.max(0, stages - next)))
                                    .withStyle(ChatFormatting.DARK_GRAY)),
                    true);
        }
        Vec3 at = target.position().add(0, target.getBbHeight() * 0.6, 0);
        if (next < stages) {
            // Build-up stage: a growing ring and a rising note.
            motes(level, at, 8, 0.30);
            sigil(level, RuneSigilEntity.STARBURST, at, 0.5F + next * 0.2F, 6).motion(0, 3, 0.0F).spawn();
            // Pitch climbs per stage: stage 1 plays at 1.05, stage 2 at 1.30.
            playAt(caster, at, SoundEvents.AMETHYST_BLOCK_HIT, 0.6F, 0.80F + next * 0.25F);
            playAt(caster, at, ModSounds.IMPACT_CRACK.get(), 0.35F + next * 0.10F, 1.30F + next * 0.10F);
            return;
        }

        // The final stage: the strike lands at CHAIN_POWER.
        power = CHAIN_POWER;
        try {
            strike.run();
        } finally {
            power = MODE_POWER;
        }
        sigil(level, RuneSigilEntity.STARBURST, at, 1.6F, 7).motion(0, 4, 0.0F).spawn();
        playAt(caster, at, ModSounds.IMPACT_LOW.get(), 1.0F, 1.15F);
        shake(caster, 10.0, 0.022F, 5);
    }

    @Override
    public int getModes(ManasSkillInstance instance) { return this.modes().length; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        ResourceLocation key = this.getRegistryName();
        // floorMod wraps out-of-range and negative modes. Example: mode -1 with three names uses
        // the last name. An unregistered skill gets the bare mode name.
        return (key == null ? "" : key.getPath() + ".")
                + this.modes()[Math.floorMod(mode, this.modes().length)];
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Wrapped on the costs array's own length, so it need not match the number of modes.
        return this.costs()[Math.floorMod(mode, this.costs().length)];
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        double[] ap = this.apCosts();
        return ap == null ? 0.0 : ap[Math.floorMod(mode, ap.length)];
    }

    // ---- input lifecycle: quick tap, charged hold, channel -------------------------------------

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // These modes act only while held, so a plain press of them does nothing.
        if (mode == this.chargeMode() || mode == this.channelMode()) return; // charge/channel on the hold
        this.fire(instance, entity, mode, 1.0F);                            // quick tap
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticksHeld, int mode) {
        if (mode == this.channelMode()) return this.channel(instance, entity, ticksHeld, mode);
        // Only the charge mode charges, and not while on cooldown. Returning false ends the hold
        // handling for this press.
        if (mode != this.chargeMode() || instance.onCoolDown(mode)) return false;
        // The client keeps the hold going without acting, and all effects come from the server.
        if (entity.level().isClientSide()) return true;
        CompoundTag data = instance.getOrCreateTag();
        // The CHARGING flag makes the wind-up visuals and sounds play once per hold, not every
        // tick.
        if (!data.getBoolean(CHARGING) && entity.level() instanceof ServerLevel slvl) {
            data.putBoolean(CHARGING, true);
            String anim = this.chargeAnim();
            if (anim != null) anim(entity, anim);
            // wind-up visuals: a ring at the feet and a core following the caster for the full hold
            sigil(slvl, RuneSigilEntity.RUNE_RING, entity.position().add(0, 0.08, 0), 2.4F, 38)
                    .motion(0, CHARGE_TICKS, 0.25F).follow(entity, 0.02).spawn();
            sigil(slvl, RuneSigilEntity.HELIX, entity.position(), 1.5F, 36)
                    .motion(0, CHARGE_TICKS, 3.0F).follow(entity, 0.0).spawn();
            playAt(entity, TensuraSoundEvents.GENERIC_CAST.get(), 0.9F, 0.8F);
            playAt(entity, ModSounds.RISER.get(), 0.7F, 0.9F);
        }
        // The aura is re-sent every 20 ticks and lasts CHARGE_TICKS.
        if (ticksHeld % 20 == 0) aura(entity, this.colour(), CHARGE_TICKS);
        if (ticksHeld % 3 == 0 && entity.level() instanceof ServerLevel slvl) {
            burst(slvl, entity.position().add(0, 1.0, 0), RagnarokVfx.mote(this.palette(), 1.0F),
                    3, 0.7, 0.04);
        }
        // Tenths of a full charge. Example: 15 of 30 ticks shows 0.5, and from 30 ticks on it
        // shows 1.0.
        showPowerScale(entity, Math.min(10, ticksHeld * 10 / CHARGE_TICKS));
        if (ticksHeld < CHARGE_TICKS) return true;
        // CHARGED is set even if fire then fails its checks, so the release only clears it and
        // does not try again.
        data.putBoolean(CHARGED, true);   // full - fires now
        data.remove(CHARGING);
        this.fire(instance, entity, mode, 1.0F);
        return false;
    }

    private boolean channel(ManasSkillInstance instance, LivingEntity entity, int ticksHeld, int mode) {
        // A first tick of 0 or 1 marks a fresh hold.
        if (ticksHeld <= 1) instance.getOrCreateTag().remove(CHANNEL); // fresh hold - clear any stale flag
        // A channel already running keeps going even once its cooldown is set.
        if (instance.onCoolDown(mode) && !instance.getOrCreateTag().getBoolean(CHANNEL)) return false;
        if (entity.level() instanceof ServerLevel slvl) {
            CompoundTag data = instance.getOrCreateTag();
            if (!data.getBoolean(CHANNEL)) {
                // The channel starts only once ready passes. Until then nothing runs and no
                // cooldown is set on release.
                if (!this.ready(instance, entity, mode)) return false;
                data.putBoolean(CHANNEL, true);
                this.channelStart(instance, entity, slvl);
            }
            // Once started, the subclass decides each tick whether the hold continues.
            return this.channelTick(instance, entity, slvl, ticksHeld);
        }
        // The client side just keeps the hold alive.
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        CompoundTag data = instance.getOrCreateTag();
        if (mode == this.channelMode()) {
            if (!data.getBoolean(CHANNEL)) return; // the channel never started - no cooldown
            data.remove(CHANNEL);
            RagnarokNetwork.stopAnimation(entity);
            if (entity.level() instanceof ServerLevel slvl) this.channelEnd(instance, entity, slvl);
            // cooldowns() is indexed directly here too, so the channel mode must be a valid index.
            this.finish(instance, entity, mode, this.cooldowns()[mode]);
            return;
        }
        // Other modes already fired on press.
        if (mode != this.chargeMode()) return;
        data.remove(CHARGING);
        if (data.getBoolean(CHARGED)) {
            data.remove(CHARGED);   // already fired when full - don't cast again on release
        } else if (heldTicks > 0) {
            // Example: 15 held ticks fire at 0.5 strength. 6 ticks give 0.2, raised to the 0.3
            // floor. A release at 0 ticks fires nothing.
            this.fire(instance, entity, mode, Math.max(0.3F, heldTicks / (float) CHARGE_TICKS)); // partial charge
        }
    }

    private void fire(ManasSkillInstance instance, LivingEntity entity, int mode, float strength) {
        if (!(entity.level() instanceof ServerLevel slvl)) return;
        // A failed canCast gate plays the failure sound and leaves the skill idle.
        if (instance.onCoolDown(mode) || this.canCast(instance, entity, mode)) {
            if (!this.ready(instance, entity, mode)) {
                if (mode == this.chargeMode()) RagnarokNetwork.stopAnimation(entity);
                return;
            }
        } else {
            playAt(entity, TensuraSoundEvents.GENERIC_CAST_FAIL.get(), 1.0F, 0.9F);
            if (mode == this.chargeMode()) {
                RagnarokNetwork.stopAnimation(entity);
            }
            return;
        }
        // Short-cooldown moves hit at QUICK_POWER, everything else at MODE_POWER.
        power = this.cooldowns()[mode] <= QUICK_COOLDOWN ? QUICK_POWER : MODE_POWER;
        try {
            this.cast(instance, entity, slvl, mode, strength);
        } finally {
            power = MODE_POWER;
        }
        // The cooldown is set only after cast returns. The mode indexes cooldowns() directly with
        // no wrap, so it must be a valid index.
        this.finish(instance, entity, mode, this.cooldowns()[mode]);
    }

    // ---- server-safe timing & config ----------------------------------------------------------

    /**
     * Run {@code action} after {@code delayTicks}, and only if the entity is still alive in the
     * same level.
     */
    protected static void later(LivingEntity entity, ServerLevel level, int delayTicks, Runnable action) {
        // If the entity has died or changed level by then, the action is dropped.
        RagnarokScheduler.schedule(level, delayTicks, () -> {
            if (entity.isAlive() && entity.level() == level) action.run();
        });
    }

    /**
     * A 20-segment action-bar meter.
     *
     * @param labelKey a language key for the label
     * @param fraction clamped to 0-1
     */
    protected static void meter(LivingEntity entity, String labelKey, float fraction) {
        if (!(entity instanceof Player player)) return;
        // Example: a fraction of 0.42 lights round(8.4) = 8 segments and leaves 12 dark.
        int lit = Math.round(Math.max(0.0F, Math.min(1.0F, fraction)) * 20);
        player.displayClientMessage(
                Component.translatable(labelKey).withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(" "))
                        .append(Component.literal("|".repeat(lit)).withStyle(ChatFormatting.AQUA))
                        .append(Component.literal("|".repeat(20 - lit)).withStyle(ChatFormatting.DARK_GRAY)),
                true);
    }

    /** True when {@code origin} lies behind the victim's horizontal facing. */
    protected static boolean fromBehind(LivingEntity victim, Vec3 origin) {
        if (origin == null) return false;
        // Height is ignored. If the origin sits on the victim horizontally, the normalized vector
        // is zero and the test is false.
        Vec3 toAttacker = origin.subtract(victim.position()).multiply(1.0, 0.0, 1.0).normalize();
        Vec3 facing = victim.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        // A dot below -0.25 means the origin is more than about 104 degrees away from where the
        // victim faces.
        return toAttacker.dot(facing) < -0.25;
    }

    /** True for fatal poison, poisonous breath and corrosion damage. */
    protected static boolean isPoison(DamageSource source) {
        return source.is(TensuraDamageTypes.FATAL_POISON) || source.is(TensuraDamageTypes.POISONOUS_BREATH)
                || source.is(TensuraDamageTypes.CORROSION);
    }

    /** True while the creature carries vanilla poison or Tensura's Fatal Poison. */
    protected static boolean isPoisoned(LivingEntity entity) {
        return entity.hasEffect(MobEffects.POISON)
                || entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON));
    }

    /** True for darkness elemental, black flame and black lightning damage. */
    protected static boolean isDark(DamageSource source) {
        return source.is(TensuraDamageTypes.DARKNESS_ELEMENTAL) || source.is(TensuraDamageTypes.BLACK_FLAME)
                || source.is(TensuraDamageTypes.BLACK_LIGHTNING);
    }

    /** True for holy and light elemental damage. */
    protected static boolean isHolyLight(DamageSource source) {
        return source.is(TensuraDamageTypes.HOLY_DAMAGE) || source.is(TensuraDamageTypes.LIGHT_ELEMENTAL);
    }

    /** A direct player melee attack by that entity, for on-hit skills. */
    protected static boolean isSwing(DamageSource source, LivingEntity entity) {
        // Only the player attack damage type with the caster as direct entity counts, so
        // projectiles and indirect damage do not.
        return source.getDirectEntity() == entity && source.is(DamageTypes.PLAYER_ATTACK);
    }

    /** The block hit along the look ray, or the point at {@code range} when nothing is hit. */
    protected static Vec3 aimed(LivingEntity entity, double range) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(range));
        BlockHitResult hit = entity.level().clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /** True while the main hand holds an item whose registry path ends with {@code name}. */
    protected static boolean wields(LivingEntity entity, String name) {
        // Suffix match on the path in any namespace: "sword" matches any item path ending in it.
        return BuiltInRegistries.ITEM.getKey(entity.getMainHandItem().getItem()).getPath().endsWith(name);
    }

    /**
     * Find a spot the entity fits at near {@code raw}: first above it, then below it, then along
     * the way back toward the entity; the current position when nothing fits.
     */
    protected static Vec3 standAt(LivingEntity entity, Vec3 raw) {
        Vec3 from = entity.position();
        // Order: raise 0 to 3 blocks in half steps, then lower 0.5 to 2, then walk back toward the
        // caster. A spot counts only if the box is free and inside the world border.
        for (double up = 0.0; up <= 3.0; up += 0.5)
            if (fits(entity, from, raw.add(0, up, 0))) return raw.add(0, up, 0);
        for (double down = 0.5; down <= 2.0; down += 0.5)
            if (fits(entity, from, raw.subtract(0, down, 0))) return raw.subtract(0, down, 0);
        for (double step = 0.9; step > 0.0; step -= 0.1) {
            Vec3 spot = from.lerp(raw, step);
            if (fits(entity, from, spot)) return spot;
            if (fits(entity, from, spot.add(0, 1.0, 0))) return spot.add(0, 1.0, 0);
        }
        return from;
    }

    /** A beam from the caster's eyes along the look ray, hitting within {@code width}. */
    protected void lineHit(ManasSkillInstance instance, LivingEntity entity, double range, double width,
                           int mode, float damage, ResourceKey<DamageType> type, float bypass,
                           @Nullable Consumer<LivingEntity> on) {
        segmentHit(instance, entity, entity.getEyePosition(), aimed(entity, range), width,
                mode, damage, type, bypass, on);
    }

    /** A cone along the look direction. {@code range} is the reach, the half-angle a dot-cut. */
    protected void coneHit(ManasSkillInstance instance, LivingEntity entity, double range, int mode,
                           float damage, ResourceKey<DamageType> type, float bypass,
                           @Nullable Consumer<LivingEntity> on) {
        Vec3 from = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        for (LivingEntity victim : enemiesIn(entity, from, range)) {
            Vec3 toVictim = victim.position().add(0, victim.getBbHeight() / 2.0F, 0).subtract(from).normalize();
            // A dot of 0.7 is a half-angle of about 46 degrees, measured to the victim's
            // mid-height.
            if (toVictim.dot(look) < 0.7) continue;
            hit(instance, entity, victim, mode, damage, type, bypass);
            if (on != null) on.accept(victim);
        }
    }

    /**
     * The wall-clipped landing spot along the look ray, without moving the entity. On the ground a
     * slight downward look is flattened to horizontal first.
     */
    protected static Vec3 dashEnd(LivingEntity entity, double range) {
        Vec3 forward = entity.getLookAngle();
        // On the ground, a downward look shallower than about 33 degrees is made level. Steeper
        // looks are kept, so the dash can aim into the floor.
        if (entity.onGround() && forward.y < 0 && forward.y > -0.55)
            forward = new Vec3(forward.x, 0.0, forward.z).normalize();
        Vec3 from = entity.position();
        Vec3 eye = entity.getEyePosition();
        Vec3 ahead = eye.add(forward.scale(range));
        BlockHitResult wall = entity.level().clip(
                new ClipContext(eye, ahead, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // Back off from the hit and drop to feet height; a floor hit lands on top of it.
        Vec3 stop = wall.getLocation().subtract(forward.scale(0.6)).subtract(0, entity.getEyeHeight(), 0);
        if (wall.getType() != HitResult.Type.MISS && wall.getDirection() == Direction.UP)
            stop = new Vec3(stop.x, wall.getLocation().y, stop.z);
        // Scan from the full distance back toward the start in tenths, each time also trying one
        // block higher.
        for (double step = 1.0; step > 0.0; step -= 0.1) {
            Vec3 spot = from.lerp(stop, step);
            if (fits(entity, from, spot)) return spot;
            if (fits(entity, from, spot.add(0, 1.0, 0))) return spot.add(0, 1.0, 0);
        }
        return from; // cornered - stand
    }

    private static boolean fits(LivingEntity entity, Vec3 from, Vec3 spot) {
        // The current bounding box is shifted by the offset, so the test uses the entity's real
        // size.
        return entity.level().noCollision(entity, entity.getBoundingBox().move(spot.subtract(from)))
                && entity.level().getWorldBorder().isWithinBounds(spot.x, spot.z);
    }

    /** Teleport to {@link #dashEnd}'s spot, fall distance cleared. Returns the distance travelled. */
    protected static double dash(LivingEntity entity, double range) {
        Vec3 from = entity.position();
        Vec3 to = dashEnd(entity, range);
        entity.teleportTo(to.x, to.y, to.z);
        // Fall distance is cleared so dropping after the teleport does not cause fall damage.
        entity.resetFallDistance();
        return to.distanceTo(from);
    }

    /**
     * Dash the aim range, then strike everything along the travelled segment.
     *
     * @return the distance actually travelled
     */
    protected double rushHit(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, double range,
                             double width, int mode, float damage, ResourceKey<DamageType> type, float bypass,
                             @Nullable Consumer<LivingEntity> on) {
        // The start is captured before the dash moves the entity, at mid-height.
        Vec3 from = entity.position().add(0, entity.getBbHeight() / 2.0F, 0);
        double travelled = dash(entity, range);
        Vec3 to = entity.position().add(0, entity.getBbHeight() / 2.0F, 0);
        segmentHit(instance, entity, from, to, width, mode, damage, type, bypass, on);
        // One cloud per whole block travelled, plus the end. A zero-length dash gives a single
        // puff at the start.
        int steps = (int) travelled;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.lerp(to, (double) i / Math.max(1, steps));
            level.sendParticles(ParticleTypes.CLOUD, p.x, p.y - 0.6, p.z, 1, 0.1, 0.1, 0.1, 0.01);
        }
        return travelled;
    }

    /** Hit everything within {@code width} of the from-to segment. */
    protected void segmentHit(ManasSkillInstance instance, LivingEntity entity, Vec3 from, Vec3 to,
                              double width, int mode, float damage, ResourceKey<DamageType> type, float bypass,
                              @Nullable Consumer<LivingEntity> on) {
        Vec3 mid = from.add(to).scale(0.5);
        // The search radius covers half the segment, the width and a 2-block margin, and the exact
        // test follows.
        double reach = from.distanceTo(to) / 2.0 + width + 2.0;
        for (LivingEntity victim : enemiesIn(entity, mid, reach)) {
            Vec3 chest = victim.position().add(0, victim.getBbHeight() / 2.0F, 0);
            // Projection of the chest onto the segment, clamped to 0-1. The 0.01 floor avoids
            // dividing by zero when from equals to.
            double along = Math.max(0.0, Math.min(1.0, chest.subtract(from).dot(to.subtract(from))
                    / Math.max(0.01, to.distanceToSqr(from))));
            Vec3 nearest = from.add(to.subtract(from).scale(along));
            // The tolerance grows with the victim's size. Example: width 1 and a 0.6 × 1.95 box
            // allow 1 + 0.3 + 0.975 = 2.275.
            if (nearest.distanceTo(chest) > width + victim.getBbWidth() / 2.0F + victim.getBbHeight() / 2.0F) continue;
            hit(instance, entity, victim, mode, damage, type, bypass);
            if (on != null) on.accept(victim);
        }
    }

    /**
     * The entity on the crosshair, or else the visible enemy closest to the look direction within
     * a narrow cone.
     */
    @Nullable
    protected LivingEntity aimTarget(LivingEntity entity, double range) {
        LivingEntity ray = lookedAt(entity, range);
        if (ray != null) return ray;
        Vec3 from = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        LivingEntity best = null;
        // Start at 0.8, so a candidate must lie within about 37 degrees of the look. The closest
        // to the look direction that is also in sight wins.
        double bestDot = 0.8;
        for (LivingEntity candidate : enemiesIn(entity, from, range)) {
            Vec3 to = candidate.position().add(0, candidate.getBbHeight() / 2.0F, 0).subtract(from).normalize();
            double dot = to.dot(look);
            if (dot > bestDot && entity.hasLineOfSight(candidate)) {
                bestDot = dot;
                best = candidate;
            }
        }
        return best;
    }

    /** Particles streak inward toward {@code center}. */
    protected void implode(ServerLevel level, Vec3 center, float radius) {
        sigil(level, RuneSigilEntity.COLLAPSE, center, radius, 8).motion(0, 8, 0.0F).spawn();
        for (int i = 0; i < 26; i++) {
            Vec3 offset = new Vec3(level.random.nextGaussian(), level.random.nextGaussian(),
                    level.random.nextGaussian()).normalize().scale(radius);
            // With a count of 0 the offsets act as a velocity, so each particle starts on the
            // sphere and moves to the centre.
            level.sendParticles(ParticleTypes.END_ROD, center.x + offset.x, center.y + offset.y,
                    center.z + offset.z, 0, -offset.x, -offset.y, -offset.z, 0.11); // streaks inward
        }
    }

    /** Particles burst outward from {@code center}. */
    protected void explode(ServerLevel level, Vec3 center, float radius) {
        sigil(level, RuneSigilEntity.COLLAPSE, center, radius, 8).motion(0, 8, 1.0F).spawn();
        for (int i = 0; i < 26; i++) {
            Vec3 offset = new Vec3(level.random.nextGaussian(), level.random.nextGaussian(),
                    level.random.nextGaussian()).normalize().scale(radius);
            // All start at the centre, and the count of 0 turns the offset into the outward
            // velocity.
            level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z,
                    0, offset.x, offset.y, offset.z, 0.11);   // expands outward
        }
    }

    /** An expanding ground ripple in the skill's colour plus a particle ring of {@code rim}. */
    protected void ring(ServerLevel level, Vec3 center, double radius, ParticleOptions rim) {
        int argb = this.colour();
        // The ARGB is unpacked into 0-1 channels, and the alpha byte is ignored in favour of 0.90.
        RagnarokVfx.shockWave(level, center.add(0, 0.15, 0),
                ((argb >> 16) & 0xFF) / 255.0F, ((argb >> 8) & 0xFF) / 255.0F, (argb & 0xFF) / 255.0F,
                0.90F, (float) radius * 0.45F);
        RagnarokVfx.expandingRing(level, center.add(0, 0.25, 0),
                1.0, radius, 5, 1, rim);
    }

    /** A burst of {@code particle} at {@code center}. */
    protected static void burst(ServerLevel level, Vec3 center, ParticleOptions particle,
                                int count, double spread, double speed) {
        level.sendParticles(particle, center.x, center.y, center.z, count, spread, spread, spread, speed);
    }

    /** A rune marker floating over the target's head. */
    protected static void mark(ServerLevel level, LivingEntity target, int palette, int rune, int life) {
        RuneSigilEntity.create(level, RuneSigilEntity.RUNE, palette,
                target.position().add(0, target.getBbHeight() + 0.6, 0), 0.9F, life)
                .motion(0, 4, rune).follow(target, 1.2).spawn();
    }

    /** A resource location in the mod's namespace. */
    protected static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, path);
    }

    /** Apply a visible (non-ambient) debuff. */
    protected static void debuff(LivingEntity target, Holder<MobEffect> effect, int ticks, int amp) {
        target.addEffect(new MobEffectInstance(effect, ticks, amp, false, true, true));
    }

    /**
     * Every second, re-apply {@link #passives} while the skill is in a slot, and clear them once it
     * no longer is.
     */
    public void onRealTick(ManasSkillInstance instance, LivingEntity entity) {
        // Passives run on the entity's own tick count, once per 20 ticks. A timed effect applied
        // here needs to outlast 20 ticks to stay unbroken.
        if (entity.tickCount % 20 != 0) return;
        if (this.isInSlot(entity)) {
            this.markPassivesApplied(instance);
            this.passives(instance, entity);
        } else this.clearPassivesOnUnslot(instance, entity);
    }

    // ---- config-driven tuning --------------------------------------------------------------------

    /** Scale every energy cost check by this skill's configured cost multiplier. */
    @Override
    public boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, double magicule, double aura) {
        // Both costs are scaled before the check. Example: 100 magicules at a 1.5 multiplier are
        // checked as 150.
        double m = this.configCost();
        return super.isOutOfEnergy(entity, instance, magicule * m, aura * m);
    }

    /** This skill's cost multiplier from {@link RagnarokConfigs#uniques()}; 1 when unregistered. */
    private double configCost() {
        ResourceLocation key = this.getRegistryName();
        return key == null ? 1.0 : RagnarokConfigs.uniques().cost(key.getPath());
    }

    // ===================== the unified kit ====================================================

    /**
     * True when the skill may fire: server side, off cooldown (a fail sound plays otherwise) and
     * with enough energy.
     */
    protected boolean ready(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (entity.level().isClientSide()) return false;
        if (instance.onCoolDown(mode)) {
            playAt(entity, TensuraSoundEvents.GENERIC_CAST_FAIL.get(), 1.0F, 1.0F);
            return false;
        }
        return !EnergyHelper.isOutOfEnergy(entity, instance, mode);
    }

    /**
     * After a cast: add a mastery point and set the cooldown, scaled by the configured multiplier
     * and cut by a quarter once mastered.
     */
    protected void finish(ManasSkillInstance instance, LivingEntity entity, int mode, int ticks) {
        ResourceLocation key = this.getRegistryName();
        // Example: a 200-tick base, config multiplier 0.8 and mastered gives 200 × 0.8 × 0.75 =
        // 120 ticks.
        double multiplier = key == null ? 1.0
                : RagnarokConfigs.uniques().cooldown(key.getPath());
        // Mastery is checked before this cast's point is added, so the cast that reaches mastery
        // does not get the cut yet.
        if (instance.isMastered(entity)) multiplier *= 0.75;
        instance.addMasteryPoint(entity);
        instance.setCoolDown((int) Math.round(ticks * multiplier), mode);
        instance.markDirty();
    }

    /** Mastery progress as a 0-1 share. */
    protected static float masteryShare(ManasSkillInstance instance) {
        // The max(1) guard avoids dividing by zero when the maximum mastery is 0.
        return (float) Math.min(1.0, instance.getMastery() / Math.max(1.0, instance.getMaxMastery()));
    }

    /** Once mastered, a multiplier growing with max EP, capped at 2; 1 before mastery. */
    protected static float ascension(ManasSkillInstance instance, LivingEntity entity) {
        if (!instance.isMastered(entity)) return 1.0F;
        // Example: 100,000 max EP gives 1.22 and 1,000,000 gives about 1.70. The cap of 2 is
        // reached near 2.07 million EP.
        return (float) Math.min(2.0, 1.0 + Math.sqrt(EnergyHelper.getMaxEP(entity) / 100_000.0) * 0.22);
    }

    /** This skill's configured damage multiplier; 1 when unregistered. */
    private float configDamage() {
        ResourceLocation key = this.getRegistryName();
        return key == null ? 1.0F : (float) RagnarokConfigs.uniques().damage(key.getPath());
    }

    /**
     * A magic blow's final damage: power, mastery and config scaling, then {@link #ascension} once
     * mastered or a max-EP bonus (capped at +60%) before that.
     */
    protected float scaled(ManasSkillInstance instance, LivingEntity entity, float base) {
        // Example: base 10, power 1.2, half mastery (×1.125), config 1 gives 13.5.
        float damage = base * power * (1.0F + 0.25F * masteryShare(instance)) * configDamage();
        if (instance.isMastered(entity)) return damage * ascension(instance, entity);
        // Before mastery: 250,000 max EP adds 30%, so 13.5 becomes 17.55. The +60% cap is reached
        // at 1,000,000 EP.
        return damage * (1.0F + (float) Math.min(0.6, Math.sqrt(EnergyHelper.getMaxEP(entity) / 1_000_000.0) * 0.6));
    }

    /**
     * A melee blow's final damage: the scaled base plus a bonus from the attack damage attribute,
     * capped at three quarters of the base.
     */
    protected float physical(ManasSkillInstance instance, LivingEntity entity, float base) {
        double attack = entity.getAttribute(Attributes.ATTACK_DAMAGE) == null ? 0.0
                : entity.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Unlike scaled there is no max-EP bonus before mastery. Example: base 20 and attack 2 add
        // min(15, 10) = 10, and power and config then multiply the sum.
        return (base * (1.0F + 0.25F * masteryShare(instance)) * ascension(instance, entity)
                + (float) Math.min(base * 0.75, attack * 5.0)) * power * configDamage();
    }

    private static final ResourceKey<DamageType> NORSE_REND = ResourceKey.create(Registries.DAMAGE_TYPE,
            rl("norse_rend"));
    /** Last camera shake time and strength, kept on the entity. */
    private static final String SHAKE_AT = "RagnarokShakeAt";
    private static final String SHAKE_LEVEL = "RagnarokShakeLevel";
    private static final int SHAKE_GAP = 12;
    /** Persistent-data compound of effect ids kept by {@link #keep}, with the tick last claimed. */
    private static final String CLAIMS = "RagnarokClaims";
    /** Set while {@link #sweepFor} runs, so recently claimed effects survive {@link #drop}. */
    private static boolean sweeping;

    /**
     * Mastered only: extra damage worth {@code fraction} of the target's max health, reduced for
     * bosses and very large non-players and capped at 1.5x {@code cap}.
     */
    protected void rend(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, int mode,
                        float fraction, float cap) {
        if (!target.isAlive() || !instance.isMastered(entity)) return;
        float amount = target.getMaxHealth() * fraction;
        // Bosses, and non-players with at least 2000 max health, take 30%. Example: max health
        // 1000 and fraction 0.05 give 50. With cap 20 that is limited to 30.
        if (target.getType().is(Tags.EntityTypes.BOSSES)
                || !(target instanceof Player) && target.getMaxHealth() >= 2000.0F) {
            amount *= 0.3F;
        }
        float dealt = Math.min(amount, cap * 1.5F);
        if (dealt <= 0.0F) return;
        DamageSource source = createSource(instance, entity, NORSE_REND, mode);
        // The cast relies on the created source implementing TensuraDamageSource.
        TensuraDamageSource tensuraSource = (TensuraDamageSource) source;
        // Full barrier bypass and dodge bypass, and no energy is charged for this bonus hit.
        tensuraSource.tensura$setBarrierBypassLevel(1.0F);
        tensuraSource.tensura$setDodgeBypass();
        tensuraSource.tensura$setMagiculeCost(0.0);
        tensuraSource.tensura$setAuraCost(0.0);
        // Invulnerability frames are saved and restored. Earlier frames cannot block this hit, and
        // this hit leaves the target's window as it was for other damage.
        int invulnerable = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(source, dealt);
        target.invulnerableTime = invulnerable;
    }

    /** Current stack count of an effect (amplifier + 1), or 0 when absent. */
    protected static int stacks(LivingEntity entity, Holder<MobEffect> effect) {
        MobEffectInstance current = entity.getEffect(effect);
        // Stacks are amplifier + 1.
        return current == null ? 0 : current.getAmplifier() + 1;
    }

    /** Add one stack, up to {@code maxStacks}, refreshing the duration. Returns the new count. */
    protected static int addStack(LivingEntity entity, Holder<MobEffect> effect, int maxStacks, int ticks) {
        // At maxStacks the count stays put but the duration still refreshes. Example: max 5 at 5
        // stays 5.
        int count = Math.min(maxStacks, stacks(entity, effect) + 1);
        entity.addEffect(new MobEffectInstance(effect, ticks, count - 1, false, false, true));
        return count;
    }

    /** Every entity the caster may hit within {@code radius} of {@code centre}. */
    protected List<LivingEntity> enemiesIn(LivingEntity caster, Vec3 centre, double radius) {
        AABB box = new AABB(centre.x - radius, centre.y - radius, centre.z - radius,
                centre.x + radius, centre.y + radius, centre.z + radius);
        return caster.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> RagnarokTargets.canHit(caster, e) && e.distanceToSqr(centre) <= radius * radius);
    }

    protected static void playAt(LivingEntity entity, SoundEvent sound, float volume, float pitch) {
        // A null player sends the sound to everyone nearby, the caster included.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound,
                TensuraSkill.ABILITY_SOUND, volume, pitch);
    }

    protected static void playAt(LivingEntity entity, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        entity.level().playSound(null, pos.x, pos.y, pos.z, sound, TensuraSkill.ABILITY_SOUND, volume, pitch);
    }

    /**
     * Camera shake, throttled: within {@link #SHAKE_GAP} ticks of the last one only a clearly
     * stronger shake replaces it. Strength is capped at 0.05.
     */
    protected static void shake(LivingEntity entity, double radius, float strength, int ticks) {
        CompoundTag data = entity.getPersistentData();
        long now = entity.level().getGameTime();
        // Within 12 ticks, only a shake more than 1.5 times the last one passes. After 0.02, a
        // 0.025 is skipped and 0.031 plays.
        if (now - data.getLong(SHAKE_AT) < SHAKE_GAP && strength <= data.getFloat(SHAKE_LEVEL) * 1.5F) return;
        data.putLong(SHAKE_AT, now);
        // The uncapped strength is stored, while the applied one is capped at 0.05.
        data.putFloat(SHAKE_LEVEL, strength);
        EffectStorage.setCameraShake(entity, radius, Math.min(strength, 0.05F), ticks);
    }

    /** Impact effects scaled by {@code tier}: tier 2 adds rings and a shake, tier 3 a flash. */
    protected void impact(ServerLevel level, LivingEntity entity, Vec3 pos, float size, int tier) {
        float[] glow = NorsePalette.glow(palette());
        RagnarokVfx.shockWave(level, pos.add(0, 0.15, 0), glow[0], glow[1], glow[2], 0.7F, size * 0.5F);
        sigil(level, RuneSigilEntity.STARBURST, pos.add(0, 1.0, 0), size * (0.25F + tier * 0.12F), 7).motion(0, 4, 0.0F).spawn();
        debris(level, pos, size * 0.6, 3 + tier * 4);
        burst(level, pos.add(0, 0.8, 0), RagnarokVfx.spark(palette(), 1.3F), 5 * tier, size * 0.2, 0.1);
        playAt(entity, pos, ModSounds.IMPACT_LOW.get(), 0.8F + tier * 0.25F, 1.2F - tier * 0.1F);
        if (tier < 2) return;
        sigil(level, RuneSigilEntity.SHOCK, pos.add(0, 0.1, 0), size * 1.1F, 14).motion(0, 12, 0.4F + tier * 0.4F).spawn();
        sigil(level, RuneSigilEntity.CRACKS, pos, size, 16 + tier * 8).motion(0, 6, 3 + tier * 2).spawn();
        burst(level, pos.add(0, 0.6, 0), ParticleTypes.EXPLOSION, 1, size * 0.2, 0.0);
        playAt(entity, pos, ModSounds.IMPACT_CRACK.get(), 0.5F + tier * 0.25F, 1.15F - tier * 0.1F);
        // Example: tier 2 gives radius size + 14, strength 0.036, 10 ticks.
        shake(entity, size + 8.0F + tier * 3, 0.012F + tier * 0.012F, 4 + tier * 3);
        if (tier < 3) return;
        burst(level, pos.add(0, 0.6, 0), ParticleTypes.EXPLOSION_EMITTER, 1, 0.0, 0.0);
        flash(level, pos, size + 16.0F, 34, 8);
    }

    /** Sparks drawn inward to {@code pos} over {@code ticks}, with a rising sound. */
    protected void gather(ServerLevel level, LivingEntity entity, Vec3 pos, float radius, int ticks) {
        sigil(level, RuneSigilEntity.COLLAPSE, pos, radius, ticks + 2).motion(0, ticks, 0.0F).spawn();
        for (int delay = 0; delay < ticks; delay += 2) {
            later(entity, level, delay, () -> {
                for (int i = 0; i < 4; i++) {
                    Vec3 offset = new Vec3(level.random.nextGaussian(), level.random.nextGaussian(),
                            level.random.nextGaussian()).normalize().scale(radius * 1.4);
                    level.sendParticles(RagnarokVfx.spark(palette(), 0.9F), pos.x + offset.x, pos.y + offset.y,
                            pos.z + offset.z, 0, -offset.x, -offset.y, -offset.z, 0.1);
                }
            });
        }
        // Shorter gathers pitch higher: 13 ticks plays at 2.0, 26 at 1.0, and 40 or more at the
        // 0.7 floor.
        playAt(entity, pos, ModSounds.RISER.get(), 0.6F,
                Math.max(0.7F, Math.min(2.0F, 26.0F / Math.max(1, ticks))));
    }

    /** A streak from {@code from} to {@code to} with a mote trail. */
    protected void streak(ServerLevel level, LivingEntity entity, Vec3 from, Vec3 to, float scale) {
        sigil(level, RuneSigilEntity.BEAM, from, scale, 9).end(to).spawn();
        // One burst per 1.5 blocks: a 9-block streak gives 6 steps and 7 bursts.
        int steps = (int) (from.distanceTo(to) / 1.5);
        for (int i = 0; i <= steps; i++) {
            burst(level, from.lerp(to, (double) i / Math.max(1, steps)), RagnarokVfx.mote(palette(), 1.3F),
                    2, 0.25, 0.04);
        }
        playAt(entity, from, ModSounds.WHOOSH_LOW.get(), 1.3F, 1.0F);
    }

    /** Block-break particles from the ground under {@code pos} (searched up to three blocks down). */
    protected static void debris(ServerLevel level, Vec3 pos, double radius, int count) {
        BlockPos ground = BlockPos.containing(pos.x, pos.y - 0.2, pos.z);
        // The search starts 0.2 below pos and goes down at most three more blocks. Air all the
        // way, or a block holding fluid, gives no debris.
        for (int depth = 0; depth < 3 && level.getBlockState(ground).isAir(); depth++) {
            ground = ground.below();
        }
        BlockState state = level.getBlockState(ground);
        if (state.isAir() || !state.getFluidState().isEmpty()) return;
        BlockParticleOption particle = new BlockParticleOption(ParticleTypes.BLOCK, state);
        for (int i = 0; i < count; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double distance = radius * level.random.nextDouble();
            level.sendParticles(particle, pos.x + Math.cos(angle) * distance, ground.getY() + 1.1,
                    pos.z + Math.sin(angle) * distance, 0,
                    Math.cos(angle) * 0.3, 0.5 + level.random.nextDouble() * 0.7, Math.sin(angle) * 0.3, 1.0);
        }
    }

    /** Particles thrown outward in random horizontal directions with an upward kick. */
    protected static void spray(ServerLevel level, Vec3 pos, ParticleOptions particle, int count, double speed,
                                double lift) {
        for (int i = 0; i < count; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            level.sendParticles(particle, pos.x, pos.y, pos.z, 0, Math.cos(angle) * speed,
                    lift * (0.4 + level.random.nextDouble()), Math.sin(angle) * speed, 1.0);
        }
    }

    /** Set the entity's velocity and keep its fall distance cleared for {@code ticks}. */
    protected static void launch(LivingEntity entity, ServerLevel level, Vec3 velocity, int ticks) {
        entity.setDeltaMovement(velocity);
        // hurtMarked makes the new velocity reach the client.
        entity.hurtMarked = true;
        entity.hasImpulse = true;
        // Fall distance is cleared every 2 ticks through the window via later, so it stops if the
        // entity dies or leaves.
        for (int delay = 0; delay <= ticks; delay += 2) {
            later(entity, level, delay, entity::resetFallDistance);
        }
    }

    /** A screen flash in the skill's colour for players near {@code pos}. */
    protected void flash(ServerLevel level, Vec3 pos, double radius, int alpha, int ticks) {
        // Integer maths: an alpha of 34 becomes 22.
        RagnarokNetwork.sendFlash(level, pos, radius, NorsePalette.argb(palette(), alpha * 2 / 3), ticks);
    }

    /** A targeted magic circle placed at {@code pos}. */
    protected static void circleAt(ManasSkillInstance instance, LivingEntity entity, int mode,
                                   MagicCircleVariant variant, float size, Vec3 pos, int life) {
        MagicCircle.castTargetedMagicCircle(size, life, pos, variant, true, entity, new CompoundTag(), instance,
                mode, Pair.of(0.0, 0.0));
    }

    /** Keep an infinite effect at least at {@code amplifier}, claimed for later cleanup. */
    protected static void keep(LivingEntity entity, Holder<MobEffect> effect, int amplifier) {
        // The claim is refreshed even when the effect is already present, which keeps it younger
        // than the 40-tick sweep limit.
        claim(entity, effect);
        MobEffectInstance current = entity.getEffect(effect);
        // An infinite instance at the same or higher amplifier is left as is. keep never lowers a
        // level another call raised.
        if (current != null && current.isInfiniteDuration() && current.getAmplifier() >= amplifier) return;
        entity.addEffect(new MobEffectInstance(effect, -1, amplifier, true, false, showsIcon(effect)));
    }

    /** Keep an infinite effect at exactly {@code amplifier}, claimed for later cleanup. */
    protected static void keepExact(LivingEntity entity, Holder<MobEffect> effect, int amplifier) {
        claim(entity, effect);
        MobEffectInstance current = entity.getEffect(effect);
        if (current != null && current.isInfiniteDuration() && current.getAmplifier() == amplifier) return;
        // The old infinite instance is removed first, because adding a lower amplifier over a
        // higher one would not replace it.
        if (current != null && current.isInfiniteDuration()) entity.removeEffect(effect);
        entity.addEffect(new MobEffectInstance(effect, -1, amplifier, true, false, showsIcon(effect)));
    }

    /** Only this mod's own effects show an icon. */
    private static boolean showsIcon(Holder<MobEffect> effect) {
        // The name is namespace:path, so this matches exactly this mod's namespace.
        return effect.getRegisteredName().startsWith("tensura_ragnarok:");
    }

    /** Remove an infinite effect previously claimed through {@link #keep}. */
    protected static void drop(LivingEntity entity, Holder<MobEffect> effect) {
        // During sweepFor, an effect claimed in the last 40 ticks is kept, so a passive still
        // being refreshed is not stripped by the sweep.
        if (sweeping && claimedLately(entity, effect)) return;
        // Only effects this mod claimed on the entity are removed. The same effect from another
        // source, never claimed, is left alone.
        if (!entity.getPersistentData().getCompound(CLAIMS).contains(effect.getRegisteredName())) return;
        MobEffectInstance current = entity.getEffect(effect);
        // A timed instance of the same effect is never removed here. The claim entry stays until
        // sweepClaims forgets it.
        if (current != null && current.isInfiniteDuration()) entity.removeEffect(effect);
    }

    /** Remove claimed infinite effects that have not been re-claimed for 40 ticks, and forget them. */
    public static void sweepClaims(LivingEntity entity) {
        CompoundTag claims = entity.getPersistentData().getCompound(CLAIMS);
        // The keys are copied because claims is modified while looping. getCompound returns the
        // stored tag when it exists, so removals persist.
        for (String id : List.copyOf(claims.getAllKeys())) {
            // 40 ticks is two passive pulses of 20. An effect still kept by passives is re-claimed
            // before this age.
            if (entity.level().getGameTime() - claims.getLong(id) < 40L) continue;
            // An id that no longer resolves to a registered effect gives no current instance, so
            // its claim is simply forgotten.
            Optional<Holder.Reference<MobEffect>> effect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id));
            MobEffectInstance current = effect.map(entity::getEffect).orElse(null);
            // A timed effect of the same kind is not ours to remove.
            if (current != null && !current.isInfiniteDuration()) continue;
            if (current != null) entity.removeEffect(effect.get());
            claims.remove(id);
        }
    }

    private static void claim(LivingEntity entity, Holder<MobEffect> effect) {
        CompoundTag data = entity.getPersistentData();
        CompoundTag claims = data.getCompound(CLAIMS);
        claims.putLong(effect.getRegisteredName(), entity.level().getGameTime());
        // The put is needed when no claims compound existed yet, because getCompound then returns
        // a fresh tag that is not stored.
        data.put(CLAIMS, claims);
    }

    private static boolean claimedLately(LivingEntity entity, Holder<MobEffect> effect) {
        CompoundTag claims = entity.getPersistentData().getCompound(CLAIMS);
        return entity.level().getGameTime() - claims.getLong(effect.getRegisteredName()) < 40L;
    }

    /** Run {@link #sweepLeftovers} with recently claimed effects protected from {@link #drop}. */
    public final void sweepFor(LivingEntity entity) {
        // The flag is static, so it covers every drop during the sweep, and the finally clears it
        // even if a sweep throws.
        sweeping = true;
        try {
            sweepLeftovers(entity);
        } finally {
            sweeping = false;
        }
    }

    public void sweepLeftovers(LivingEntity entity) {
        clearPassives(entity);
    }

    /**
     * Deal {@code damage} of {@code type}, ignoring invulnerability frames. A positive
     * {@code bypass} raises the resistance and barrier bypass levels to at least that value.
     */
    protected void hit(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, int mode, float damage,
                       ResourceKey<DamageType> type, float bypass) {
        DamageSource source = createSource(instance, entity, type, mode);
        // bypass only raises the existing resistance and barrier levels, never lowers them. Zero
        // or below leaves the source untouched.
        if (bypass > 0.0F) {
            TensuraDamageSource tensuraSource = (TensuraDamageSource) source;
            tensuraSource.tensura$setResistanceBypassLevel(
                    Math.max(bypass, tensuraSource.tensura$getResistanceBypassLevel()));
            tensuraSource.tensura$setBarrierBypassLevel(
                    Math.max(bypass, tensuraSource.tensura$getBarrierBypassLevel()));
        }
        int invulnerable = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(source, damage);
        target.invulnerableTime = invulnerable;
    }

    /**
     * Damage every enemy within {@code radius} of {@code centre}; {@code on}, when present, runs
     * for each victim after the hit.
     */
    protected void blast(ManasSkillInstance instance, LivingEntity entity, Vec3 centre, double radius,
                         int mode, float damage, ResourceKey<DamageType> type, float bypass,
                         @Nullable Consumer<LivingEntity> on) {
        for (LivingEntity victim : enemiesIn(entity, centre, radius)) {
            hit(instance, entity, victim, mode, damage, type, bypass);
            if (on != null) on.accept(victim);
        }
    }

    /** A magic circle cast in front of the entity. */
    protected static MagicCircle circleAhead(ManasSkillInstance instance, LivingEntity entity, int mode,
                                              MagicCircleVariant variant, float size, float distance, int life) {
        return MagicCircle.castMagicCircle(size, life, variant, entity, new CompoundTag(),
                distance, Vec3.ZERO, instance, mode, Pair.of(0.0, 0.0));
    }

    /** A spinning magic circle placed at {@code point}, standing upright facing along {@code facing}. */
    protected static void circleStanding(ManasSkillInstance instance, LivingEntity entity, int mode,
                                         MagicCircleVariant variant, float size, int time, Vec3 point, Vec3 facing) {
        MagicCircle circle = new MagicCircle(entity.level(), entity);
        circle.setSkill(instance);
        circle.setMode(mode);
        circle.setSize(size);
        circle.setLife(time);
        circle.setVariant(variant);
        circle.setSpinning(true);
        circle.setFollowViewDistance(-1.0F);
        circle.setFollowPosition(false);
        circle.setPos(point.x, point.y, point.z);
        // Yaw from the horizontal direction, pitch from the climb angle.
        double horiz = Math.sqrt(facing.x * facing.x + facing.z * facing.z);
        // Minecraft yaw: a facing of +X gives -90 degrees, +Z gives 0.
        circle.setYRot((float) -Math.toDegrees(Math.atan2(facing.x, facing.z)));
        // Pitch is negated so an upward facing gives a negative (upward) pitch.
        circle.setXRot((float) -Math.toDegrees(Math.atan2(facing.y, horiz)));
        entity.level().addFreshEntity(circle);
        circle.triggerAnim("controller", "start");
    }

    /** Play an animation on the caster ({@link RagnarokNetwork#playAnimation}). */
    protected static void anim(LivingEntity caster, String animationStateName) {
        RagnarokNetwork.playAnimation(caster, animationStateName);
    }

    /** Colour the caster's aura. */
    protected static void aura(LivingEntity entity, int argb, int ticks) {
        RagnarokNetwork.sendAura(entity, argb, ticks);
    }

    /** A grey action-bar message the caster alone sees. */
    protected static void notify(LivingEntity caster, String messageKey) {
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.translatable(messageKey).withStyle(ChatFormatting.GRAY), true);
        }
    }

    /** Show the charge level on the action bar, in tenths. */
    protected void showPowerScale(LivingEntity entity, int tenths) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "tensura.skill.power_scale", tenths / 10.0).withStyle(ChatFormatting.DARK_GREEN), true);
        }
    }

    /**
     * Set a transient attribute modifier. Skips the write when it already has the wanted amount,
     * so a repeated pulse doesn't re-apply it.
     */
    protected static void setAttr(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id,
                                  double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = entity.getAttribute(attribute);
        if (inst == null) return;
        AttributeModifier existing = inst.getModifier(id);
        // Only the amount is compared. A modifier with the same id and amount but another
        // operation is kept.
        if (existing != null && existing.amount() == amount) return;
        if (existing != null) inst.removeModifier(id);
        inst.addTransientModifier(new AttributeModifier(id, amount, op));
    }

    /** Add Presence Sense once, tracked by a persistent-data flag. */
    protected static void senseOn(LivingEntity entity, String flag, double radius) {
        // The flag must match between senseOn and senseOff, and so must the radius, so one removal
        // undoes one add.
        if (entity.getPersistentData().getBoolean(flag)) return;
        entity.getPersistentData().putBoolean(flag, true);
        AttributeHelper.addPresenceSense(entity, radius);
    }

    /** Remove Presence Sense added by {@link #senseOn}. */
    protected static void senseOff(LivingEntity entity, String flag, double radius) {
        if (!entity.getPersistentData().getBoolean(flag)) return;
        entity.getPersistentData().putBoolean(flag, false);
        AttributeHelper.removePresenceSense(entity, radius);
    }

    /** The caster and every ally within {@code radius} of {@code centre}. */
    protected List<LivingEntity> alliesIn(LivingEntity caster, Vec3 centre, double radius) {
        AABB box = new AABB(centre.x - radius, centre.y - radius, centre.z - radius,
                centre.x + radius, centre.y + radius, centre.z + radius);
        return caster.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> (e == caster || e.isAlliedTo(caster) || SubordinateHelper.isAlly(caster, e))
                        && e.distanceToSqr(centre) <= radius * radius);
    }

    /**
     * Hold a target in place: Tensura's Paralysis plus heavy slowness, and {@link #holdPinned}
     * keeps it still each tick.
     */
    protected static void pin(ServerLevel level, LivingEntity target, int ticks) {
        target.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), ticks, 0, false, false, true));
        // Amplifier 6 slowness with particles and icon hidden.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 6, false, false, false));
        // The facing at pin time is captured and held for the whole pin.
        holdPinned(level, target, target.getYRot(), target.getXRot(), ticks);
    }

    /**
     * Each tick for {@code ticks}: zero the target's motion, stop mob navigation, end creative
     * flight and lock its rotation; re-schedules itself one tick later.
     */
    private static void holdPinned(ServerLevel level, LivingEntity target, float bodyYaw, float pitch, int ticks) {
        // The chain ends when the ticks run out, the target dies or it changes level.
        if (ticks <= 0 || !target.isAlive() || target.level() != level) return;
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        if (target instanceof Mob mob) mob.getNavigation().stop();
        if (target instanceof Player player && player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        target.setYRot(bodyYaw);
        target.setXRot(pitch);
        target.setYHeadRot(bodyYaw);
        target.yBodyRot = bodyYaw;
        // One call per tick, with ticks counting down.
        RagnarokScheduler.schedule(level, 1, () -> holdPinned(level, target, bodyYaw, pitch, ticks - 1));
    }

    /** The entity on the caster's crosshair within {@code distance}. */
    @Nullable
    protected static LivingEntity lookedAt(LivingEntity caster, double distance) {
        return ObjectSelectionHelper.getTargetingEntity(caster, distance, false, true);
    }

    /** Create one of the shared rune sigils in the skill's palette. */
    protected RuneSigilEntity sigil(ServerLevel level, int kind, Vec3 pos, float scale, int lifetime) {
        return RuneSigilEntity.create(level, kind, palette(), pos, scale, lifetime);
    }

    /** A slash sigil in front of the caster's eyes, facing along the look direction. */
    protected void slashFx(ServerLevel level, LivingEntity caster, float scale, float roll, int life) {
        sigil(level, RuneSigilEntity.SLASH,
                caster.getEyePosition().add(0, -0.3, 0).add(caster.getLookAngle().scale(0.4)),
                scale, life)
                .facing(caster.getYRot(), caster.getXRot())
                .motion(0, Math.max(1, life - 4), roll)
                .spawn();
    }

    /** Launch a projectile of the given {@code kind} along {@code velocity}. */
    protected NorseBoltEntity bolt(ServerLevel level, LivingEntity caster, int kind, Vec3 origin, Vec3 velocity,
                                   float damage, int lifetime) {
        return NorseBoltEntity.shoot(level, caster, kind, palette(), origin, velocity, damage, lifetime);
    }

    /** Launch a bolt forward from the caster's eyes at {@code speed} blocks/tick. */
    protected NorseBoltEntity shot(ServerLevel level, LivingEntity caster, int kind, double speed,
                                   float damage, int lifetime) {
        Vec3 look = caster.getLookAngle();
        // The bolt spawns 0.8 blocks ahead of the eyes and moves at speed blocks per tick along
        // the look.
        return bolt(level, caster, kind, caster.getEyePosition().add(look.scale(0.8)), look.scale(speed), damage, lifetime);
    }

    /** A small burst of motes + sparks around {@code center}. */
    protected void motes(ServerLevel level, Vec3 center, int count, double spread) {
        burst(level, center, RagnarokVfx.mote(palette(), 1.2f), count, spread, 0.02);
        burst(level, center, RagnarokVfx.spark(palette(), 0.8f), count / 2 + 1, spread * 0.7, 0.04);
    }

    /** An expanding ring of motes at {@code center}. */
    protected void ring(ServerLevel level, Vec3 center, double radius) {
        ring(level, center, radius, RagnarokVfx.mote(palette(), 1.4f));
    }

    /** A lightning strike effect: two descending beams, a ground ring, sparks and thunder. */
    protected void strikeFx(ServerLevel level, Vec3 landing) {
        sigil(level, RuneSigilEntity.LINE, landing.add(0, 26, 0), 1.0f, 8).end(landing).spawn();   // outer shaft
        sigil(level, RuneSigilEntity.LINE, landing.add(0, 18, 0), 1.0f, 6).end(landing.add(0.4, 0, -0.3)).spawn(); // inner offset shaft
        sigil(level, RuneSigilEntity.STARBURST, landing.add(0, 0.5, 0), 1.6f, 6).motion(0, 3, 0f).spawn();
        burst(level, landing.add(0, 0.4, 0), ParticleTypes.ELECTRIC_SPARK, 24, 0.6, 0.30);
        level.playSound(null, landing.x, landing.y, landing.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                TensuraSkill.ABILITY_SOUND, 1.6f, 0.9f);
        level.playSound(null, landing.x, landing.y, landing.z, ModSounds.THOR_BOLT.get(),
                TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
    }

    /** Remove an attribute modifier (the revoke half of {@link #setAttr}). */
    protected static void removeAttr(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance inst = entity.getAttribute(attribute);
        if (inst != null) inst.removeModifier(id);
    }
}
