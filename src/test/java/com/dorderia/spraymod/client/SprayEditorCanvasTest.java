/*
 * Drives SprayEditorCanvas directly, without a screen, and checks pixels of getImage() and the
 * active colour. The first test draws a diagonal and checks that fill stops at it, that the
 * eyedropper copies ARGB exactly, and that the eraser clears to zero. The second checks the undo
 * limit, that undo ends an open stroke, and that only pixel edits clear redo.
 */
package com.dorderia.spraymod.client;

import static com.dorderia.spraymod.client.SprayEditorTool.ERASER;
import static com.dorderia.spraymod.client.SprayEditorTool.EYEDROPPER;
import static com.dorderia.spraymod.client.SprayEditorTool.FILL;
import static com.dorderia.spraymod.client.SprayEditorTool.PENCIL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The editor canvas's rules: fill, eyedropper and eraser; undo depth and redo. */
class SprayEditorCanvasTest {
    @Test
    void fillStaysFourConnectedEyedropperTakesExactArgbEraserClears() {
        SprayEditorCanvas canvas = new SprayEditorCanvas();
        canvas.setBrushSize(1);
        // The stroke from (0, 10) to (10, 0) passes through (5, 5); its pixels meet only at
        // corners.
        canvas.beginStroke(PENCIL, 0, 10);
        canvas.continueStroke(PENCIL, 10, 0);
        canvas.endStroke();

        // The white diagonal only touches corners, yet a 4-connected fill stays on its side.
        canvas.setActiveColour(0xFFFF0000);
        canvas.applyToolOnce(FILL, 0, 0);
        BufferedImage image = canvas.getImage();
        // (4, 5) is on the side of (0, 0), so it is filled; (6, 5) is across the line and stays
        // transparent.
        assertEquals(0xFFFF0000, image.getRGB(4, 5));
        assertEquals(0xFFFFFFFF, image.getRGB(5, 5));
        assertEquals(0, image.getRGB(6, 5));

        canvas.applyToolOnce(EYEDROPPER, 5, 5);
        assertEquals(0xFFFFFFFF, canvas.getActiveColour());
        // An empty pixel gives colour 0, fully transparent.
        canvas.applyToolOnce(EYEDROPPER, 100, 100);
        assertEquals(0, canvas.getActiveColour());

        canvas.setActiveColour(0xFFFF0000);
        // With brush size 1, only (4, 5) is cleared; the red neighbour (3, 5) stays.
        canvas.applyToolOnce(ERASER, 4, 5);
        assertEquals(0, image.getRGB(4, 5));
        assertEquals(0xFFFF0000, image.getRGB(3, 5));
    }

    @Test
    void undoKeepsFortyStatesAndOnlyANewEditClearsRedo() {
        SprayEditorCanvas canvas = new SprayEditorCanvas();
        canvas.setBrushSize(1);
        // 41 dabs, but only 40 undo steps are kept, so the first dab at (0, 0) survives.
        for (int x = 0; x <= 40; x++) {
            canvas.applyToolOnce(PENCIL, x, 0);
        }
        int undone = 0;
        while (canvas.canUndo()) {
            canvas.undo();
            undone++;
        }
        assertEquals(40, undone);
        assertEquals(0xFFFFFFFF, canvas.getImage().getRGB(0, 0));
        assertEquals(0, canvas.getImage().getRGB(1, 0));

        // Undo ends an open stroke, so a later drag draws nothing.
        canvas.beginStroke(PENCIL, 20, 20);
        // The undo closes the stroke opened at (20, 20), so the continueStroke has nothing to
        // extend.
        canvas.undo();
        canvas.continueStroke(PENCIL, 30, 20);
        assertEquals(0, canvas.getImage().getRGB(25, 20));

        // The eyedropper changes no pixels and leaves redo available; a pencil dab does not.
        canvas.applyToolOnce(EYEDROPPER, 0, 0);
        assertTrue(canvas.canRedo());
        canvas.applyToolOnce(PENCIL, 9, 9);
        assertFalse(canvas.canRedo());
    }
}
