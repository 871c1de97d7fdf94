// Stand-in for playerAnimator's PlayerAnimationAccess: per-player animation stack and data, and the register event.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.common.collect.MapMaker;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.impl.event.Event;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public final class PlayerAnimationAccess {
    @FunctionalInterface
    public interface AnimationRegister {
        void registerAnimation(AbstractClientPlayer player, AnimationStack animationStack);
    }

    /** Animations stored on a player under ids. */
    public static final class PlayerAssociatedAnimationData {
        /**
         * Only stored and handed to listeners; nothing ticks it or poses the player, while
         * playerAnimator plays it each frame.
         */
        private final AnimationStack stack = new AnimationStack();
        private final Map<ResourceLocation, IAnimation> data = new HashMap<>();

        @Nullable
        public IAnimation get(ResourceLocation id) {
            return data.get(id);
        }

        public void set(ResourceLocation id, @Nullable IAnimation animation) {
            if (animation == null) {
                data.remove(id);
            } else {
                data.put(id, animation);
            }
        }
    }

    /** Fired once per player, when its animation stack is made. */
    public static final Event<AnimationRegister> REGISTER_ANIMATION_EVENT = new Event<>(AnimationRegister.class,
            listeners -> (player, stack) -> listeners.forEach(l -> l.registerAnimation(player, stack)));

    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> PLAYERS =
            new MapMaker().weakKeys().makeMap();

    private PlayerAnimationAccess() {
    }

    /**
     * The player's data. It is made on the first call for a player (the real library makes it when the player is
     * constructed), and making it fires REGISTER_ANIMATION_EVENT with the player's new stack.
     */
    public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        PlayerAssociatedAnimationData data = PLAYERS.get(player);
        if (data == null) {
            data = new PlayerAssociatedAnimationData();
            PLAYERS.put(player, data);
            REGISTER_ANIMATION_EVENT.invoker().registerAnimation(player, data.stack);
        }
        return data;
    }
}
