// Stand-in for the game's data component types the mod sets.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;

public final class DataComponents {
    public static final Type<Identifier> ITEM_MODEL = new Type<>("item_model");

    private DataComponents() {
    }

    public record Type<T>(String name) {
    }
}
