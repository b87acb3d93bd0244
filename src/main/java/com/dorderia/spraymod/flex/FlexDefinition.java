/*
 * Pairs an expression entry with its animation type and a supplier for its item stack, and rejects
 * a null component at construction.
 */
package com.dorderia.spraymod.flex;

import com.dorderia.spraymod.expression.ExpressionEntry;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public record FlexDefinition(
    ExpressionEntry entry,

    FlexAnimationType animationType,

    Supplier<ItemStack> itemFactory

) {

    public FlexDefinition {
        if (entry == null) {
            throw new IllegalArgumentException("Flex entry cannot be null");
        }

        if (animationType == null) {
            throw new IllegalArgumentException("Flex animation type cannot be null");
        }

        if (itemFactory == null) {
            throw new IllegalArgumentException("Flex item factory cannot be null");
        }
    }

    /**
     * Calls the supplier on every request and turns a null result into ItemStack.EMPTY, so this
     * method never returns null.
     */
    public ItemStack createItemStack() {
        ItemStack itemStack = itemFactory.get();
        return itemStack == null ? ItemStack.EMPTY : itemStack;
    }
}
