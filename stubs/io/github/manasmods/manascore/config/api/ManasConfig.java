// Stand-in for ManasCore's ManasConfig: a config object whose public fields are stored in config/<fileName>.json.
package io.github.manasmods.manascore.config.api;

import io.github.manasmods.manascore.config.ConfigRegistry;

public abstract class ManasConfig {
    /** Path of the file under config/, without extension. */
    public abstract String getFileName();

    /** Writes the current values to the file. */
    public void save() {
        ConfigRegistry.save(this);
    }
}
