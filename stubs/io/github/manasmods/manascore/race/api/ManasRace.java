// Stand-in for ManasCore's ManasRace: a registered race with a difficulty, intrinsic skills, evolutions and the
// attribute modifiers it grants while an entity has it.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one modifier per attribute, so a repeat addAttributeModifier call replaces the earlier
 * one. onRaceSet removes each modifier by id before adding it, so setting the race twice avoids
 * addPermanentModifier's already-applied error; attributes the entity lacks are skipped.
 */
public class ManasRace {
    public enum Difficulty { EASY, HARD }

    private final Difficulty difficulty;
    private final Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();

    public ManasRace(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    public boolean canActivateAbility(ManasRaceInstance instance, LivingEntity entity) {
        return false;
    }

    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return new ArrayList<>();
    }

    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    protected void addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
                                        AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(id, amount, operation));
    }

    /** The entity gets this race: its modifiers are applied and its intrinsic skills learned. */
    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance attr = entity.getAttribute(attribute);
            if (attr == null) return;
            attr.removeModifier(modifier.id());
            attr.addPermanentModifier(modifier);
        });
        for (ManasSkill skill : getIntrinsicSkills(instance, entity)) SkillAPI.getSkillsFrom(entity).learnSkill(skill);
    }

    /** The entity loses this race: its modifiers are removed. */
    public void onRaceRemoved(ManasRaceInstance instance, LivingEntity entity) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance attr = entity.getAttribute(attribute);
            if (attr != null) attr.removeModifier(modifier.id());
        });
    }
}
