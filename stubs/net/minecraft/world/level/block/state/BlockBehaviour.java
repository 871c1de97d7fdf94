// Stand-in for Minecraft's BlockBehaviour: the shared base of blocks, with the properties this host distinguishes
// (air, liquid).
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final boolean isAir;
    protected final boolean isLiquid;

    protected BlockBehaviour(Properties properties) {
        this.isAir = properties.isAir;
        this.isLiquid = properties.liquid;
    }

    /**
     * Keeps only air and liquid, unlike Minecraft's far larger Properties.
     */
    public static class Properties {
        private boolean isAir;
        private boolean liquid;

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }
    }
}
