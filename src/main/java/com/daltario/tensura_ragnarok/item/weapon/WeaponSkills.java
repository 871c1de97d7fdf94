/*
 * Defines four weapon skills as WeaponSkill constants, each a lambda that receives the server
 * level, the casting player and the item stack, plus the static helpers they share. A cast plays
 * an animation, places a magic circle, spawns rune sigils and sounds, then schedules the rest of
 * its steps through later, which drops any pending step once the caster has died, disconnected or
 * changed level. Targets come from enemies and inSight, both filtered by RagnarokTargets.canHit,
 * and all damage goes through hit, which clears invulnerability frames so rapid repeated hits all
 * land. State shared between delayed steps is captured in the lambdas, such as the struck set in
 * ANVIL_SPLITTER.
 */
package com.daltario.tensura_ragnarok.item.weapon;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.entity.skill.SpectralBladeEntity;
import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokTargets;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.storage.effect.EffectStorage;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Ragnarok weapon skills and the shared effect and damage helpers they use.
 */
public final class WeaponSkills {

    /** Rune palette index used by each weapon's effects. */
    static final int GRAM = 8;
    /**
     * Each constant is passed as the palette argument to sigil, blast and the particle helpers:
     * GRAM by ANVIL_SPLITTER, SUMMER by SWORD_THAT_FIGHTS_ALONE, HARM by NINE_LOCKS and MISTLETOE
     * by HODRS_THROW and dart.
     */
    static final int SUMMER = 2;
    static final int HARM = 12;
    static final int MISTLETOE = 4;

    /**
     * Only a holder for the skill constants and static helpers, so it is never instantiated.
     */
    private WeaponSkills() {
    }

    /** Gram — a ground-splitting strike that rips a line of impacts forward along the caster's facing. */
    public static final WeaponSkill ANVIL_SPLITTER = WeaponSkill.of("anvil_splitter",
            1_500.0, 0.0, 12,
            (level, player, stack) -> {
                // Origin, direction and yaw are captured here at cast time, so every delayed
                // impact stays on the line the caster faced when casting, even if they turn or
                // move afterwards.
                RagnarokNetwork.playAnimation(player, "sigurd_gram");
                // flat drops the vertical part of the look, so looking up or down still gives a
                // ground-level line.
                Vec3 fwd = flat(player.getLookAngle());
                Vec3 origin = player.position();
                float face = player.getYRot();
                circle(player, UniqueSkills.DRAGON_HOARD.get(), MagicCircleVariant.EARTH, 3.4F, 30,
                        origin, true);
                // Wind-up rune ahead of the caster, facing-locked to the cast direction.
                sigil(level, RuneSigilEntity.BLADE, GRAM, origin.add(fwd.scale(4.0)), 4.5F, 18)
                        .facing(face, 0)
                        .motion(0, 7, 16.0F)
                        .spawn();
                sound(level, player.position(), ModSounds.WHOOSH_LOW.get(), 1.4F, 0.8F);

                // Read once from ATTACK_DAMAGE at cast time; with attack 10 the first hit deals 24
                // and the aftershock 12.
                final float splitPower = attack(player) * 2.4F;
                // The strike lands: ground ring and slash rune, then impacts ripple outward along the line.
                later(level, player, 6, () -> {
                    sigil(level, RuneSigilEntity.FISSURE, GRAM,
                            origin.add(0, 0.05, 0), 16.0F, 40).facing(face, 0).motion(0, 6, 0f).spawn();
                    sigil(level, RuneSigilEntity.SLASH, GRAM,
                            player.getEyePosition().add(fwd.scale(1.5)), 4.0F, 9).facing(face, 0)
                            .motion(0, 3, 90f).spawn();
                    // Shared by the five impact steps and the aftershock; impact points are 3.2
                    // apart but each searches 2.8 around itself, so neighbouring areas overlap by
                    // 2.4 and this set keeps an enemy from taking the first hit twice.
                    HashSet<LivingEntity> struck = new HashSet<>();
                    for (int i = 1; i <= 5; i++) {
                        // Points fall at 3.2, 6.4, 9.6, 12.8 and 16.0 blocks ahead of the original
                        // position.
                        Vec3 p = origin.add(fwd.scale(i * 3.2));
                        // impacts ripple outward one tick apart
                        later(level, player, i, () -> {
                            blast(level, p, GRAM, 2.6F, false);
                            for (LivingEntity e : enemies(level, player, p, 2.8)) {
                                // add returns false for an entity already present, so only the
                                // first impact to reach an enemy damages it.
                                if (!struck.add(e)) {
                                    continue;
                                }
                                hit(player, e, TensuraDamageTypes.SEVERANCE, splitPower, 1.0F); // severing
                                e.addEffect(new MobEffectInstance(TensuraMobEffects
                                        .getReference(TensuraMobEffects.FRAGILITY), 80, 0, false, true, true));
                                // The upward kick adds to current motion, and hurtMarked makes the
                                // server send the new velocity to clients.
                                e.setDeltaMovement(e.getDeltaMovement().add(0, 0.7, 0));
                                e.hurtMarked = true;
                            }
                        });
                    }
                    // Aftershock: columns along the line and a weaker second hit on everyone struck.
                    later(level, player, 14, () -> {
                        for (int i = 1; i <= 5; i++) {
                            Vec3 p = origin.add(fwd.scale(i * 3.2));
                            sigil(level, RuneSigilEntity.SPIKES, GRAM,
                                    p, 2.2F, 14).motion(i, 3, 2.6F).spawn();
                            debris(level, p, 1.6, 6);
                        }
                        // Only enemies still alive take the half-power hit, e.g. 24 × 0.5 = 12.
                        for (LivingEntity e : struck) {
                            if (e.isAlive()) {
                                hit(player, e, TensuraDamageTypes.SEVERANCE, splitPower * 0.5F, 1.0F);
                            }
                        }
                        sound(level, origin.add(fwd.scale(8.0)), ModSounds.IMPACT_CRACK.get(), 1.3F, 0.8F);
                        shake(player, 0.02F, 5);
                    });
                    // These run at once in the strike step, ahead of the rippling impacts
                    // scheduled above.
                    blast(level, origin.add(fwd.scale(2.0)), GRAM, 4.5F, true);
                    RagnarokNetwork.sendFlash(level, origin, 24.0, NorsePalette.argb(GRAM, 20), 6);
                    shake(player, 0.04F, 10);
                    sound(level, origin, ModSounds.SIGURD_GRAM.get(), 2.0F, 1.0F);
                    sound(level, origin, ModSounds.IMPACT_LOW.get(), 1.8F, 0.9F);
                });
            });

    /** Summons a spectral blade that fights the enemy in sight on its own. */
    public static final WeaponSkill SWORD_THAT_FIGHTS_ALONE = WeaponSkill.of("sword_that_fights_alone",
            0.0, 2_200.0, 30,
            (level, player, stack) -> {
                RagnarokNetwork.playAnimation(player, "freya_bless");
                // A fixed 2.2 above the feet rather than the eye position, used for the circle,
                // particles and sounds.
                Vec3 eye = player.position().add(0, 2.2, 0);
                // Untargeted, so the circle stands 0.6 behind this point along the flat look and
                // faces the caster's view.
                circle(player, UniqueSkills.GLEAMING_AURA.get(), MagicCircleVariant.LIGHT, 2.2F, 20,
                        eye.add(flat(player.getLookAngle()).scale(-0.6)), false);
                level.sendParticles(RagnarokVfx.mote(SUMMER, 1.2F), eye.x, eye.y, eye.z,
                        16, 0.4, 0.4, 0.4, 0.04);
                sound(level, eye, ModSounds.BALDUR_LANCE.get(), 1.5F, 1.1F);
                sound(level, eye, ModSounds.RISER.get(), 0.6F, 1.6F);
                // Can be null when no enemy is within the cone and in line of sight; it is passed
                // on unchanged.
                LivingEntity target = inSight(level, player, 32.0, 0.8);
                // The blade's power is 0.55 × attack, read now, at summon time.
                SpectralBladeEntity.summon(level, player, target, attack(player) * 0.55F, 240);
            });

    /** Binds enemies around the focus with nine chain-locks, then bursts the gate on them. */
    public static final WeaponSkill NINE_LOCKS = WeaponSkill.of("nine_locks",
            1_400.0, 0.0, 14,
            (level, player, stack) -> {
                RagnarokNetwork.playAnimation(player, "surtr_cleave");
                // The focus is chosen once; the ring and burst stay at this spot even if the focus
                // moves away.
                LivingEntity focus = inSight(level, player, 24.0, 0.8);
                // Centre on the focus, or six blocks ahead when nothing is in sight.
                Vec3 anchor = focus != null ? focus.position()
                        : player.position().add(flat(player.getLookAngle()).scale(6.0));
                circle(player, UniqueSkills.MIMIRS_COUNSEL.get(), MagicCircleVariant.DARK, 6.0F, 36,
                        anchor, true);
                sound(level, anchor, ModSounds.HEL_GATE.get(), 1.4F, 1.2F);
                Vec3 centre = anchor;
                // With attack 10, each lock deals 3 and the burst 16, so an enemy held inside for
                // all nine locks takes 27 before the burst.
                float drag = attack(player) * 0.3F;
                float burst = attack(player) * 1.6F;

                // Nine chain-locks light one by one on a ring around the centre, each one
                // damaging the enemies inside and dragging them inward.
                for (int i = 0; i < 9; i++) {
                    final int k = i;
                    // Locks light at ticks 2, 4, …, 18, before the burst at tick 22.
                    later(level, player, 2 + i * 2, () -> {
                        // Locks are spread 40 degrees apart around the ring, lock k at k × 40
                        // degrees.
                        double a = k * Math.PI * 2 / 9;
                        // Each lock sits on a 4.5-block ring around the centre, 1.6 above it.
                        Vec3 locus = centre.add(Math.cos(a) * 4.5, 1.6, Math.sin(a) * 4.5);
                        // Yaw follows from the lock's angle; for k = 0 the angle is 0 and
                        // atan2(−1, 0) gives −90 degrees.
                        float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(a), Math.sin(a)));
                        // Life shrinks by 2 per lock while the spawn tick grows by 2, so every
                        // lock ends at tick 36 (2 + 2k + 34 − 2k).
                        sigil(level, RuneSigilEntity.RUNE, HARM,
                                locus, 1.2F, 34 - k * 2).facing(yaw, 0).motion(0, 4, k).spawn();
                        level.sendParticles(TensuraParticleTypes.ILLUSION_FIRE.get(),
                                locus.x, locus.y - 0.6, locus.z, 3, 0.15, 0.2, 0.15, 0.01);
                        // Each lock hits every enemy within 4.5 of the centre, not just those near
                        // the lock; hit clears invulnerability, so all nine hits land.
                        for (LivingEntity e : enemies(level, player, centre, 4.5)) {
                            // A chain line from the lock to each bound enemy.
                            sigil(level, RuneSigilEntity.LINE, HARM,
                                    locus, 1f, 14).motion(0, 2, 1f)
                                    .end(e.position().add(0, e.getBbHeight() * 0.5, 0)).spawn();
                            // A bypass of 0 leaves barrier and resistance bypass unset on the
                            // damage source.
                            hit(player, e, TensuraDamageTypes.DARKNESS_ELEMENTAL, drag, 0);
                            // drag in toward the gate
                            Vec3 pull = centre.subtract(e.position());
                            // Only enemies more than one block from the centre are pulled, and
                            // their velocity is replaced with a fixed 0.35 toward it rather than
                            // added.
                            if (pull.lengthSqr() > 1) {
                                e.setDeltaMovement(pull.normalize().scale(0.35));
                            }
                            // Set even when no pull happened, so a velocity change from the damage
                            // is still synced.
                            e.hurtMarked = true;
                        }
                        // Pitch rises 0.06 per lock, from 0.7 on the first to 1.18 on the ninth.
                        sound(level, locus, SoundEvents.CHAIN_PLACE, 1.1F, 0.7F + k * 0.06F);
                    });
                }
                // Once all nine are lit the gate bursts: heavy damage plus searing, fragility and slowness.
                later(level, player, 22, () -> {
                    sigil(level, RuneSigilEntity.COLLAPSE, HARM,
                            centre.add(0, 1.2, 0), 5.0F, 10).motion(0, 8, 0f).spawn();
                    sigil(level, RuneSigilEntity.CAGE, HARM,
                            centre, 3.5F, 14).motion(0, 4, 3f).spawn();
                    // The burst radius of 5.0 reaches just past the 4.5 lock ring.
                    for (LivingEntity e : enemies(level, player, centre, 5.0)) {
                        hit(player, e, TensuraDamageTypes.DARKNESS_ELEMENTAL, burst, 0);
                        e.addEffect(new MobEffectInstance(ModEffects.SEARED, 100, 0, false, true, true));
                        e.addEffect(new MobEffectInstance(TensuraMobEffects
                                .getReference(TensuraMobEffects.FRAGILITY), 100, 0, false, true, true));
                        // Heavy slowness (amplifier 3) lasts 40 ticks, shorter than the 100-tick
                        // searing and fragility.
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3, false, false, true));
                    }
                    level.sendParticles(TensuraParticleTypes.ILLUSION_FIRE.get(),
                            centre.x, centre.y + 0.6, centre.z, 20, 1.6, 0.4, 1.6, 0.02);
                    blast(level, centre, HARM, 5.0F, true);
                    sound(level, centre, SoundEvents.IRON_DOOR_CLOSE, 1.6F, 0.5F);
                    sound(level, centre, ModSounds.HEL_TOLL.get(), 1.2F, 1.3F);
                    shake(player, 0.035F, 8);
                });
            });

    /** Throws a homing spear at the enemy in sight after a short wind-up. */
    public static final WeaponSkill HODRS_THROW = WeaponSkill.of("hodrs_throw",
            0.0, 1_600.0, 14,
            (level, player, stack) -> {
                RagnarokNetwork.playAnimation(player, "odin_gungnir");
                // The homing lock is chosen at activation, up to 48 blocks away, and kept for the
                // throw.
                LivingEntity focus = inSight(level, player, 48.0, 0.8);
                // The throw runs on an 8-tick sigil-only wind-up (the anim shows on activation).
                Vec3 eye = player.getEyePosition().add(0, 0.6, 0);
                circle(player, UniqueSkills.WORLD_SERPENT_COIL.get(), MagicCircleVariant.EARTH, 2.0F, 16,
                        player.getEyePosition().add(player.getLookAngle().scale(1.4)), false);
                sigil(level, RuneSigilEntity.COLLAPSE, MISTLETOE, eye, 1.4F, 10).motion(0, 8, 0f).spawn();
                sound(level, eye, ModSounds.ODIN_GATHER.get(), 1.1F, 1.3F);
                later(level, player, 8, () -> {
                    // The aim is read again at release, eight ticks later, so the spear leaves
                    // toward where the player looks then, while homing keeps the focus from
                    // activation.
                    Vec3 aim = player.getLookAngle();
                    // Power is 3 × attack, read at release time.
                    dart(level, player, player.getEyePosition().add(aim.scale(0.8)), aim, focus,
                            attack(player) * 3.0F, true);
                    sound(level, player.position(), ModSounds.ODIN_SPEAR.get(), 1.4F, 1.15F);
                    shake(player, 0.02F, 5);
                });
            });

    // ---- helpers ----------------------------------------------------------

    /** Casts a magic circle: targeted on the ground when {@code targeted}, otherwise a free-standing one facing the caster's view. */
    static void circle(ServerPlayer player, ManasSkill skill, MagicCircleVariant variant,
                       float size, int life, Vec3 centre, boolean targeted) {
        // Each cast gets a fresh skill instance for the circle.
        TensuraSkillInstance instance = new TensuraSkillInstance(skill);
        // A targeted circle is laid 0.05 above the given centre and this method returns without
        // building the free-standing one.
        if (targeted) {
            MagicCircle.castTargetedMagicCircle(size, life, centre.add(0, 0.05, 0),
                    variant, true, player, new CompoundTag(), instance, 0, Pair.of(0.0, 0.0));
            return;
        }
        MagicCircle circle = new MagicCircle(player.level(), player);
        circle.setSkill(instance);
        circle.setSize(size);
        circle.setLife(life);
        circle.setVariant(variant);
        circle.setSpinning(true);
        circle.setFollowViewDistance(-1.0F);
        circle.setFollowPosition(false);
        circle.setPos(centre.x, centre.y, centre.z);
        // The rotation is copied from the caster's head yaw and pitch at cast time, which makes it
        // face their view.
        circle.setYRot(player.getYHeadRot());
        circle.setXRot(player.getXRot());
        player.level().addFreshEntity(circle);
        // The start animation is triggered only after the entity has been added to the level.
        circle.triggerAnim("controller", "start");
    }

    /** Fires one guided spear; with {@code chain}, a kill sends a weaker dart on to the nearest other foe. */
    private static void dart(ServerLevel level, ServerPlayer player, Vec3 origin, Vec3 aim,
                             LivingEntity lock, float power, boolean chain) {
        // The aim is normalised and scaled to 3.0, so the speed does not depend on the length of
        // the vector passed in; chaining darts get 1.6 instead of 1.1 for that argument.
        NorseBoltEntity bolt = NorseBoltEntity.shoot(level, player, NorseBoltEntity.SPEAR, MISTLETOE,
                origin, aim.normalize().scale(3.0), chain ? 1.6F : 1.1F, 30)
                .trail(RagnarokVfx.mote(MISTLETOE, 1.0F));
        // With no lock the spear is given no homing and keeps the aimed direction.
        if (lock != null) {
            bolt.homing(lock, 0.4);
        }
        bolt.onHit(target -> {
            // Targets near full health take extra damage.
            boolean unharmed = target.getHealth() >= target.getMaxHealth() * 0.9F;
            hit(player, target, TensuraDamageTypes.MAGIC_GENERIC, unharmed ? power * 1.5F : power, 1.0F);
            // Slowness with amplifier 6 for 30 ticks, shown with no particles and no icon.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 6, false, false, false));
            // Pin the target briefly.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(
                    TensuraMobEffects.PARALYSIS), 30, 0, false, true, true));
            sigil(level, RuneSigilEntity.TENDRILS, MISTLETOE, target.position(),
                    Math.max(1.4F, target.getBbWidth() * 1.4F), 30)
                    .motion(0, 6, target.getBbHeight() + 0.5F).spawn();
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, target.getX(),
                    target.getY() + 1.0, target.getZ(), 20, 0.5, 0.7, 0.5, 0.1);
            sound(level, target.position(), ModSounds.MOTHER_RISE.get(), 1.2F, 1.4F);
            // The chained dart is fired with chain false, so each dart can cause at most one
            // further dart.
            if (!chain) {
                return;
            }
            // The check waits two ticks, so a target killed by this hit or by anything else
            // meanwhile counts as dead.
            later(level, player, 2, () -> {
                // On the mark's death, arc to the nearest other foe within ten blocks.
                if (!target.isAlive()) {
                    Vec3 from = target.getEyePosition();
                    LivingEntity nearest = null;
                    // 100 is ten squared; enemies already limits the search to ten blocks, so this
                    // only seeds the minimum search.
                    double nearestSq = 100.0;
                    for (LivingEntity near : enemies(level, player, from, 10.0)) {
                        double distSq = near.distanceToSqr(from);
                        // The dead mark can still be returned by enemies, so it is skipped here.
                        if (near != target && distSq < nearestSq) {
                            nearestSq = distSq;
                            nearest = near;
                        }
                    }
                    if (nearest != null) {
                        // The follow-up leaves from the dead mark's eye at 0.6 × power, e.g. 30
                        // becomes 18.
                        dart(level, player, from,
                                nearest.getEyePosition().subtract(from), nearest, power * 0.6F, false);
                    }
                }
            });
        }).onEnd(impact -> blast(level, impact, MISTLETOE, 2.4F, false)).spawn();
    }

    /** A rune burst with shockwave, debris, sparks and a rumble; {@code big} adds two more sigils and an explosion puff. */
    static void blast(ServerLevel level, Vec3 centre, int palette, float radius, boolean big) {
        // The palette's glow gives the red, green and blue used for the shockwave.
        float[] tint = NorsePalette.glow(palette);
        Vec3 core = centre.add(0, 0.15, 0);
        // The shockwave spans 0.45 × radius, e.g. 2.025 for a 4.5 blast.
        RagnarokVfx.shockWave(level, core, tint[0], tint[1], tint[2], 0.6F, radius * 0.45F);
        sigil(level, RuneSigilEntity.STARBURST, palette, centre.add(0, 1.0, 0),
                radius * 0.35F, 6).motion(0, 3, 0f).spawn();
        // Debris spreads over 0.6 × radius with 14 pieces for a big blast and 6 otherwise.
        debris(level, centre, radius * 0.6, big ? 14 : 6);
        level.sendParticles(RagnarokVfx.spark(palette, 1.1F), centre.x, centre.y + 0.8, centre.z,
                big ? 8 : 4, radius * 0.2, 0.3, radius * 0.2, 0.08);
        sound(level, centre, ModSounds.IMPACT_LOW.get(), big ? 1.4F : 0.9F, big ? 0.9F : 1.15F);
        // Small blasts stop here; only big ones add the shock and crack sigils and the explosion
        // puff.
        if (!big) {
            return;
        }
        sigil(level, RuneSigilEntity.SHOCK, palette, centre.add(0, 0.1, 0),
                radius * 1.1F, 14).motion(0, 12, 1f).spawn();
        sigil(level, RuneSigilEntity.CRACKS, palette, centre, radius,
                30).motion(0, 6, 7f).spawn();
        level.sendParticles(ParticleTypes.EXPLOSION, centre.x, centre.y + 0.6, centre.z, 1, 0, 0, 0, 0);
    }

    /** Block fragments launched out of {@code pos}'s ground, raining back down. */
    static void debris(ServerLevel level, Vec3 pos, double radius, int pieces) {
        // Starts just under the given point and steps down through at most three air blocks to
        // find the ground.
        BlockPos below = BlockPos.containing(pos.x, pos.y - 0.2, pos.z);
        for (int d = 0; d < 3 && level.getBlockState(below).isAir(); d++) {
            below = below.below();
        }
        BlockState state = level.getBlockState(below);
        // No fragments when ground lies deeper than that or the block holds fluid.
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return;
        }
        BlockParticleOption fragment = new BlockParticleOption(ParticleTypes.BLOCK, state);
        for (int i = 0; i < pieces; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double reach = radius * level.random.nextDouble();
            // A count of 0 makes sendParticles treat the three offsets as a velocity scaled by the
            // final 1.0, so each fragment flies outward and upward from the top of the block.
            level.sendParticles(fragment, pos.x + Math.cos(angle) * reach, below.getY() + 1.1,
                    pos.z + Math.sin(angle) * reach, 0,
                    Math.cos(angle) * 0.3, 0.5 + level.random.nextDouble() * 0.6, Math.sin(angle) * 0.3, 1.0);
        }
    }

    /**
     * Returns the sigil for further setup; every call site configures it and then calls spawn.
     */
    static RuneSigilEntity sigil(ServerLevel level, int kind, int palette, Vec3 origin, float scale, int life) {
        return RuneSigilEntity.create(level, kind, palette, origin, scale, life);
    }

    /**
     * Reads the current attribute value, including modifiers, each time it is called.
     */
    static float attack(LivingEntity entity) {
        return (float) entity.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /**
     * The box gathers candidates cheaply; the distance test then trims them to a sphere, and
     * canHit decides who counts as an enemy.
     */
    static List<LivingEntity> enemies(ServerLevel level, LivingEntity owner, Vec3 centre, double radius) {
        return level.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(radius),
                e -> RagnarokTargets.canHit(owner, e) && e.distanceToSqr(centre) <= radius * radius);
    }

    /** The enemy most in the player's line of sight, for locking a skill to a chosen focus. */
    static LivingEntity inSight(ServerLevel level, ServerPlayer player, double range, double minDot) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        LivingEntity best = null;
        // Starting at minDot means only enemies whose direction has a dot with the look above it
        // qualify; 0.8 is a cone of about 37 degrees.
        double bestDot = minDot;
        for (LivingEntity e : enemies(level, player, eye, range)) {
            // Aims at the enemy's mid-height, not its feet.
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(eye).normalize();
            double dot = look.dot(to);
            // Line of sight is only tested for candidates more central than the current best.
            if (dot > bestDot && player.hasLineOfSight(e)) {
                bestDot = dot;
                best = e;
            }
        }
        // Null when no enemy qualifies.
        return best;
    }

    /** Deals typed damage ignoring hurt invulnerability frames; a positive bypass also pierces barriers and resistances. */
    static void hit(LivingEntity attacker, LivingEntity target, ResourceKey<DamageType> type,
                    float amount, float bypass) {
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(attacker.level(), type, attacker);
        // A bypass of zero or less leaves the source's default barrier and resistance handling.
        if (bypass > 0) {
            ((TensuraDamageSource) source).tensura$setBarrierBypassLevel(bypass);
            ((TensuraDamageSource) source).tensura$setResistanceBypassLevel(bypass);
        }
        // The saved frames are restored after hurt, so this hit ignores existing frames and leaves
        // the target's own timer as it was.
        int invulnerable = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(source, amount);
        target.invulnerableTime = invulnerable;
    }

    /** Runs {@code action} after {@code ticks}, unless the user has died or left. */
    static void later(ServerLevel level, ServerPlayer player, int ticks, Runnable action) {
        // The guard is checked when the action comes due, not when it is scheduled, and nested
        // later calls each check it again.
        RagnarokScheduler.schedule(level, ticks, () -> {
            // A caster who moved to another level loses all pending steps, as does one who died or
            // disconnected.
            if (player.isAlive() && !player.hasDisconnected() && player.level() == level) {
                action.run();
            }
        });
    }

    static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null player sends the sound to every nearby listener, the caster included, in the
        // players category.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    static void shake(LivingEntity caster, float power, int ticks) {
        // Power is capped at 0.05; the skills here pass 0.02 to 0.04, under the cap.
        EffectStorage.setCameraShake(caster, 16.0, Math.min(power, 0.05F), ticks);
    }

    static Vec3 flat(Vec3 look) {
        Vec3 h = new Vec3(look.x, 0, look.z);
        // A look almost straight up or down has no usable horizontal part and falls back to +Z.
        return h.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : h.normalize();
    }
}
