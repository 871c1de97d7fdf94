// Stand-in for Minecraft's ResolvableProfile: a game profile as stored on items and entities (skins).
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile gameProfile) {
}
