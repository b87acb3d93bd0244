// Stand-in for the game's render pipelines: names only.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final Pipeline GUI_TEXTURED = new Pipeline("gui_textured");

    private RenderPipelines() {
    }

    public record Pipeline(String name) {
    }
}
