/*
 * Turns four enchantments into melee and kill effects that work only while a NorseWeaponItem
 * carrying them is in the main hand. ensure adds a weapon's enchantment when its inventory tick
 * asks. onIncomingDamage and onDeath take the matching NeoForge events, test the attacker or
 * killer with holds, and apply each engraving found. Damage effects need a direct, unblocked melee
 * swing, while kill effects accept any living source entity. Summer's Bounty keeps a timestamp in
 * the victim's persistent data and defers its payout through RagnarokScheduler.
 */
package com.daltario.tensura_ragnarok.item.weapon;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * The four Norse weapons' built-in effects, stored as custom enchantments:
 * Gram carries Fafnir's Blood, Freyr's Sword Summer's Bounty, Laevateinn
 * Wound That Won't Close and Mistilteinn Bane of the Unharmed. Engravings
 * are stamped onto the weapon lazily from its inventory tick.
 */
public final class WeaponEngravings {
    public static final ResourceKey<Enchantment> FAFNIRS_BLOOD =
            key("fafnirs_blood");
    public static final ResourceKey<Enchantment> SUMMERS_BOUNTY =
            key("summers_bounty");
    public static final ResourceKey<Enchantment> WOUND_THAT_WONT_CLOSE =
            key("wound_that_wont_close");
    public static final ResourceKey<Enchantment> BANE_OF_THE_UNHARMED =
            key("bane_of_the_unharmed");

    // Weapon name -> its engraving.
    private static final Map<String, ResourceKey<Enchantment>> OWNED =
            Map.of("gram", FAFNIRS_BLOOD,
                    "freyrs_sword", SUMMERS_BOUNTY,
                    "laevateinn", WOUND_THAT_WONT_CLOSE,
                    "mistilteinn", BANE_OF_THE_UNHARMED);
    /**
     * Key in the victim's persistent data holding the game time of its last seed; an absent key
     * reads as 0.
     */
    private static final String SEED_AT = "RagnarokSummerSeedAt";

    // Bane of the Unharmed: targets at or above 90% health take extra damage
    // and are slowed.
    private static final float UNHARMED_FROM = 0.90f;
    /**
     * With max health 20 the threshold is 18, so an 8-damage hit on a target at 18 or more becomes
     * 12.
     */
    private static final float UNHARMED_BONUS = 1.5f;

    // Summer's Bounty: at most one seed per victim every SEED_TICKS; it banks
    // a share of the hit and pays it out when it ripens.
    private static final int SEED_TICKS = 30;
    /**
     * A 12-damage hit banks 3, which is dealt to nearby enemies and healed to the attacker 30
     * ticks later.
     */
    private static final float SEED_SHARE = 0.25f;

    private WeaponEngravings() {}

    private static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT, TensuraRagnarok.id(path));
    }

    public static ResourceKey<Enchantment> of(String itemName) {
        return OWNED.get(itemName);
    }

    /**
     * Enchants the weapon with its engraving if it lacks it; the caller
     * throttles.
     */
    public static void ensure(Level level, ItemStack stack, String itemName) {
        // Weapon names outside OWNED are ignored.
        ResourceKey<Enchantment> key = OWNED.get(itemName);
        if (key == null) {
            return;
        }
        // An enchantment missing from the level's registry gives an empty Optional, leaving the
        // stack alone. The level test stops repeated calls from re-enchanting.
        holder(level, key).ifPresent(ench -> {
            if (EnchantmentHelper.getItemEnchantmentLevel(ench, stack) <= 0) {
                stack.enchant(ench, 1);
            }
        });
    }

    /** Engravings act only on a landing melee swing by another entity. */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Server only, since the effects spawn entities and particles and schedule tasks.
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof LivingEntity attacker)
                || attacker == target || !isLandingSwing(target, attacker, source)) {
            return;
        }

        // Each engraving is tested on its own. Summer's Bounty reads the amount before the Bane
        // multiplier below, so its banked share never includes that bonus.
        if (holds(attacker, SUMMERS_BOUNTY)) {
            summersBounty(level, attacker, target, event.getAmount());
        }
        if (holds(attacker, WOUND_THAT_WONT_CLOSE)) {
            woundThatWontClose(level, target);
        }
        if (holds(attacker, BANE_OF_THE_UNHARMED)
                && target.getHealth() >= target.getMaxHealth() * UNHARMED_FROM) {
            event.setAmount(event.getAmount() * UNHARMED_BONUS);
            // Slowness amplifier 2 (level III) for 30 ticks.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2, false, true, true));
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    target.getX(), target.getY() + target.getBbHeight() * 0.6,
                    target.getZ(), 16, 0.3, 0.4, 0.3, 0.05);
            RuneSigilEntity
                    .create(level, RuneSigilEntity.TENDRILS, WeaponSkills.MISTLETOE, target.position(),
                            Math.max(1f, target.getBbWidth()), 20)
                    .motion(0, 4, 1.2f).spawn();
        }
    }

    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) {
            return;
        }
        // Unlike the damage hook, any living killer counts, whatever the damage type or direct
        // entity.
        if (!(event.getSource().getEntity() instanceof LivingEntity killer)) {
            return;
        }
        // Seared victims slain by Laevateinn burst into embers.
        if (holds(killer, WOUND_THAT_WONT_CLOSE)
                && victim.hasEffect(ModEffects.SEARED)) {
            // Foes seared by the burst that are later slain by a Laevateinn holder burst in turn.
            burstOfEmbers(level, killer, victim);
        }
        if (!holds(killer, FAFNIRS_BLOOD)) {
            return;
        }
        killer.addEffect(new MobEffectInstance(
                ModEffects.DRAGON_BLOOD, 120, 0, false, true, true));
        // Felling a foe with more max health than the killer restores ten
        // percent of the killer's max health.
        if (victim.getMaxHealth() > killer.getMaxHealth()) {
            // A killer with 40 max health regains 4, capped at its maximum by restore.
            restore(killer, killer.getMaxHealth() * 0.10f);
        }
        level.sendParticles(RagnarokVfx.mote(WeaponSkills.GRAM, 1.4f),
                killer.getX(), killer.getY() + 1.0, killer.getZ(),
                18, 0.4, 0.6, 0.4, 0.04);
        level.playSound(null, killer.getX(), killer.getY(), killer.getZ(),
                ModSounds.SIGURD_CUT.get(), SoundSource.PLAYERS, 0.9f, 1.3f);
    }

    // Damages and sears the enemies around the slain victim.
    private static void burstOfEmbers(ServerLevel level, LivingEntity caster, LivingEntity origin) {
        Vec3 center = origin.position()
                .add(0, origin.getBbHeight() * 0.5, 0);
        // Every foe within 3.5 blocks of the victim's centre takes the same 60 percent of what
        // WeaponSkills.attack reports for the caster.
        float dmg = WeaponSkills.attack(caster) * 0.6f;
        for (LivingEntity foe : WeaponSkills.enemies(level, caster, center, 3.5)) {
            // The dying victim is excluded from its own burst.
            if (foe == origin) continue;
            WeaponSkills.hit(caster, foe, TensuraDamageTypes.DARKNESS_ELEMENTAL, dmg, 0f);
            foe.addEffect(new MobEffectInstance(
                    ModEffects.SEARED, 80, 0, false, true, true));
        }
        level.sendParticles(TensuraParticleTypes.ILLUSION_FIRE.get(),
                center.x, center.y, center.z, 14, 0.5, 0.5, 0.5, 0.05);
        RuneSigilEntity
                .create(level, RuneSigilEntity.SPIKES, WeaponSkills.HARM, origin.position(), 2.0f, 14)
                .motion(0, 3, 2.2f).spawn();
        WeaponSkills.blast(level, origin.position(), WeaponSkills.HARM, 3.0f, false);
        level.playSound(null, center.x, center.y, center.z,
                ModSounds.HEL_REAP.get(), SoundSource.PLAYERS, 1.0f, 1.3f);
    }

    private static void summersBounty(ServerLevel level, LivingEntity attacker,
                                      LivingEntity victim, float hitDamage) {
        // The timestamp lives on the victim, so the 30-tick limit is shared by all attackers.
        CompoundTag data = victim.getPersistentData();
        long now = level.getGameTime();
        // Seeded at tick 1000, a hit at 1020 is ignored (20 < 30) and one at 1030 seeds again.
        if (now - data.getLong(SEED_AT) < SEED_TICKS) {
            return;
        }
        data.putLong(SEED_AT, now);
        float banked = hitDamage * SEED_SHARE;
        // The seed rune hovers above the victim until it ripens.
        RuneSigilEntity
                .create(level, RuneSigilEntity.GYRO, WeaponSkills.SUMMER, victim.position()
                                .add(0, victim.getBbHeight() + 0.45, 0),
                        0.28f, SEED_TICKS)
                .motion(0, 6, 0f)
                .follow(victim, 1.12)
                .spawn();

        // The delay equals the sigil's lifetime, so the payout lands as the rune ends. Both
        // entities are captured and checked again when the task runs.
        RagnarokScheduler.schedule(level, SEED_TICKS, () -> {
            // If either has died, the banked share is dropped with no effect.
            if (victim.isAlive() && attacker.isAlive()) {
                Vec3 at = victim.position()
                        .add(0, victim.getBbHeight() * 0.5, 0);
                // The banked share hits nearby enemies as light damage and
                // heals the attacker by the same amount.
                for (LivingEntity foe : WeaponSkills.enemies(level, attacker, at, 2.5)) {
                    WeaponSkills.hit(attacker, foe, TensuraDamageTypes.LIGHT_ELEMENTAL, banked, 0f);
                }
                restore(attacker, banked);
                Vec3 top = victim.position()
                        .add(0, victim.getBbHeight() + 0.45, 0);
                RuneSigilEntity
                        .create(level, RuneSigilEntity.STARBURST, WeaponSkills.SUMMER, top, 0.9f, 6)
                        .motion(0, 3, 0f).spawn();
                level.sendParticles(RagnarokVfx.mote(WeaponSkills.SUMMER, 0.9f), top.x, top.y, top.z,
                        8, 0.25, 0.25, 0.25, 0.05);
                level.sendParticles(ParticleTypes.CHERRY_LEAVES,
                        attacker.getX(), attacker.getY() + 1.2, attacker.getZ(),
                        4, 0.3, 0.3, 0.3, 0.01);
                level.playSound(null, at.x, at.y, at.z,
                        ModSounds.IMPACT_CRACK.get(), SoundSource.PLAYERS, 0.8f, 1.5f);
            }
        });
    }

    private static void woundThatWontClose(ServerLevel level, LivingEntity victim) {
        // Applied on every landing swing, so each hit renews the 80-tick sear.
        victim.addEffect(new MobEffectInstance(
                ModEffects.SEARED, 80, 0, false, true, true));
        level.sendParticles(TensuraParticleTypes.ILLUSION_FIRE.get(),
                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                victim.getZ(), 4, 0.3, 0.4, 0.3, 0.02);
        level.sendParticles(RagnarokVfx.mote(WeaponSkills.HARM, 0.8f),
                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                victim.getZ(), 4, 0.3, 0.4, 0.3, 0.02);
    }

    private static boolean holds(LivingEntity entity, ResourceKey<Enchantment> key) {
        // Only the main hand counts, and only on a NorseWeaponItem; the same enchantment on any
        // other item never triggers.
        ItemStack held = entity.getMainHandItem();
        if (!(held.getItem() instanceof NorseWeaponItem)) {
            return false;
        }
        return holder(entity.level(), key)
                .map(ench -> EnchantmentHelper.getItemEnchantmentLevel(ench, held) > 0)
                .orElse(false);
    }

    private static Optional<Holder.Reference<Enchantment>> holder(Level level, ResourceKey<Enchantment> key) {
        // registryOrThrow throws if the level has no enchantment registry; an unregistered key
        // gives an empty Optional.
        return level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(key);
    }

    private static void restore(LivingEntity entity, float amount) {
        // Skips non-positive amounts and dead entities. The result is capped at max health, so 18
        // of 20 plus 4 gives 20.
        if (amount <= 0 || !entity.isAlive()) {
            return;
        }
        entity.setHealth(Math.min(entity.getMaxHealth(), entity.getHealth() + amount));
    }

    // A direct, unblocked melee hit outside the target's invulnerability window.
    private static boolean isLandingSwing(LivingEntity target, LivingEntity attacker, DamageSource source) {
        // Projectile hits fail here, since their direct entity is the projectile, not the
        // attacker.
        if (source.getDirectEntity() != attacker) {
            return false;
        }
        // Only player or mob melee damage types count, so damage of other types, such as the
        // elemental types passed to WeaponSkills.hit here, is ignored.
        if (!source.is(DamageTypes.PLAYER_ATTACK) && !source.is(DamageTypes.MOB_ATTACK)) {
            return false;
        }
        if (target.isDamageSourceBlocked(source)) {
            return false;
        }
        // Vanilla sets invulnerableTime to 20 on a hit and only partly applies hits while it stays
        // above 10, so engravings wait for the second half of that window.
        return target.invulnerableTime <= 10;
    }
}
