/*
 * Cycles through six sword materials, each paired with a display name and the matching vanilla
 * sword item.
 */
package com.dorderia.spraymod.expression.flex;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum SwordFlexMaterial {
    WOOD("Wood", Items.WOODEN_SWORD),
    STONE("Stone", Items.STONE_SWORD),
    IRON("Iron", Items.IRON_SWORD),
    GOLD("Gold", Items.GOLDEN_SWORD),
    DIAMOND("Diamond", Items.DIAMOND_SWORD),
    NETHERITE("Netherite", Items.NETHERITE_SWORD);

    private final String displayName;
    private final Item item;

    SwordFlexMaterial(String displayName, Item item) {
        this.displayName = displayName;
        this.item = item;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Builds a new one-item stack of the paired sword on every call.
     */
    public ItemStack createItemStack() {
        return new ItemStack(item);
    }

    /**
     * Wraps backwards through the constants: WOOD gives (0 − 1 + 6) % 6 = 5, which is NETHERITE.
     */
    public SwordFlexMaterial previous() {
        SwordFlexMaterial[] values = values();
        return values[(ordinal() - 1 + values.length) % values.length];
    }

    /**
     * Wraps forwards, so NETHERITE.next() is WOOD.
     */
    public SwordFlexMaterial next() {
        SwordFlexMaterial[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
