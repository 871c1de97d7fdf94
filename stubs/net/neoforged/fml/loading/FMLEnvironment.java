// Stand-in for FML's FMLEnvironment: the side the host started as (the host sets it).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Writable here, unlike FML.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
