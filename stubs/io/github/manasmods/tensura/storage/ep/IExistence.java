// Stand-in for Tensura's IExistence: an entity's current energy, name and standing (hero, demon lord, souls).
package io.github.manasmods.tensura.storage.ep;

import org.jetbrains.annotations.Nullable;

public interface IExistence {
    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    @Nullable
    String getName();

    void setName(@Nullable String name);

    boolean isNameable();

    void setNameable(boolean nameable);

    boolean isTrueHero();

    void setTrueHero(boolean trueHero);

    boolean isTrueDemonLord();

    void setTrueDemonLord(boolean trueDemonLord);

    boolean isDemonLordSeed();

    void setDemonLordSeed(boolean seed);

    int getSoulPoints();

    void setSoulPoints(int points);

    /** Bosses this entity has slain (an evolution requirement). */
    int getBossKills();

    void setBossKills(int kills);

    void markDirty();
}
