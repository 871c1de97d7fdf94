/*
 * Decides which entities the local player sees outlined and in what colour. marks allows outlines
 * only while the viewer has Fenrir's Form or Revelation, and only for other living entities within
 * RANGE. colour picks a fixed colour by priority from the viewer's effect and toggled skills,
 * falling back to a hue that cycles over time.
 */
package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;
import com.daltario.tensura_ragnarok.util.NorsePalette;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RagnarokSight {
    private static final int FENRIS_RED = 0x6A0008;
    private static final int ODIN_PALE = 0xC6D2F4;
    private static final int MIMIR_TEAL = 0x7CCED6;
    /**
     * Radius in blocks; marks compares against its square, 1600.
     */
    private static final double RANGE = 40.0D;

    private RagnarokSight() {
    }

    /** Whether the player sees this entity in Norse silhouette right now. */
    public static boolean marks(Entity entity) {
        LocalPlayer viewer = Minecraft.getInstance().player;
        // Excludes the viewer itself and anything not alive, such as item entities or dead mobs.
        if (viewer == null || entity == viewer || !(entity instanceof LivingEntity living) || !living.isAlive()) {
            return false;
        }
        if (!viewer.hasEffect(ModEffects.FENRIS_FORM) && !viewer.hasEffect(ModEffects.REVELATION)) {
            return false;
        }
        // Comparing squared distances avoids a square root: an entity 30 blocks away gives 900 ≤
        // 1600 and is marked.
        return entity.distanceToSqr(viewer) <= RANGE * RANGE;
    }

    /**
     * The outline colour: Fenrir's red while in Fenrir's Form, otherwise Odin's or Mimir's colour
     * when their skill is toggled on, and a cycling hue when neither is.
     */
    public static int colour() {
        LocalPlayer viewer = Minecraft.getInstance().player;
        if (viewer == null) {
            // With no player the default is Fenrir's red.
            return FENRIS_RED;
        }
        if (viewer.hasEffect(ModEffects.FENRIS_FORM)) {
            return FENRIS_RED;
        }
        if (toggled(viewer, UniqueSkills.ONE_EYED_WISDOM.get())) {
            return ODIN_PALE;
        }
        if (toggled(viewer, UniqueSkills.MIMIRS_COUNSEL.get())) {
            return MIMIR_TEAL;
        }
        // The hue input advances 0.01 per tick, reaching 1.0 after 100 ticks. Channels are scaled
        // by 255, truncated and packed as 0xRRGGBB, so {1, 0.5, 0} gives 0xFF7F00.
        float[] rgb = NorsePalette.hue(viewer.tickCount * 0.01f);
        return (int) (rgb[0] * 255) << 16 | (int) (rgb[1] * 255) << 8 | (int) (rgb[2] * 255);
    }

    private static boolean toggled(LocalPlayer viewer, ManasSkill skill) {
        // False when the viewer lacks the skill entirely, not only when it is toggled off.
        return SkillAPI.getSkillsFrom(viewer).getSkill(skill.getRegistryName())
                .map(ManasSkillInstance::isToggled).orElse(false);
    }
}
