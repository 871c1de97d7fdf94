/*
 * Defines a two-handed Tensura sword whose skill, stats and assets all come from constructor
 * arguments, above all the name string. Right-clicking in the main hand casts the skill on the
 * server after its check and an energy gate. The server then sets the item cooldown and triggers
 * the GeckoLib "use" animation, which reaches clients through the synced registration done in the
 * constructor. While the stack sits in an entity's inventory, the server periodically asks
 * WeaponEngravings to stamp the weapon's engraving, and the tooltip reads that same engraving back
 * by name.
 */
package com.daltario.tensura_ragnarok.item.weapon;

import com.daltario.tensura_ragnarok.client.renderer.NorseWeaponRenderer;
import com.daltario.tensura_ragnarok.item.RagnarokTooltip;

import io.github.manasmods.tensura.item.weapon.TwoHandedSwordItem;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A Norse weapon: one active skill on use and a GeckoLib animation with two
 * controllers: {@code skill:use} plays the swing once, {@code idle:idle}
 * loops the resting pose.
 */
public class NorseWeaponItem extends TwoHandedSwordItem implements GeoItem {
    /** Attack stats per grip; differing grips mark the weapon as two-handed. */
    public record Grip(int damage, float speed, double range, double sweep, double crit) {}

    /**
     * Keys translations, animation ids, the renderer and the engraving lookup; WeaponEngravings.of
     * returns null for a name outside its table.
     */
    private final String name;
    /**
     * True when the two grips differ in any stat, since record equality compares every component;
     * only the tooltip's kind line reads it.
     */
    private final boolean twoHanded;
    private final WeaponSkill skill;
    private final RawAnimation use;
    private final RawAnimation idle;
    /**
     * One cache per item, not per stack; GeckoLib tells stacks apart by the id that getOrAssignId
     * writes onto each stack.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public NorseWeaponItem(
            String name,
            Grip mainHand,
            Grip offHand,
            WeaponSkill skill,
            Properties props
    ) {
        // Every weapon is made fire resistant and epic rarity whatever properties the caller
        // passes. The main-hand grip's stats go first and the off-hand grip's second.
        super(NorseTier.LEGENDARY,
                mainHand.damage, mainHand.speed, mainHand.range, mainHand.sweep, mainHand.crit, 0d,
                offHand.damage, offHand.speed, offHand.range, offHand.sweep, offHand.crit, 0d,
                props.fireResistant().rarity(Rarity.EPIC));
        this.name = name;
        this.twoHanded = !mainHand.equals(offHand);
        this.skill = skill;
        // For example, "gram" gives "animation.gram.use" and "animation.gram.idle", which must
        // match the animation data GeckoLib loads for this item.
        this.use = RawAnimation.begin().thenPlay("animation." + name + ".use");
        this.idle = RawAnimation.begin().thenLoop("animation." + name + ".idle");
        // Lets triggerAnim called on the server reach clients; without it the trigger in use would
        // play nowhere.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    public String name() {
        return name;
    }

    // Main hand only: the skill is cast on the server, gated by its check,
    // the caster's energy and the item cooldown.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND || player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.pass(stack);
        }
        // The client answers consume without acting, so every real check and effect below happens
        // only on the server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer caster)) {
            return InteractionResultHolder.consume(stack);
        }
        // The precondition and the energy test both come before the cast, and the cooldown is set
        // only after a cast, so a refused use can be retried at once.
        if (!this.skill.check().test(server, caster)) {
            return InteractionResultHolder.fail(stack);
        }
        if (EnergyHelper.isOutOfEnergy(
                caster, this.skill.aura(), this.skill.magicule())) {
            return InteractionResultHolder.fail(stack);
        }
        this.skill.cast().run(server, caster, stack);
        // skill.cooldown() is already in ticks, because WeaponSkill.of multiplies seconds by 20.
        caster.getCooldowns().addCooldown(this, this.skill.cooldown());
        caster.swing(hand, true);
        // The controller "skill" and animation "use" must match the names registered in
        // registerControllers.
        this.triggerAnim(caster, GeoItem.getOrAssignId(stack, server), "skill", "use");
        return InteractionResultHolder.consume(stack);
    }

    // Stamps the weapon's engraving lazily, throttled to every 100 ticks.
    @Override
    public void inventoryTick(
            ItemStack stack,
            Level level,
            Entity holder,
            int slot,
            boolean selected
    ) {
        super.inventoryTick(stack, level, holder, slot, selected);
        // Runs only where holder.tickCount is a multiple of 100, so a fresh stack can go up to 99
        // ticks without its engraving.
        if (!level.isClientSide && holder.tickCount % 100 == 0) {
            WeaponEngravings.ensure(level, stack, this.name);
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Hides the enchantment glint that the engraving stamped by WeaponEngravings.ensure would
        // otherwise add.
        return false;
    }

    // Tooltip: lore, kind line, skill panel (cost and two description lines),
    // then the innate engraving.
    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext ctx,
            List<Component> tip,
            TooltipFlag flag
    ) {
        RagnarokTooltip.lore(tip, "weapon.tensura_ragnarok." + this.name + ".myth");
        RagnarokTooltip.kind(tip, Component.translatable(this.twoHanded
                ? "tooltip.tensura_ragnarok.weapon.kind_two_handed"
                : "tooltip.tensura_ragnarok.weapon.kind"));
        RagnarokTooltip.gap(tip);

        String skillKey = "weapon.tensura_ragnarok.skill." + this.skill.name();
        boolean auraCost = this.skill.aura() > 0;
        // Shows the aura cost when positive, otherwise the magicule cost, truncated to an int.
        // Cooldown ticks are divided back into whole seconds, so 250 ticks shows as 12.
        MutableComponent cost = Component.translatable(
                auraCost ? "tooltip.tensura_ragnarok.weapon.cost_aura"
                        : "tooltip.tensura_ragnarok.weapon.cost_magicule",
                Component.keybind("key.use"),
                (int) (auraCost ? this.skill.aura() : this.skill.magicule()),
                this.skill.cooldown() / 20);
        RagnarokTooltip.title(tip, "✦ ", Component.translatable(skillKey),
                Style.EMPTY.withColor(0xF2C14E), cost);
        RagnarokTooltip.paragraph(tip, List.of(skillKey + ".0", skillKey + ".1"), RagnarokTooltip.TEXT);
        RagnarokTooltip.gap(tip);

        // Built from the path of this weapon's engraving key, so the title and ".desc" line follow
        // the enchantment id.
        String engravingKey = "enchantment.tensura_ragnarok."
                + WeaponEngravings.of(this.name).location().getPath();
        RagnarokTooltip.title(tip, "◆ ", Component.translatable(engravingKey),
                Style.EMPTY.withColor(0x8FB8F2),
                Component.translatable("tooltip.tensura_ragnarok.weapon.engraving"));
        RagnarokTooltip.body(tip, engravingKey + ".desc", RagnarokTooltip.TEXT);
        RagnarokTooltip.gap(tip);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The handler returns STOP by itself, so this controller plays nothing until triggered;
        // the zero transition starts the swing at once.
        controllers.add(new AnimationController<>(this, "skill", 0, state -> PlayState.STOP)
                .triggerableAnim("use", this.use));
        controllers.add(new AnimationController<>(this, "idle", 5,
                state -> state.setAndContinue(this.idle)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private NorseWeaponRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Created on the first request and reused for every later render.
                if (this.renderer == null) {
                    this.renderer = new NorseWeaponRenderer(name);
                }
                return this.renderer;
            }
        });
    }
}
