// Stand-in for Minecraft's ShaderInstance: no GL; loading checks the core shader's JSON and its vertex/fragment programs exist.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;

    /**
     * format is ignored and nothing is compiled; the game's constructor also reads samplers and
     * uniforms and links the GL programs.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        String ns = location.getNamespace();
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(ns, "shaders/core/" + location.getPath() + ".json");
        JsonObject program;
        try (Reader reader = new InputStreamReader(provider.getResourceOrThrow(json).open(), StandardCharsets.UTF_8)) {
            program = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + json + ": " + e.getMessage(), e);
        }
        for (String[] stage : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
            if (!program.has(stage[0])) {
                throw new IOException("Shader " + json + " names no " + stage[0] + " program");
            }
            ResourceLocation source = ResourceLocation.parse(program.get(stage[0]).getAsString());
            // Only checks that the stage's source file exists; the game compiles it.
            provider.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(source.getNamespace(),
                    "shaders/core/" + source.getPath() + stage[1]));
        }
    }

    public String getName() {
        return name;
    }
}
