// Stand-in for the game's native image: real pixels, kept as ABGR like the game's.
package com.mojang.blaze3d.platform;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The third argument is ignored and the pixels always start at zero here, unlike the game,
     * where false leaves the native memory uninitialised.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage source = ImageIO.read(input);
        if (source == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.pixels[y * image.width + x] = swapRedBlue(source.getRGB(x, y));
            }
        }
        return image;
    }

    private static int swapRedBlue(int colour) {
        return colour & 0xFF00FF00 | (colour >> 16) & 0xFF | (colour & 0xFF) << 16;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Unlike the game, which throws IllegalArgumentException outside the image, this only indexes
     * the flat array, so an x past the width reads the next row.
     */
    public int getPixelABGR(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int row = y; row < y + h; row++) {
            for (int column = x; column < x + w; column++) {
                setPixelABGR(column, row, abgr);
            }
        }
    }

    /** Scales the given part of this image into the whole of the target. */
    public void resizeSubRectTo(int x, int y, int w, int h, NativeImage target) {
        BufferedImage scaled = new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(toBufferedImage(), 0, 0, target.width, target.height, x, y, x + w, y + h, null);
        graphics.dispose();
        for (int row = 0; row < target.height; row++) {
            for (int column = 0; column < target.width; column++) {
                target.setPixelABGR(column, row, swapRedBlue(scaled.getRGB(column, row)));
            }
        }
    }

    /** Copies a part of this image into the target at the given place, mirrored if asked. */
    public void copyRect(NativeImage target, int x, int y, int targetX, int targetY, int w, int h,
            boolean flipX, boolean flipY) {
        for (int row = 0; row < h; row++) {
            for (int column = 0; column < w; column++) {
                int abgr = getPixelABGR(x + (flipX ? w - 1 - column : column), y + (flipY ? h - 1 - row : row));
                target.setPixelABGR(targetX + column, targetY + row, abgr);
            }
        }
    }

    public BufferedImage toBufferedImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, swapRedBlue(getPixelABGR(x, y)));
            }
        }
        return image;
    }

    /**
     * Does nothing here, whereas the game's close frees the image's native memory.
     */
    @Override
    public void close() {
    }
}
