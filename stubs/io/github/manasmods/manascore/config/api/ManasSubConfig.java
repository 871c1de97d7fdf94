// Stand-in for ManasCore's ManasSubConfig: a block of fields inside a config file.
package io.github.manasmods.manascore.config.api;

public class ManasSubConfig {
}
