package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A tiny server-tick scheduler: run a closure a number of ticks from now on the server thread.
 * Tasks are dropped on server stop and skipped if their level is no longer the server's level for
 * that dimension.
 */
public final class RagnarokScheduler {

    private record Task(ServerLevel level, int tick, Runnable action) {}

    private static final List<Task> TASKS = new ArrayList<>();
    /**
     * This counts server ticks since the class loaded and is never reset. Task times are absolute
     * values of it.
     */
    private static int tick = 0;

    private RagnarokScheduler() {}

    public static void schedule(ServerLevel level, int delayTicks, Runnable action) {
        synchronized (TASKS) {
            // A negative delay is treated as 0. Both 0 and 1 run on the next server tick, since
            // the counter is bumped before due tasks are picked.
            TASKS.add(new Task(level, tick + Math.max(0, delayTicks), action));
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        tick++;
        // Due tasks are collected under the lock and run outside it. This lets an action schedule
        // new tasks, which wait for a later tick.
        List<Task> due = new ArrayList<>();
        synchronized (TASKS) {
            TASKS.removeIf(task -> {
                if (task.tick() <= tick) {
                    due.add(task);
                    return true;
                }
                return false;
            });
        }
        for (Task task : due) {
            // Skip stale closures whose level is no longer the one loaded for its dimension.
            if (task.level().getServer().getLevel(task.level().dimension()) != task.level()) continue;
            // A failing task is logged and does not stop the rest from running.
            try {
                task.action().run();
            } catch (Exception e) {
                TensuraRagnarok.LOGGER.error("Ragnarok scheduled task failed", e);
            }
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        synchronized (TASKS) {
            // Pending tasks are dropped, not run.
            TASKS.clear();
        }
    }
}
