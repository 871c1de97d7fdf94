package com.daltario.tensura_ragnarok.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Oath duels: a flat ring around two duellists. They are kept inside, everyone else is pushed or
 * teleported out, and damage only passes between the two of them. The duel ends when one of them
 * dies or leaves the level, or when time runs out; if the foe is gone and the sworn is not, the
 * sworn wins.
 */
public final class OathArena {

    /**
     * until is the game-time tick at which the duel times out.
     */
    private record Duel(ServerLevel level, Vec3 centre, double radius, LivingEntity sworn, LivingEntity foe,
                        long until, Consumer<LivingEntity> onWin, Runnable onEnd) {

        boolean holds(Entity entity) {
            return entity == sworn || entity == foe;
        }
    }

    private static final List<Duel> DUELS = new ArrayList<>();

    private OathArena() {}

    public static void begin(ServerLevel level, Vec3 centre, double radius, LivingEntity sworn,
                             LivingEntity foe, int durationTicks, Consumer<LivingEntity> onWin, Runnable onEnd) {
        Duel duel = new Duel(level, centre, radius, sworn, foe, level.getGameTime() + durationTicks, onWin, onEnd);
        DUELS.add(duel);
        // The first tick runs at once. Each tick then reschedules itself one tick later until the
        // duel ends.
        tick(duel);
    }

    /** Whether the entity is one of the two parties of a running duel. */
    public static boolean inDuel(LivingEntity entity) {
        return DUELS.stream().anyMatch(duel -> duel.holds(entity));
    }

    private static void tick(Duel duel) {
        ServerLevel level = duel.level();
        // Dying or moving to another level both count as gone.
        boolean swornGone = !duel.sworn().isAlive() || duel.sworn().level() != level;
        boolean foeGone = !duel.foe().isAlive() || duel.foe().level() != level;
        if (swornGone || foeGone || level.getGameTime() >= duel.until()) {
            // The duel is removed before the callbacks, so inDuel is already false inside them.
            // onEnd always runs before onWin.
            DUELS.remove(duel);
            duel.onEnd().run();
            // A timeout with both present, or both gone, has no winner.
            if (foeGone && !swornGone) {
                duel.onWin().accept(duel.sworn());
            }
            return;
        }
        keepIn(duel, duel.sworn());
        keepIn(duel, duel.foe());
        // A mob foe is retargeted every tick so it cannot switch to someone else.
        if (duel.foe() instanceof Mob mob) {
            mob.setTarget(duel.sworn());
        }
        // The box is inflated on every axis, so it also reaches radius + 2 above and below the
        // centre.
        AABB around = new AABB(duel.centre(), duel.centre()).inflate(duel.radius() + 2.0);
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, around, e -> !duel.holds(e))) {
            shutOut(duel, other);
        }
        RagnarokScheduler.schedule(level, 1, () -> tick(duel));
    }

    /** Duellists must not step out: nudged back toward centre, teleported if properly outside. */
    private static void keepIn(Duel duel, LivingEntity entity) {
        // Only horizontal distance counts; height is ignored.
        Vec3 offset = entity.position().subtract(duel.centre()).multiply(1, 0, 1);
        if (offset.length() <= duel.radius() - 0.6) return;
        Vec3 back = offset.normalize().scale(duel.radius() - 1.2);
        // With radius 10, a duellist is free up to 9.4 and pushed from 9.4 to 11.5. Past 11.5 they
        // are teleported to 8.8 from the centre.
        if (offset.length() > duel.radius() + 1.5) {
            entity.teleportTo(duel.centre().x + back.x, entity.getY(), duel.centre().z + back.z);
        } else {
            // back points outward, so scaling by -0.4 pushes toward the centre. Vertical speed is
            // kept, and hurtMarked gets the new motion sent to the client.
            entity.setDeltaMovement(back.normalize().scale(-0.4).add(0, entity.getDeltaMovement().y, 0));
            entity.hurtMarked = true;
        }
    }

    /** Interlopers near the rim are pushed outward; those well inside are teleported just outside. */
    private static void shutOut(Duel duel, LivingEntity intruder) {
        Vec3 offset = intruder.position().subtract(duel.centre()).multiply(1, 0, 1);
        if (offset.length() > duel.radius() + 0.8) return;
        // An intruder at the very centre has no direction, so it is sent along +x.
        Vec3 away = offset.lengthSqr() < 0.01 ? new Vec3(1, 0, 0) : offset.normalize();
        // With radius 10, intruders deeper than 8 are teleported to 11.5. Those from 8 to 10.8 are
        // pushed outward at 0.7 with a small lift.
        if (offset.length() < duel.radius() - 2.0) {
            Vec3 outside = duel.centre().add(away.scale(duel.radius() + 1.5));
            intruder.teleportTo(outside.x, intruder.getY(), outside.z);
        } else {
            intruder.setDeltaMovement(away.scale(0.7).add(0, 0.1, 0));
            intruder.hurtMarked = true;
        }
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (DUELS.isEmpty()) return;
        LivingEntity target = event.getEntity();
        Entity cause = event.getSource().getEntity();
        for (Duel duel : DUELS) {
            boolean targetIn = duel.holds(target);
            boolean causeIn = cause != null && duel.holds(cause);
            // Damage is cancelled when a duellist is hit by someone outside the pair, or a
            // duellist hits someone outside it. Sourceless damage to duellists still applies. The
            // first duel that matches decides.
            if ((targetIn && cause != null && !causeIn) || (causeIn && !targetIn)) {
                event.setCanceled(true);
                return;
            }
        }
    }
}
