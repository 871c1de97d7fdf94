/*
 * Registers the mod's status effects in a deferred mob-effect register under the mod id, each kept
 * as a lazy holder whose supplier builds a NorseEffect. No supplier runs until init attaches
 * EFFECTS to the mod event bus. The helpers good, bad and dot choose the category and constructor.
 * The five-argument good also attaches attribute modifiers whose ids come from the effect name.
 * SEEN, KNOWN and SLANDERED build their modifiers inline instead, so their modifier ids are
 * written out by hand.
 */
package com.daltario.tensura_ragnarok.registry.effect;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.effect.NorseEffect;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {
    /**
     * Every holder below registers into this one register as the class initializes; the holders
     * only resolve once the register has been fired on the bus.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, TensuraRagnarok.MODID);

    /**
     * The two-argument good gives a beneficial effect with a colour and no attribute modifiers.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> FRENZY = good("frenzy", 0xFF5A46);
    /**
     * Armour bonus is 0.00, so good adds only attack and speed modifiers here, each scaling the
     * base value: base movement speed 0.1 gains 0.1 * 0.20 = 0.02.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> FENRIS_FORM =
            good("fenris_form", 0x7048B0, 0.15, 0.20, 0.00);
    /**
     * dot passes 3.0f through to the three-argument NorseEffect constructor as its dmg value; what
     * that value does is decided inside NorseEffect.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> GNAWED = dot("gnawed", 0xB02020, 3.0f);

    public static final DeferredHolder<MobEffect, NorseEffect> BREIDABLIK = good("breidablik", 0xD8C07E);
    public static final DeferredHolder<MobEffect, NorseEffect> SWORN = bad("sworn", 0xE26048);
    public static final DeferredHolder<MobEffect, NorseEffect> OATHBOUND = good("oathbound", 0xFFE0B0);
    public static final DeferredHolder<MobEffect, NorseEffect> VENOM = dot("venom", 0x64E098, 3.0f);
    public static final DeferredHolder<MobEffect, NorseEffect> SERPENT_SCALES = good("serpent_scales", 0x207054);
    /**
     * Flat ADD_VALUE modifiers of -50 on both automatic dodge chances; the distinct ids let both
     * modifiers apply side by side.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> SEEN = EFFECTS.register("seen", () -> {
        NorseEffect e = new NorseEffect(MobEffectCategory.HARMFUL, 0xAA96F0);
        e.addAttributeModifier(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE,
                TensuraRagnarok.id("effect/seen_melee_dodge"), -50.0,
                AttributeModifier.Operation.ADD_VALUE);
        e.addAttributeModifier(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE,
                TensuraRagnarok.id("effect/seen_projectile_dodge"), -50.0,
                AttributeModifier.Operation.ADD_VALUE);
        return e;
    });
    /**
     * All three bonuses are positive, so this effect gets three modifiers: ids
     * effect/bifrost_blessing_attack, _speed and _armour.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> BIFROST_BLESSING =
            good("bifrost_blessing", 0xFAFAFF, 0.10, 0.20, 0.10);
    public static final DeferredHolder<MobEffect, NorseEffect> FOOLED = bad("fooled", 0x9650DC);
    public static final DeferredHolder<MobEffect, NorseEffect> READ = bad("read", 0x96AAE1);
    public static final DeferredHolder<MobEffect, NorseEffect> REVELATION = good("revelation", 0xffffff);
    public static final DeferredHolder<MobEffect, NorseEffect> HOARD = good("hoard", 0xECBA40);
    public static final DeferredHolder<MobEffect, NorseEffect> CHOSEN = bad("chosen", 0xFFAA6E);

    public static final DeferredHolder<MobEffect, NorseEffect> VALKYRIE_GRACE =
            good("valkyrie_grace", 0xD65476, 0.20, 0.20, 0.15);
    public static final DeferredHolder<MobEffect, NorseEffect> RIME = bad("rime", 0x96C8E8);
    public static final DeferredHolder<MobEffect, NorseEffect> GIANT_FORM = good("giant_form", 0x5CA6E0);
    public static final DeferredHolder<MobEffect, NorseEffect> MUSPEL_AWAKENING = good("muspel_awakening", 0xFF8622);

    /**
     * ADD_MULTIPLIED_TOTAL with -0.03 multiplies the final value by 0.97, so attack speed 4.0
     * becomes 3.88; movement falls by 2% the same way.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> KNOWN = EFFECTS.register("known", () -> {
        NorseEffect e = new NorseEffect(MobEffectCategory.HARMFUL, 0x7CCED6);
        e.addAttributeModifier(Attributes.ATTACK_SPEED,
                TensuraRagnarok.id("effect/known_attack_speed"), -0.03,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        e.addAttributeModifier(Attributes.MOVEMENT_SPEED,
                TensuraRagnarok.id("effect/known_speed"), -0.02,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        return e;
    });

    public static final DeferredHolder<MobEffect, NorseEffect> SEARED = bad("seared", 0xE8501A);

    public static final DeferredHolder<MobEffect, NorseEffect> BLOOD_DEBT = bad("blood_debt", 0xA01840);
    public static final DeferredHolder<MobEffect, NorseEffect> HELS_CLAIM = bad("hels_claim", 0xBEF0C8);

    /**
     * Zero armour bonus, so only attack and speed modifiers are attached.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> SEA_BLESSING =
            good("sea_blessing", 0x40A8E0, 0.10, 0.15, 0.00);
    /**
     * Armour uses ADD_MULTIPLIED_TOTAL, so 20 total armour becomes 20 * 1.25 = 25, applied after
     * the flat and base-scaled modifiers.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> DRAGON_BLOOD =
            good("dragon_blood", 0xA048F5, 0.25, 0.20, 0.25);
    /**
     * Flat -2 armour added before any multipliers on the same attribute.
     */
    public static final DeferredHolder<MobEffect, NorseEffect> SLANDERED = EFFECTS.register("slandered", () -> {
        NorseEffect e = new NorseEffect(MobEffectCategory.HARMFUL, 0xD67C3A);
        e.addAttributeModifier(Attributes.ARMOR,
                TensuraRagnarok.id("effect/slandered_armour"), -2.0,
                AttributeModifier.Operation.ADD_VALUE);
        return e;
    });
    public static final DeferredHolder<MobEffect, NorseEffect> STOLEN_MIGHT = good("stolen_might", 0xF08296);

    /**
     * Harmful effect built with the three-argument constructor.
     */
    private static DeferredHolder<MobEffect, NorseEffect> dot(String name, int color, float dmg) {
        return EFFECTS.register(name, () -> new NorseEffect(MobEffectCategory.HARMFUL, color, dmg));
    }

    private static DeferredHolder<MobEffect, NorseEffect> good(String name, int color) {
        return EFFECTS.register(name, () -> new NorseEffect(MobEffectCategory.BENEFICIAL, color));
    }

    // Only positive bonuses get a modifier; attack and speed scale the base value, armour the total.
    private static DeferredHolder<MobEffect, NorseEffect> good(String name, int color,
                                                                double attackBonus, double speedBonus, double armourBonus) {
        return EFFECTS.register(name, () -> {
            NorseEffect e = new NorseEffect(MobEffectCategory.BENEFICIAL, color);
            // A bonus of zero or below skips its modifier entirely, so a negative value can never
            // turn this helper into a penalty.
            if (attackBonus > 0) {
                // Embedding the effect name keeps modifier ids distinct across effects, so two
                // buffs on one entity don't replace each other's modifiers.
                e.addAttributeModifier(Attributes.ATTACK_DAMAGE,
                        TensuraRagnarok.id("effect/" + name + "_attack"), attackBonus,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            }
            if (speedBonus > 0) {
                e.addAttributeModifier(Attributes.MOVEMENT_SPEED,
                        TensuraRagnarok.id("effect/" + name + "_speed"), speedBonus,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            }
            if (armourBonus > 0) {
                e.addAttributeModifier(Attributes.ARMOR,
                        TensuraRagnarok.id("effect/" + name + "_armour"), armourBonus,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            }
            return e;
        });
    }

    /**
     * Harmful counterpart of the two-argument good: colour only, no modifiers.
     */
    private static DeferredHolder<MobEffect, NorseEffect> bad(String name, int color) {
        return EFFECTS.register(name, () -> new NorseEffect(MobEffectCategory.HARMFUL, color));
    }

    /**
     * Must run during mod construction; without it no effect exists and every get on these holders
     * fails.
     */
    public static void init(IEventBus bus) {
        EFFECTS.register(bus);
    }

}
