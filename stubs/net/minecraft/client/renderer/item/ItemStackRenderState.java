// Stand-in for the game's held-item render state: the item and how it is shown.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemStack item = ItemStack.EMPTY;
    public ItemDisplayContext displayContext = ItemDisplayContext.FIXED;

    public void clear() {
        item = ItemStack.EMPTY;
        displayContext = ItemDisplayContext.FIXED;
    }
}
