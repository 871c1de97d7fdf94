// Stand-in for ManasCore's SkillStorage: the skills one living entity has learned, kept per entity in a weak map.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class SkillStorage {
    private static final Map<LivingEntity, SkillStorage> STORAGES = new WeakHashMap<>();

    private final LivingEntity owner;
    private final Map<ManasSkill, ManasSkillInstance> skills = new LinkedHashMap<>();
    private final Map<ManasSkill, Hold> held = new HashMap<>();
    private boolean dirty;

    private SkillStorage(LivingEntity owner) {
        this.owner = owner;
    }

    public static SkillStorage of(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }

    public Collection<ManasSkillInstance> getLearnedSkills() {
        return new ArrayList<>(skills.values());
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return Optional.ofNullable(skills.get(skill));
    }

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return skills.values().stream().filter(i -> id.equals(i.getSkillId())).findFirst();
    }

    /** What ManasCore's sync packet does on the client: this storage holds copies of {@code server}'s instances (no learn or forget hooks). */
    public void syncFrom(SkillStorage server) {
        skills.clear();
        server.skills.forEach((skill, instance) -> skills.put(skill, instance.copy()));
    }

    /** Learns the instance unless its skill is already learned; {@code message} goes to a player owner. */
    public boolean learnSkill(ManasSkillInstance instance, @Nullable Component message) {
        if (skills.containsKey(instance.getSkill())) return false;
        skills.put(instance.getSkill(), instance);
        instance.onLearnSkill(owner);
        if (message != null && owner instanceof Player player) player.displayClientMessage(message, false);
        markDirty();
        return true;
    }

    public boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance(), null);
    }

    public boolean forgetSkill(ManasSkill skill) {
        ManasSkillInstance instance = skills.get(skill);
        if (instance == null) return false;
        held.remove(skill);
        instance.onForgetSkill(owner);
        skills.remove(skill);
        markDirty();
        return true;
    }

    // ---- the skill keys, as ManasCore's key packets deliver them on the server ----

    /** The key of a learned skill went down: onPressed for the mode, and the hold begins. */
    public void handleSkillPress(ManasSkill skill, int keyNumber, int mode) {
        ManasSkillInstance instance = skills.get(skill);
        if (instance == null) return;
        instance.onPressed(owner, keyNumber, mode);
        held.put(skill, new Hold(keyNumber, mode));
    }

    /** The key came up: onRelease with the ticks it was held. */
    public void handleSkillRelease(ManasSkill skill) {
        Hold hold = held.remove(skill);
        ManasSkillInstance instance = skills.get(skill);
        if (hold != null && instance != null) instance.onRelease(owner, hold.ticks, hold.keyNumber, hold.mode);
    }

    /** The toggle key: a skill that can be toggled flips and hears onToggleOn or onToggleOff. */
    public void handleSkillToggle(ManasSkill skill) {
        ManasSkillInstance instance = skills.get(skill);
        if (instance == null || !instance.canBeToggled(owner)) return;
        instance.setToggled(!instance.isToggled());
        if (instance.isToggled()) instance.onToggleOn(owner);
        else instance.onToggleOff(owner);
        instance.markDirty();
    }

    /** One game tick: counts every learned skill's cooldowns down; each held key counts a tick and hears onHeld until it says false. */
    public void tick() {
        for (ManasSkillInstance instance : getLearnedSkills()) instance.tick(owner);
        for (Map.Entry<ManasSkill, Hold> entry : new ArrayList<>(held.entrySet())) {
            Hold hold = entry.getValue();
            hold.ticks++;
            ManasSkillInstance instance = skills.get(entry.getKey());
            if (instance != null && hold.holding) hold.holding = instance.onHeld(owner, hold.ticks, hold.mode);
        }
    }

    private static final class Hold {
        private final int keyNumber;
        private final int mode;
        private int ticks;
        private boolean holding = true;

        private Hold(int keyNumber, int mode) {
            this.keyNumber = keyNumber;
            this.mode = mode;
        }
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
