// Stand-in for the game's GUI drawing: paints into a BufferedImage with AWT, through a JOML pose
// stack and a scissor. Drawing 3D entities does nothing.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Paints GUI drawing calls into one AWT image, so a frame can be saved and inspected.
 */
public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final TextureManager textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Shape> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(BufferedImage image, TextureManager textures) {
        this.image = image;
        this.graphics = image.createGraphics();
        this.textures = textures;
        graphics.setFont(Font.AWT_FONT);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void applyPose() {
        Matrix3x2f m = pose;
        graphics.setTransform(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        applyPose();
        graphics.setColor(new Color(colour, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The font argument is ignored here: text always uses the AWT font, whereas the game draws
     * with the font it is given.
     */
    public void text(Font font, String text, int x, int y, int colour) {
        applyPose();
        graphics.setColor(new Color(colour, true));
        graphics.drawString(text, x, y + 7);
    }

    public void centeredText(Font font, String text, int centreX, int y, int colour) {
        text(font, text, centreX - font.width(text) / 2, y, colour);
    }

    public void blit(RenderPipelines.Pipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    /** Draws the region (u, v, uWidth, vHeight) of the texture into the width x height box at x, y. */
    public void blit(RenderPipelines.Pipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage source = textures.image(texture);
        if (source == null) {
            return;
        }
        double sx = source.getWidth() / (double) textureWidth;
        double sy = source.getHeight() / (double) textureHeight;
        applyPose();
        graphics.drawImage(source, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy),
                (int) ((u + uWidth) * sx), (int) ((v + vHeight) * sy), null);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        applyPose();
        Shape clip = graphics.getTransform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1));
        scissors.push(clip);
        graphics.setTransform(new AffineTransform());
        graphics.setClip(clip);
    }

    public void disableScissor() {
        scissors.pop();
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.peek());
    }

    /**
     * Draws nothing in this stub, unlike the game, which renders the entity into the box.
     */
    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            Quaternionf cameraRotation, int x1, int y1, int x2, int y2) {
    }
}
