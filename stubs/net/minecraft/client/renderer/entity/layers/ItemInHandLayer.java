// Stand-in for the game's third-person held-item layer, the target of a mixin.
package net.minecraft.client.renderer.entity.layers;

public class ItemInHandLayer {
}
