/*
 * A unique skill with three cast modes, a spread of homing holy lances, a leap that crashes down
 * onto a point, and an area heal, plus passive hooks for kills, dealt damage and taken damage. The
 * modes, costs and cooldowns arrays are parallel, indexed by the MODE constants that cast switches
 * on. Every offensive path (lance hits, the dive blast, the chain strike) applies CHOSEN for
 * CHOSEN_TICKS, and the passives read that effect to boost damage, heal allies and restore health
 * on kill. Delayed steps run through later, reusing values captured at cast time. The only stored
 * per-holder state is the CHOSEN_MENDS timestamp in persistent data.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

public class VanirBlessingSkill extends BaseUniqueSkill {

    /**
     * The MODE values index the parallel arrays; cast routes 0 and 1 by name and sends every other
     * value, including 2, to bless.
     */
    private static final int MODE_LANCE = 0;
    private static final int MODE_DIVE = 1;
    private static final int MODE_BLESS = 2;

    /**
     * 300 ticks is 15 seconds at 20 ticks per second, and every CHOSEN application in this class
     * uses this duration.
     */
    private static final int CHOSEN_TICKS = 300;
    /**
     * Persistent-data key holding the game time of the last ally heal triggered by striking a
     * Chosen target.
     */
    private static final String CHOSEN_MENDS = "RagnarokChosenMends";

    @Override
    protected String[] modes() { return new String[]{"valkyrie_lances", "valkyries_descent", "freyas_blessing"}; }

    @Override
    protected double[] costs() { return new double[]{1000, 1500, 3000}; }

    @Override
    protected int[] cooldowns() { return new int[]{5, 8, 35}; }

    @Override
    protected int palette() { return NorsePalette.FREYA; }

    // On killing a "Chosen" enemy, the holder restores 15% of her own max health.
    @Override
    public void onKill(ManasSkillInstance instance, LivingEntity holder, LivingEntity target) {
        // The pattern binding supplies the ServerLevel that the visual calls below require, so
        // client-side calls exit here.
        if (!target.hasEffect(ModEffects.CHOSEN) || !(holder.level() instanceof ServerLevel level)) {
            return;
        }
        // A holder with 40 max health regains 6.
        holder.heal(holder.getMaxHealth() * 0.15F);
        sigil(level, RuneSigilEntity.PILLAR, target.position(), 0.5F, 20).motion(0, 12, 8).spawn();
        motes(level, target.getEyePosition(), 14, 0.4);
        playAt(holder, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.4F, 0.9F);
    }

    // Passive — Chosen persistence: targets marked by the skill take 10% (15% if mastered) more damage from the holder.
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity holder, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (target.hasEffect(ModEffects.CHOSEN)) {
            // A 20-damage hit becomes 22, or 23 when mastered.
            amount.set(amount.get() * (instance.isMastered(holder) ? 1.15F : 1.1F));
        }
        // While in slot, hitting a Chosen heals nearby allies, at most once per second.
        if (isInSlot(holder) && target.hasEffect(ModEffects.CHOSEN) && holder.level() instanceof ServerLevel level) {
            // A missing key reads as 0, so the first qualifying hit passes; the timestamp is
            // written before healing, giving at most one heal per 20 ticks however many hits land.
            if (level.getGameTime() - holder.getPersistentData().getLong(CHOSEN_MENDS) >= 20) {
                holder.getPersistentData().putLong(CHOSEN_MENDS, level.getGameTime());
                // Each ally within 8 blocks heals a share of its own max health, e.g. 1 point for
                // a 50-health ally at 2%.
                float pct = instance.isMastered(holder) ? 0.03F : 0.02F;
                for (LivingEntity ally : alliesIn(holder, holder.position(), 8)) {
                    ally.heal(ally.getMaxHealth() * pct);
                    motes(level, ally.getEyePosition(), 3, 0.3);
                }
            }
        }
        // Skill-Chain — every 3rd hit while in slot adds a holy lance strike that marks the target as Chosen.
        if (isInSlot(holder) && holder.level() instanceof ServerLevel level) {
            chain(instance, holder, target, source, 3, () -> {
                // Computed inside the callback, so the damage reflects the holder's state when the
                // third hit lands, not an earlier one.
                float dmg = scaled(instance, holder, 75);
                anim(holder, "freya_lance");
                circleAt(instance, holder, 0, MagicCircleVariant.HOLY, 2.4F, target.position().add(0, 0.1, 0), 10);
                sigil(level, RuneSigilEntity.PILLAR, target.position(), 0.6F, 12).motion(0, 3, 12).spawn();
                sigil(level, RuneSigilEntity.BLADE, target.position(), 1.0F, 8).motion(0, 3, 6).spawn();
                hit(instance, holder, target, 0, dmg, TensuraDamageTypes.HOLY_DAMAGE, 0);
                debuff(target, ModEffects.CHOSEN, CHOSEN_TICKS, 0);
                impact(level, holder, target.position(), 3.0F, 1);
                playAt(holder, target.position(), ModSounds.FREYA_LANCE.get(), 1.2F, 1.1F);
            });
        }
        // This hook never cancels the damage; it only adjusts the amount.
        return true;
    }

    // Fall damage is ignored while in slot.
    // Mind crush, insanity and fear damage is increased by 40%.
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity holder, DamageSource source, Changeable<Float> amount) {
        if (isInSlot(holder) && source.is(DamageTypes.FALL)) {
            // Returning false cancels the fall damage outright, before the multiplier check below
            // is reached.
            return false;
        }
        if (source.is(TensuraDamageTypes.MIND_CRUSH) || source.is(TensuraDamageTypes.INSANITY) || source.is(TensuraDamageTypes.FEAR)) {
            // This increase applies whether or not the skill is in slot: 10 mind-crush damage
            // becomes 14.
            amount.set(amount.get() * 1.4F);
        }
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity holder, ServerLevel level, int mode, float strength) {
        switch (mode) {
            case MODE_LANCE -> lances(instance, holder, level);
            case MODE_DIVE -> dive(instance, holder, level);
            default -> bless(instance, holder, level);
        }
    }

    // Valkyrie Lances — 3 (5 if mastered) holy lances, staggered, with light homing. Each hit marks the target as Chosen.
    private void lances(ManasSkillInstance instance, LivingEntity holder, ServerLevel level) {
        // Damage is scaled once at cast, and every lance reuses it even though they launch later.
        float dmg = scaled(instance, holder, 60);
        int count = instance.isMastered(holder) ? 5 : 3;
        anim(holder, "freya_lance");
        // The lock is chosen once within 48 blocks; every lance homes on that same entity, or
        // flies straight when none was found.
        LivingEntity lock = aimTarget(holder, 48);
        // gathering circle ahead of the holder
        circleAhead(instance, holder, MODE_LANCE, MagicCircleVariant.HOLY, 2.8F, 1.0F, 20);
        sigil(level, RuneSigilEntity.ORBIT, holder.position().add(0, 2.4, 0), 1.6F, 14).motion(0, 4, count).follow(holder, 1.3).spawn();
        playAt(holder, ModSounds.RISER.get(), 0.7F, 1.7F);
        for (int i = 0; i < count; i++) {
            final int idx = i;
            // Lance i launches 6 + 3i ticks after the cast: 6, 9 and 12 for three lances, up to 18
            // for five.
            later(holder, level, 6 + i * 3, () -> {
                // Read inside the delayed block, so each lance follows where the holder is aiming
                // at its own launch time.
                Vec3 look = holder.getLookAngle();
                // Crossing the look vector with straight up gives the horizontal sideways
                // direction used to spread the lances.
                Vec3 side = look.cross(new Vec3(0, 1, 0)).normalize();
                // With three lances the offsets are -1, 0 and 1, spacing them 0.9 blocks apart
                // sideways; the centre sits 0.7 above the eyes and the outer two 0.55, forming an
                // arch.
                Vec3 origin = holder.getEyePosition().add(side.scale((idx - (count - 1) / 2.0F) * 0.9)).add(0, 0.7 + Math.abs(idx - (count - 1) / 2.0F) * -0.15, 0);
                NorseBoltEntity lance = bolt(level, holder, NorseBoltEntity.SPEAR, origin, look.scale(2.4), 1.3F, 22)
                        .trail(RagnarokVfx.mote(palette(), 1.0F));
                if (lock != null) {
                    lance.homing(lock, 0.3);
                }
                // The callback receives the struck entity, so each lance applies damage, CHOSEN
                // and its visuals only to what it actually hit.
                lance.onHit(t -> {
                    hit(instance, holder, t, MODE_LANCE, dmg, TensuraDamageTypes.HOLY_DAMAGE, 0);
                    debuff(t, ModEffects.CHOSEN, CHOSEN_TICKS, 0);
                    mark(level, t, palette(), 13, 26);
                    sigil(level, RuneSigilEntity.PILLAR, t.position(), 0.6F, 12).motion(0, 3, 14).spawn();
                    sigil(level, RuneSigilEntity.STARBURST, t.getEyePosition(), 2.2F, 8).motion(0, 4, 0).spawn();
                    playAt(holder, t.position(), ModSounds.IMPACT_CRACK.get(), 0.9F, 1.3F);
                }).spawn();
                // Pitch rises by 0.05 per lance: 0.95, 1.0, 1.05.
                playAt(holder, ModSounds.FREYA_LANCE.get(), 1.3F, 0.95F + idx * 0.05F);
            });
        }
    }

    // Valkyrie's Descent — leap up, then drop onto the locked target or aimed point: a holy blast on landing knocks foes away, marks them Chosen and rends them.
    private void dive(ManasSkillInstance instance, LivingEntity holder, ServerLevel level) {
        float dmg = scaled(instance, holder, 130);
        anim(holder, "freya_stoop");
        Vec3 start = holder.position();
        LivingEntity lock = aimTarget(holder, 30);
        // Without a lock, the aimed point within 28 blocks is pulled back toward the holder by 0.8
        // times the horizontal part of the look vector. A locked target's position is captured now
        // and is not updated during the 8-tick delay.
        Vec3 dest = lock != null ? lock.position() : aimed(holder, 28).subtract(holder.getLookAngle().multiply(0.8, 0, 0.8));
        sigil(level, RuneSigilEntity.RUNE_RING, start.add(0, 0.1, 0), 3.0F, 14).motion(0, 6, 0.3F).spawn();
        sigil(level, RuneSigilEntity.SHOCK, start.add(0, 0.1, 0), 4.0F, 10).motion(0, 8, 1.0F).spawn();
        debris(level, start, 2.0, 14);
        // The upward launch happens first; the delayed block then cancels that motion and
        // teleports the holder down.
        launch(holder, level, new Vec3(0, 1.3, 0), 30);
        playAt(holder, ModSounds.FREYA_DIVE.get(), 1.5F, 1.0F);
        playAt(holder, ModSounds.WHOOSH_LOW.get(), 1.2F, 0.9F);
        later(holder, level, 8, () -> {
            Vec3 top = holder.position().add(0, 1, 0);
            // Velocity is zeroed and hurtMarked is set so the stopped motion is synced to clients
            // before the teleport.
            holder.setDeltaMovement(Vec3.ZERO); holder.hurtMarked = true;
            // land on the first solid block below the destination
            Vec3 stoop = standAt(holder, level.clip(new ClipContext(dest.add(0, 1, 0), dest.add(0, -32, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, holder)).getLocation());
            // Fall distance built up during the leap is reset so that the landing does not apply
            // fall damage.
            holder.teleportTo(stoop.x, stoop.y, stoop.z); holder.resetFallDistance();
            // Read back after the teleport, so the effects centre on where standAt actually placed
            // the holder.
            Vec3 land = holder.position();

            streak(level, holder, top, land.add(0, 1, 0), 0.7F);
            // impact
            circleAt(instance, holder, MODE_DIVE, MagicCircleVariant.HOLY, 6.0F, land.add(0, 0.1, 0), 18);
            impact(level, holder, land, 7.0F, 3);
            sigil(level, RuneSigilEntity.RAIN, land, 5.0F, 18).motion(0, 3, 12).spawn();
            // bolts fall in a ring around the landing point
            for (int k = 0; k < 8; k++) {
                // Steps of 45 degrees place eight spears on a 3.5-block circle, 9 blocks up,
                // falling straight down at 2.2 per tick.
                double ang = k * Math.PI / 4;
                bolt(level, holder, NorseBoltEntity.SPEAR, land.add(Math.cos(ang) * 3.5, 9, Math.sin(ang) * 3.5), new Vec3(0, -2.2, 0), 1.1F, 8).spawn();
            }
            // The radius-6 blast runs the callback for each entity it hits, applying CHOSEN,
            // knockback and rend.
            blast(instance, holder, land, 6, MODE_DIVE, dmg, TensuraDamageTypes.HOLY_DAMAGE, 0, t -> {
                debuff(t, ModEffects.CHOSEN, CHOSEN_TICKS, 0);
                // Knockback is 0.7 horizontally away from the landing point plus 0.5 upward; a
                // target exactly at the point normalizes to zero and is only lifted.
                t.setDeltaMovement(t.position().subtract(land).normalize().scale(0.7).add(0, 0.5, 0));
                t.hurtMarked = true;
                rend(instance, holder, t, MODE_DIVE, 0.02F, dmg);
            });
            playAt(holder, TensuraSoundEvents.EARTHSHATTER_KICK.get(), 1.6F, 0.8F);
        });
    }

    // Freya's Blessing — the field heals every ally, cleanses up to 2 harmful effects, and grants "Valkyrie's Grace".
    private void bless(ManasSkillInstance instance, LivingEntity holder, ServerLevel level) {
        // Captured at cast and read inside the delayed block 12 ticks later.
        boolean mastered = instance.isMastered(holder);
        anim(holder, "freya_bless");
        // The heal is centred on this cast-time position, even if the holder moves before it
        // fires.
        Vec3 centre = holder.position();
        circleAt(instance, holder, MODE_BLESS, MagicCircleVariant.HOLY, 9.0F, centre.add(0, 0.1, 0), 40);
        circleAt(instance, holder, MODE_BLESS, MagicCircleVariant.RECOVERY, 6.0F, centre.add(0, 0.2, 0), 32);
        sigil(level, RuneSigilEntity.RUNE_RING, centre.add(0, 0.1, 0), 9.0F, 40).motion(0, 12, 0.2F).spawn();
        sigil(level, RuneSigilEntity.PILLAR, centre, 1.0F, 22).motion(0, 10, 30).spawn();
        playAt(holder, ModSounds.FREYA_BLESS.get(), 1.8F, 1.0F);
        playAt(holder, ModSounds.RISER.get(), 0.8F, 1.5F);
        later(holder, level, 12, () -> {
            flash(level, centre, 24, 44, 12);
            impact(level, holder, centre, 12.0F, 2);
            sigil(level, RuneSigilEntity.RAIN, centre, 13.0F, 30).motion(0, 6, 14).spawn();
            for (LivingEntity ally : alliesIn(holder, centre, 16)) {
                // An ally with 20 max health heals 6.6, or 9 when mastered.
                ally.heal(ally.getMaxHealth() * (mastered ? 0.45F : 0.33F));
                // cleanse up to 2 harmful effects
                List.copyOf(ally.getActiveEffects()).stream()
                        .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                        .limit(2).forEach(e -> ally.removeEffect(e.getEffect()));
                // Grace lasts 400 ticks, which is 20 seconds, with amplifier 1 when mastered and 0
                // otherwise.
                debuff(ally, ModEffects.VALKYRIE_GRACE, 400, mastered ? 1 : 0);
                aura(ally, colour(), 60);
                sigil(level, RuneSigilEntity.PILLAR, ally.position(), 0.7F, 20).motion(0, 4, 12).spawn();
                burst(level, ally.getEyePosition(), ParticleTypes.CHERRY_LEAVES, 30, 0.8, 0.03);
                motes(level, ally.getEyePosition(), 24, 0.7);
            }
            playAt(holder, TensuraSoundEvents.GENERIC_HEAL.get(), 1.4F, 1.0F);
            playAt(holder, SoundEvents.BEACON_ACTIVATE, 1.3F, 1.0F);
        });
    }
}
