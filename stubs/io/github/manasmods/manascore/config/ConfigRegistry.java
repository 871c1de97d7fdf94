// Stand-in for ManasCore's ConfigRegistry: registers config objects, writing config/<fileName>.json with the
// defaults when missing and reading the file back into the object (Gson).
package io.github.manasmods.manascore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import io.github.manasmods.manascore.config.api.ManasConfig;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public final class ConfigRegistry {
    /** Directory holding the config files; the host may point it at its game directory. */
    public static Path configDir = Path.of("config");
    private static final Map<Class<?>, ManasConfig> CONFIGS = new LinkedHashMap<>();

    private ConfigRegistry() {
    }

    public static void registerConfig(ManasConfig config) {
        CONFIGS.put(config.getClass(), config);
        Path file = fileOf(config);
        if (!Files.exists(file)) {
            save(config);
            return;
        }
        Gson gson = new GsonBuilder().registerTypeAdapter(config.getClass(), (InstanceCreator<ManasConfig>) type -> config).create();
        try (Reader reader = Files.newBufferedReader(file)) {
            gson.fromJson(reader, config.getClass());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    public static <T extends ManasConfig> T getConfig(Class<T> type) {
        return type.cast(CONFIGS.get(type));
    }

    public static void save(ManasConfig config) {
        Path file = fileOf(config);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(config, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path fileOf(ManasConfig config) {
        return configDir.resolve(config.getFileName() + ".json");
    }
}
