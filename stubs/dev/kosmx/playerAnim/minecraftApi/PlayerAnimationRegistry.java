// Stand-in for playerAnimator's PlayerAnimationRegistry: animations from assets/<ns>/player_animation/*.json on the class path.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public final class PlayerAnimationRegistry {
    /** Per namespace, loaded on first lookup: "<ns>:<name>" -> animation. */
    private static final Map<String, Map<String, KeyframeAnimation>> NAMESPACES = new HashMap<>();

    private PlayerAnimationRegistry() {
    }

    @Nullable
    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        return load(id.getNamespace()).get(id.toString());
    }

    private static synchronized Map<String, KeyframeAnimation> load(String namespace) {
        return NAMESPACES.computeIfAbsent(namespace, ns -> {
            Map<String, KeyframeAnimation> found = new HashMap<>();
            String dir = "assets/" + ns + "/player_animation";
            try {
                Enumeration<URL> urls = PlayerAnimationRegistry.class.getClassLoader().getResources(dir);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if (url.getProtocol().equals("jar")) {
                        JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String name = entry.getName();
                            if (name.startsWith(dir + "/") && name.endsWith(".json") && name.indexOf('/', dir.length() + 1) < 0) {
                                read(ns, name.substring(dir.length() + 1), jar.getInputStream(entry), found);
                            }
                        }
                    } else {
                        try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                read(ns, file.getFileName().toString(), Files.newInputStream(file), found);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read player animations of " + ns, e);
            }
            return found;
        });
    }

    /** The key is "<ns>:" + the lower-cased JSON "name", or the file name without .json when there is none. */
    private static void read(String ns, String fileName, InputStream stream, Map<String, KeyframeAnimation> found)
            throws Exception {
        try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            String name = json.has("name") && json.get("name").isJsonPrimitive() ? json.get("name").getAsString()
                    : fileName.substring(0, fileName.length() - ".json".length());
            name = name.toLowerCase(Locale.ROOT);
            found.put(ns + ":" + name, new KeyframeAnimation(name));
        }
    }
}
