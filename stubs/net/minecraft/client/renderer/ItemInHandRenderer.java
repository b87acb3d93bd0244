// Stand-in for the game's first-person hand renderer, the target of a mixin.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
