// Stand-in for GeckoLib's GeoItem: an animated item; each stack gets an instance id on first use.
package software.bernie.geckolib.animatable;

import com.google.common.collect.MapMaker;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends SingletonGeoAnimatable {
    /** Instance ids per stack object (the real library keeps them in a data component of the stack). */
    Map<ItemStack, Long> STACK_IDS = new MapMaker().weakKeys().makeMap();
    AtomicLong NEXT_ID = new AtomicLong();

    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        // The level argument is ignored here; ids come from one in-memory counter starting at 1.
        return STACK_IDS.computeIfAbsent(stack, s -> NEXT_ID.incrementAndGet());
    }

    /** The client asks the item for its renderers once. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
