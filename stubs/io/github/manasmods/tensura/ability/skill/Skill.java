// Stand-in for Tensura's Skill: a TensuraSkill of one SkillType, with its name, icon and typed damage sources.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import java.util.Locale;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Icon paths join the registry id with the lower-cased type: id tensura:x of type EXTRA gives
 * tensura:textures/skill/extra/x.png. createSource records the mode's magicule and aura costs on
 * the source it returns.
 */
public class Skill extends TensuraSkill {
    public enum SkillType { COMMON, EXTRA, INTRINSIC, RESISTANCE, UNIQUE, ULTIMATE }

    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }

    @Nullable
    public MutableComponent getColoredName() {
        return getName();
    }

    /** {@code <namespace>:textures/skill/<type>/<path>.png}; null while unregistered. */
    @Nullable
    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "textures/skill/" + type.name().toLowerCase(Locale.ROOT) + "/" + id.getPath() + ".png");
    }

    /** A damage source of {@code damageType} caused by {@code entity}, carrying the mode's energy costs. */
    public DamageSource createSource(ManasSkillInstance instance, LivingEntity entity, ResourceKey<DamageType> damageType, int mode) {
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(entity.level(), damageType, entity);
        TensuraDamageSource tensuraSource = (TensuraDamageSource) source;
        tensuraSource.tensura$setMagiculeCost(getMagiculeCost(entity, instance, mode));
        tensuraSource.tensura$setAuraCost(getAuraCost(entity, instance, mode));
        return source;
    }
}
