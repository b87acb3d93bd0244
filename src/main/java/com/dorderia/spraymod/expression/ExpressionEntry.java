/*
 * Holds one library entry: its kind, category, id, display name and the id of the content it
 * shows; every field is checked at construction.
 */
package com.dorderia.spraymod.expression;

import net.minecraft.resources.Identifier;

public record ExpressionEntry(
        ExpressionType type,
        LibraryCategory category,
        Identifier id,
        String displayName,
        Identifier contentId
) {
    /**
     * Each null field, or a display name that is empty or only whitespace, throws
     * IllegalArgumentException, so an existing entry never has one.
     */
    public ExpressionEntry {
        if (type == null) {
            throw new IllegalArgumentException("Expression type cannot be null");
        }

        if (category == null) {
            throw new IllegalArgumentException("Library category cannot be null");
        }

        if (id == null) {
            throw new IllegalArgumentException("Expression id cannot be null");
        }

        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Expression display name cannot be blank");
        }

        if (contentId == null) {
            throw new IllegalArgumentException("Expression content id cannot be null");
        }
    }
}
