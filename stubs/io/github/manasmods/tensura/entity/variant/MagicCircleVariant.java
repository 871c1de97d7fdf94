// Stand-in for Tensura's MagicCircleVariant: the element a magic circle is drawn for.
package io.github.manasmods.tensura.entity.variant;

public enum MagicCircleVariant {
    BARRIER, DARK, DEMON, EARTH, ENHANCEMENT, EXPLOSION, FLAME, HOLY, ICE, ILLUSION, LIGHT, LIGHTNING, MENTAL,
    NECROMANCY, RECOVERY, SPACE, WATER
}
