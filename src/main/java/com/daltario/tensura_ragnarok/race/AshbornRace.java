/*
 * Defines a four-tier race line in which each tier subclasses the one before it: Ashborn, then
 * Einherjar, Valkyr and Aesir. Each tier returns its own block from the shared ashborn config and
 * names the next tier as its default, awakening and listed evolution. Aesir ends the line with
 * null results and an empty list. Intrinsic skills accumulate because each override starts from
 * the parent's list and appends to it. Methods a tier does not override, such as alignment,
 * ability activation and the harvest festival result, fall through from the nearest ancestor.
 */
package com.daltario.tensura_ragnarok.race;

import com.daltario.tensura_ragnarok.config.RagnarokConfigs;
import com.daltario.tensura_ragnarok.registry.race.RagnarokRaces;
import com.daltario.tensura_ragnarok.registry.skill.RaceSkills;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public class AshbornRace extends DefaultRace {

    public AshbornRace() {
        this(ManasRace.Difficulty.HARD);
    }
    /**
     * Every tier's constructor chains up to this one, so the default attribute modifiers are
     * applied for each race object whatever its tier. Subclasses pass their own difficulty here:
     * Ashborn uses HARD and the later tiers EASY.
     */
    protected AshbornRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
        this.applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return RagnarokConfigs.ashborn().Ashborn;
    }

    @Override
    public Alignment getAlignment() {
        return Alignment.DEFAULT;
    }

    /**
     * Einherjar inherits this zero, while Valkyr overrides it to 24000 and Aesir to 18000, so only
     * the two upper tiers have a nonzero cooldown.
     */
    @Override
    public long denialCooldown() {
        return 0L;
    }

    /**
     * No tier overrides this, so ability activation is refused for every race in the line.
     */
    @Override
    public boolean canActivateAbility(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
        return false;
    }

    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
        // A mutable ArrayList is needed because each subclass calls this and appends to the
        // returned list. An immutable List.of would make those add calls throw
        // UnsupportedOperationException.
        List<ManasSkill> skills = new ArrayList<>();
        skills.add(RaceSkills.BREATH_OF_ODIN.get());
        skills.add(RaceSkills.MIDGARD_WINTERS.get());
        return skills;
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
        return RagnarokRaces.EINHERJAR.get();
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
        return RagnarokRaces.EINHERJAR.get();
    }

    @Override
    public ManasRace getHarvestFestivalEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
        return RagnarokRaces.EINHERJAR.get();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
        return List.of(RagnarokRaces.EINHERJAR.get());
    }

    /**
     * Second tier; its skill list is Ashborn's two entries plus three more, five in all.
     */
    public static class EinherjarRace extends AshbornRace {

        public EinherjarRace() {
            this(ManasRace.Difficulty.EASY);
        }

        protected EinherjarRace (ManasRace.Difficulty difficulty) {
            super(difficulty);
        }

        @Override
        public RaceConfig.Default getDefaultConfig() {
            return RagnarokConfigs.ashborn().Einherjar;
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            List<ManasSkill> skills = super.getIntrinsicSkills(manasRaceInstance, entity);
            skills.add(RaceSkills.BERSERKERGANG.get());
            skills.add(RaceSkills.ENDLESS_BATTLE.get());
            skills.add(CommonSkills.SELF_REGENERATION.get());
            return skills;
        }

        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return RagnarokRaces.VALKYR.get();
        }

        @Override
        public ManasRace getAwakeningEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return RagnarokRaces.VALKYR.get();
        }

        /**
         * Null removes the harvest festival route, and Valkyr and Aesir inherit this null because
         * neither overrides it.
         */
        @Override
        public ManasRace getHarvestFestivalEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return null;
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return List.of(RagnarokRaces.VALKYR.get());
        }

        @Override
        public List<ManasRace> getPreviousEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return List.of(RagnarokRaces.ASHBORN.get());
        }

        /**
         * The weights add up to 100: 70 for reaching 250000 EP and 30 for two bosses.
         */
        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return Map.of(new EvolutionRequirement.EPRequirement(250000.0), 70.0F,
                    new EvolutionRequirement.BossRequirement(2), 30.0F);
        }
    }

    /**
     * Third tier; it keeps Einherjar's five skills and adds two, for seven.
     */
    public static class ValkyrRace extends EinherjarRace {

        public ValkyrRace() {
            this(ManasRace.Difficulty.EASY);
        }

        protected ValkyrRace (ManasRace.Difficulty difficulty) {
            super(difficulty);
        }

        @Override
        public RaceConfig.Default getDefaultConfig() {
            return RagnarokConfigs.ashborn().Valkyr;
        }

        @Override
        public long denialCooldown() {
            return 24000L; // 1 day
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            List<ManasSkill> skills = super.getIntrinsicSkills(manasRaceInstance, entity);
            skills.add(RaceSkills.CHOOSER_OF_THE_SLAIN.get());
            skills.add(RaceSkills.VALHALLA_DENIED.get());
            return skills;
        }

        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return RagnarokRaces.AESIR.get();
        }

        @Override
        public ManasRace getAwakeningEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return RagnarokRaces.AESIR.get();
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return List.of(RagnarokRaces.AESIR.get());
        }

        @Override
        public List<ManasRace> getPreviousEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return List.of(RagnarokRaces.EINHERJAR.get());
        }

        /**
         * The EP threshold grows fourfold from Einherjar's, from 250000 to 1000000, and the boss
         * count doubles from 2 to 4, while the 70/30 split is kept.
         */
        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return Map.of(new EvolutionRequirement.EPRequirement(1000000.0), 70.0F,
                    new EvolutionRequirement.BossRequirement(4), 30.0F);
        }
    }

    /**
     * Final tier; its constructor passes EASY straight to ValkyrRace's protected constructor. Its
     * skill list reaches 2 + 3 + 2 + 2 = 9 entries, with the parents' entries first.
     */
    public static class AesirRace extends ValkyrRace {
        public AesirRace() {
            super(ManasRace.Difficulty.EASY);
        }

        @Override
        public RaceConfig.Default getDefaultConfig() {
            return RagnarokConfigs.ashborn().Aesir;
        }

        @Override
        public long denialCooldown() {
            return 18000L; // 18000 ticks = 15 minutes
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            List<ManasSkill> skills = super.getIntrinsicSkills(manasRaceInstance, entity);
            skills.add(RaceSkills.ALLFATHERS_HALL.get());
            skills.add(IntrinsicSkills.DIVINE_KI_RELEASE.get());
            return skills;
        }

        /**
         * Null here and in the awakening result, together with the empty list below, mark Aesir as
         * the end of the line. Its previous evolution still points back to Valkyr.
         */
        @Override
        public ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return null;
        }

        @Override
        public ManasRace getAwakeningEvolution(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return null;
        }

        @Override
        public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return List.of();
        }

        @Override
        public List<ManasRace> getPreviousEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return List.of(RagnarokRaces.VALKYR.get());
        }

        /**
         * The three weights, 50, 25 and 25, add up to 100. EP rises fourfold again to 4000000, the
         * boss count stays at 4, and an awakening requirement is added.
         */
        @Override
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity entity) {
            return Map.of(new EvolutionRequirement.EPRequirement(4000000.0), 50.0F,
                    new EvolutionRequirement.BossRequirement(4), 25.0F,
                    new EvolutionRequirement.AwakenRequirement(), 25.0F);
        }
    }

}
