// Stand-in for Minecraft's Language: en_us translations from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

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
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                for (URL file : langFiles(roots.nextElement())) {
                    try (InputStream in = file.openStream()) {
                        JsonObject json = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
                        json.entrySet().forEach(e -> storage.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Couldn't read the language files", e);
        }
        return storage;
    }

    /** The en_us.json files under one "assets" root, from a directory or a jar. */
    private static List<URL> langFiles(URL root) throws IOException, URISyntaxException {
        List<URL> files = new ArrayList<>();
        if ("file".equals(root.getProtocol())) {
            try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                for (Path ns : namespaces.toList()) {
                    Path file = ns.resolve("lang/en_us.json");
                    if (Files.isRegularFile(file)) {
                        files.add(file.toUri().toURL());
                    }
                }
            }
        } else if (root.openConnection() instanceof JarURLConnection jar) {
            JarFile jarFile = jar.getJarFile();
            String base = root.toString().substring(0, root.toString().indexOf("!/") + 2);
            jarFile.stream().map(e -> e.getName()).filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json"))
                    .forEach(n -> {
                        try {
                            files.add(new URL(base + n));
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    });
        }
        return files;
    }
}
