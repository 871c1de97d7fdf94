/*
 * Turns a Builder's lists into a Curios-worn item that grants flat boons, conditional boons and
 * per-tick or removal callbacks, and carries an optional ability. Curios reads the flat boons
 * through getAttributeModifiers each time it queries them. The conditional boons are added and
 * removed by curioTick as transient modifiers keyed by conditionId, and onUnequip strips them and
 * runs the removal callbacks. onEquip re-applies the shared countdowns kept by RelicCooldowns, and
 * canEquip refuses a second copy in another slot. The tooltip is assembled from translation keys
 * built on the registry path, the counts set by lines(), the ability and every RelicSynergy that
 * names this relic.
 */
package com.daltario.tensura_ragnarok.item.relic;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.item.RagnarokTooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * A Curios relic assembled from a {@link Builder}: flat and conditional
 * attribute boons, tick and removal callbacks, and an optional ability.
 * Only one copy of a relic can be worn at a time.
 */
public class RelicItem extends Item implements ICurioItem {

    private final List<Modifier> modifiers;
    /**
     * The position of a condition in this list becomes part of its modifier id, so reordering the
     * whilst calls changes which id each boon uses.
     */
    private final List<Condition> conditions;
    private final List<Consumer<LivingEntity>> ticks;
    private final List<Consumer<LivingEntity>> removals;
    @Nullable private final Ability ability;
    /**
     * The boons and costs counts only decide how many tooltip lines are read; they are independent
     * of how many modifiers or conditions exist.
     */
    private final int boons;
    private final int costs;

    /** Supplies the viewing player, so the tooltip can show whether a synergy is active. */
    public static Supplier<Player> viewer = () -> null;

    /** Translation key of the keybind that uses an active ability. */
    public static String useKey = "key.tensura_ragnarok.relic_ability";

    /**
     * List.copyOf freezes the builder's lists, so later calls on the same builder do not reach an
     * item that is already built, and it rejects null elements.
     */
    private RelicItem(Builder b) {
        super(new Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant());
        modifiers = List.copyOf(b.modifiers);
        conditions = List.copyOf(b.conditions);
        ticks = List.copyOf(b.ticks);
        removals = List.copyOf(b.removals);
        ability = b.ability;
        boons = b.boons;
        costs = b.costs;
    }

    @Nullable
    public Ability ability() {
        return ability;
    }

    /**
     * This is false both when there is no ability and when the ability is TRIGGERED.
     */
    public boolean isActive() {
        return ability != null && ability.kind() == Kind.ACTIVE;
    }

    /** Whether the entity has this relic equipped in a curio slot. */
    public boolean isWornBy(LivingEntity entity) {
        // An entity with no Curios inventory yields an empty Optional, which is read as not worn.
        return CuriosApi.getCuriosInventory(entity).map(c -> c.isEquipped(this)).orElse(false);
    }

    /**
     * This is the id path without the namespace, and every tooltip key and conditional-modifier id
     * is derived from it.
     */
    public String path() {
        return BuiltInRegistries.ITEM.getKey(this).getPath();
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext,
                                                                                ResourceLocation id,
                                                                                ItemStack stack) {
        // A new map is built on every call. Curios supplies the modifier id for the slot being
        // queried; each boon takes it with its own number, so two boons on one attribute both hold.
        Multimap<Holder<Attribute>, AttributeModifier> map = HashMultimap.create();
        for (Modifier m : modifiers) {
            // map.size() numbers the boons in order, so the first gets the id "/0" and the second
            // "/1". This keeps their ids distinct, so HashMultimap does not merge them.
            map.put(m.attribute(),
                    new AttributeModifier(id.withSuffix("/" + map.size()), m.amount(), m.operation()));
        }
        return map;
    }

    @Override
    public boolean canEquip(SlotContext ctx, ItemStack stack) {
        // If no copy is found, or the entity has no Curios inventory, equipping is allowed. If a
        // copy exists, this is true only when that copy sits in the very slot being checked (same
        // identifier and index), which refuses a second copy in any other slot.
        return CuriosApi.getCuriosInventory(ctx.entity()).map(curios -> curios
                .findFirstCurio(this)
                .map(existing -> existing.slotContext().index() == ctx.index()
                        && existing.slotContext().identifier().equals(ctx.identifier()))
                .orElse(true)).orElse(true);
    }

    @Override
    public boolean canEquipFromUse(SlotContext ctx, ItemStack stack) {
        // Equipping by use is allowed for every stack and slot context.
        return true;
    }

    @Override
    public void curioTick(SlotContext ctx, ItemStack stack) {
        LivingEntity entity = ctx.entity();
        // Tick callbacks and conditional boons are handled only on the server.
        if (entity.level().isClientSide) {
            return;
        }
        // Tick callbacks run on every tick, ahead of the once-a-second gate below.
        for (Consumer<LivingEntity> t : ticks) {
            t.accept(entity);
        }
        // Conditional boons are re-evaluated once a second (20 ticks).
        if (entity.tickCount % 20 != 0) {
            return;
        }
        // With the gate passed (for example, tickCount 40 passes and 41 returns), each condition
        // is checked in list order.
        for (int i = 0; i < conditions.size(); i++) {
            Condition c = conditions.get(i);
            AttributeInstance instance = entity.getAttribute(c.attribute());
            // If the entity lacks this attribute, the condition is skipped.
            if (instance == null) {
                continue;
            }
            // The same id is rebuilt on every check, so hasModifier can find the boon added on an
            // earlier pass.
            ResourceLocation modId = conditionId(i);
            boolean met = c.when().test(entity);
            // A boon is added only when it is missing and removed only when it is present, so
            // repeated passes in the same state change nothing. Transient modifiers are not saved
            // with the entity, so after a reload the boon returns on the next check.
            if (met && !instance.hasModifier(modId)) {
                instance.addTransientModifier(new AttributeModifier(modId, c.amount(), c.operation()));
            } else if (!met && instance.hasModifier(modId)) {
                instance.removeModifier(modId);
            }
        }
    }

    /** Re-applies the shared cooldowns from {@link RelicCooldowns} when a relic is equipped. */
    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack newStack) {
        // The restore only runs for players and only on the server, where the cooldown data is
        // read.
        if (slotContext.entity() instanceof Player player && !player.level().isClientSide) {
            RelicCooldowns.restore(player);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Swapping for another copy of the same relic keeps its effects.
        if (newStack.is(this)) {
            return;
        }
        // The conditional modifiers are removed on both client and server, unlike the removal
        // callbacks below.
        for (int i = 0; i < conditions.size(); i++) {
            AttributeInstance instance = slotContext.entity().getAttribute(conditions.get(i).attribute());
            if (instance != null) {
                instance.removeModifier(conditionId(i));
            }
        }
        // Removal callbacks run only on the server, once per unequip that is not a swap to the
        // same relic.
        if (!slotContext.entity().level().isClientSide) {
            for (Consumer<LivingEntity> r : removals) {
                r.accept(slotContext.entity());
            }
        }
    }

    /**
     * For a relic with path p, index 1 gives id("relic/p/1"). The id is unique per relic and per
     * condition index, and it is separate from the flat-boon ids, which Curios supplies.
     */
    private ResourceLocation conditionId(int index) {
        return TensuraRagnarok.id("relic/" + path() + "/" + index);
    }

    /*==============================================================================================================
        Tooltip
     */

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // All text keys hang off this prefix: boons use prefix.0 to prefix.(boons-1), costs use
        // prefix.cost.N, and ability paragraphs use prefix.ability.N.
        String prefix = "tooltip.tensura_ragnarok.relic." + path();
        RagnarokTooltip.lore(tooltip, prefix + ".lore");
        RagnarokTooltip.kind(tooltip, Component.translatable(
                "tooltip.tensura_ragnarok.relic.kind", slotName(stack)));
        RagnarokTooltip.gap(tooltip);
        for (int i = 0; i < boons; i++) {
            RagnarokTooltip.boon(tooltip, prefix + "." + i);
        }
        for (int i = 0; i < costs; i++) {
            RagnarokTooltip.cost(tooltip, prefix + ".cost." + i);
        }
        if (ability != null) {
            RagnarokTooltip.gap(tooltip);
            boolean active = ability.kind() == Kind.ACTIVE;
            // The cooldown is stored in ticks, and integer division by 20 gives whole seconds, so
            // 600 ticks shows as 30.
            MutableComponent mode = active
                    ? Component.translatable("tooltip.tensura_ragnarok.relic.active",
                    Component.keybind(useKey), ability.cooldown() / 20)
                    : Component.translatable("tooltip.tensura_ragnarok.relic.triggered",
                    ability.cooldown() / 20);
            // An active ability is drawn with a different glyph and colour from a triggered one.
            RagnarokTooltip.title(tooltip, active ? "✦ " : "◈ ",
                    Component.translatable(prefix + ".ability"),
                    Style.EMPTY.withColor(active ? 0xF2C14E : 0x6FD3E8), mode);
            List<String> paragraphs = new ArrayList<>();
            for (int i = 0; i < ability.lines(); i++) {
                paragraphs.add(prefix + ".ability." + i);
            }
            RagnarokTooltip.paragraph(tooltip, paragraphs, RagnarokTooltip.TEXT);
        }
        // The default supplier returns null, and then every synergy is shown as inactive.
        Player player = viewer.get();
        // Each synergy that contains this relic adds a section naming its partner. The text is
        // full when the viewer wears both relics and faded otherwise.
        for (RelicSynergy synergy : RelicSynergy.values()) {
            RelicItem partner = synergy.partnerOf(this);
            if (partner == null) {
                continue;
            }
            boolean awake = player != null && synergy.isActive(player);
            RagnarokTooltip.gap(tooltip);
            RagnarokTooltip.title(tooltip, "❦ ", Component.translatable(synergy.key()),
                    Style.EMPTY.withColor(awake ? 0x7BD88F : 0x4E8A5E),
                    Component.translatable("tooltip.tensura_ragnarok.relic.with", partner.getDescription()));
            RagnarokTooltip.body(tooltip, synergy.key() + ".desc",
                    awake ? RagnarokTooltip.TEXT : RagnarokTooltip.FADED);
        }
    }

    private Component slotName(ItemStack stack) {
        // This returns the label of the first slot id in the stack's slot map, or the generic
        // "any" label when the map is empty.
        for (String id : CuriosApi.getItemStackSlots(stack, true).keySet()) {
            return Component.translatable("curios.identifier." + id);
        }
        return Component.translatable("tooltip.tensura_ragnarok.relic.any");
    }

    // The vanilla rows are covered over because the boons are spoken in our own words above them
    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltip, TooltipContext context, ItemStack stack) {
        return new ArrayList<>();
    }

    @Override
    public List<Component> getSlotsTooltip(List<Component> tooltip, TooltipContext context, ItemStack stack) {
        // The Curios slot rows are also suppressed, since slotName already puts the slot in the
        // tooltip's kind line.
        return new ArrayList<>();
    }

    /*==============================================================================================================
       Builder and related elements
     */

    private record Modifier(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {}

    private record Condition(Predicate<LivingEntity> when, Holder<Attribute> attribute, double amount,
                             AttributeModifier.Operation operation) {}

    public enum Kind {ACTIVE, TRIGGERED}

    /**
     * cooldown is in ticks (seconds times 20), and lines is the number of ability paragraphs read
     * from the tooltip keys.
     */
    public record Ability(Kind kind, RelicCooldowns.Group group, int cooldown, int lines) {}

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns this for chaining. active and triggered both write the single ability
     * field, so the last one called wins.
     */
    public static final class Builder {

        private final List<Modifier> modifiers = new ArrayList<>();
        private final List<Condition> conditions = new ArrayList<>();
        private final List<Consumer<LivingEntity>> ticks = new ArrayList<>();
        private final List<Consumer<LivingEntity>> removals = new ArrayList<>();
        private Ability ability;
        private int boons;
        private int costs;

        private Builder() {}

        /** A flat boon while the item is worn. */
        public Builder modifier(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {
            modifiers.add(new Modifier(attribute, amount, operation));
            return this;
        }

        /** A boon that only exists while {@code when} holds. */
        public Builder whilst(Predicate<LivingEntity> when, Holder<Attribute> attribute, double amount,
                              AttributeModifier.Operation operation) {
            conditions.add(new Condition(when, attribute, amount, operation));
            return this;
        }

        /** Runs every tick, on the server, while the item is worn. */
        public Builder onTick(Consumer<LivingEntity> tick) {
            ticks.add(tick);
            return this;
        }

        /** Runs once on the server when the item is taken off. */
        public Builder onRemove(Consumer<LivingEntity> removal) {
            removals.add(removal);
            return this;
        }

        /** Used with the ability key. Shares its countdown with the rest of its {@link RelicCooldowns.Group}. */
        public Builder active(RelicCooldowns.Group group, int cooldownSeconds, int lines) {
            // The seconds are converted to ticks here, so 30 becomes 600, which is the value
            // RelicCooldowns and the tooltip use.
            this.ability = new Ability(Kind.ACTIVE, group, cooldownSeconds * 20, lines);
            return this;
        }

        /** Fires on its own. Shares its countdown with the rest of its {@link RelicCooldowns.Group}. */
        public Builder triggered(RelicCooldowns.Group group, int cooldownSeconds, int lines) {
            this.ability = new Ability(Kind.TRIGGERED, group, cooldownSeconds * 20, lines);
            return this;
        }

        /** Number of boon and cost lines shown in the tooltip. */
        public Builder lines(int boons, int costs) {
            // Both counts default to 0, so a relic built without lines() shows no boon or cost
            // lines.
            this.boons = boons;
            this.costs = costs;
            return this;
        }

        public RelicItem build() {
            // The builder can be reused, and each built item takes its own copy of the lists.
            return new RelicItem(this);
        }
    }
}
