/*
 * Holds one Global block and eighteen per-skill Skill blocks in a single config file. of() maps a
 * snake_case skill id to its block. damage() and cost() multiply the global value by the skill's
 * own value, while cooldown() reads only the global value. All three return a neutral 1.0 for an
 * id that of() does not know, so callers never handle null.
 */
package com.daltario.tensura_ragnarok.config.ability;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

/**
 * Per-skill tuning for the Ragnarok unique skills. One file, one block per skill, each block carrying a
 * damage multiplier and a cost multiplier, with a set of global multipliers stacked on top.
 */
public class UniqueSkillConfig extends ManasConfig {

    /**
     * Each Skill field needs a matching case in of(). Without one, its values never reach damage()
     * or cost(), which fall back to 1.0 for that id.
     */
    public Global Global = new Global();
    public Skill Thunderlord = new Skill();
    public Skill UnchainedFury = new Skill();
    public Skill GleamingAura = new Skill();
    public Skill CourageOath = new Skill();
    public Skill WorldSerpentCoil = new Skill();
    public Skill GjallarhornCall = new Skill();
    public Skill TricksterGambit = new Skill();
    public Skill OneEyedWisdom = new Skill();
    public Skill DragonHoard = new Skill();
    public Skill VanirBlessing = new Skill();
    public Skill JotunnBody = new Skill();
    public Skill RagnaroksHerald = new Skill();
    public Skill MimirsCounsel = new Skill();
    public Skill HelheimsClaim = new Skill();
    public Skill NjordsBounty = new Skill();
    public Skill FafnirsBane = new Skill();
    public Skill MotherOfMonsters = new Skill();
    public Skill YggdrasilsMessenger = new Skill();

    @Override
    public String getFileName() {
        return "tensura_ragnarok/ability/skill/unique_config";
    }

    public static class Global extends ManasSubConfig {
        @Comment("Multiplier on the damage of every Ragnarok unique.")
        public double damageMultiplier = 1.0D;
        @Comment("Multiplier on the MP/AP cost of every Ragnarok unique.")
        public double costMultiplier = 1.0D;
        /**
         * The cooldown multiplier has no per-skill counterpart in Skill, so it can only be tuned
         * globally.
         */
        @Comment("Multiplier on the cooldown of every Ragnarok unique's actives.")
        public double cooldownMultiplier = 1.0D;
    }

    /** One skill's own multipliers. Combined with {@link Global} before use. */
    public static class Skill extends ManasSubConfig {
        @Comment("Multiplier on all damage this skill deals, on top of the global one.")
        public double damageMultiplier = 1.0D;
        @Comment("Multiplier on this skill's MP/AP costs, on top of the global one.")
        public double costMultiplier = 1.0D;
    }

    /**
     * The block for {@code skillId}, or null for an unknown id.
     */
    public Skill of(String skillId) {
        // Ids must match exactly and are case-sensitive, so "Thunderlord" returns null. A null
        // skillId makes the String switch throw a NullPointerException before any case is tried.
        return switch (skillId) {
            case "thunderlord" -> Thunderlord;
            case "unchained_fury" -> UnchainedFury;
            case "gleaming_aura" -> GleamingAura;
            case "courage_oath" -> CourageOath;
            case "world_serpent_coil" -> WorldSerpentCoil;
            case "gjallarhorn_call" -> GjallarhornCall;
            case "trickster_gambit" -> TricksterGambit;
            case "one_eyed_wisdom" -> OneEyedWisdom;
            case "dragon_hoard" -> DragonHoard;
            case "vanir_blessing" -> VanirBlessing;
            case "jotunn_body" -> JotunnBody;
            case "ragnaroks_herald" -> RagnaroksHerald;
            case "mimirs_counsel" -> MimirsCounsel;
            case "helheims_claim" -> HelheimsClaim;
            case "njords_bounty" -> NjordsBounty;
            case "fafnirs_bane" -> FafnirsBane;
            case "mother_of_monsters" -> MotherOfMonsters;
            case "yggdrasils_messenger" -> YggdrasilsMessenger;
            default -> null;
        };
    }

    /** What the given skill's own values say, multiplied against {@link Global}. */
    public double damage(String skillId) {
        Skill skill = of(skillId);
        // For example, a global 1.5 and a skill 2.0 give 3.0. An unknown id returns 1.0, so even a
        // global of 1.5 is not applied to it.
        return skill == null ? 1D : Global.damageMultiplier * skill.damageMultiplier;
    }

    public double cost(String skillId) {
        Skill skill = of(skillId);
        // The cost multiplier works the same way: a global 0.5 and a skill 0.8 give 0.4. An
        // unknown id gives 1.0.
        return skill == null ? 1D : Global.costMultiplier * skill.costMultiplier;
    }

    public double cooldown(String skillId) {
        // Only the known-or-unknown check uses the skill block. A known id returns
        // Global.cooldownMultiplier unchanged, and an unknown id returns 1.0.
        return of(skillId) == null ? 1D : Global.cooldownMultiplier;
    }
}
