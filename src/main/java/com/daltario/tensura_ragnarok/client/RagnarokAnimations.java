/*
 * Gives each player a skill animation layer and swaps animations on it when a
 * SkillAnimationPayload arrives. The registration callback builds one ModifierLayer per player and
 * adds it at priority 1000 to that player's animation stack. It also stores the same layer in the
 * player's associated data under LAYER. handle later fetches it through layerOf and replaces the
 * running animation with a fade. Players whose layer was never stored are ignored, so register has
 * to run before their animation stacks are built.
 */
package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.network.SkillAnimationPayload;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.FirstPersonModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Plays skill animations on a per-player {@link ModifierLayer} in third-person mode, with both
 * arms shown in first person.
 */
public final class RagnarokAnimations {
    /**
     * Key shared by the registration callback, which stores each player's layer, and layerOf,
     * which reads it back.
     */
    private static final ResourceLocation LAYER = id("skill_layer");

    private RagnarokAnimations() {
    }

    public static void register() {
        PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.register((player, stack) -> {
            // A new layer per player, so one player's skill animation never plays on another.
            ModifierLayer<IAnimation> layer = new ModifierLayer<>();

            FirstPersonModifier firstPerson = new FirstPersonModifier();
            firstPerson.setCurrentFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
            firstPerson.setCurrentFirstPersonConfig(FirstPersonModifier.FirstPersonConfigEnum.ENABLE_BOTH_ARMS);
            layer.addModifierLast(firstPerson);

            stack.addAnimLayer(1000, layer);
            // The object stored here is the one already in the stack, so replacing its animation
            // in handle changes what is rendered.
            PlayerAnimationAccess.getPlayerAssociatedData(player).set(LAYER, layer);
        });
    }

    public static void handle(SkillAnimationPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // The entity id is resolved in the client level; unknown ids, non-players and players
        // without a layer all end handling silently.
        Entity entity = mc.level.getEntity(payload.entityId());
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }
        ModifierLayer<IAnimation> layer = layerOf(player);
        if (layer == null) {
            return;
        }
        // Negative fade lengths are clamped, so a fade of -5 becomes 0 and the switch is instant;
        // one fade serves both the stop and start paths.
        AbstractFadeModifier fade = AbstractFadeModifier.standardFadeIn(Math.max(0, payload.fade()), Ease.INOUTSINE);

        if (payload.stop()) {
            // Replacing with null fades the current animation out without starting another.
            layer.replaceAnimationWithFade(fade, null);
            return;
        }
        // The name is resolved under this mod's namespace; an unregistered name or a non-keyframe
        // result leaves the current animation playing.
        Object found = PlayerAnimationRegistry.getAnimation(id(payload.name()));
        if (found instanceof KeyframeAnimation animation) {
            layer.replaceAnimationWithFade(fade, new KeyframeAnimationPlayer(animation));
        }
    }

    @SuppressWarnings("unchecked")
    private static ModifierLayer<IAnimation> layerOf(AbstractClientPlayer player) {
        Object data = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
        // Returns null when nothing is stored or the stored value is not a ModifierLayer; the
        // generic cast is unchecked because the type argument is erased.
        return data instanceof ModifierLayer<?> layer ? (ModifierLayer<IAnimation>) layer : null;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, path);
    }
}
