// Stand-in for Minecraft's ItemStack: an item, a count, a custom name and enchantment levels.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    @Nullable
    private final Item item;
    private int count;
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    /** Tag membership through the item's registry holder. */
    public boolean is(TagKey<Item> tag) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(getItem());
        return key != null && BuiltInRegistries.ITEM.getHolder(key).map(h -> h.is(tag)).orElse(false);
    }

    /** Uses the item as the player's right click does. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /**
     * Goes straight to the item's name; Minecraft shows a custom name first when the stack has
     * one.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    /**
     * Compares only the item and the enchantments; Minecraft compares all data components.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.enchantments.equals(b.enchantments);
    }

    /** Sets the enchantment's level (the higher level stays, as the game's enchant does). */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        Holder<Enchantment> key = find(enchantment);
        enchantments.merge(key == null ? enchantment : key, level, Math::max);
    }

    /** The level of the enchantment on this stack, 0 when absent; holders match by their value. */
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        Holder<Enchantment> key = find(enchantment);
        return key == null ? 0 : enchantments.get(key);
    }

    @Nullable
    private Holder<Enchantment> find(Holder<Enchantment> enchantment) {
        for (Holder<Enchantment> key : enchantments.keySet()) {
            if (key.value() == enchantment.value()) return key;
        }
        return null;
    }

    public boolean isEnchanted() {
        return !enchantments.isEmpty();
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
