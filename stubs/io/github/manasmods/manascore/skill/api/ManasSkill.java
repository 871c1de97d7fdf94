// Stand-in for ManasCore's ManasSkill: a registered skill type with the input, learning and combat hooks the host
// calls on each learned instance (a hook returning false cancels the damage or effect).
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class ManasSkill {
    /** The id this skill is registered under, or null while unregistered. */
    @Nullable
    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getKey(this);
    }

    /** The translated name, {@code <namespace>.skill.<path>}; null while unregistered. */
    @Nullable
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : Component.translatable(id.getNamespace() + ".skill." + id.getPath());
    }

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    public int getMaxMastery() {
        return 100;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    /** Called each tick while the key is held; false ends the hold. */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    /** The owner deals damage to {@code target}; false cancels the hit. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        return true;
    }

    /** The owner takes damage; false cancels the hit. */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity owner, DamageSource source,
                                 Changeable<Float> amount) {
        return true;
    }

    /** An effect is about to be added to the owner; false refuses it. */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity owner, @Nullable Entity source,
                                 Changeable<MobEffectInstance> effect) {
        return true;
    }

    /** The owner dies; false cancels the death. */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity owner, DamageSource source) {
        return true;
    }
}
