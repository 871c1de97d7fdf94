// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skins, one picked per UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = skin("slim", NAMES[i], PlayerSkin.Model.SLIM);
            SKINS[NAMES.length + i] = skin("wide", NAMES[i], PlayerSkin.Model.WIDE);
        }
    }

    private static PlayerSkin skin(String folder, String name, PlayerSkin.Model model) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("minecraft",
                "textures/entity/player/" + folder + "/" + name + ".png");
        return new PlayerSkin(texture, null, null, null, model, true);
    }

    public static PlayerSkin get(UUID uuid) {
        return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
    }
}
