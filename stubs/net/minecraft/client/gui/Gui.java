// Stand-in for the game's GUI holder: the open screen and whether the HUD is hidden.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void show(Screen screen) {
        this.screen = screen;
    }

    public static class Hud {
        public boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }
}
