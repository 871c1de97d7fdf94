// Stand-in for FML's FMLClientSetupEvent: posted on the mod bus at client setup; queued work runs at once.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // FML instead defers this to the main thread.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
