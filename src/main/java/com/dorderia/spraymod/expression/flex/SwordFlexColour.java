/*
 * Cycles through six sword colours, each with a display name and a packed colour integer, in
 * declaration order.
 */
package com.dorderia.spraymod.expression.flex;

public enum SwordFlexColour {
    BLUE("Blue", 0xFF3B82F6),
    RED("Red", 0xFFEF4444),
    GREEN("Green", 0xFF22C55E),
    PURPLE("Purple", 0xFFA855F7),
    GOLD("Gold", 0xFFF6C344),
    WHITE("White", 0xFFF4F4F5);

    private final String displayName;
    private final int argbColour;

    SwordFlexColour(String displayName, int argbColour) {
        this.displayName = displayName;
        this.argbColour = argbColour;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getArgbColour() {
        return argbColour;
    }

    /**
     * Adding values.length first keeps the index non-negative: BLUE gives (0 − 1 + 6) % 6 = 5,
     * which is WHITE.
     */
    public SwordFlexColour previous() {
        SwordFlexColour[] values = values();
        return values[(ordinal() - 1 + values.length) % values.length];
    }

    /**
     * Wraps from the last constant to the first, so WHITE.next() is BLUE.
     */
    public SwordFlexColour next() {
        SwordFlexColour[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
