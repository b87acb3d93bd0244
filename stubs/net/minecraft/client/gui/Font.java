// Stand-in for the game's font: an AWT font, 9 pixels a line.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Font {
    public static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    public final int lineHeight = 9;

    public int width(String text) {
        return MEASURE.getFontMetrics(AWT_FONT).stringWidth(text);
    }
}
