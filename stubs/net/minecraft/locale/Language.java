// Stand-in for Minecraft's Language: en_us translations from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.Resource;
import io.github.classgraph.ScanResult;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Language {
    private static Language instance;
    private final Map<String, String> storage;

    private Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String defaultValue) {
        return storage.getOrDefault(key, defaultValue);
    }

    private static Map<String, String> load() {
        Map<String, String> storage = new HashMap<>();
        try (ScanResult scan = new ClassGraph().acceptPaths("assets").scan()) {
            for (Resource file : scan.getResourcesMatchingPattern(Pattern.compile("assets/[^/]+/lang/en_us\\.json"))) {
                // Values are stored as written, while the game's loader rewrites %d and %f style
                // placeholders to %s; here a %d makes MutableComponent show the whole template
                // unfilled.
                JsonParser.parseString(file.getContentAsString()).getAsJsonObject().entrySet()
                        .forEach(e -> storage.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read the language files", e);
        }
        return storage;
    }
}
