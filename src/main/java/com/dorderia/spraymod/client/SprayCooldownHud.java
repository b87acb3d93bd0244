/*
 * Draws a cooldown indicator just below the screen centre while a spray cooldown is running, as a
 * HUD element appended last to the HUD render list. Each frame it reads the display toggles from
 * SpraySettings and the remaining time from SprayManager, then draws a filling bar, a seconds
 * countdown, or both.
 */
package com.dorderia.spraymod.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class SprayCooldownHud {

    private static final int BAR_WIDTH = 70;
    private static final int BAR_HEIGHT = 6;

    /**
     * The lambda runs every frame and returns early, in this order, when the display is off, when
     * both parts are off, when no cooldown remains, or when there is no player or the HUD is
     * hidden.
     */
    public static void register() {
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("spraymod", "cooldown_hud"),
                (graphics, tickDelta) -> {
                    if (!SpraySettings.isCooldownDisplayEnabled()) {
                        return;
                    }

                    boolean showBar = SpraySettings.isCooldownBarEnabled();
                    boolean showNumbers = SpraySettings.areCooldownNumbersEnabled();

                    if (!showBar && !showNumbers) {
                        return;
                    }

                    long remainingMillis = SprayManager.getRemainingCooldownMillis();

                    // Zero or negative remaining time means no cooldown is running, so nothing is
                    // drawn.
                    if (remainingMillis <= 0) {
                        return;
                    }

                    Minecraft client = Minecraft.getInstance();

                    if (client.player == null || client.gui.hud.isHidden()) {
                        return;
                    }

                    int centreX = graphics.guiWidth() / 2;
                    int centreY = graphics.guiHeight() / 2;
                    int barX = centreX - BAR_WIDTH / 2;
                    // The bar is centred horizontally and its top edge sits 18 GUI pixels below
                    // the screen centre.
                    int barY = centreY + 18;

                    if (showBar) {
                        // The fraction remaining is clamped to 0..1, and the filled width is the
                        // elapsed part, so the bar grows as the cooldown runs out; for example,
                        // 1500 ms left of 3000 gives 0.5 and fills 35 of 70 pixels.
                        float remainingProgress = remainingMillis / (float) SprayManager.getCooldownMillis();
                        remainingProgress = Math.max(0F, Math.min(1F, remainingProgress));
                        int filledWidth = Math.round(BAR_WIDTH * (1F - remainingProgress));

                        // Fill order matters because each fill paints over the one before: first a
                        // one-pixel dark border, then the grey track, then the green elapsed part.
                        graphics.fill(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, 0xDD000000);
                        graphics.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, 0xAA333333);
                        graphics.fill(barX, barY, barX + filledWidth, barY + BAR_HEIGHT, 0xFF00CC66);
                    }

                    if (showNumbers) {
                        double remainingSeconds = remainingMillis / 1_000D;
                        // One decimal place, so 2340 ms becomes 2.34 and shows as "2.3s".
                        String cooldownText = String.format("%.1fs", remainingSeconds);
                        // With the bar shown, the text starts 9 pixels below the bar's top, which
                        // is 3 pixels under the 6-pixel bar; without the bar, the text takes the
                        // bar's place.
                        int textY = showBar ? barY + 9 : centreY + 18;
                        graphics.centeredText(client.font, cooldownText, centreX, textY, 0xFFFFFFFF);
                    }
                }
        );
    }
}
