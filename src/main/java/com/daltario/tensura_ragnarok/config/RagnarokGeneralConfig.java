/*
 * Declares the general config file, which has a single General sub-block holding one boolean
 * switch that is read through RagnarokConfigs.general().
 */
package com.daltario.tensura_ragnarok.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

/**
 * Top-level switches that don't belong to any one race or unique.
 */
public class RagnarokGeneralConfig extends ManasConfig {

    public General General = new General();

    @Override
    public String getFileName() {
        // This slash-separated name places the file beside the other tensura_ragnarok configs,
        // such as unique_config and ashborn_config.
        return "tensura_ragnarok/general";
    }

    public static class General extends ManasSubConfig {
        /**
         * The switch defaults to true, so the ids stay in the pools unless a server sets it to
         * false.
         */
        @Comment("Put the Ragnarok unique skills in the reincarnation roll and the Ashborn in the race lists."
                + " Our ids get written into tensura/reincarnation_config.toml on server start, turning this off"
                + " takes them back out on the next start.")
        public boolean joinReincarnationPool = true;
    }
}
