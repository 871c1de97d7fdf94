// Stand-in for Minecraft's Mob: a target, the no-AI and persistence flags, drop chances, and look control; there is no
// pathfinding, so navigation only has stop().
package net.minecraft.world.entity;

import io.github.manasmods.manascore.storage.api.StorageHolder;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity implements StorageHolder {
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    protected LookControl lookControl = new LookControl(this);
    protected PathNavigation navigation = new PathNavigation(this);
    @Nullable
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the look control runs on each server tick here; the game's Mob also runs its goals,
        // sensing, navigation, and move and jump controls.
        if (!noAi && !level().isClientSide) lookControl.tick();
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }
}
