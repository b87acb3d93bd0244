package com.dorderia.spraymod.expression;

/**
 * Library sidebar categories, in sidebar order. ALL comes first and is the screen's default.
 */
public enum LibraryCategory {
    ALL("All"),
    SPRAYS("Sprays"),
    FLEXES("Flexes"),
    FAVOURITES("Favourites"),
    IMPORTED("Imported");

    private final String displayName;

    LibraryCategory(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
