// Stand-in for Tensura's entity events (Architectury style): a listener answering interruptFalse stops the action.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class TensuraEntityEvents {
    public static final Event<Possession> POSSESSION_EVENT = new Event<>(Possession.class);
    public static final Event<ForceTame> FORCE_TAME_EVENT = new Event<>(ForceTame.class);
    public static final Event<ForceMovement> FORCE_MOVEMENT_EVENT = new Event<>(ForceMovement.class);

    private TensuraEntityEvents() {
    }

    /** {@code source} takes over {@code target}'s body. */
    public interface Possession {
        EventResult possess(LivingEntity target, LivingEntity source);
    }

    /** {@code tamer} forces {@code target} to become tamed ({@code tame}) or released. */
    public interface ForceTame {
        EventResult forceTame(LivingEntity target, LivingEntity tamer, boolean tame);
    }

    /** {@code source}'s skill moves {@code target}; the listener may change the motion. */
    public interface ForceMovement {
        EventResult forceMove(LivingEntity target, @Nullable LivingEntity source, @Nullable ManasSkillInstance skill,
                              Changeable<Vec3> motion);
    }
}
