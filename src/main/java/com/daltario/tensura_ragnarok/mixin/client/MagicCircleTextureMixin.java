/*
 * Swaps the texture of Tensura magic circles cast by this mod's own skills on the client. After
 * MagicCircleModel picks its texture, circles whose skill is outside this mod's namespace keep it.
 * Others try a variant-specific file, then a per-skill file, and keep the original if neither
 * exists. Lookups go through a static cache keyed by file name, so each key reaches the resource
 * manager at most once while the class is loaded.
 */
package com.daltario.tensura_ragnarok.mixin.client;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.client.entity.circle.MagicCircleModel;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Makes magic circles of skills in the {@code tensura_ragnarok} namespace use this mod's own art:
 * look up {@code textures/entity/magic_circle/<skill>.png} and use it when present (on the client).
 * Otherwise the original texture is kept unchanged.
 */
@Mixin(value = MagicCircleModel.class, remap = false)
public class MagicCircleTextureMixin {

    /** Per-art-path texture cache; an empty Optional means no custom art (fall back to the original) — also avoids a repeated resource lookup. */
    @Unique
    private static final Map<String, Optional<ResourceLocation>> ragnarok$circles = new HashMap<>();

    /**
     * ModifyReturnValue hands in the texture the original method was about to return as fallback,
     * along with that method's own MagicCircle argument.
     */
    @ModifyReturnValue(method = "getTextureResource(Lio/github/manasmods/tensura/entity/magic/MagicCircle;)Lnet/minecraft/resources/ResourceLocation;", at = @At("RETURN"), remap = false)
    private ResourceLocation ragnarok$runeCircle(ResourceLocation fallback, MagicCircle magicCircle) {
        ManasSkillInstance ins = magicCircle.getSkill();
        // A circle with no skill instance has nothing to match, so it keeps the original art.
        if (ins == null) return fallback;
        ResourceLocation skillId = ins.getSkillId();
        if (skillId == null || !TensuraRagnarok.MODID.equals(skillId.getNamespace())) return fallback;

        // Prefer <skill>_<variant>.png; fall back to the base <skill>.png.
        MagicCircleVariant variant = magicCircle.getVariant();
        if (variant != null) {
            // The enum name is lowercased with Locale.ROOT so the key does not change with the
            // system locale; a skill path x with a variant named BLUE gives the key x_blue.
            Optional<ResourceLocation> variantArt = ragnarok$find(skillId.getPath() + "_" + variant.name().toLowerCase(Locale.ROOT));
            if (variantArt.isPresent()) return variantArt.get();
        }
        // When the base key also has no file, the empty Optional yields the original texture.
        return ragnarok$find(skillId.getPath()).orElse(fallback);
    }

    @Unique
    private static Optional<ResourceLocation> ragnarok$find(String key) {
        // computeIfAbsent also stores misses as Optional.empty(), so a missing file is never
        // looked up again for the same key.
        return ragnarok$circles.computeIfAbsent(key, k -> {
            // Key k becomes the mod-namespaced path textures/entity/magic_circle/k.png.
            ResourceLocation art = ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "textures/entity/magic_circle/" + k + ".png");
            // getResource returns an Optional resource; mapping it to art keeps the location only
            // when the file exists.
            return Minecraft.getInstance().getResourceManager().getResource(art).map(r -> art);
        });
    }
}
