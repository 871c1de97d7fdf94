// Stand-in for Tensura's skill events (Architectury style): SKILL_GRIEF_PRE asks before a skill changes blocks.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class TensuraSkillEvents {
    public static final Event<SkillGrief> SKILL_GRIEF_PRE = new Event<>(SkillGrief.class);

    private TensuraSkillEvents() {
    }

    /** {@code user}'s skill is about to break or place blocks at x, y, z. */
    public interface SkillGrief {
        EventResult griefing(@Nullable ManasSkillInstance skill, ServerLevel level, @Nullable LivingEntity user,
                             double x, double y, double z);
    }
}
