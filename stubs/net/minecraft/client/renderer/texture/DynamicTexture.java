// Stand-in for the game's dynamic texture: holds its NativeImage; upload() takes a snapshot of the
// pixels as the GPU copy.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.awt.image.BufferedImage;
import java.util.function.Supplier;

public class DynamicTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;
    private BufferedImage uploaded;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
        upload();
    }

    public void upload() {
        uploaded = pixels.toBufferedImage();
    }

    public BufferedImage uploaded() {
        return uploaded;
    }

    @Override
    public String toString() {
        return label.get();
    }
}
