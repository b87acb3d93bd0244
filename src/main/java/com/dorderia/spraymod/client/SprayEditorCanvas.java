/*
 * Keeps a 128×128 ARGB drawing canvas for the spray editor, with pencil, eraser, flood fill and
 * eyedropper tools, bounded undo and redo, PNG export and upload to a dynamic game texture.
 * Callers drive strokes with beginStroke, continueStroke and endStroke, or use applyToolOnce for a
 * single click. Editing calls first push a full copy of the image onto the undo stack and clear
 * redo. Pixel changes set a dirty flag, and uploadIfDirty copies pixels to the GPU texture only
 * while that flag is set, so it can be called every frame.
 */
package com.dorderia.spraymod.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public class SprayEditorCanvas {

    public static final int CANVAS_SIZE = 128;

    /**
     * saveUndoState trims the undo stack to this many snapshots by dropping the oldest from the
     * tail.
     */
    private static final int MAX_HISTORY_STATES = 40;

    private BufferedImage image;

    /**
     * Both stacks hold whole image copies, with the newest at the head through push and pop.
     */
    private final Deque<BufferedImage> undoHistory = new ArrayDeque<>();
    private final Deque<BufferedImage> redoHistory = new ArrayDeque<>();

    private int activeColour = 0xFFFFFFFF;
    private int brushSize = 4;

    /**
     * While a stroke is active, previousX and previousY hold the last drawn point so
     * continueStroke can join it to the next one; both are -1 when no stroke is active.
     */
    private boolean strokeActive = false;
    private int previousX = -1;
    private int previousY = -1;

    private static final Identifier CANVAS_TEXTURE_ID =
            Identifier.fromNamespaceAndPath("spraymod", "dynamic/spray_editor_canvas");

    private NativeImage textureImage;
    private DynamicTexture texture;

    /**
     * Starts true so the first uploadIfDirty call creates the texture and fills it.
     */
    private boolean dirty = true;

    public SprayEditorCanvas() {
        image = createBlankImage();
    }

    /**
     * Returns the live image, not a copy, so changes made through it are not recorded for undo and
     * do not mark the texture dirty.
     */
    public BufferedImage getImage() {
        return image;
    }

    public BufferedImage getImageCopy() {
        return copyImage(image);
    }

    /**
     * Scales an image of any size to 128×128 with drawImage, and the change can be undone; a null
     * image is ignored and history is left untouched.
     */
    public void setImage(BufferedImage newImage) {
        if (newImage == null) {
            return;
        }

        saveUndoState();

        BufferedImage resizedImage = new BufferedImage(
                CANVAS_SIZE,
                CANVAS_SIZE,
                BufferedImage.TYPE_INT_ARGB
        );

        Graphics2D graphics = resizedImage.createGraphics();
        try {
            graphics.drawImage(newImage, 0, 0, CANVAS_SIZE, CANVAS_SIZE, null);
        } finally {
            graphics.dispose();
        }

        image = resizedImage;
        redoHistory.clear();
        markDirty();
    }

    public int getActiveColour() {
        return activeColour;
    }

    public void setActiveColour(int argb) {
        activeColour = argb;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(int size) {
        // Clamped to 1..32, so 50 becomes 32 and 0 becomes 1.
        brushSize = Math.max(1, Math.min(32, size));
    }

    public boolean canUndo() {
        return !undoHistory.isEmpty();
    }

    public boolean canRedo() {
        return !redoHistory.isEmpty();
    }

    public void undo() {
        if (undoHistory.isEmpty()) {
            return;
        }

        // The current image goes onto the redo stack so redo can return to it. Cancelling the
        // stroke stops a held drag from drawing a line from a point made before the undo.
        redoHistory.push(copyImage(image));
        image = undoHistory.pop();
        cancelStroke();
        markDirty();
    }

    public void redo() {
        if (redoHistory.isEmpty()) {
            return;
        }

        undoHistory.push(copyImage(image));
        image = redoHistory.pop();
        cancelStroke();
        markDirty();
    }

    public void clear() {
        // Clearing can be undone like any other edit.
        saveUndoState();
        image = createBlankImage();
        redoHistory.clear();
        cancelStroke();
        markDirty();
    }

    /**
     * Clicks outside the canvas are ignored. Fill and eyedropper act once and start no stroke;
     * pencil and eraser take one snapshot and paint the first dab.
     */
    public void beginStroke(SprayEditorTool tool, int canvasX, int canvasY) {
        if (!isInsideCanvas(canvasX, canvasY)) {
            return;
        }

        if (tool == SprayEditorTool.FILL) {
            saveUndoState();
            floodFill(canvasX, canvasY, activeColour);
            redoHistory.clear();
            return;
        }

        if (tool == SprayEditorTool.EYEDROPPER) {
            // The picked value keeps its alpha, so picking a fully transparent pixel makes the
            // pencil paint transparent pixels.
            activeColour = image.getRGB(canvasX, canvasY);
            return;
        }

        // One snapshot per stroke, so a whole drag is undone in one step.
        saveUndoState();
        redoHistory.clear();

        strokeActive = true;
        previousX = canvasX;
        previousY = canvasY;

        drawStrokePoint(tool, canvasX, canvasY);
    }

    /**
     * A point outside the canvas is skipped without moving the previous point, so a drag that
     * comes back in draws a line from the last point that was inside.
     */
    public void continueStroke(SprayEditorTool tool, int canvasX, int canvasY) {
        if (!strokeActive || !isInsideCanvas(canvasX, canvasY)) {
            return;
        }

        if (tool == SprayEditorTool.PENCIL || tool == SprayEditorTool.ERASER) {
            drawLine(tool, previousX, previousY, canvasX, canvasY);
            previousX = canvasX;
            previousY = canvasY;
        }
    }

    public void endStroke() {
        cancelStroke();
    }

    public void applyToolOnce(SprayEditorTool tool, int canvasX, int canvasY) {
        beginStroke(tool, canvasX, canvasY);
        endStroke();
    }

    /**
     * Throws IOException when no destination is given or when ImageIO finds no writer that accepts
     * the image; missing parent folders are created first.
     */
    public void savePng(Path destination) throws IOException {
        if (destination == null) {
            throw new IOException("No destination was selected");
        }

        Path parent = destination.getParent();

        if (parent != null) {
            Files.createDirectories(parent);
        }

        boolean written = ImageIO.write(image, "png", destination.toFile());

        if (!written) {
            throw new IOException("The spray PNG could not be saved");
        }
    }

    /**
     * Uses the larger of the two axis distances as the step count, so dabs are at most one pixel
     * apart along the main axis. For example, from (0,0) to (4,2) there are 4 steps and the dabs
     * land at (0,0), (1,1), (2,1), (3,2) and (4,2).
     */
    private void drawLine(SprayEditorTool tool, int startX, int startY, int endX, int endY) {
        int differenceX = Math.abs(endX - startX);
        int differenceY = Math.abs(endY - startY);
        int steps = Math.max(differenceX, differenceY);

        if (steps == 0) {
            drawStrokePoint(tool, startX, startY);
            return;
        }

        for (int step = 0; step <= steps; step++) {
            double progress = step / (double) steps;
            int x = (int) Math.round(startX + (endX - startX) * progress);
            int y = (int) Math.round(startY + (endY - startY) * progress);
            drawStrokePoint(tool, x, y);
        }
    }

    /**
     * Each dab is a filled disc of radius brushSize/2 that is clipped to the canvas. Size 1 gives
     * radius 0, a single pixel; size 2 gives a 5-pixel plus shape; size 4 gives radius 2 and 13
     * pixels where dx²+dy² ≤ 4.
     */
    private void drawStrokePoint(SprayEditorTool tool, int centreX, int centreY) {
        int radius = Math.max(0, brushSize / 2);

        for (int offsetY = -radius; offsetY <= radius; offsetY++) {
            for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                if (offsetX * offsetX + offsetY * offsetY > radius * radius && brushSize > 1) {
                    continue;
                }

                int pixelX = centreX + offsetX;
                int pixelY = centreY + offsetY;

                if (!isInsideCanvas(pixelX, pixelY)) {
                    continue;
                }

                if (tool == SprayEditorTool.ERASER) {
                    // The eraser writes fully transparent black.
                    image.setRGB(pixelX, pixelY, 0x00000000);
                } else {
                    image.setRGB(pixelX, pixelY, activeColour);
                }
            }
        }

        markDirty();
    }

    /**
     * Does a 4-connected scanline fill on an array copy of the pixels, matching the exact ARGB
     * value with no tolerance. Each point taken from the queue is widened left and right across
     * matching pixels, and that run is recoloured. Any matching pixels above and below the run
     * that are not yet queued are queued. The array is written back with one setRGB call.
     */
    private void floodFill(int startX, int startY, int replacementColour) {
        int[] pixels = image.getRGB(0, 0, CANVAS_SIZE, CANVAS_SIZE, null, 0, CANVAS_SIZE);
        int startIndex = startY * CANVAS_SIZE + startX;
        int targetColour = pixels[startIndex];

        // When the start pixel already has the fill colour, nothing would change.
        if (targetColour == replacementColour) {
            return;
        }

        // The queued flags let each index enter the queue at most once, so a queue the size of the
        // canvas is always large enough.
        int[] queue = new int[CANVAS_SIZE * CANVAS_SIZE];
        boolean[] queued = new boolean[CANVAS_SIZE * CANVAS_SIZE];

        int head = 0;
        int tail = 0;

        queue[tail++] = startIndex;
        queued[startIndex] = true;

        while (head < tail) {
            int packedPoint = queue[head++];
            // Each queued index packs a point as y*128+x.
            int x = packedPoint % CANVAS_SIZE;
            int y = packedPoint / CANVAS_SIZE;
            int rowStart = y * CANVAS_SIZE;

            int left = x;
            while (left > 0 && pixels[rowStart + left - 1] == targetColour) {
                left--;
            }

            int right = x;
            while (right < CANVAS_SIZE - 1 && pixels[rowStart + right + 1] == targetColour) {
                right++;
            }

            for (int fillX = left; fillX <= right; fillX++) {
                int index = rowStart + fillX;
                pixels[index] = replacementColour;

                if (y > 0) {
                    int above = index - CANVAS_SIZE;

                    if (!queued[above] && pixels[above] == targetColour) {
                        queued[above] = true;
                        queue[tail++] = above;
                    }
                }

                if (y < CANVAS_SIZE - 1) {
                    int below = index + CANVAS_SIZE;

                    if (!queued[below] && pixels[below] == targetColour) {
                        queued[below] = true;
                        queue[tail++] = below;
                    }
                }
            }
        }

        image.setRGB(0, 0, CANVAS_SIZE, CANVAS_SIZE, pixels, 0, CANVAS_SIZE);
        markDirty();
    }

    private void saveUndoState() {
        // The newest snapshot is pushed at the head, and any excess is removed from the tail, the
        // oldest end.
        undoHistory.push(copyImage(image));

        while (undoHistory.size() > MAX_HISTORY_STATES) {
            undoHistory.removeLast();
        }
    }

    private void cancelStroke() {
        strokeActive = false;
        previousX = -1;
        previousY = -1;
    }

    private boolean isInsideCanvas(int x, int y) {
        return x >= 0 && x < CANVAS_SIZE && y >= 0 && y < CANVAS_SIZE;
    }

    private static BufferedImage createBlankImage() {
        return new BufferedImage(CANVAS_SIZE, CANVAS_SIZE, BufferedImage.TYPE_INT_ARGB);
    }

    private static BufferedImage copyImage(BufferedImage source) {
        // The copy always has TYPE_INT_ARGB, whatever the source's type.
        BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = copy.createGraphics();

        try {
            graphics.drawImage(source, 0, 0, null);
        } finally {
            graphics.dispose();
        }

        return copy;
    }

    private void markDirty() {
        dirty = true;
    }

    public Identifier getTextureId() {
        return CANVAS_TEXTURE_ID;
    }

    /**
     * On the first call, creates the native image and dynamic texture and registers them under
     * CANVAS_TEXTURE_ID; later calls reuse them and only copy pixels and upload.
     */
    public void uploadIfDirty() {
        if (!dirty) {
            return;
        }

        if (texture == null) {
            textureImage = new NativeImage(CANVAS_SIZE, CANVAS_SIZE, false);
            texture = new DynamicTexture(() -> "Spray Mod editor canvas", textureImage);
            Minecraft.getInstance().getTextureManager().register(CANVAS_TEXTURE_ID, texture);
        }

        for (int y = 0; y < CANVAS_SIZE; y++) {
            for (int x = 0; x < CANVAS_SIZE; x++) {
                int argb = image.getRGB(x, y);

                int alpha = (argb >>> 24) & 0xFF;
                int red = (argb >>> 16) & 0xFF;
                int green = (argb >>> 8) & 0xFF;
                int blue = argb & 0xFF;

                // setPixelABGR takes ABGR, so red and blue swap places; for example, ARGB
                // 0xFF112233 becomes 0xFF332211.
                int abgr = (alpha << 24)
                        | (blue << 16)
                        | (green << 8)
                        | red;

                textureImage.setPixelABGR(x, y, abgr);
            }
        }

        texture.upload();
        // The flag is cleared only after the upload, so a failed upload is tried again on the next
        // call.
        dirty = false;
    }
    
}
