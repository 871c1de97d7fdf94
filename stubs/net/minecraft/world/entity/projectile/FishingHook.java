// Stand-in for Minecraft's FishingHook: the bobber a player casts, with the lure countdown the mod's accessor reads and
// writes (timeUntilLured). When it runs out a fish bites for a while; reeling in during the bite posts NeoForge's
// ItemFishedEvent (this host has no loot tables, so the catch brings only the experience). Luck is kept for a loot roll.
package net.minecraft.world.entity.projectile;

import com.daltario.tensura_ragnarok.mixin.FishingHookAccessor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

public class FishingHook extends Projectile implements FishingHookAccessor {
    private final int luck;
    private final int lureSpeed;
    private int timeUntilLured;
    /** Ticks left of a bite; a catch can be reeled in while it lasts. */
    private int nibble;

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

    /**
     * While in water the lure countdown runs; when it reaches zero a fish bites for 20-40 ticks, and after a bite (or
     * on a fresh cast) a new countdown (100-600 ticks, less the lure speed) is rolled.
     */
    @Override
    public void tick() {
        super.tick();
        // The game puts a fish-approach phase between the countdown and the bite, and speeds or
        // slows the countdown for rain and open sky, but here neither happens.
        if (level().isClientSide || !isInWater()) return;
        if (nibble > 0) nibble--;
        else if (timeUntilLured > 0) {
            if (--timeUntilLured == 0) nibble = 20 + random.nextInt(21);
        } else timeUntilLured = Math.max(1, 100 + random.nextInt(501) - lureSpeed);
    }

    /**
     * The player reels the line in (the rod's use): during a bite the catch is announced with ItemFishedEvent and,
     * unless a listener cancels it, brings 1-6 experience. The hook is gone afterwards; returns the rod damage.
     */
    public int retrieve(ItemStack rod) {
        Player player = (Player) getOwner();
        int damage = 0;
        // The game also pulls in a hooked entity and costs more rod damage when the hook is stuck
        // in the ground, but here only a bite counts.
        if (!level().isClientSide && player != null && nibble > 0) {
            damage = 1;
            if (!NeoForge.EVENT_BUS.post(new ItemFishedEvent(player, this)).isCanceled()) {
                level().addFreshEntity(new ExperienceOrb(level(), player.getX(), player.getY() + 0.5, player.getZ() + 0.5,
                        random.nextInt(6) + 1));
            }
        }
        discard();
        if (player != null) player.fishing = null;
        return damage;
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
