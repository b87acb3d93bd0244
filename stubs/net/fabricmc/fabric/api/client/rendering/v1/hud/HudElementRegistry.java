// Stand-in for Fabric API's HUD element registry: elements drawn in registry order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Only addLast exists, and elements get a float tick delta where Fabric API passes a tick counter.
 */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) {
            throw new IllegalArgumentException("HUD element registered twice: " + id);
        }
    }

    public static void render(GuiGraphicsExtractor graphics, float tickDelta) {
        for (HudElement element : ELEMENTS.values()) {
            element.render(graphics, tickDelta);
        }
    }

    public interface HudElement {
        void render(GuiGraphicsExtractor graphics, float tickDelta);
    }
}
