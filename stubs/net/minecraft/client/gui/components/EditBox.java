// Stand-in for the game's text field: typed characters, backspace, a length limit, a responder
// told of each change, focus.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A text field that handles only typing, backspace and a length limit; unlike the game's field, it
 * has no cursor, selection or scrolling.
 */
public class EditBox {
    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private boolean focused;
    public boolean visible = true;
    public boolean active = true;

    /**
     * The message argument is ignored here.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean keyPressed(KeyEvent event) {
        if (!active || !focused || event.key() != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) {
            return false;
        }
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    public boolean charTyped(CharacterEvent event) {
        // Accepts the section sign, which the game's field rejects along with control characters
        // and delete.
        if (!active || !focused || event.codepoint() < ' ' || event.codepoint() == 127 || value.length() >= maxLength) {
            return false;
        }
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null;
        graphics.text(font, showHint ? hint.getString() : value, x + 4, y + (height - 8) / 2, showHint ? 0xFF808080 : 0xFFE0E0E0);
    }
}
