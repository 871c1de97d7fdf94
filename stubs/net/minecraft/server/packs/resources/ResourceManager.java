// Stand-in for Minecraft's ResourceManager: the client's resource lookup (the host's one reads the class path).
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
}
