// Stand-in for Minecraft's FishingHook: the bobber a player casts, with the lure countdown the mod's accessor reads and
// writes (timeUntilLured). Casting, biting and reeling in are the host's part; luck is kept for its loot roll.
package net.minecraft.world.entity.projectile;

import com.daltario.tensura_ragnarok.mixin.FishingHookAccessor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile implements FishingHookAccessor {
    private final int luck;
    private final int lureSpeed;
    private int timeUntilLured;

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(EntityType.FISHING_BOBBER, level);
        setOwner(player);
        this.luck = luck;
        this.lureSpeed = lureSpeed;
        moveTo(player.getX(), player.getEyeY(), player.getZ(), player.getYRot(), player.getXRot());
        player.fishing = this;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** While in water the lure countdown runs; at zero a new one (100-600 ticks, less the lure speed) is rolled. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || !isInWater()) return;
        if (timeUntilLured > 0) timeUntilLured--;
        else timeUntilLured = Math.max(1, 100 + random.nextInt(501) - lureSpeed);
    }

    @Override
    public int ragnarok$getTimeUntilLured() {
        return timeUntilLured;
    }

    @Override
    public void ragnarok$setTimeUntilLured(int value) {
        this.timeUntilLured = value;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
