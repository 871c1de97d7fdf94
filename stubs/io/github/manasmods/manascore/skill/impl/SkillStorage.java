// Stand-in for ManasCore's SkillStorage: the skills one living entity has learned, kept per entity in a weak map.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import java.util.ArrayList;
import java.util.Collection;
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
        instance.onForgetSkill(owner);
        skills.remove(skill);
        markDirty();
        return true;
    }

    /** One game tick: counts every learned skill's cooldowns down. */
    public void tick() {
        for (ManasSkillInstance instance : getLearnedSkills()) instance.tick(owner);
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
