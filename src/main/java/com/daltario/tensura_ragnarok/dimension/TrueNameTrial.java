/*
 * Runs a one-player boss fight in a dedicated dimension against a clone of that player. start
 * builds an arena and sets up the clone with copied stats, fixed health and armor, resistances and
 * buffs. It then stores a Trial record in a static map keyed by player UUID and starts an intro,
 * whose two callbacks first add the clone to the world and then unfreeze it. After that, tick
 * checks for a loss or a win, heals and targets the clone, and drives its cooldown attacks through
 * castAbilities. win, fail, onDeath and abort each remove the map entry and call cleanup. Whether
 * the trial is done and whether a naming is pending are kept as booleans in the player's
 * persistent NBT under a "PlayerPersisted" compound, and applyTrueName checks them before writing
 * the existence name.
 */
package com.daltario.tensura_ragnarok.dimension;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;
import com.daltario.tensura_ragnarok.worldgen.TrueNameArena;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The true-name trial: the player fights a copy of themselves (their shadow) in the trial
 * dimension. Leaving the dimension or dying loses the trial; killing the shadow triples the
 * player's max EP and lets them choose a true name.
 */
public class TrueNameTrial {
    /**
     * Key in the PlayerPersisted compound. win sets it, hasDone reads it, and only clearDone
     * removes it.
     */
    private static final String DONE_FLAG = "RagnarokTrueNameDone";
    /**
     * Key set to true by win and set back to false by applyTrueName once a name is accepted, so
     * each victory allows exactly one naming.
     */
    private static final String PENDING_FLAG = "RagnarokTrueNamePending";
    /**
     * Comes before the player's name in both the clone's visible name and the boss bar title.
     */
    public static final String SHADOW_NAME_PREFIX = "Shadow of ";
    /**
     * Added to the clone at spawn. isTrialShadow and the stale-clone sweep in start match on it.
     */
    public static final String SHADOW_TAG = "ragnarok_trial_shadow";
    public static final float MAX_HIT_FRACTION = 0.25F;

    /**
     * Arenas are laid out along +X at this spacing. The n-th successful start uses x = n * 512, z
     * = 0, so with n = 2 the arena is at x = 1024.
     */
    private static final int ARENA_SPACING = 512;
    /**
     * Y level where both the player and the clone are placed, and the height of the floor mist.
     * The stale-clone search box runs from 16 blocks below this to 128 above it.
     */
    private static final int FLOOR_Y = 2;
    /**
     * Fraction of max health healed every 20 ticks while the clone is hurt. At 7777 max health
     * that is about 155.5 HP per second.
     */
    private static final float REGEN_PER_SEC = 0.02F;
    /**
     * Assigned through setFixed, so it replaces whatever max health copyStatsAndSkills copied from
     * the player.
     */
    private static final double TRIAL_HP = 7777.0;
    private static final double TRIAL_ARMOR = 50.0;
    /**
     * Distance in blocks from the player's spawn point to the clone, along +Z.
     */
    private static final double SHADOW_GAP = 6.0;

    private static final DustParticleOptions BLACK_MOTE = new DustParticleOptions(
            new Vector3f(0.04F, 0.03F, 0.06F), 0.45F);

    /**
     * Builds an id in the mod namespace. Attribute modifiers use these ids, so adding a modifier
     * again replaces it instead of stacking.
     */
    private static ResourceLocation rl(String p) { return ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, p); }

    /**
     * Per-player fight state. It lives only in the in-memory ACTIVE map, so nothing here is
     * written to disk.
     */
    private static class Trial {
        CloneEntity shadow;
        ServerBossEvent bar;
        int arenaX;
        int arenaZ;
        /**
         * Stays true until the intro's second callback runs. Until then tick returns before any
         * win or loss check on the clone and before any attack.
         */
        boolean intro = true;
        /**
         * Each cooldown drops by one per castAbilities call, and its attack is allowed at zero or
         * below. All start at zero, so every attack is ready as soon as the intro ends.
         */
        int bulletCd;
        int debuffCd;
        int dashCd;
        int cannonCd;
        /**
         * Ticks left in the current cannon channel. While this is above zero, castAbilities fires
         * only the beam.
         */
        int cannonChannel;
        /**
         * Created when a channel starts and passed to every beam tick of that channel.
         */
        TensuraSkillInstance cannonInstance;
        /**
         * Set once, the first time health drops below 30%, and never reset during that trial. It
         * halves the cooldowns and adds bullets to each volley.
         */
        boolean engorged;
    }

    /**
     * Entries are added only in start and removed only by win, fail, onDeath and abort. One entry
     * per UUID means a player holds at most one trial.
     */
    private static final Map<UUID, Trial> ACTIVE = new HashMap<>();

    /**
     * Starts at zero when the class loads. Every start call that finds the dimension loaded takes
     * a new slot, even if creating the clone then fails.
     */
    private static int nextArena = 0;

    /** True if this entity is a trial shadow (tagged at spawn). */
    public static boolean isTrialShadow(Entity entity) {
        // Handles null. Matching uses only the tag, so any entity that carries it counts.
        return entity != null && entity.getTags().contains(SHADOW_TAG);
    }

    /** Channel length (ticks) of the shadow's darkness-cannon beam. */
    private static final int CANNON_CHANNEL = 18;

    /**
     * Reads only the in-memory map. It is true from registration in start, including through the
     * intro, until a teardown method runs.
     */
    public static boolean isInTrial(Player player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Returns false if a trial is already active, the dimension is missing or the clone cannot be
     * created. Returns true once the trial is registered and the intro has started.
     */
    public static boolean start(ServerPlayer player) {
        if (ACTIVE.containsKey(player.getUUID())) return false;
        ServerLevel level = player.server.getLevel(ModDimensions.TRUE_NAME_TRIAL);
        if (level == null) {
            player.sendSystemMessage(Component.literal("The trial dimension is not loaded.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        Trial trial = new Trial();
        // Post-increment: the first call uses slot 0 (x = 0) and leaves nextArena at 1.
        trial.arenaX = nextArena++ * ARENA_SPACING;
        trial.arenaZ = 0;
        double spawnX = trial.arenaX + 0.5;
        double spawnZ = trial.arenaZ + 0.5;

        TrueNameArena.decorate(level, trial.arenaX, trial.arenaZ);

        CloneEntity shadow = HumanEntityTypes.CLONE.get().create(level);
        if (shadow == null) {
            player.sendSystemMessage(Component.literal("Could not summon your shadow.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Remove any trial shadow left over in this arena from an earlier run.
        for (CloneEntity stale : level.getEntitiesOfClass(CloneEntity.class,
                new AABB(spawnX - 128, FLOOR_Y - 16, spawnZ - 128, spawnX + 128, FLOOR_Y + 128, spawnZ + 128),
                TrueNameTrial::isTrialShadow)) {
            stale.discard();
        }

        // The player faces yaw 0 (toward +Z), and the clone is placed 6 blocks further along +Z at
        // yaw 180, so the two face each other.
        player.teleportTo(level, spawnX, FLOOR_Y, spawnZ, 0f, 0f);

        shadow.moveTo(spawnX, FLOOR_Y, spawnZ + SHADOW_GAP, 180f, 0f);
        // Copying happens first so that the explicit equipment, energy, skill and attribute
        // settings below are applied over whatever was copied.
        shadow.copyStatsAndSkills(player, CloneEntity.CopySkill.ALL, false);
        shadow.copyEquipments(player);
        shadow.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        shadow.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        shadow.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        shadow.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        // Armor and off-hand are cleared; the shadow wields a Hihiirokane Scythe.
        shadow.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(TensuraToolItems.HIHIIROKANE_SCYTHE.get()));
        shadow.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        shadow.setProfile(new ResolvableProfile(player.getGameProfile()));

        // Equal energy: 1:1.
        EnergyHelper.setMaxAura(shadow, EnergyHelper.getMaxAura(player));
        EnergyHelper.setMaxMagicule(shadow, EnergyHelper.getMaxMagicule(player));

        // Infinite Regeneration, toggled on.
        TensuraSkillInstance regen = new TensuraSkillInstance(ExtraSkills.INFINITE_REGENERATION.get());
        regen.setToggled(true);
        shadow.setSkill(regen);

        // Nullifications (toggled on) and resistances.
        nullify(shadow, ResistanceSkills.EARTH_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.FLAME_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.WATER_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.WIND_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.ELECTRICITY_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.POISON_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.CORROSION_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.SPATIAL_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get());
        resist(shadow, ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get());
        resist(shadow, ResistanceSkills.MAGIC_RESISTANCE.get());
        resist(shadow, ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.get());
        resist(shadow, ResistanceSkills.LIGHT_ATTACK_RESISTANCE.get());
        resist(shadow, ResistanceSkills.GRAVITY_ATTACK_RESISTANCE.get());
        resist(shadow, ResistanceSkills.HEAT_RESISTANCE.get());
        resist(shadow, ResistanceSkills.COLD_RESISTANCE.get());

        // Trial tuning: fixed HP and armor, plus attack, knockback-resistance and toughness buffs.
        setFixed(shadow, Attributes.MAX_HEALTH, TRIAL_HP);
        setFixed(shadow, Attributes.ARMOR, TRIAL_ARMOR);
        // ADD_MULTIPLIED_TOTAL with 0.75 multiplies the final attack damage by 1.75, so 20 becomes
        // 35.
        buff(shadow, Attributes.ATTACK_DAMAGE, rl("trial_atk"), 0.75, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Adds 1.0 knockback resistance, which is the attribute's upper bound, so knockback is
        // fully resisted.
        buff(shadow, Attributes.KNOCKBACK_RESISTANCE, rl("trial_kbr"), 1.0, AttributeModifier.Operation.ADD_VALUE);
        buff(shadow, Attributes.ARMOR_TOUGHNESS, rl("trial_tough"), 8.0, AttributeModifier.Operation.ADD_VALUE);

        // Runs after the maxima and health attribute are set, so both energy pools and health
        // start full at the new values.
        EnergyHelper.gainMagicule(shadow, EnergyHelper.getMaxMagicule(shadow), EnergyHelper.GainType.NORMAL);
        EnergyHelper.gainAura(shadow, EnergyHelper.getMaxAura(shadow), EnergyHelper.GainType.NORMAL);
        shadow.setHealth(shadow.getMaxHealth());

        shadow.setCustomName(Component.literal(SHADOW_NAME_PREFIX + player.getName().getString())
                .withStyle(ChatFormatting.DARK_GRAY));
        shadow.setCustomNameVisible(true);
        shadow.setPersistenceRequired();       // never drift-despawn
        shadow.addTag(SHADOW_TAG);             // marks it for isTrialShadow
        // Every drop chance is zero, so killing the clone never drops the copied or given gear.
        for (EquipmentSlot slot : EquipmentSlot.values()) shadow.setDropChance(slot, 0f);
        shadow.setNoAi(true);                  // frozen during the intro
        trial.shadow = shadow;

        // Created now, but players are added only when the intro finishes, so the bar stays hidden
        // during the intro.
        trial.bar = new ServerBossEvent(
                Component.literal(SHADOW_NAME_PREFIX + player.getName().getString()).withStyle(ChatFormatting.DARK_RED),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

        // Registered before the intro so that isInTrial is already true and tick fails the trial
        // if the player leaves the dimension mid-intro.
        ACTIVE.put(player.getUUID(), trial);

        // Hidden Resistance at amplifier 4 (level V) for 170 ticks. In vanilla, level V blocks all
        // damage that Resistance can reduce.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 170, 4, false, false, false));

        // Both callbacks check that ACTIVE still maps this UUID to this exact Trial object. A
        // trial that ended, or was replaced by a new one, during the intro is then left alone.
        final UUID uuid = player.getUUID();
        TrueNameIntro.play(player, new Vec3(spawnX, FLOOR_Y, spawnZ + SHADOW_GAP),
                () -> { if (ACTIVE.get(uuid) == trial) level.addFreshEntity(shadow); },
                () -> {
                    if (ACTIVE.get(uuid) != trial) return;
                    trial.intro = false;
                    shadow.setNoAi(false);
                    shadow.setTarget(player);
                    trial.bar.addPlayer(player);
                    RagnarokNetwork.sendTrueNameMusic(player, true);
                    player.sendSystemMessage(Component.literal(
                            "Helheim, under the last root of the World Tree. You stand face to face with your own shadow, "
                                    + "and the Norns will carve only one name.").withStyle(ChatFormatting.DARK_RED));
                });
        return true;
    }

    /** Per-tick update: lose if the player left the dimension, win once the shadow is dead. */
    public static void tick(ServerPlayer player) {
        Trial trial = ACTIVE.get(player.getUUID());
        if (trial == null) return;
        // This check runs before the intro check, so leaving the dimension during the intro also
        // counts as a loss.
        if (player.level().dimension() != ModDimensions.TRUE_NAME_TRIAL) {
            fail(player);
            return;
        }
        if (trial.intro) return;

        CloneEntity shadow = trial.shadow;
        // A shadow that was removed while still healthy counts as a loss.
        if (shadow == null || (shadow.isRemoved() && shadow.getHealth() > 0F)) {
            fail(player);
            return;
        }
        // A killed clone has health 0, so it passes the check above and reaches this line as a win
        // even after it has been removed.
        if (!shadow.isAlive()) {
            win(player);
            return;
        }

        // Stripped every tick, so concealment never lasts against the clone.
        player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        shadow.setTarget(player);
        // Compares squared distances: 3600 means more than 60 blocks apart, in which case the
        // clone is pulled onto the player's position.
        if (shadow.distanceToSqr(player) > 60 * 60 && player.level() instanceof ServerLevel) {
            shadow.teleportTo(player.getX(), player.getY(), player.getZ());
        }

        if (player.tickCount % 20 == 0) {
            if (shadow.getHealth() < shadow.getMaxHealth()) {
                shadow.heal(shadow.getMaxHealth() * REGEN_PER_SEC);
            }
            shadow.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, false, false, false));
        }

        // Clamped because the health ratio can fall outside 0–1, and the bar's progress must stay
        // within that range.
        trial.bar.setProgress(Mth.clamp(shadow.getHealth() / shadow.getMaxHealth(), 0F, 1F));

        if (player.level() instanceof ServerLevel level) {
            castAbilities(trial, shadow, player, level);
        }

        // Visuals: black/purple fog + shadow wisps on the shadow, and dread particles +
        // sound around the player so even actionless moments feel ominous.
        if (player.level() instanceof ServerLevel sl) {
            if (player.tickCount % 2 == 0) {
                double sy = shadow.getY() + shadow.getBbHeight() * 0.5;
                sl.sendParticles(ParticleTypes.SQUID_INK, shadow.getX(), sy, shadow.getZ(), 4, 0.3, 0.5, 0.3, 0.01);
                sl.sendParticles(ParticleTypes.SCULK_SOUL, shadow.getX(), sy, shadow.getZ(), 2, 0.25, 0.45, 0.25, 0.015);
                sl.sendParticles(ParticleTypes.SMOKE, shadow.getX(), sy, shadow.getZ(), 3, 0.3, 0.5, 0.3, 0.01);
                sl.sendParticles(ParticleTypes.SMOKE, shadow.getX(), shadow.getY(), shadow.getZ(), 2, 0.25, 0.15, 0.25, 0);
            }
            if (player.tickCount % 4 == 0) {
                // Random offset of up to ±9 blocks on each horizontal axis, with a height of up to
                // 7 blocks above the player.
                double px = player.getX() + (player.getRandom().nextDouble() - 0.5) * 18;
                double pz = player.getZ() + (player.getRandom().nextDouble() - 0.5) * 18;
                sl.sendParticles(ParticleTypes.PORTAL, px,
                        player.getY() + player.getRandom().nextDouble() * 7, pz, 1, 0.1, 0.1, 0.1, 0);
                sl.sendParticles(ParticleTypes.ASH, px,
                        player.getY() + 3 + player.getRandom().nextDouble() * 5, pz, 2, 2, 2, 2, 0);
            }
            // Black mist curling along the arena floor.
            if (player.tickCount % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    // Three motes per burst, each within ±5.5 blocks of the player, laid just
                    // above the floor height.
                    double fx = player.getX() + (player.getRandom().nextDouble() - 0.5) * 11;
                    double fz = player.getZ() + (player.getRandom().nextDouble() - 0.5) * 11;
                    sl.sendParticles(BLACK_MOTE, fx, FLOOR_Y + 0.05, fz, 1, 0.0, 0.03, 0.0, 0.01);
                }
            }
            // Every 70 ticks (3.5 s), heard around the clone.
            if (player.tickCount % 70 == 0) {
                sl.playSound(null, shadow.getX(), shadow.getY(), shadow.getZ(),
                        SoundEvents.ENDER_DRAGON_AMBIENT, SoundSource.HOSTILE, 1F, 0.5F);
            }
        }
    }

    /** Runs the shadow's attacks on cooldowns; below 30% HP it engorges and the cooldowns halve. */
    private static void castAbilities(Trial trial, CloneEntity shadow, ServerPlayer player, ServerLevel level) {
        // Cooldowns tick down before any checks, so a cooldown set to 60 allows the attack again
        // 60 calls later.
        if (trial.bulletCd > 0) trial.bulletCd--;
        if (trial.debuffCd > 0) trial.debuffCd--;
        if (trial.dashCd > 0) trial.dashCd--;
        if (trial.cannonCd > 0) trial.cannonCd--;

        // Squared distance. Every range threshold below is written as a square to match, so 4.0 *
        // 4.0 means 4 blocks.
        double dist = shadow.distanceToSqr(player);
        // Read every tick, so it includes the 1.75× modifier and any changes from effects such as
        // engorgement.
        float baseDamage = (float) shadow.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Always faces the player, wherever it drifts or stands.
        shadow.getLookControl().setLookAt(player, 30F, 30F);

        // Below 30% HP the shadow engorges, once.
        if (!trial.engorged && shadow.getHealth() < shadow.getMaxHealth() * 0.30F) {
            shadow.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.ENGORGEMENT), 99999, 1, false, true, true));
            trial.engorged = true;
            level.sendParticles(ParticleTypes.SCULK_SOUL, shadow.getX(), shadow.getY() + 1, shadow.getZ(),
                    40, 0.6, 1.0, 0.6, 0.05);
            level.playSound(null, shadow.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.5F, 0.4F);
            player.sendSystemMessage(Component.literal("Your shadow strains like the wolf against its chain!")
                    .withStyle(ChatFormatting.DARK_RED));
        }
        // Integer division halves each cooldown: 220→110, 60→30, 70→35, 180→90.
        int cooldownDivisor = trial.engorged ? 2 : 1;   // engorged shadows fire back twice as fast

        // Continue an in-progress darkness-cannon channel.
        if (trial.cannonChannel > 0) {
            // channelTick counts up from 0 to 17 while cannonChannel counts down from 18 to 1.
            // Returning early means nothing else fires during the channel.
            fireDarknessCannon(shadow, player, baseDamage, trial.cannonInstance, CANNON_CHANNEL - trial.cannonChannel);
            trial.cannonChannel--;
            return;
        }

        // Darkness cannon: from mid range, channeled at the player.
        if (trial.cannonCd <= 0 && dist > 4.0 * 4.0) {
            trial.cannonChannel = CANNON_CHANNEL;
            trial.cannonCd = 220 / cooldownDivisor;
            trial.cannonInstance = new TensuraSkillInstance(SpiritualMagics.DARKNESS_CANNON.get());
            level.playSound(null, shadow.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL,
                    SoundSource.HOSTILE, 1.2F, 0.7F);
            return;
        }
        // Aura bullets: stampede ranged volley.
        if (trial.bulletCd <= 0 && dist > 3.0 * 3.0) {
            spawnAuraBullets(level, shadow, player, baseDamage * 0.5F, trial.engorged ? 9 : 6);
            trial.bulletCd = 60 / cooldownDivisor;
        }
        // Dash toward the player from mid range.
        if (trial.dashCd <= 0 && dist > 4.0 * 4.0 && dist < 30.0 * 30.0) {
            dash(shadow, player, level);
            trial.dashCd = 70 / cooldownDivisor;
        }
        // Close range: weakness, slowness and wither.
        if (trial.debuffCd <= 0 && dist < 8.0 * 8.0) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0, false, true));
            level.playSound(null, shadow.getX(), shadow.getY(), shadow.getZ(),
                    SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.5F, 1.4F);
            trial.debuffCd = 180 / cooldownDivisor;
        }
    }

    /** Fires one tick of the darkness-cannon channel as a lasting beam aimed at the player's eyes. */
    private static void fireDarknessCannon(CloneEntity shadow, ServerPlayer player, float baseDamage,
                                           TensuraSkillInstance instance, int channelTick) {
        // The clone turns toward the player's eyes on every channel tick, so the beam follows a
        // moving target. Its damage is 60% of the attack damage.
        shadow.lookAt(EntityAnchorArgument.Anchor.EYES, player.getEyePosition());
        BeamProjectile.spawnLastingBeam(MiscEntityTypes.DARKNESS_CANNON.get(), baseDamage * 0.6F, 1.4F, 45F,
                shadow, instance, 0, Pair.of(0.0, 0.0), Pair.of(0.0, 0.0), channelTick);
    }

    /** Launches the shadow toward the player. */
    private static void dash(CloneEntity shadow, ServerPlayer player, ServerLevel level) {
        // Only reached when more than 4 blocks apart, so the direction has nonzero length. The
        // horizontal push is 1.4 times the unit direction, with a fixed upward push of 0.35.
        Vec3 toward = player.position().subtract(shadow.position()).normalize();
        shadow.setDeltaMovement(toward.x * 1.4, 0.35, toward.z * 1.4);
        // Marking the entity makes the server send the new velocity to clients.
        shadow.hurtMarked = true;
        level.sendParticles(ParticleTypes.SQUID_INK, shadow.getX(), shadow.getY() + 1, shadow.getZ(),
                12, 0.3, 0.5, 0.3, 0.05);
        level.playSound(null, shadow.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, 0.8F, 0.6F);
    }

    /** Volley of aura bullets with a small random spread, aimed at the player's eyes. */
    private static void spawnAuraBullets(ServerLevel level, CloneEntity shadow, ServerPlayer player,
                                         float damage, int count) {
        // Aims from eye to eye. Each bullet adds random jitter of up to ±0.15 per axis to this
        // direction and then normalizes it again.
        Vec3 aim = player.getEyePosition().subtract(shadow.getEyePosition()).normalize();
        for (int i = 0; i < count; i++) {
            AuraBulletProjectile bullet = new AuraBulletProjectile(level, shadow);
            bullet.setSpeed(1.8F);
            bullet.setSize(0.9F);
            bullet.setDamage(damage);
            bullet.setNoGravity(true);
            bullet.setLife(60);
            bullet.setColor(0x550010);
            bullet.setSkill(new TensuraSkillInstance(ProjectileArts.ELEPHANT_STAMPEDE.get()));
            Vec3 dir = aim.add((shadow.getRandom().nextDouble() - 0.5) * 0.3,
                    (shadow.getRandom().nextDouble() - 0.5) * 0.3,
                    (shadow.getRandom().nextDouble() - 0.5) * 0.3).normalize();
            // Every bullet in a volley starts from the same point at the clone's eye height, so
            // only the jitter separates them.
            bullet.setPos(shadow.getX(), shadow.getEyeY(), shadow.getZ());
            bullet.shootFromRot(dir);
            level.addFreshEntity(bullet);
        }
    }

    /** Clears an attribute's modifiers and sets its base value. */
    private static void setFixed(CloneEntity shadow, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = shadow.getAttribute(attribute);
        // The attribute instance is null when the entity lacks that attribute, and then nothing
        // changes.
        if (instance == null) return;
        instance.removeModifiers();
        instance.setBaseValue(value);
    }

    /** Shadow defeated: triple max EP, mark the trial done and the naming pending, then play the victory scene. */
    public static void win(ServerPlayer player) {
        // Removing the entry first stops tick from handling this trial again. The clone's position
        // is read before cleanup discards the clone, with the player's position as the fallback.
        Trial trial = ACTIVE.remove(player.getUUID());
        Vec3 shadowPos = trial != null && trial.shadow != null
                ? trial.shadow.position() : player.position();
        if (trial != null) cleanup(trial);
        RagnarokNetwork.sendTrueNameMusic(player, false);
        // Triples max EP, so a max EP of 10,000 becomes 30,000.
        EnergyHelper.multiplyMaxEP(player, 3.0);
        setDone(player);
        setPending(player, true);
        player.sendSystemMessage(Component.literal(
                "Your shadow falls. Urd holds out the knife: your true name is yours to carve.")
                .withStyle(ChatFormatting.GOLD));
        // The victory scene plays at the shadow's position; afterwards the player returns
        // to spawn and the naming screen opens.
        TrueNameVictory.play(player, shadowPos, () -> {
            sendToSpawn(player);
            player.playNotifySound(SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1F, 0.7F);
            RagnarokNetwork.sendTrueNameOpen(player);
        });
    }

    /**
     * Client confirmed the naming ritual: set and lock the existence name. No-op unless the
     * player is pending, or if the trimmed name is empty or longer than 10 characters.
     */
    public static void applyTrueName(ServerPlayer player, String name) {
        if (!isPending(player)) return;
        // For example, "  Veldora  " becomes "Veldora" (7 characters) and is accepted. An
        // 11-character name is rejected and pending stays true, so another reply can follow.
        String clean = name.trim();
        if (clean.isEmpty() || clean.length() > 10) return;
        setPending(player, false);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence == null) return;
        // "§c" is the legacy red colour code and is stored as part of the name. The 10-character
        // limit is checked before it is added.
        existence.setName("§c" + clean);
        existence.setNameable(false);   // name fully fixed
        existence.markDirty();
        player.sendSystemMessage(Component.literal(
                clean + ". The Norns have cut it into the roots of Yggdrasil, "
                        + "and not even Ragnarok will wear it away.")
                .withStyle(ChatFormatting.GOLD));
    }

    /** Lost the fight: clear the bar, pull the clone, and send them to spawn if still in the trial dimension. */
    public static void fail(ServerPlayer player) {
        // Works without an active trial too: cleanup is skipped, but the music stop, the spawn
        // check and the message still happen.
        Trial trial = ACTIVE.remove(player.getUUID());
        if (trial != null) cleanup(trial);
        RagnarokNetwork.sendTrueNameMusic(player, false);
        // tick calls this after the player has already left the dimension, so the teleport only
        // happens when they are still inside it.
        if (player.level().dimension() == ModDimensions.TRUE_NAME_TRIAL) {
            sendToSpawn(player);
        }
        player.sendSystemMessage(Component.literal(
                "The shadow remains. The Norns put down the knife... for now.")
                .withStyle(ChatFormatting.DARK_RED));
    }

    /** Death is failure: same cleanup as fail() but without teleporting. */
    public static void onDeath(ServerPlayer player) {
        // Unlike fail, this does nothing at all, not even the message, when no trial is active.
        Trial trial = ACTIVE.remove(player.getUUID());
        if (trial != null) {
            cleanup(trial);
            RagnarokNetwork.sendTrueNameMusic(player, false);
            player.sendSystemMessage(Component.literal(
                    "The shadow remains. The Norns put down the knife... for now.")
                    .withStyle(ChatFormatting.DARK_RED));
        }
    }

    /** Tears the trial down without a message or teleport. */
    public static void abort(ServerPlayer player) {
        Trial trial = ACTIVE.remove(player.getUUID());
        if (trial != null) cleanup(trial);
    }

    private static void resist(CloneEntity shadow, ManasSkill skill) {
        // Unlike nullify, the instance is left untoggled.
        shadow.setSkill(new TensuraSkillInstance(skill));
    }

    private static void nullify(CloneEntity shadow, ManasSkill skill) {
        TensuraSkillInstance instance = new TensuraSkillInstance(skill);
        instance.setToggled(true);
        shadow.setSkill(instance);
    }

    /** Adds or replaces a permanent attribute modifier. */
    private static void buff(CloneEntity shadow, Holder<Attribute> attribute, ResourceLocation id,
                             double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = shadow.getAttribute(attribute);
        // Modifiers with the same id replace each other, so calling this twice does not stack the
        // buff.
        if (instance != null) instance.addOrReplacePermanentModifier(new AttributeModifier(id, amount, op));
    }

    private static void cleanup(Trial trial) {
        // discard removes the clone without killing it. removeAllPlayers hides the bar from
        // everyone who was shown it.
        if (trial.shadow != null) trial.shadow.discard();
        if (trial.bar != null) trial.bar.removeAllPlayers();
    }

    private static void sendToSpawn(ServerPlayer player) {
        ServerLevel overworld = player.server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Centres the player on the spawn block, keeps their yaw and resets pitch to 0.
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, player.getYRot(), 0f);
    }

    /** Teleports the player to the overworld's shared spawn. */
    public static void bootToSpawn(ServerPlayer player) {
        sendToSpawn(player);
    }

    public static boolean hasDone(Player player) {
        // A missing compound or key reads as false, so a player who never won counts as not done.
        return player.getPersistentData().getCompound("PlayerPersisted").getBoolean(DONE_FLAG);
    }

    public static boolean isPending(Player player) {
        return player.getPersistentData().getCompound("PlayerPersisted").getBoolean(PENDING_FLAG);
    }

    private static void setPending(Player player, boolean on) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        persisted.putBoolean(PENDING_FLAG, on);
        // getCompound returns a new detached tag when the key is missing, so it must be put back
        // for the flag to be saved.
        data.put("PlayerPersisted", persisted);
    }

    public static void setDone(Player player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        persisted.putBoolean(DONE_FLAG, true);
        data.put("PlayerPersisted", persisted);
    }

    /** Lets the player take the trial again (the existence name stays). */
    public static void clearDone(Player player) {
        // Only the done flag is removed. The pending flag and the existence name stay as they are.
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        persisted.remove(DONE_FLAG);
        data.put("PlayerPersisted", persisted);
    }
}
