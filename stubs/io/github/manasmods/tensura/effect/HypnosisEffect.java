// Stand-in for Tensura's HypnosisEffect: the effect class of hypnosis (a harmful marker effect).
package io.github.manasmods.tensura.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class HypnosisEffect extends MobEffect {
    public HypnosisEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
