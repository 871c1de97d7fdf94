// Stand-in for ManasCore's ManasSkillInstance: one entity's copy of a skill with mastery, toggle, per-mode cooldowns
// and a tag; the host's calls are forwarded to the skill.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private int mastery;
    private boolean toggled;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();
    @Nullable
    private CompoundTag tag;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    @Nullable
    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public ManasSkillInstance copy() {
        ManasSkillInstance copy = skill.createDefaultInstance();
        copy.mastery = mastery;
        copy.toggled = toggled;
        copy.coolDowns.putAll(coolDowns);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    // ---- mastery ----
    public int getMastery() {
        return mastery;
    }

    public void setMastery(int mastery) {
        this.mastery = mastery;
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= getMaxMastery();
    }

    public void addMasteryPoint(LivingEntity entity) {
        if (isMastered(entity)) return;
        mastery++;
        markDirty();
    }

    // ---- toggle and cooldowns ----
    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public int getCoolDown(int mode) {
        return coolDowns.getOrDefault(mode, 0);
    }

    public void setCoolDown(int ticks, int mode) {
        if (ticks <= 0) coolDowns.remove(mode);
        else coolDowns.put(mode, ticks);
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    /** One game tick: every mode's cooldown goes down by one. */
    public void tick(LivingEntity entity) {
        coolDowns.replaceAll((mode, ticks) -> ticks - 1);
        coolDowns.values().removeIf(ticks -> ticks <= 0);
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /**
     * Only raises a flag that this stub never reads or clears; in ManasCore a dirty instance is
     * synced to clients.
     */
    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    // ---- forwarded to the skill ----
    public boolean canBeToggled(LivingEntity entity) {
        return skill.canBeToggled(this, entity);
    }

    public void onLearnSkill(LivingEntity entity) {
        skill.onLearnSkill(this, entity);
    }

    public void onForgetSkill(LivingEntity entity) {
        skill.onForgetSkill(this, entity);
    }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        skill.onPressed(this, entity, keyNumber, mode);
    }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) {
        return skill.onHeld(this, entity, heldTicks, mode);
    }

    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        skill.onRelease(this, entity, heldTicks, keyNumber, mode);
    }

    public void onToggleOn(LivingEntity entity) {
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        skill.onToggleOff(this, entity);
    }

    public boolean onDamageEntity(LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        return skill.onDamageEntity(this, owner, target, source, amount);
    }

    public boolean onTakenDamage(LivingEntity owner, DamageSource source, Changeable<Float> amount) {
        return skill.onTakenDamage(this, owner, source, amount);
    }

    public boolean onEffectAdded(LivingEntity owner, @Nullable Entity source, Changeable<MobEffectInstance> effect) {
        return skill.onEffectAdded(this, owner, source, effect);
    }

    public boolean onDeath(LivingEntity owner, DamageSource source) {
        return skill.onDeath(this, owner, source);
    }
}
