// Stand-in for Tensura's BeamProjectile: a plain beam entity keeping what is set on it. A lasting beam is one entity
// per shooter and type that each call re-aims from the shooter's eyes and keeps alive for another tick.
package io.github.manasmods.tensura.entity.magic.beam;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.projectile.TensuraProjectile;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BeamProjectile extends TensuraProjectile {
    private static final Map<LivingEntity, BeamProjectile> LASTING = new WeakHashMap<>();

    private float range;
    private int channelTick;

    public BeamProjectile(EntityType<? extends BeamProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Keeps {@code shooter}'s beam of {@code type} going for this tick (spawning it when there is none), aimed along
     * the shooter's view from its eyes plus the offsets.
     */
    public static void spawnLastingBeam(EntityType<? extends BeamProjectile> type, float damage, float size, float range,
                                        LivingEntity shooter, ManasSkillInstance instance, int mode,
                                        Pair<Double, Double> offset, Pair<Double, Double> rotation, int channelTick) {
        BeamProjectile beam = LASTING.get(shooter);
        if (beam == null || beam.isRemoved() || beam.getType() != type || beam.level() != shooter.level()) {
            beam = type.create(shooter.level());
            if (beam == null) return;
            beam.owner = shooter;
            LASTING.put(shooter, beam);
            shooter.level().addFreshEntity(beam);
        }
        beam.skill = instance;
        beam.damage = damage;
        beam.size = size;
        beam.range = range;
        beam.channelTick = channelTick;
        beam.life = 2;
        Vec3 eye = shooter.getEyePosition().add(offset.getFirst(), offset.getSecond(), 0.0);
        beam.setPos(eye.x, eye.y, eye.z);
        beam.setYRot(shooter.getYHeadRot() + rotation.getFirst().floatValue());
        beam.setXRot(shooter.getXRot() + rotation.getSecond().floatValue());
    }
}
