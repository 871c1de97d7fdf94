// Stand-in for Curios' ICuriosItemHandler: one entity's curio slots, with the host's equip and tick.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    boolean isEquipped(Item item);

    Optional<SlotResult> findFirstCurio(Item item);

    /**
     * Puts {@code stack} into slot {@code identifier}/{@code index} (an empty stack unequips). A stack must be
     * tagged for the slot and pass its ICurioItem's canEquip, else nothing changes and false is returned. The old
     * stack gets onUnequip and loses its attribute modifiers; the new one gets onEquip and adds them. On a server, the
     * client's copy of the wearer is sent the stack (as Curios' sync packet does).
     */
    boolean setEquippedCurio(String identifier, int index, ItemStack stack);

    /** Runs curioTick for every equipped curio (the host calls this once per entity tick). */
    void tick();
}
