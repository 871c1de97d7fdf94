// Stand-in for Curios' mod entry: the host constructs it with Curios' mod bus before the mods that use it; it runs the
// curioTick of every living entity's worn curios after the entity's tick, from NeoForge's entity tick event.
package top.theillusivec4.curios;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class Curios {
    /**
     * modBus goes unused; only the entity-tick listener is registered.
     */
    public Curios(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living) {
                CuriosApi.getCuriosInventory(living).ifPresent(ICuriosItemHandler::tick);
            }
        });
    }
}
