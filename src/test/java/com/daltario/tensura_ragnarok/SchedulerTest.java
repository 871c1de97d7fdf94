/*
 * Drives RagnarokScheduler with the example server's ticks and reads the order in which tasks add
 * to a list to show when a task runs. It also shows which tasks never run: those pending when the
 * server stops, those tied to a level that was loaded again, and none lost because an earlier task
 * threw.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;

import example.ExampleServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** RagnarokScheduler runs a task after its delay on server ticks and drops what is pending when the server stops. */
class SchedulerTest {
    /**
     * The one host serves both tests, but `ran` is an instance field, and JUnit makes a new
     * instance per test by default, so each test starts with an empty list.
     */
    private static final ExampleServer HOST = ExampleServer.boot(true);
    private final List<String> ran = new ArrayList<>();

    @Test
    void runsAfterItsDelayAndDropsPendingTasksOnStop() {
        ServerLevel level = HOST.server.overworld();
        RagnarokScheduler.schedule(level, 3, () -> ran.add("third"));
        RagnarokScheduler.schedule(level, 0, () -> ran.add("first"));
        // Two ticks run only the delay-0 task, even though it was scheduled second; the delay-3
        // task waits for the third tick, so tasks run by when they are due and not by when they
        // were scheduled.
        HOST.tick(2);
        assertEquals(List.of("first"), ran);
        HOST.tick(1);
        assertEquals(List.of("first", "third"), ran);
        RagnarokScheduler.schedule(level, 5, () -> ran.add("dropped"));
        // Stopping drops the delay-5 task, so the ten ticks after it add nothing.
        HOST.stop();
        HOST.tick(10);
        assertEquals(List.of("first", "third"), ran);
    }

    @Test
    void aFailingTaskOrOneOfAReplacedLevelIsPassedOver() {
        RagnarokScheduler.schedule(HOST.server.overworld(), 1, () -> {
            throw new IllegalStateException("broken task");
        });
        // This is the trial level as it is loaded now; createLevel below replaces it before the
        // one tick that would run the task.
        RagnarokScheduler.schedule(HOST.server.getLevel(ModDimensions.TRUE_NAME_TRIAL), 1, () -> ran.add("stale"));
        RagnarokScheduler.schedule(HOST.server.overworld(), 1, () -> ran.add("after"));
        // The trial level is loaded anew (as when a world is opened again): tasks of the old one are stale.
        HOST.server.createLevel(ModDimensions.TRUE_NAME_TRIAL);
        HOST.tick(1);
        // "after" ran even though the task scheduled before it threw, and "stale" never ran.
        assertEquals(List.of("after"), ran);
    }
}
