/*
 * A unique skill with three cast modes (a cutting dash, a one-on-one duel binding and a charged
 * cleave), plus passive hooks that block fear, raise damage dealt and raise damage taken when
 * surrounded. cast picks the mode by index, and canCast only screens the duel mode. Hits dealt can
 * chain into an extra Court Slash through onDamageEntity. The SWORN effect ties the modes
 * together: oath puts it on the target, and both onDamageEntity and verdict deal more to anyone
 * carrying it. OathArena holds the duel from then on and calls back with the survivor and again
 * when the duel ends.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.handler.OathArena;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import java.util.ArrayList;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class CourageOathSkill extends BaseUniqueSkill
{
    /**
     * Mode indices double as positions in the arrays returned by modes(), costs(), apCosts() and
     * cooldowns(), so rush costs 1000 AP with cooldown 7, oath 3000 with 60, and verdict 2600 with
     * 18.
     */
    private static final int MODE_RUSH = 0, MODE_OATH = 1, MODE_VERDICT = 2;
    private static final double OATH_RANGE = 24;
    private static final double OATH_RADIUS = 12;

    @Override protected String[] modes() { return new String[]{"judgement_rush", "single_combat", "tiwaz_verdict"}; }
    @Override protected double[] costs() { return new double[]{0, 0, 0}; }
    @Override protected double[] apCosts() { return new double[]{1000, 3000, 2600}; }
    @Override protected int[] cooldowns() { return new int[]{7, 60, 18}; }
    @Override protected int palette() { return NorsePalette.TYR; }
    /**
     * Marks verdict as the charged mode; its strength reaches verdict as power, which scales both
     * its damage and its sigil size.
     */
    @Override protected int chargeMode() { return MODE_VERDICT; }
    @Override protected String chargeAnim() { return "tyr_charge"; }

    /**
     * Used by onDamageEntity to decide whether a hit earns the aura bonus; both aura slash and
     * aura bullet types count.
     */
    private static boolean isAura(DamageSource s)
    { return s.is(TensuraDamageTypes.AURA_SLASH) || s.is(TensuraDamageTypes.AURA_BULLET); }

    /** Courage runs on bravery — immune to fear. */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity,
                                 Entity sourceEntity, Changeable<MobEffectInstance> status)
    {
        // An empty status means nothing is being applied, so it is allowed; otherwise false is
        // returned only for fear.
        if (status.isEmpty()) return true;
        return !status.get().is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
    }

    /** Aura cuts and swings hit harder, more so against a Sworn foe; hits may chain into a Court Slash. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity,
                                  LivingEntity target, DamageSource source, Changeable<Float> amount)
    {
        // The passives act only while the skill sits in a slot; otherwise the hit passes through
        // unchanged.
        if (!isInSlot(entity)) return true;
        boolean mastered = instance.isMastered(entity);
        float mult = 1.0f;
        // Worked case: a mastered aura cut on a Sworn foe gets 1.35 + 0.4 = 1.75, so 20 damage
        // becomes 35; an unmastered plain hit on a Sworn foe gets 1.0 + 0.25 = 1.25.
        if (isAura(source) || isSwing(source, entity)) mult = mastered ? 1.35f : 1.2f;
        // extra damage against the foe bound by the oath
        if (target.hasEffect(ModEffects.SWORN)) mult += mastered ? 0.4f : 0.25f;
        amount.set(amount.get() * mult);
        // Chaining runs only server side, because slash needs a ServerLevel to spawn its bolts and
        // effects.
        if (entity.level() instanceof ServerLevel sl)
            chain(instance, entity, target, source, 3, () -> slash(instance, entity, sl));
        return true;
    }

    /** Outside a duel, being surrounded by three or more enemies makes incoming damage higher. */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity,
                                 DamageSource source, Changeable<Float> amount)
    {
        // A duelist is exempt, since the arena already limits them to one opponent.
        if (OathArena.inDuel(entity)) return true;
        // Three or more enemies within 8 of the wearer turn an incoming 10 damage into 12.
        if (enemiesIn(entity, entity.position(), 8).size() >= 3) amount.set(amount.get() * 1.2f);
        return true;
    }

    @Override
    protected boolean canCast(ManasSkillInstance instance, LivingEntity entity, int mode)
    {
        if (mode != MODE_OATH) return true;
        LivingEntity t = lookedAt(entity, OATH_RANGE);
        // The oath fails with no target within 24, or if either side is already in a duel, so no
        // one is bound into two arenas at once.
        if (t == null || OathArena.inDuel(t) || OathArena.inDuel(entity))
        {
            notify(entity, "tensura_ragnarok.no_target");
            return false;
        }
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode, float strength)
    {
        // default covers MODE_VERDICT and any other index.
        switch (mode)
        {
            case MODE_RUSH    -> rush(instance, entity, level);
            case MODE_OATH    -> oath(instance, entity, level);
            default           -> verdict(instance, entity, level, strength);
        }
    }

    /** Court Slash: an aura sword-cut chained from hits. */
    private void slash(ManasSkillInstance instance, LivingEntity entity, ServerLevel level)
    {
        float base = physical(instance, entity, 80);
        anim(entity, "tyr_slash");
        slashFx(level, entity, 3.6f, -30, 10);
        sigil(level, RuneSigilEntity.STARBURST, entity.getEyePosition().add(entity.getLookAngle().scale(1.5)), 2.0f, 7).motion(0, 4, 0).spawn();
        // One centre cut always fires; mastery adds two 60% cuts turned about ±0.28 radians, so a
        // base of 100 becomes 100 + 60 + 60 across three crescents.
        cut(instance, entity, level, base, 0, -30);
        if (instance.isMastered(entity)) { cut(instance, entity, level, base * 0.6f, 0.28f, 20); cut(instance, entity, level, base * 0.6f, -0.28f, -70); }
        playAt(entity, ModSounds.TYR_CUT.get(), 1.3f, 1.1f);
        playAt(entity, SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.7f);
    }

    private void cut(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, float dmg, float yawOff, float rot)
    {
        // yRot turns the look vector about the vertical axis by yawOff radians; each crescent
        // starts 0.8 ahead of the eyes and can pass through up to 4 targets.
        Vec3 dir = entity.getLookAngle().yRot(yawOff);
        bolt(level, entity, NorseBoltEntity.CRESCENT, entity.getEyePosition().add(dir.scale(0.8)), dir.scale(1.9), 2.6f, 16)
                .roll(rot).pierce(4).trail(RagnarokVfx.mote(palette(), 1.2f))
                .onHit(t -> { hit(instance, entity, t, 0, dmg, TensuraDamageTypes.AURA_SLASH, 0); motes(level, t.getEyePosition(), 10, 0.3); })
                .spawn();
    }

    /** Judgement Rush: a sword-dash that cuts everything on its path, with rune passes
     *  along the trail and a delayed follow-up strike on every target hit. */
    private void rush(ManasSkillInstance instance, LivingEntity entity, ServerLevel level)
    {
        float base = physical(instance, entity, 130);
        anim(entity, "tyr_rush");
        Vec3 start = entity.position().add(0, 1.1, 0);
        float yaw = entity.getYRot();
        // debris at the starting point of the dash
        debris(level, entity.position(), 1.5, 14);
        // targets hit during the dash, struck again once the trail resolves
        ArrayList<LivingEntity> struck = new ArrayList<>();
        // The caster's position is read again after rushHit, so end is wherever the dash stopped.
        // The callback records each target cut, and travelled sets how dense the trail is.
        double travelled = rushHit(instance, entity, level, 15, 1.7, MODE_RUSH, base, TensuraDamageTypes.AURA_SLASH, 0,
                (LivingEntity t) -> struck.add(t));
        Vec3 end = entity.position().add(0, 1.1, 0);
        streak(level, entity, start, end, 0.6f);
        // At least 3 passes: travelling 15 gives 6 passes, while 5 gives 5 / 2.5 = 2, raised to 3.
        int steps = Math.max(3, (int) (travelled / 2.5));
        for (int i = 1; i <= steps; i++)
        {
            // idx copies the loop counter for the lambda. It alternates the spin direction of the
            // crossing sigils and raises the sound pitch by 0.03 per pass.
            int idx = i;
            // Pass i sits at fraction i/steps along the start–end line and fires after a delay of
            // 3 + 2i, so the passes sweep from start to end.
            Vec3 at = start.lerp(end, (double) i / steps);
            // trail of crossing rune passes, beat by beat down the rush
            later(entity, level, 3 + i * 2, () ->
            {
                sigil(level, RuneSigilEntity.SLASH, at, 3.0f, 10).facing(yaw, 0).motion(0, 3, (idx % 2 == 0) ? 45 : -45).spawn();
                sigil(level, RuneSigilEntity.SLASH, at, 2.2f, 9).facing(yaw + 90, 0).motion(1, 3, (idx % 2 == 0) ? -60 : 60).spawn();
                burst(level, at, RagnarokVfx.spark(palette(), 1.3f), 10, 0.4, 0.15);
                playAt(entity, at, ModSounds.TYR_CUT.get(), 0.9f, 1.05f + idx * 0.03f);
            });
        }
        playAt(entity, TensuraSoundEvents.INSTANT_MOVE.get(), 1.3f, 0.8f);
        // impact at the end of the dash
        impact(level, entity, entity.position(), 3.0f, 1);
        // after the trail finishes, every target still alive takes a follow-up strike
        later(entity, level, steps * 2 + 5, () ->
        {
            // This runs at steps*2 + 5, two beyond the last pass at steps*2 + 3. Dead targets are
            // skipped; survivors take half the base damage plus a rend.
            for (LivingEntity t : struck)
            {
                if (!t.isAlive()) continue;
                hit(instance, entity, t, MODE_RUSH, base * 0.5f, TensuraDamageTypes.AURA_SLASH, 0);
                rend(instance, entity, t, MODE_RUSH, 0.02f, base);
                sigil(level, RuneSigilEntity.STARBURST, t.getEyePosition(), 2.2f, 8).motion(0, 4, 0).spawn();
                burst(level, t.getEyePosition(), ParticleTypes.SWEEP_ATTACK, 3, 0.4, 0);
            }
            // The closing sound and shake play only when the dash hit something.
            if (!struck.isEmpty())
            {
                playAt(entity, SoundEvents.PLAYER_ATTACK_CRIT, 1.3f, 0.6f);
                playAt(entity, ModSounds.IMPACT_LOW.get(), 1.3f, 1.1f);
                shake(entity, 11, 0.03f, 7);
            }
        });
    }

    /** The Oath of Courage: binds the caster and the looked-at target into a single combat arena. */
    private void oath(ManasSkillInstance instance, LivingEntity entity, ServerLevel level)
    {
        // The target is looked up again because the caster may have turned since canCast; with
        // none found, nothing is spent on effects.
        LivingEntity target = lookedAt(entity, OATH_RANGE);
        if (target == null) return;
        boolean mastered = instance.isMastered(entity);
        int dur = 600;
        anim(entity, "tyr_swear");
        // The arena centres on the midpoint between the two fighters with radius 12, and the dome,
        // barrier circle and ring all share this centre.
        Vec3 center = entity.position().add(target.position()).scale(0.5);

        // The oath rune spanning the field, closed when the duel ends.
        RuneSigilEntity beacon = sigil(level, RuneSigilEntity.DOME, center, 12.0f, dur).motion(0, 12, 0).spawn();
        // A barrier circle over the whole field.
        circleAt(instance, entity, MODE_OATH, MagicCircleVariant.BARRIER, (float) OATH_RADIUS,
                center.add(0, 0.1, 0), dur);

        // SWORN on the target drives the bonus damage and the verdict double hit; OATHBOUND marks
        // the caster. Both last the full 600 unless the end callback removes them first.
        debuff(target, ModEffects.SWORN, dur, 0);
        debuff(entity, ModEffects.OATHBOUND, dur, 0);
        mark(level, target, palette(), 8, 40);
        ring(level, center, OATH_RADIUS);
        sigil(level, RuneSigilEntity.LINE, entity.position().add(0, 1.1, 0), 1.0f, 26).motion(0, 2, 1.0f)
                .end(target.position().add(0, target.getBbHeight() * 0.55, 0)).spawn();
        // banner unfurls overhead
        sigil(level, RuneSigilEntity.RUNE, center.add(0, 7.0, 0), 5.0f, 40).facing(entity.getYRot(), 0).motion(0, 10, 8.0f).spawn();
        sigil(level, RuneSigilEntity.BLADE, center, 2.6f, 24).motion(0, 10, 16.0f).spawn();
        later(entity, level, 10, () -> { impact(level, entity, center, (float) OATH_RADIUS, 3); playAt(entity, center, SoundEvents.ANVIL_LAND, 1.6f, 0.45f); });
        playAt(entity, ModSounds.TYR_OATH.get(), 2.0f, 1.0f);
        playAt(entity, TensuraSoundEvents.COERCION.get(), 1.5f, 0.7f);

        // The first callback rewards whoever survives, using the mastered flag captured at cast
        // time; for example, 20 max health heals 6 unmastered or 10 mastered. The second clears
        // the dome and both effects when the duel ends.
        OathArena.begin(level, center, OATH_RADIUS, entity, target, dur,
            survivor ->
            {
                // the winner of the duel heals and, if a player, gains mastery
                survivor.heal(survivor.getMaxHealth() * (mastered ? 0.5f : 0.3f));
                ring(level, survivor.position(), 6);
                playAt(survivor, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.9f, 1.0f);
                if (survivor instanceof Player p) instance.addMasteryPoint(p);
            },
            () ->
            {
                beacon.close();
                entity.removeEffect(ModEffects.OATHBOUND);
                target.removeEffect(ModEffects.SWORN);
            });
    }

    /** Verdict — a charged cleave along the look direction, hitting Sworn foes twice. */
    private void verdict(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, float power)
    {
        // Power 0 gives a base of 100 and power 1 gives 250 before physical scales it.
        float dmg = physical(instance, entity, 100 + 150 * power);
        anim(entity, "tyr_verdict");
        aura(entity, colour(), 50);
        sigil(level, RuneSigilEntity.BLADE, entity.position().add(entity.getLookAngle().multiply(1, 0, 1).normalize().scale(3.0)),
                4.0f + power * 2, 16).facing(entity.getYRot(), 0).motion(0, 8, 11.0f).spawn();

        later(entity, level, 6, () -> slashFx(level, entity, 5.5f + power, 90, 11));
        // The cleave lands two after the slash effect starts at 6. Position and facing are read at
        // that moment, so the caster can still turn until then.
        later(entity, level, 8, () ->
        {
            Vec3 c = entity.position().add(0, 0.05, 0);
            // Flattening keeps the cleave level. Looking straight up or down leaves a near-zero
            // vector, which normalize returns as zero, so every impact then stacks at c.
            Vec3 fwd = entity.getLookAngle().multiply(1, 0, 1).normalize();
            sigil(level, RuneSigilEntity.FISSURE, c, 18, 24).facing(entity.getYRot(), 0).motion(0, 6, 0).spawn();
            lineHit(instance, entity, 18, 2.4, MODE_VERDICT, dmg, TensuraDamageTypes.AURA_SLASH, 0, (LivingEntity t) ->
            {
                // Sworn targets are hit a second time for the full dmg on top of the lineHit
                // strike, so they take twice the damage.
                if (t.hasEffect(ModEffects.SWORN)) hit(instance, entity, t, MODE_VERDICT, dmg, TensuraDamageTypes.AURA_SLASH, 0);
                rend(instance, entity, t, MODE_VERDICT, 0.03f, dmg);
                sigil(level, RuneSigilEntity.STARBURST, t.getEyePosition(), 3.0f, 9).motion(0, 5, 0).spawn();
            });
            flash(level, c, 26, 48, 8);
            // impacts stepping forward along the cleave line
            for (int i = 1; i <= 5; i++) { Vec3 p = c.add(fwd.scale(i * 3.4)); later(entity, level, i, () -> impact(level, entity, p, 2.4f, 1)); }
            // The stepped impacts fall at 3.4, 6.8 and so on up to 17 along fwd, one per step of
            // delay. This wider one, at 2 with radius 5, lands at once near the caster.
            impact(level, entity, c.add(fwd.scale(2)), 5f, 2);
            playAt(entity, ModSounds.TYR_VERDICT.get(), 2.0f, 1.0f);
            playAt(entity, SoundEvents.ANVIL_LAND, 1.4f, 0.5f);
        });
    }
}
