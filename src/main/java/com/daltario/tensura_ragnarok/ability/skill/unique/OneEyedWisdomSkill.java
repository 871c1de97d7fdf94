/*
 * Defines a unique skill with three cast modes: a homing spear bolt, a pair of homing raven bolts,
 * and a charged sight beam. All three add or spend Read stacks on targets. Spear and raven hits
 * and melee swings in onDamageEntity add stacks. onTakenDamage uses the stacks on an attacker to
 * cut the damage it deals to the holder, and the beam consumes them for bonus damage. passives
 * applies attribute modifiers under fixed ids that clearPassives removes by the same ids, so the
 * two must stay in step. Chained hits call runes, which limits its buffs with a game-time stamp
 * kept in the instance tag.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.attribute.api.ManasCoreAttributes;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.SpearProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/** Odin's unique skill with three cast modes. */
public class OneEyedWisdomSkill extends BaseUniqueSkill {

    /**
     * Mode indexes follow the order of the arrays in modes(), costs() and cooldowns(), so index 2
     * is eye_of_the_well with cost 3000.0 and cooldown 18; cast treats any value other than 0 or 1
     * as the beam.
     */
    private static final int MODE_GUNGNIR = 0;
    private static final int MODE_RAVENS = 1;
    private static final int MODE_EYE = 2;

    /** Maximum Read stacks on a target and their duration in ticks. */
    private static final int READ_MAX = 5;
    /**
     * 300 ticks is 15 seconds at the game's 20 ticks per second; read passes both limits to
     * addStack on every stack it adds.
     */
    private static final int READ_TICKS = 300;

    /**
     * Each id names one attribute modifier that passives sets and clearPassives removes by the
     * same id, so adding or renaming one means changing both methods.
     */
    private static final ResourceLocation PRICE = rl("odin_price");
    private static final ResourceLocation NEGATE = rl("odin_negate");
    private static final ResourceLocation DEGRADE = rl("odin_degrade");
    private static final ResourceLocation CRIT = rl("odin_crit");
    private static final ResourceLocation DODGE_M = rl("odin_dodge_melee");
    private static final ResourceLocation DODGE_P = rl("odin_dodge_projectile");

    /**
     * SENSE is the key given to both senseOn and senseOff with the same 4.0; RUNE_READY keys the
     * game-time stamp that runes reads and writes in the skill instance tag.
     */
    private static final String SENSE = "RagnarokOdinSense";
    private static final String RUNE_READY = "OdinRuneAt";

    @Override
    protected String[] modes() {
        return new String[]{"gungnir", "huginn_and_muninn", "eye_of_the_well"};
    }

    @Override
    protected double[] costs() {
        return new double[]{1500.0D, 1000.0D, 3000.0D};
    }

    @Override
    protected int[] cooldowns() {
        return new int[]{7, 12, 18};
    }

    @Override
    protected int palette() {
        return NorsePalette.ODIN;
    }

    /**
     * Marks the beam as the charged mode; the strength handed to cast reaches only eye, where it
     * scales damage and visuals.
     */
    @Override
    protected int chargeMode() {
        return MODE_EYE;
    }

    @Override
    protected String chargeAnim() {
        return "odin_charge";
    }

    @Override
    protected boolean hasToggle() {
        return true;
    }

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity living) {
        // Mastery doubles the crit bonus from 25 to 50 and both auto-dodge bonuses from 15 to 30;
        // the max-health price uses ADD_MULTIPLIED_TOTAL, so -0.10 turns 20 max health into 18.
        boolean mastered = instance.isMastered(living);

        // Price of the Eye: 10% less max health.
        setAttr(living, Attributes.MAX_HEALTH, PRICE, -0.10D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // While toggled on, keep night vision and Revelation active.
        if (instance.isToggled()) {
            keep(living, MobEffects.NIGHT_VISION, 0);
            keepExact(living, ModEffects.REVELATION, 0);
        } else {
            // Both toggle effects are dropped on the untoggled path so they do not stay on once
            // the toggle is switched off.
            drop(living, MobEffects.NIGHT_VISION);
            drop(living, ModEffects.REVELATION);
        }

        senseOn(living, SENSE, 4.0D);

        // Flat additions of 100 dodge-negate chance and 1 resistance degradation, the same whether
        // mastered or not.
        setAttr(living, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE, 100.0D, AttributeModifier.Operation.ADD_VALUE);
        setAttr(living, TensuraAttributes.RESISTANCE_DEGRADATION, DEGRADE, 1.0D, AttributeModifier.Operation.ADD_VALUE);

        setAttr(living, ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, CRIT, mastered ? 50.0D : 25.0D, AttributeModifier.Operation.ADD_VALUE);
        double dodge = mastered ? 30.0D : 15.0D;
        setAttr(living, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M, dodge, AttributeModifier.Operation.ADD_VALUE);
        setAttr(living, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P, dodge, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    protected void clearPassives(LivingEntity living) {
        // Mirrors passives one to one: every modifier id, both toggle effects and the sense
        // registration are undone, with senseOff given the same key and 4.0 as senseOn.
        removeAttr(living, Attributes.MAX_HEALTH, PRICE);
        drop(living, MobEffects.NIGHT_VISION);
        drop(living, ModEffects.REVELATION);
        senseOff(living, SENSE, 4.0D);
        removeAttr(living, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE);
        removeAttr(living, TensuraAttributes.RESISTANCE_DEGRADATION, DEGRADE);
        removeAttr(living, ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, CRIT);
        removeAttr(living, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M);
        removeAttr(living, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P);
    }

    /** Adds one stack of Read to the target. */
    private static void read(LivingEntity target) {
        // Each call adds exactly one stack within READ_MAX and READ_TICKS, so callers call it
        // repeatedly for more.
        addStack(target, ModEffects.READ, READ_MAX, READ_TICKS);
    }

    /**
     * Spear items tagged in the tensura namespace; a held item counts as a spear by this tag or by
     * the name check in wields.
     */
    private static final TagKey<Item> SPEARS =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("tensura", "spears"));

    /**
     * Spear swings and spear projectiles deal 50% more damage; melee swings add a Read stack
     * to the target.
     */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target,
                                  DamageSource source, Changeable<Float> baseDamage) {
        // When the skill is not slotted, returning true without touching baseDamage leaves the hit
        // unchanged.
        if (!isInSlot(attacker)) return true;

        // A melee swing with a spear in hand, or a hit whose direct source is a spear projectile,
        // gets the bonus: 10 damage becomes 15.
        if ((isSwing(source, attacker) && (wields(attacker, "_spear") || attacker.getMainHandItem().is(SPEARS)))
                || source.getDirectEntity() instanceof SpearProjectile) {
            baseDamage.set(baseDamage.get() * 1.5F);
        }

        // Read is added on every melee swing, spear or not, so a spear swing both boosts damage
        // and reads the target.
        if (isSwing(source, attacker)) read(target);

        // Chained hits trigger the runes.
        if (attacker.level() instanceof ServerLevel sl) {
            // The rune strike is handed to chain with a count of 3 as a callback, and is set up
            // only on the server because runes needs a ServerLevel.
            chain(instance, attacker, target, source, 3, () -> runes(instance, attacker, target, sl));
        }
        return true;
    }

    /** Damage taken is reduced by 4% per Read stack on the attacker. */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity living, DamageSource source,
                                 Changeable<Float> baseDamage) {
        // The stacks counted belong to whoever dealt the hit, placed there earlier by the holder;
        // five stacks scale 20 damage by 1 - 0.2, leaving 16.
        if (isInSlot(living) && source.getEntity() instanceof LivingEntity attacker) {
            baseDamage.set(baseDamage.get() * (1.0F - 0.04F * stacks(attacker, ModEffects.READ)));
        }
        return true;
    }

    // --- The rites ---------------------------------------------------------------------------

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity living, ServerLevel sl, int mode, float strength) {
        // Any mode other than the first two falls through to the beam, the only branch that
        // receives strength.
        switch (mode) {
            case MODE_GUNGNIR -> gungnir(instance, living, sl);
            case MODE_RAVENS -> ravens(instance, living, sl);
            default -> eye(instance, living, sl, strength);
        }
    }

    /**
     * Gungnir: a spear bolt that homes on the aimed target and reads it twice on hit. Mastered,
     * a second bolt flies back to the caster, piercing what it passes.
     */
    private void gungnir(ManasSkillInstance instance, LivingEntity living, ServerLevel sl) {
        // Damage is scaled once at cast time and captured by the delayed bolt, so the return
        // bolt's half damage is half of this same value.
        float damage = scaled(instance, living, 170.0F);
        anim(living, "odin_gungnir");
        Vec3 front = living.getEyePosition().add(living.getLookAngle().scale(1.2D));
        circleStanding(instance, living, MODE_GUNGNIR, MagicCircleVariant.LIGHT, 3.6F, 20, front, living.getLookAngle());
        sigil(sl, RuneSigilEntity.RUNE_RING, living.position().add(0.0D, 0.1D, 0.0D), 4.0F, 20).motion(0, 8, 0.4F).follow(living, 0.0D).spawn();
        gather(sl, living, living.getEyePosition().add(0, 0.8, 0), 2.0F, 10);
        playAt(living, ModSounds.ODIN_GATHER.get(), 1.2F, 1.1F);

        // The target is locked before the 10-tick delay; with nothing aimed within 56, lock is
        // null and the spear flies unguided.
        LivingEntity lock = aimTarget(living, 56.0D);
        later(living, sl, 10, () -> {
            NorseBoltEntity spear = shot(sl, living, NorseBoltEntity.SPEAR, 2.8D, 2.6F, 40)
                    .trail(RagnarokVfx.mote(palette(), 1.3F));
            if (lock != null) spear.homing(lock, 0.5D);
            spear.onHit(target -> {
                hit(instance, living, target, MODE_GUNGNIR, damage, TensuraDamageTypes.MAGIC_GENERIC, 0.0F);
                // Two Read stacks per spear hit, still held to the cap passed in read.
                read(target);
                read(target);
                rend(instance, living, target, MODE_GUNGNIR, 0.03F, damage);
                sigil(sl, RuneSigilEntity.RUNE_RING, target.position().add(0.0D, 0.1D, 0.0D), 4.5F, 22).motion(0, 8, 0.3F).spawn();
                sigil(sl, RuneSigilEntity.PILLAR, target.position(), 1.4F, 16).motion(0, 3, 30.0F).spawn();
                impact(sl, living, target.position(), 4.5F, 2);
                // The return bolt starts at the struck target's eye, points back toward the caster
                // at speed 2.2, homes on the caster with pierce(9), and deals half damage to each
                // entity it hits.
                if (instance.isMastered(living)) {
                    // Mastered, a second bolt flies back to the caster.
                    later(living, sl, 6, () -> bolt(sl, living, NorseBoltEntity.SPEAR, target.getEyePosition(),
                            living.getEyePosition().subtract(target.getEyePosition()).normalize().scale(2.2D),
                            2.0F, 30).homing(living, 0.5D).pierce(9)
                            .trail(RagnarokVfx.mote(palette(), 1.0F))
                            .onHit(t -> hit(instance, living, t, MODE_GUNGNIR, damage * 0.5F,
                                    TensuraDamageTypes.MAGIC_GENERIC, 0.0F)).spawn());
                }
                playAt(living, target.position(), SoundEvents.TRIDENT_THUNDER.value(), 1.1F, 0.9F);
            }).spawn();
            sigil(sl, RuneSigilEntity.STARBURST, living.getEyePosition().add(living.getLookAngle()), 2.4F, 8).motion(0, 4, 0.0F).spawn();
            playAt(living, ModSounds.ODIN_SPEAR.get(), 1.7F, 1.0F);
            shake(living, 9.0D, 0.02F, 5);
        });
    }

    // --- Huginn and Muninn -------------------------------------------------------------------

    /**
     * Huginn and Muninn: two ravens fly out to either side and home on the aimed target, or
     * failing that on nearby enemies. Each hit reads, reveals and briefly blinds the target.
     */
    private void ravens(ManasSkillInstance instance, LivingEntity living, ServerLevel sl) {
        float damage = scaled(instance, living, 80.0F);
        anim(living, "odin_ravens");
        // marked is looked up within 48; herd holds up to two other enemies within 40 and is used
        // only when nothing is aimed.
        LivingEntity marked = aimTarget(living, 48.0D);
        List<LivingEntity> herd = enemiesIn(living, living.position(), 40.0D).stream()
                .filter(e -> e != marked).limit(2).toList();
        playAt(living, ModSounds.RAVEN_CAW.get(), 1.6F, 0.85F);
        circleAt(instance, living, MODE_RAVENS, MagicCircleVariant.LIGHT, 3.4F,
                living.position().add(0.0D, 0.1D, 0.0D), 18);
        spray(sl, living.getEyePosition(), ParticleTypes.SQUID_INK, 36, 0.35D, 0.25D);

        for (int i = -1; i <= 1; i += 2) {
            // With a marked target both ravens home on it; otherwise the left raven (i = -1) takes
            // herd's first entry and the right takes its last, so one enemy draws both ravens and
            // an empty herd leaves both unguided.
            LivingEntity target = marked != null ? marked : (herd.isEmpty() ? null : herd.get(i < 0 ? 0 : herd.size() - 1));
            // yRot works in radians, so i * 0.6 turns each raven about 34 degrees to its side of
            // the look direction.
            Vec3 dir = living.getLookAngle().yRot(i * 0.6F);
            NorseBoltEntity raven = bolt(sl, living, NorseBoltEntity.RAVEN, living.getEyePosition().add(dir), dir.scale(1.1D),
                    1.7F, 80).trail(ParticleTypes.SQUID_INK);
            if (target != null) raven.homing(target, 0.16D);
            raven.onHit(t -> {
                hit(instance, living, t, MODE_RAVENS, damage, TensuraDamageTypes.MAGIC_GENERIC, 0.0F);
                // Mastery raises the stacks per raven hit from two to three, so both ravens
                // striking one target can push it to the cap.
                int readings = instance.isMastered(living) ? 3 : 2;
                for (int n = 0; n < readings; n++) read(t);
                // Reveal the target through walls and blind it briefly.
                debuff(t, MobEffects.GLOWING, 200, 0);
                debuff(t, MobEffects.BLINDNESS, 30, 0);
                mark(sl, t, palette(), 3, 30);
                sigil(sl, RuneSigilEntity.CLAWS, t.getEyePosition(), 1.4F, 9).facing(living.getYRot(), 0.0F).motion(0, 3, 20.0F).spawn();
                spray(sl, t.getEyePosition(), ParticleTypes.SQUID_INK, 22, 0.3D, 0.2D);
                // Randomised pitch so each raven's cry sounds different.
                playAt(living, t.position(), ModSounds.RAVEN_CAW.get(), 1.3F, 0.8F + t.getRandom().nextFloat() * 0.25F);
                playAt(living, t.position(), ModSounds.IMPACT_CRACK.get(), 0.8F, 1.3F);
            }).spawn();
        }
        playAt(living, SoundEvents.PHANTOM_FLAP, 1.3F, 0.8F);
        playAt(living, ModSounds.WHOOSH_LOW.get(), 1.0F, 1.0F);
    }

    // --- Runes -------------------------------------------------------------------------------

    /**
     * Rune strike on the target. At most every 200 ticks it also writes one rune (two when
     * mastered), picked in order by the caster's state: healing when below half health,
     * magicule when below 40%, resistance when surrounded, otherwise strength and speed.
     */
    private void runes(ManasSkillInstance instance, LivingEntity living, LivingEntity target, ServerLevel sl) {
        // The strike lands on every call from chain; only the rune buffs further down are
        // rate-limited.
        hit(instance, living, target, MODE_GUNGNIR, scaled(instance, living, 60.0F),
                TensuraDamageTypes.MAGIC_GENERIC, 0.0F);
        sigil(sl, RuneSigilEntity.RUNE, target.getEyePosition(), 1.6F, 14).facing(living.getYRot() + 180.0F, 0.0F)
                .motion(0, 4, sl.random.nextInt(16)).spawn();
        impact(sl, living, target.position(), 3.0F, 1);
        anim(living, "odin_runes");

        // The stamp starts absent and reads as 0, so the first call passes; a call at game time
        // 1000 writes 1200, and later calls return here until then.
        if (sl.getGameTime() < instance.getOrCreateTag().getLong(RUNE_READY)) return;
        instance.getOrCreateTag().putLong(RUNE_READY, sl.getGameTime() + 200L);

        // Rune effects last ten seconds; mastered, two runes are written.
        boolean mastered = instance.isMastered(living);
        Vec3 around = living.position();
        circleAt(instance, living, 0, MagicCircleVariant.ENHANCEMENT, 3.6F,
                around.add(0.0D, 0.1D, 0.0D), 20);
        sigil(sl, RuneSigilEntity.RUNE_RING, around.add(0.0D, 1.1D, 0.0D), 2.2F, 120).motion(0, 10, 0.4F).follow(living, 0.55D).spawn();

        // Up to slots runes are written, checked in priority order, and each taken branch
        // increments set. With one slot, a caster below half health gets only healing. Mastered
        // with low health and low magicule, the caster gets healing and magicule but not
        // resistance or strength.
        int slots = mastered ? 2 : 1;
        int set = 0;
        if (living.getHealth() < living.getMaxHealth() * 0.5F) {
            // Instant heal of a fifth of max health, such as 8 of 40, followed by Regeneration II
            // for 200 ticks.
            living.heal(living.getMaxHealth() * 0.2F);
            debuff(living, MobEffects.REGENERATION, 200, 1);
            rune(sl, living, 7);
            set++;
        }
        if (set < slots && TensuraStorages.getExistenceFrom(living).getMagicule()
                < EnergyHelper.getMaxMagicule(living) * 0.4D) {
            // Restores 15% of max magicule when current magicule is below 40% of the maximum.
            EnergyHelper.gainMagicule(living,
                    EnergyHelper.getMaxMagicule(living) * 0.15D,
                    EnergyHelper.GainType.NORMAL);
            rune(sl, living, 3);
            set++;
        }
        // The resistance rune needs at least three enemies within 8 of where the caster stood when
        // runes ran.
        if (set < slots && enemiesIn(living, around, 8.0D).size() >= 3) {
            debuff(living, MobEffects.DAMAGE_RESISTANCE, 200, 1);
            rune(sl, living, 9);
            set++;
        }
        // This last branch needs no set increment because no later check reads it.
        if (set < slots) {
            debuff(living, MobEffects.DAMAGE_BOOST, 200, 1);
            debuff(living, MobEffects.MOVEMENT_SPEED, 200, 1);
            rune(sl, living, 8);
        }
        playAt(living, SoundEvents.ENCHANTMENT_TABLE_USE, 1.3F, 0.7F);
    }

    private void rune(ServerLevel sl, LivingEntity living, int face) {
        // Spawns a rune sigil 1.2 ahead of the caster's eyes, facing the caster's yaw; face goes
        // through unchanged as the third motion argument.
        sigil(sl, RuneSigilEntity.RUNE, living.getEyePosition().add(living.getLookAngle().scale(1.2D)), 1.3F, 26)
                .facing(living.getYRot(), 0.0F).motion(0, 6, face).spawn();
    }

    /**
     * Eye of the Well: a charged beam along the caster's sight. Damage grows with the charge
     * and with the Read stacks on each target hit, which the beam consumes.
     */
    private void eye(ManasSkillInstance instance, LivingEntity living, ServerLevel sl, float charge) {
        // Base damage before scaling is 100 plus 120 per unit of charge: charge 0.5 gives 160,
        // charge 1.0 gives 220.
        float damage = scaled(instance, living, 100.0F + 120.0F * charge);
        anim(living, "odin_eye");
        aura(living, colour(), 50);
        Vec3 look = living.getLookAngle();
        Vec3 sight = living.getEyePosition().add(look.scale(2.4D));
        sigil(sl, RuneSigilEntity.EYE, sight, 2.2F + charge * 1.4F, 34).facing(living.getYRot(), living.getXRot()).motion(0, 8, 0.0F).spawn();
        circleStanding(instance, living, MODE_EYE, MagicCircleVariant.LIGHT,
                4.5F + charge, 30, sight, look);
        playAt(living, ModSounds.ODIN_GATHER.get(), 1.5F, 0.95F);

        // After 10 ticks the eye position and aim point are read afresh, so the beam goes where
        // the caster looks when it fires, not at cast time.
        later(living, sl, 10, () -> {
            Vec3 from = living.getEyePosition();
            Vec3 to = aimed(living, 44.0D);
            // Beam from the eye to the aimed point.
            sigil(sl, RuneSigilEntity.BEAM, from.add(0, -0.1, 0), 0.8F + charge * 0.7F, 18).end(to).spawn();
            sigil(sl, RuneSigilEntity.RUNE_RING, to.add(0.0D, 0.1D, 0.0D), 6.0F, 22).motion(0, 8, 0.2F).spawn();
            flash(sl, from, 30.0D, 56, 8);
            impact(sl, living, to, 5.0F, 3);
            // lineHit is given 0.0 damage and a per-target callback that deals the real hit; its
            // 44 matches the range used for the aimed end point.
            lineHit(instance, living, 44.0D, 1.6D, MODE_EYE, 0.0F, TensuraDamageTypes.MAGIC_GENERIC, 0.0F, target -> {
                // Bonus damage per Read stack; the stacks are consumed.
                float landed = damage + scaled(instance, living, 40.0F) * stacks(target, ModEffects.READ);
                target.removeEffect(ModEffects.READ);
                hit(instance, living, target, MODE_EYE, landed, TensuraDamageTypes.MIND_CRUSH, 1.0F);
                rend(instance, living, target, MODE_EYE, 0.03F, landed);
                sigil(sl, RuneSigilEntity.STARBURST, target.getEyePosition(), 2.6F, 8).motion(0, 4, 0.0F).spawn();
                burst(sl, target.getEyePosition(), ParticleTypes.ENCHANT, 40, 0.6D, 0.4D);
            });
            playAt(living, ModSounds.ODIN_EYE.get(), 2.0F, 1.0F);
            playAt(living, SoundEvents.ELDER_GUARDIAN_CURSE, 0.6F, 1.1F);
        });
    }
}
