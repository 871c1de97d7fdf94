// Stand-in for Tensura's EvolutionRequirement: what a race needs before it can evolve (EP, bosses slain, awakening).
package io.github.manasmods.tensura.race.template;

public interface EvolutionRequirement {
    record EPRequirement(double ep) implements EvolutionRequirement {}

    record BossRequirement(int bosses) implements EvolutionRequirement {}

    record AwakenRequirement() implements EvolutionRequirement {}
}
