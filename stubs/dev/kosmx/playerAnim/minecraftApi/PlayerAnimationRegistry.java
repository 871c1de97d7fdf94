// Stand-in for playerAnimator's PlayerAnimationRegistry: animations from assets/<ns>/player_animation/*.json on the class path.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.Resource;
import io.github.classgraph.ScanResult;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
        // Read from the class path once per namespace and then kept; playerAnimator loads through
        // the resource manager on each reload.
        return NAMESPACES.computeIfAbsent(namespace, ns -> {
            Map<String, KeyframeAnimation> found = new HashMap<>();
            try (ScanResult scan = new ClassGraph().acceptPathsNonRecursive("assets/" + ns + "/player_animation").scan()) {
                for (Resource file : scan.getResourcesWithExtension("json")) {
                    read(ns, file.getPath().substring(file.getPath().lastIndexOf('/') + 1), file.getContentAsString(), found);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read player animations of " + ns, e);
            }
            return found;
        });
    }

    /** The key is "<ns>:" + the lower-cased JSON "name", or the file name without .json when there is none. */
    private static void read(String ns, String fileName, String content, Map<String, KeyframeAnimation> found) {
        JsonObject json = JsonParser.parseString(content).getAsJsonObject();
        String name = json.has("name") && json.get("name").isJsonPrimitive() ? json.get("name").getAsString()
                : fileName.substring(0, fileName.length() - ".json".length());
        name = name.toLowerCase(Locale.ROOT);
        // Only the name is kept; playerAnimator also parses the keyframes.
        found.put(ns + ":" + name, new KeyframeAnimation(name));
    }
}
