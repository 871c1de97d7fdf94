// Stand-in for Tensura's TensuraDamageSource: the interface Tensura's mixin adds to DamageSource. The stand-in
// DamageSource implements it and keeps the values.
package io.github.manasmods.tensura.damage;

public interface TensuraDamageSource {
    float tensura$getResistanceBypassLevel();

    void tensura$setResistanceBypassLevel(float level);

    float tensura$getBarrierBypassLevel();

    void tensura$setBarrierBypassLevel(float level);

    boolean tensura$isDodgeBypass();

    void tensura$setDodgeBypass();

    double tensura$getMagiculeCost();

    void tensura$setMagiculeCost(double cost);

    double tensura$getAuraCost();

    void tensura$setAuraCost(double cost);
}
