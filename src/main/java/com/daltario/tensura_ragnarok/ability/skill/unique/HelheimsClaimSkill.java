/*
 * Implements a unique skill with three cast modes chosen in cast, plus passive hooks for kills,
 * outgoing hits and incoming hits. The shared state is the user's soul points in the existence
 * storage. onKill adds to them through changeSouls, soulPower reads them to scale outgoing damage,
 * and toll spends them to raise its final blast. Each mode draws its visuals at once and deals its
 * damage through later callbacks, mostly via soulHit. reap runs only as the callback handed to
 * chain from onDamageEntity.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Helheim's Claim &mdash; commands the souls of the dead.
 *
 * <h3>Modes</h3>
 * <ul>
 *   <li>0 &mdash; lost_souls (1000): a staggered ring of homing soul bolts (six, nine when mastered).</li>
 *   <li>1 &mdash; gates_of_hel (1800): a necromantic field at the aimed point that damages and pulls in
 *       enemies in waves.</li>
 *   <li>2 &mdash; toll_of_the_nine (2500): spend a quarter of your SOULS (capped) for three tolling pulses,
 *       finished with a death blast around the user.</li>
 * </ul>
 *
 * <h3>Mechanics</h3>
 * <ul>
 *   <li><b>Soul Harvest</b> &mdash; every kill adds half of the foe's evolution point gain to this
 *       user's soul count &mdash; the fuel the Toll spends. The Demon Lord SEED does not harvest.</li>
 *   <li><b>Death's Retinue</b> &mdash; below half health, hits heal the user.</li>
 *   <li><b>Soulbrand</b> &mdash; power climbs with your soul stockpile (capped by mastery);
 *       holy light damage taken is amplified.</li>
 * </ul>
 */
public class HelheimsClaimSkill extends BaseUniqueSkill {
    /**
     * Mode indices are positions in the modes, costs and cooldowns arrays; cast sends every value
     * other than 0 and 1 to toll.
     */
    private static final int MODE_WISPS = 0;
    private static final int MODE_GATES = 1;
    private static final int MODE_TOLL = 2;
    /**
     * Fraction of the current soul stock that toll spends.
     */
    private static final double TOLL_SPEND = 0.25;
    /**
     * Upper bound on one toll's spend, doubled to 200000 when the skill is mastered.
     */
    private static final double TOLL_CAP = 100000.0;
    /**
     * Spent souls per point of bonus toll damage, so a 100000-soul spend adds 400 damage.
     */
    private static final double SOULS_PER_POINT = 250.0;

    /**
     * These four arrays are read by mode index, so they must keep the same length and order as the
     * mode constants.
     */
    @Override protected String[] modes() { return new String[] {"lost_souls", "gates_of_hel", "toll_of_the_nine"}; }
    @Override protected double[] costs() { return new double[] {1000.0, 1800.0, 2500.0}; }
    @Override protected int[] cooldowns() { return new int[] {8, 16, 20}; }
    @Override protected int palette() { return NorsePalette.HEL; }

    /**
     * Multiplier is 1 + 0.5 * sqrt(souls / 100000), clamped to the mastery cap. Zero souls give
     * 1.0 and 100000 give 1.5. Unmastered users hit the 2.0 cap at 400000 souls, and mastered
     * users hit 2.5 at 900000.
     */
    private static float soulPower(ManasSkillInstance skill, LivingEntity user) {
        double souls = TensuraStorages.getExistenceFrom(user).getSoulPoints();
        double bonus = 1.0 + Math.sqrt(souls / 100_000.0) * 0.5;
        double cap = skill.isMastered(user) ? 2.5 : 2.0;
        return (float) Math.min(cap, bonus);
    }

    /**
     * Adds delta, truncates toward zero to an int and floors at zero, so fractional gains are
     * dropped and overspending leaves 0. Java's double-to-int narrowing saturates at
     * Integer.MAX_VALUE. markDirty and the sync push the new value out.
     */
    private static void changeSouls(LivingEntity user, double delta) {
        IExistence ep = TensuraStorages.getExistenceFrom(user);
        ep.setSoulPoints(Math.max(0, (int) (ep.getSoulPoints() + delta)));
        ep.markDirty();
        if (user instanceof StorageHolder holder) holder.manasCore$sync();
    }

    /** Soul Harvest: a share of every kill's evolution points joins this user's soul stock. */
    @Override
    public void onKill(ManasSkillInstance skill, LivingEntity user, LivingEntity killed) {
        if (!isInSlot(user)) return;
        IExistence ep = TensuraStorages.getExistenceFrom(user);
        // The Seed check returns before any souls, particles, homing wisp or sound, so a Seed's
        // kill produces nothing here.
        if (ep.isDemonLordSeed()) return;
        changeSouls(user, EnergyHelper.getEPGain(killed, user, false) * 0.5);
        if (user.level() instanceof ServerLevel sl) {
            motes(sl, killed.getEyePosition(), 4, 0.25);
            // The direction runs from the corpse toward the user, and the wisp then homes on the
            // user, so the harvested soul visibly flies back to its reaper.
            Vec3 seek = user.getEyePosition().subtract(killed.getEyePosition()).normalize().scale(0.6);
            bolt(sl, user, NorseBoltEntity.WISP, killed.getEyePosition(), seek, 0.3f, 40)
                    .homing(user, 0.3).spawn();
        }
        playAt(user, SoundEvents.SOUL_ESCAPE.value(), 0.35f, 1.1f);
    }

    /** Death's Retinue + Soulbrand + spirit-chain reaping. */
    public boolean onDamageEntity(ManasSkillInstance skill, LivingEntity user, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        if (!isInSlot(user)) return true;
        // The multiplier is applied first so the healing below is based on the boosted damage.
        damage.set(damage.get() * soulPower(skill, user));
        // Heals a quarter of the boosted damage, capped at a tenth of max health. With max health
        // 40, health 15 and 60 damage, the quarter is 15, but the cap limits the heal to 4.
        if (user.getHealth() < user.getMaxHealth() * 0.5f) {
            user.heal(Math.min(damage.get() * 0.25f, user.getMaxHealth() * 0.1f));
        }
        if (user.level() instanceof ServerLevel sl) {
            chain(skill, user, target, source, 3, () -> reap(skill, user, sl));
        }
        return true;
    }

    /** Soulbrand again, defensively: holy light hits harder. */
    public boolean onTakenDamage(ManasSkillInstance skill, LivingEntity user, DamageSource source,
                                 Changeable<Float> damage) {
        // Unlike the other hooks, this one has no isInSlot check before amplifying holy light by
        // 1.4.
        if (isHolyLight(source)) damage.set(damage.get() * 1.4f);
        return true;
    }

    /** Spirit damage plus a secondary soul-scatter spiritual hit at half strength. */
    private void soulHit(ManasSkillInstance skill, LivingEntity user, LivingEntity target, int mode, float amount) {
        // Two separate hits land per call: the full amount as soul-consumed damage and then half
        // as soul-scatter spiritual damage, for 1.5 times the amount before any other scaling.
        hit(skill, user, target, mode, amount, TensuraDamageTypes.SOUL_CONSUMED, 0f);
        TensuraDamageHelper.directSpiritualHurt(target, user,
                createSource(skill, user, TensuraDamageTypes.SOUL_SCATTER, mode), amount * 0.5f);
    }

    @Override
    protected void cast(ManasSkillInstance skill, LivingEntity user, ServerLevel sl, int mode, float strength) {
        switch (mode) {
            case MODE_WISPS -> wisps(skill, user, sl);
            case MODE_GATES -> gates(skill, user, sl);
            default -> toll(skill, user, sl);
        }
    }

    /** The reaping cone &mdash; spirit damage, the soul is drawn in healing the reaper. */
    private void reap(ManasSkillInstance skill, LivingEntity user, ServerLevel sl) {
        // Damage is computed once per reap and shared by every target in the cone.
        float dmg = scaled(skill, user, 85.0f);
        anim(user, "hel_reap");
        slashFx(sl, user, 5.5f, -8f, 12);
        Vec3 eye = user.getEyePosition();
        Vec3 look = user.getLookAngle();
        // The arc itself, reading where the swing will bite.
        for (int i = -4; i <= 4; i++) {
            motes(sl, eye.add(look.yRot(i * 0.2f).scale(4.0)), 3, 0.2);
        }
        // The callback runs per target in the 6-block cone, so the reaper heals 15% of dmg once
        // for each target struck.
        coneHit(skill, user, 6.0, 0, 0f, TensuraDamageTypes.SOUL_CONSUMED, 0f, target -> {
            soulHit(skill, user, target, 0, dmg);
            user.heal(dmg * 0.15f);
            debuff(target, ModEffects.HELS_CLAIM, 160, skill.isMastered(user) ? 1 : 0);
            sigil(sl, RuneSigilEntity.STARBURST, target.getEyePosition(), 2.2f, 8).motion(0, 4, 0f).spawn();
            sigil(sl, RuneSigilEntity.LINE, target.getEyePosition(), 1.0f, 8)
                    .end(user.position().add(0, 1.0, 0)).spawn();
        });
        playAt(user, ModSounds.HEL_REAP.get(), 1.5f, 1.0f);
    }

    /** Hel's Gates &mdash; a field at the aimed point that grinds in waves every half second. */
    private void gates(ManasSkillInstance skill, LivingEntity user, ServerLevel sl) {
        boolean strong = skill.isMastered(user);
        float dmg = scaled(skill, user, 40.0f);
        // Waves fire 10 apart. Eight waves end at 80 and twelve at 120, so a duration of waves *
        // 10 + 10 keeps the visuals up for one interval past the last wave.
        int waves = strong ? 12 : 8;
        int duration = waves * 10 + 10;
        double radius = strong ? 8.0 : 6.5;
        anim(user, "hel_chains");
        Vec3 center = aimed(user, 30.0);
        // Adding 180 to the user's yaw turns the gate sigil back toward the caster.
        float yaw = user.getYRot() + 180f;
        // The gates stand beyond the center, facing back at their owner.
        Vec3 gateCenter = center.add(Vec3.directionFromRotation(0f, user.getYRot()).scale(radius * 0.7));
        circleAt(skill, user, MODE_GATES, MagicCircleVariant.NECROMANCY, (float) radius, center.add(0, 0.1, 0), duration);
        sigil(sl, RuneSigilEntity.GATE, gateCenter, (float) radius * 0.5f, duration)
                .facing(yaw, 0f).motion(0, 24, 0f).spawn();
        sigil(sl, RuneSigilEntity.HANDS, center, (float) radius * 0.85f, duration)
                .motion(6, 14, 2.2f).spawn();
        sigil(sl, RuneSigilEntity.RUNE_RING, center.add(0, 0.1, 0), (float) radius, duration)
                .motion(0, 10, 0.3f).spawn();
        impact(sl, user, center, (float) radius, 2);
        playAt(user, center, ModSounds.HEL_GATE.get(), 1.8f, 1.0f);
        playAt(user, center, SoundEvents.IRON_DOOR_OPEN, 1.6f, 0.4f);
        playAt(user, center, TensuraSoundEvents.CAST_DARK.get(), 1.1f, 0.5f);
        // The center is fixed at cast time, but each wave looks up enemies again, so foes who walk
        // in later are still struck.
        for (int wave = 1; wave <= waves; wave++) {
            later(user, sl, wave * 10, () -> {
                for (LivingEntity target : enemiesIn(user, center, radius)) {
                    soulHit(skill, user, target, MODE_GATES, dmg);
                    debuff(target, ModEffects.HELS_CLAIM, 100, strong ? 1 : 0);
                    debuff(target, MobEffects.MOVEMENT_SLOWDOWN, 20, 3);
                    debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN), 20, 0);
                    // Drawn toward the center.
                    target.setDeltaMovement(center.subtract(target.position()).normalize()
                            .multiply(0.3, 0, 0.3).add(0, -0.2, 0));
                    // Marks the entity so its changed velocity reaches the client.
                    target.hurtMarked = true;
                }
                motes(sl, center.add(0, 0.3, 0), 10, radius * 0.4);
                burst(sl, center.add(0, 0.4, 0), ParticleTypes.SCULK_SOUL, 6, radius * 0.4, 0.02);
            });
        }
    }

    /** Lost souls &mdash; a staggered swarm of homing hunters (six, nine when mastered). */
    private void wisps(ManasSkillInstance skill, LivingEntity user, ServerLevel sl) {
        float dmg = scaled(skill, user, 45.0f);
        int wisps = skill.isMastered(user) ? 9 : 6;
        anim(user, "hel_wisps");
        circleAt(skill, user, MODE_WISPS, MagicCircleVariant.NECROMANCY, 4.5f, user.position().add(0, 0.1, 0), 30);
        // The lead target and the enemy pool are captured at cast time; every delayed wisp uses
        // these snapshots, not a fresh search.
        LivingEntity lead = aimTarget(user, 36.0);
        List<LivingEntity> pool = enemiesIn(user, user.position(), 32.0);
        playAt(user, ModSounds.HEL_REAP.get(), 1.2f, 1.1f);
        playAt(user, SoundEvents.SOUL_ESCAPE.value(), 1.0f, 0.6f);
        for (int i = 0; i < wisps; i++) {
            final int index = i;
            // Wisp i launches at 2 + 2i, so six wisps go out from 2 to 12 and nine from 2 to 18.
            later(user, sl, 2 + i * 2, () -> {
                // Spreads the wisps evenly around a circle, every 60 degrees for six, angled
                // upward by the 0.6 y component.
                double angle = index * Math.PI * 2.0 / wisps;
                Vec3 out = new Vec3(Math.cos(angle), 0.6, Math.sin(angle)).normalize();
                // Without an aimed target, wisps cycle through the pool by index. An empty pool
                // leaves the mark null, so the wisp flies straight out without homing.
                LivingEntity mark = lead != null ? lead
                        : (pool.isEmpty() ? null : pool.get(index % pool.size()));
                NorseBoltEntity wisp = bolt(sl, user, NorseBoltEntity.WISP,
                                user.getEyePosition().add(out), out.scale(0.7), 0.6f, 70);
                if (mark != null) wisp.homing(mark, 0.14);
                wisp.onHit(target -> {
                    soulHit(skill, user, target, MODE_WISPS, dmg);
                    sigil(sl, RuneSigilEntity.STARBURST, target.getEyePosition(), 1.6f, 7)
                            .motion(0, 3, 0f).spawn();
                    motes(sl, target.getEyePosition(), 8, 0.3);
                    playAt(user, target.position(), ModSounds.IMPACT_CRACK.get(), 0.7f, 1.4f);
                }).spawn();
            });
        }
    }

    /** Toll of the nine &mdash; spend souls, peal death across the field. */
    private void toll(ManasSkillInstance skill, LivingEntity user, ServerLevel sl) {
        boolean strong = skill.isMastered(user);
        double stock = TensuraStorages.getExistenceFrom(user).getSoulPoints();
        // With 600000 souls and no mastery, a quarter is 150000, which is capped to 100000. A
        // stock of zero spends nothing and adds no bonus.
        double spend = Math.min(stock * TOLL_SPEND, strong ? TOLL_CAP * 2 : TOLL_CAP);
        // dmg is fixed here, before the souls are deducted, so the bonus reflects the spend
        // computed from the pre-cast stock.
        float dmg = scaled(skill, user, 100.0f) + (float) (spend / SOULS_PER_POINT);
        anim(user, "hel_toll");
        aura(user, colour(), 50);
        Vec3 feet = user.position();
        circleAt(skill, user, MODE_TOLL, MagicCircleVariant.NECROMANCY, 9.0f, feet.add(0, 0.1, 0), 34);
        // The crescendo, then the peal.
        sigil(sl, RuneSigilEntity.GATE, feet.add(Vec3.directionFromRotation(0f, user.getYRot()).scale(-3.0)),
                2.6f, 30).facing(user.getYRot(), 0f).motion(0, 20, 0f).spawn();
        // Souls are removed at cast time, well before the blast lands, so the cost is paid even if
        // the blast hits nothing.
        changeSouls(user, -spend);
        // Three pulses at 0, 8 and 16 each grow in sigil size, volume and shake strength while the
        // pitch drops.
        for (int pulse = 1; pulse <= 3; pulse++) {
            final int p = pulse;
            later(user, sl, (pulse - 1) * 8, () -> {
                sigil(sl, RuneSigilEntity.SHOCK, user.position().add(0, 0.1, 0),
                        4.0f + p * 4.0f, 12).motion(0, 10, 1.0f + p * 0.6f).spawn();
                playAt(user, ModSounds.HEL_TOLL.get(), 1.2f + p * 0.3f, 1.15f - p * 0.08f);
                shake(user, 18.0, 0.01f + p * 0.012f, 6 + p * 2);
            });
        }
        // The final blast at 24 comes after the last pulse. It reads the user's position when it
        // fires, so it follows a moving caster, unlike the fixed center of the gates.
        later(user, sl, 24, () -> {
            Vec3 at = user.position();
            flash(sl, at, 28.0, 72, 12);
            impact(sl, user, at, 13.0f, 3);
            motes(sl, at.add(0, 1.0, 0), 30, 5.0);
            // Each target caught within 12 blocks takes the soul hit with the toll's dmg, a
            // 100-long soul drain and a rend using the same dmg.
            blast(skill, user, at, 12.0, MODE_TOLL, 0f, TensuraDamageTypes.DEATH_WISH, 0f, target -> {
                soulHit(skill, user, target, MODE_TOLL, dmg);
                debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN), 100, 0);
                rend(skill, user, target, MODE_TOLL, 0.03f, dmg);
            });
            playAt(user, SoundEvents.BELL_BLOCK, 1.4f, 0.4f);
            playAt(user, SoundEvents.WARDEN_SONIC_BOOM, 0.5f, 0.5f);
        });
    }
}
