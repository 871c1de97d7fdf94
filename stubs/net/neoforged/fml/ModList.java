// Stand-in for FML's ModList: the ids of the loaded mods, filled by the host.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * Empty until addLoaded; FML fills it from loaded mods.
     */
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host hook: marks a mod id as loaded. */
    public void addLoaded(String modId) {
        loaded.add(modId);
    }
}
