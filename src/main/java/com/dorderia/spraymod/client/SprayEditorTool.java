/*
 * Lists the four editor tools with their display labels; the canvas applies fill and eyedropper
 * once per click and drags pencil and eraser as strokes.
 */
package com.dorderia.spraymod.client;

public enum SprayEditorTool {
    PENCIL("Pencil"),
    ERASER("Eraser"),
    FILL("Fill"),
    EYEDROPPER("Eyedropper");

    private final String displayName;

    SprayEditorTool(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
