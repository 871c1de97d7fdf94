// Stand-in for Minecraft's EntityModelSet: only handed to item renderers; no baked model layers are kept here.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
