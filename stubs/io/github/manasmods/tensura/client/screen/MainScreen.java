// Stand-in for Tensura's MainScreen: the main menu screen the mod adds its trial button to.
package io.github.manasmods.tensura.client.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MainScreen extends Screen {
    public MainScreen() {
        super(Component.translatable("tensura.main_menu"));
    }
}
