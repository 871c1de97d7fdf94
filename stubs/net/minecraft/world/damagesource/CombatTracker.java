// Stand-in for Minecraft's CombatTracker: the hits an entity took, from which its death message is made.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final List<CombatEntry> entries = new ArrayList<>();
    private final LivingEntity mob;
    private int lastDamageTime;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    /** Records a hit; a fight with no hit for 300 ticks is over and its entries are dropped. */
    public void recordDamage(DamageSource source, float damage) {
        // Always a 300-tick window; the game uses 300 only while the entity is in combat and 100
        // otherwise, and also resets once the entity is dead.
        if (mob.tickCount - lastDamageTime > 300) entries.clear();
        lastDamageTime = mob.tickCount;
        entries.add(new CombatEntry(source, damage));
    }

    /** The last hit's death message, or "death.attack.generic" when the entity took none. */
    public Component getDeathMessage() {
        if (entries.isEmpty()) return Component.translatable("death.attack.generic", mob.getDisplayName());
        return entries.get(entries.size() - 1).source().getLocalizedDeathMessage(mob);
    }

    public record CombatEntry(DamageSource source, float damage) {
    }
}
