// Stand-in for Curios' CuriosApi: per-entity curio inventories and item slots read from Curios item tags; the client's
// copies of a wearer get what the server's wearer has on, as Curios' sync packets give them.
package top.theillusivec4.curios.api;

import com.google.common.collect.MapMaker;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Unlike Curios, slots have no set count: a slot's list grows to whatever index is asked for, and
 * equip callbacks and modifier changes run inside setEquippedCurio instead of coming from Curios'
 * per-tick comparison of each slot with its previous stack.
 */
public final class CuriosApi {
    /** The slot types Curios defines, in its order; their item tags are data/curios/tags/item/<slot>.json. */
    private static final List<String> SLOTS =
            List.of("head", "necklace", "back", "body", "bracelet", "hands", "ring", "belt", "charm", "curio");
    /** One inventory per entity object, made on first use (weak keys compare by identity). */
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new MapMaker().weakKeys().makeMap();
    private static Map<String, Set<String>> tags;

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.of(INVENTORIES.computeIfAbsent(entity, Inventory::new));
    }

    /** The slots whose Curios item tag lists the stack's item, in Curios' slot order. */
    public static Map<String, ISlotType> getItemStackSlots(ItemStack stack, boolean isClientSide) {
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        Map<String, ISlotType> slots = new LinkedHashMap<>();
        tags().forEach((slot, items) -> {
            if (items.contains(id)) {
                slots.put(slot, () -> slot);
            }
        });
        return slots;
    }

    private static synchronized Map<String, Set<String>> tags() {
        if (tags == null) {
            tags = new LinkedHashMap<>();
            for (String slot : SLOTS) {
                Set<String> items = new HashSet<>();
                try {
                    Enumeration<URL> urls = CuriosApi.class.getClassLoader()
                            .getResources("data/curios/tags/item/" + slot + ".json");
                    while (urls.hasMoreElements()) {
                        try (Reader in = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            // Values from every file are merged, with "replace" and "required"
                            // ignored; a "#" tag reference stays a plain string and so matches no
                            // item id, unlike vanilla tag loading.
                            for (JsonElement value : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values")) {
                                items.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString()
                                        : value.getAsString());
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Bad Curios tag for slot " + slot, e);
                }
                if (!items.isEmpty()) {
                    tags.put(slot, items);
                }
            }
        }
        return tags;
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity wearer;
        private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

        Inventory(LivingEntity wearer) {
            this.wearer = wearer;
            if (wearer.level().isClientSide) {
                syncFromServer();
            }
        }

        /**
         * Curios' full sync when the client gets a wearer (joining, respawning, changing level): copies of what the
         * server's wearer with the same id has on.
         */
        private void syncFromServer() {
            // The server's wearer is found only through an integrated server in the same process,
            // and only if that wearer already has an inventory; otherwise the client inventory
            // starts empty.
            Minecraft mc = Minecraft.getInstance();
            MinecraftServer server = mc == null ? null : mc.getSingleplayerServer();
            ServerLevel level = server == null ? null : server.getLevel(wearer.level().dimension());
            if (level != null && level.getEntity(wearer.getId()) instanceof LivingEntity source
                    && INVENTORIES.get(source) instanceof Inventory worn) {
                worn.slots.forEach((identifier, stacks) -> {
                    for (int i = 0; i < stacks.size(); i++) {
                        put(identifier, i, stacks.get(i).copy());
                    }
                });
            }
        }

        @Override
        public boolean isEquipped(Item item) {
            return findFirstCurio(item).isPresent();
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Item item) {
            for (Map.Entry<String, List<ItemStack>> slot : slots.entrySet()) {
                for (int i = 0; i < slot.getValue().size(); i++) {
                    ItemStack stack = slot.getValue().get(i);
                    if (!stack.isEmpty() && stack.is(item)) {
                        return Optional.of(new SlotResult(context(slot.getKey(), i), stack));
                    }
                }
            }
            return Optional.empty();
        }

        @Override
        public boolean setEquippedCurio(String identifier, int index, ItemStack stack) {
            SlotContext ctx = context(identifier, index);
            if (!stack.isEmpty() && (!getItemStackSlots(stack, false).containsKey(identifier)
                    || stack.getItem() instanceof ICurioItem curio && !curio.canEquip(ctx, stack))) {
                return false;
            }
            ItemStack old = put(identifier, index, stack);
            if (old.getItem() instanceof ICurioItem curio) {
                curio.onUnequip(ctx, stack, old);
                applyModifiers(ctx, old, false);
            }
            if (stack.getItem() instanceof ICurioItem curio) {
                curio.onEquip(ctx, old, stack);
                applyModifiers(ctx, stack, true);
            }
            syncToClient(identifier, index, stack);
            return true;
        }

        private ItemStack put(String identifier, int index, ItemStack stack) {
            List<ItemStack> slot = slots.computeIfAbsent(identifier, k -> new ArrayList<>());
            while (slot.size() <= index) {
                slot.add(ItemStack.EMPTY);
            }
            return slot.set(index, stack);
        }

        /** Curios' sync packet: the client's copy of the wearer gets a copy of the stack in the same slot. */
        private void syncToClient(String identifier, int index, ItemStack stack) {
            // Reaches the client only through a client level in the same process; the client copy
            // gets the stack via put, so it sees no onEquip and no modifier changes.
            Minecraft mc = Minecraft.getInstance();
            if (wearer.level().isClientSide || mc == null || mc.level == null) {
                return;
            }
            if (mc.level.getEntity(wearer.getId()) instanceof LivingEntity seen && seen != wearer) {
                ((Inventory) getCuriosInventory(seen).orElseThrow()).put(identifier, index, stack.copy());
            }
        }

        @Override
        public void tick() {
            for (String identifier : List.copyOf(slots.keySet())) {
                List<ItemStack> slot = slots.get(identifier);
                for (int i = 0; i < slot.size(); i++) {
                    if (slot.get(i).getItem() instanceof ICurioItem curio) {
                        curio.curioTick(context(identifier, i), slot.get(i));
                    }
                }
            }
        }

        private SlotContext context(String identifier, int index) {
            return new SlotContext(identifier, wearer, index, false, true);
        }

        /** Adds (transient) or removes the curio's modifiers; the slot's modifier id is curios:<slot>/<index>. */
        private void applyModifiers(SlotContext ctx, ItemStack stack, boolean add) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("curios", ctx.identifier() + "/" + ctx.index());
            ((ICurioItem) stack.getItem()).getAttributeModifiers(ctx, id, stack).forEach((attribute, modifier) -> {
                AttributeInstance instance = wearer.getAttribute(attribute);
                if (instance != null && add) {
                    instance.addTransientModifier(modifier);
                } else if (instance != null) {
                    instance.removeModifier(modifier.id());
                }
            });
        }
    }
}
