/*
 * Runs a pixel editor for a square spray image in a fixed 856 by 482 virtual layout, which UiScale
 * translates and scales to fit the real window. Each frame converts the mouse into virtual
 * coordinates and stores it for hover checks. It then draws the tabs, both side panels, the canvas
 * and any open overlay, and lets the base Screen draw the two EditBox widgets in real pixels.
 * Mouse and key handlers give the shortcuts overlay, the colour picker and the naming dialog first
 * claim, in that order, before the hit tests, which repeat the drawing coordinates. Pixels, brush
 * size, active colour and undo history live in SprayEditorCanvas, while this screen keeps the
 * tool, palette, picker and dialog state and writes saved sprays as PNG files.
 */
package com.dorderia.spraymod.client;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * ============================================================
 * SETUP AND PURPOSE
 * ============================================================
 *
 * Spray Editor screen.
 *
 * Layout:
 * - Tabs: SPRAYS, SETTINGS, EDITOR
 * - Tool buttons
 * - Brush size controls
 * - 128 x 128 pixel canvas
 * - Colour palette
 * - Custom colour picker
 * - Import Base Image
 * - Save
 * - Back
 *
 * Save behaviour:
 * - Clicking SAVE first opens a centred naming dialog.
 * - The dialog uses the normal Minecraft/vanilla text box height.
 * - The name limit is 10 characters.
 */
public class SprayEditorScreen extends Screen {
    private static final int PANEL_WIDTH = 118;

    private static final int BUTTON_WIDTH = 100;

    private static final int BUTTON_HEIGHT = 20;

    private static final int TOOL_BUTTON_HEIGHT = 22;

    private static final int TOOL_BUTTON_GAP = 10;

    private static final int ACTION_BUTTON_GAP = 34;

    /**
     * Hovered buttons grow by 8% around their centre: a 100 by 20 button draws 108 by 22 (20 ×
     * 1.08 = 21.6 rounds to 22), shifted left 4 and up 1 virtual pixel so it stays centred.
     */
    private static final float BUTTON_HOVER_SCALE = 1.08F;

    private static final int TAB_WIDTH = 108;

    private static final int TAB_HEIGHT = 24;

    private static final int TAB_SPACING = 14;

    /**
     * Used only to centre the tab strip: three tabs of 108 plus two gaps of 14 give 352, so the
     * strip starts at 428 − 176 = 252.
     */
    private static final int TAB_COUNT = 3;

    private static final int TAB_Y = 12;

    private static final int TAB_SPRAYS_COLOUR = 0xFF20D96B;

    private static final int TAB_SETTINGS_COLOUR = 0xFF9A9FA8;

    private static final int TAB_EDITOR_COLOUR = 0xFF2F8CFF;

    private static final int TAB_INACTIVE_BACKGROUND = 0xFF292D33;

    private static final float TAB_HOVER_SCALE = 1.08F;

    private static final int COLOUR_SWATCH_SIZE = 20;

    private static final int PICKER_WIDTH = 286;

    private static final int PICKER_HEIGHT = 230;

    private static final int PICKER_SV_SIZE = 150;

    private static final int PICKER_HUE_HEIGHT = 14;

    private static final int HEX_FIELD_WIDTH = 82;

    private static final int HEX_FIELD_HEIGHT = 18;

    /**
     * Static and mutable: the picker's DONE button and Enter key overwrite entries in place, so an
     * edited swatch is shared by every editor screen while the class stays loaded. Drawn four per
     * row, so these twelve entries fill three rows.
     */
    private static final int[] COLOUR_PALETTE =
            {
                    0xFFFFFFFF,
                    0xFF000000,
                    0xFFFF5555,
                    0xFFFFAA00,
                    0xFFFFFF55,
                    0xFF55FF55,
                    0xFF55FFFF,
                    0xFF5555FF,
                    0xFFAA55FF,
                    0xFFFF55FF,
                    0xFF8B5A2B,
                    0xFFAAAAAA
            };

    /**
     * Shared by the name EditBox's max length, the dialog counter and the save checks;
     * createNamedDestination also keeps a base name plus any numeric suffix within this many
     * characters.
     */
    private static final int SPRAY_NAME_LIMIT = 10;

    private static final int NAME_DIALOG_WIDTH = 240;

    private static final int NAME_DIALOG_HEIGHT = 118;

    private static final int NAME_FIELD_WIDTH = 190;

    private static final int NAME_FIELD_HEIGHT = 20;

    /**
     * Screen to return to on BACK, Escape or K; when null a new library screen is opened instead,
     * and when it is a SprayLibraryScreen the tab buttons reuse it.
     */
    private final Screen parentScreen;

    /**
     * Holds the pixels, brush size, active colour and undo/redo history; this screen forwards
     * input to it and reads it back for drawing.
     */
    private final SprayEditorCanvas canvas = new SprayEditorCanvas();

    private SprayEditorTool selectedTool = SprayEditorTool.PENCIL;

    /**
     * True only between a canvas press with PENCIL or ERASER and the left-button release, so drags
     * continue a stroke only for those tools and endStroke runs once per stroke.
     */
    private boolean drawing = false;

    private String statusMessage = "Ready";

    /**
     * Epoch milliseconds until which the status line is shown; the initial 0 keeps the default
     * message hidden until the first showStatus call.
     */
    private long statusMessageUntil = 0L;

    private EditBox sprayNameField;

    private boolean namingDialogOpen = false;

    /**
     * Mouse position in virtual layout coordinates, refreshed at the start of every render and
     * read by the tab and button drawing for hover effects.
     */
    private int lastMouseX = 0;

    private int lastMouseY = 0;

    private boolean colourPickerOpen = false;

    /**
     * Palette slot the open picker edits, or -1 when no picker is open; the commit paths check the
     * range before writing.
     */
    private int editingColourIndex = -1;

    /**
     * Hue, saturation and brightness of the picker colour, each from 0 to 1 as java.awt.Color uses
     * them; the square maps saturation to x and brightness to inverted y, and the bar maps hue to
     * x.
     */
    private float pickerHue = 0.0F;

    private float pickerSaturation = 1.0F;

    private float pickerBrightness = 1.0F;

    /**
     * Swatch colour captured when the picker opens; it seeds the picker's HSB values and the
     * initial HEX text.
     */
    private int pickerOriginalColour = 0xFFFFFFFF;

    /**
     * Set when a press lands on the square or the hue bar, so later drags keep updating that
     * control after the pointer leaves it; both flags are cleared on release and whenever the
     * picker opens or closes.
     */
    private boolean draggingPickerSV = false;

    private boolean draggingPickerHue = false;

    private EditBox hexColourField;

    /**
     * While true the shortcuts overlay is drawn on top, and the next left click or any key press
     * is swallowed.
     */
    private boolean shortcutsOpen = false;

    public SprayEditorScreen(Screen parentScreen) {
        super(Component.literal("Spray Editor"));

        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();

        // Same scale and origin that extractRenderState uses; the widgets are drawn after the
        // scaled pose is popped, so they need real pixel positions computed from these.
        float uiScale = UiScale.compute(this.width, this.height);
        float originX = UiScale.originX(this.width, uiScale);
        float originY = UiScale.originY(this.height, uiScale);

        // Saving uses an in-screen overlay. Keep this one EditBox for naming the spray.
        // It is converted from virtual 856x482 coordinates into real screen pixels so it follows the UI scale.
        final float virtualFieldX = 333.0F;
        // 333 and 237 are the dialog's x of 308 plus 25 and its y of 182 plus 55, which places the
        // field under the NAME label at 216 and above the buttons at 264.
        final float virtualFieldY = 237.0F;

        int fieldX = Math.round(originX + (virtualFieldX * uiScale));
        int fieldY = Math.round(originY + (virtualFieldY * uiScale));

        // Width and height stay at a fixed 190 by 20 real pixels, unlike the HEX field below,
        // which scales with the UI.
        sprayNameField = new EditBox(
                this.font,
                fieldX,
                fieldY,
                NAME_FIELD_WIDTH,
                NAME_FIELD_HEIGHT,
                Component.literal("Spray name")
        );

        sprayNameField.setMaxLength(SPRAY_NAME_LIMIT);
        sprayNameField.setHint(Component.literal("Enter spray name"));
        // init runs again after a resize, so visibility and activity come from the current dialog
        // flag instead of defaulting to hidden.
        sprayNameField.visible = namingDialogOpen;
        sprayNameField.active = namingDialogOpen;

        this.addRenderableWidget(sprayNameField);

        // A resize reruns init, and an open dialog keeps its field shown and focused.
        if (namingDialogOpen) {
            setFocused(sprayNameField);
        }

        // PICKER HEX FIELD, build as a vanilla EditBox so it accepts keyboard input/paste.
        // Position matches the virtual right-side HEX row, then converted into real pixels.
        final int pickerLeft = 285;
        // 285 and 126 are the picker panel's virtual origin, also used by drawColourPicker and the
        // picker hit tests; the HEX box lands at 469, 238, just below the HEX label drawn at 229.
        final int pickerTop = 126;
        final float virtualHexX = pickerLeft + 184.0F;
        final float virtualHexY = pickerTop + 112.0F;

        int hexX = Math.round(originX + (virtualHexX * uiScale));
        int hexY = Math.round(originY + (virtualHexY * uiScale));

        // The size scales with the UI but never drops below 40 by 16 real pixels: at a scale of
        // 0.5 the box is 41 by 16, because 18 × 0.5 = 9 is raised to the floor.
        hexColourField = new EditBox(
                this.font,
                hexX,
                hexY,
                Math.max(40, Math.round(HEX_FIELD_WIDTH * uiScale)),
                Math.max(16, Math.round(HEX_FIELD_HEIGHT * uiScale)),
                Component.literal("HEX colour")
        );

        // Seven characters allow a leading # plus six hex digits, the only length
        // onHexColourChanged acts on.
        hexColourField.setMaxLength(7);
        hexColourField.setHint(Component.literal("#00B9FF"));
        // The responder runs on every text change, which keeps the picker's HSB values in step
        // with typed or pasted hex.
        hexColourField.setResponder(this::onHexColourChanged);
        // Hidden and inactive until openColourPicker shows it; after a resize it follows the
        // current picker flag.
        hexColourField.visible = colourPickerOpen;
        hexColourField.active = colourPickerOpen;

        this.addRenderableWidget(hexColourField);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Mouse comes in as real screen pixels. Convert it back into the virtual GUI space
        // so every existing button/click check can stay focused on the 856x482 layout.
        lastMouseX = (int) toVirtualX(mouseX);
        lastMouseY = (int) toVirtualY(mouseY);

        // Whole Spray Editor UI is laid out for a 856x482 canvas, then scaled to fit any
        // real window size with a translate/scale around the manual renders.
        float uiScale = UiScale.compute(this.width, this.height);
        float originX = UiScale.originX(this.width, uiScale);
        float originY = UiScale.originY(this.height, uiScale);

        // Paints the whole real window first, so the margins outside the scaled virtual area are
        // covered as well.
        graphics.fill(0, 0, this.width, this.height, 0xFF181818);
        // Everything up to popMatrix is drawn in virtual units; with translate before scale, a
        // virtual point v lands at origin + v × scale.
        graphics.pose().pushMatrix();
        graphics.pose().translate(originX, originY);
        graphics.pose().scale(uiScale, uiScale);

        // Draw order sets stacking: panels and canvas first, then the status line, then the
        // overlays, so each overlay's dimming fill covers what came before.
        drawTabs(graphics);
        drawLeftPanel(graphics);
        drawRightPanel(graphics);
        drawCanvas(graphics);

        // The status line at the bottom centre (428, 464) disappears three seconds after
        // showStatus.
        if (System.currentTimeMillis() < statusMessageUntil) {
            graphics.centeredText(
                    this.font,
                    statusMessage,
                    428,
                    464,
                    0xFF00FF66
            );
        }

        if (namingDialogOpen) {
            drawNamingDialog(graphics);
        }

        if (colourPickerOpen) {
            drawColourPicker(graphics);
        }

        if (shortcutsOpen) {
            drawShortcutsOverlay(graphics);
        }

        graphics.pose().popMatrix();

        // The base Screen draws the EditBox widgets after the pose is popped, so they appear above
        // the manual overlays at their real-pixel positions.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Inverse of the render transform: subtract the origin, then divide by the scale. With a scale
     * of 2 and an origin of 0, a real x of 856 maps to virtual 428, the layout centre; the scale
     * is recomputed on each call so it matches the current window.
     */
    private double toVirtualX(double realX) {
        float uiScale = UiScale.compute(this.width, this.height);
        float originX = UiScale.originX(this.width, uiScale);

        return (realX - originX) / uiScale;
    }

    private double toVirtualY(double realY) {
        float uiScale = UiScale.compute(this.width, this.height);
        float originY = UiScale.originY(this.height, uiScale);

        return (realY - originY) / uiScale;
    }

    /**
     * The panel is 250 by 188, centred on the layout centre (428, 241), so it spans x 303 to 553
     * and y 147 to 335; the full-area translucent fill underneath dims the editor.
     */
    private void drawShortcutsOverlay(GuiGraphicsExtractor graphics) {
        int width = 250;
        int height = 188;
        int left = 428 - (width / 2);
        int top = 241 - (height / 2);

        graphics.fill(0, 0, 856, 482, 0xA0000000);
        graphics.fill(left - 2, top - 2, left + width + 2, top + height + 2, 0xFF547A9A);
        graphics.fill(left, top, left + width, top + height, 0xFF20242A);

        graphics.centeredText(
                this.font,
                "EDITOR SHORTCUTS",
                428,
                top + 12,
                0xFFFFFFFF
        );

        // Eight rows 17 apart, starting 38 below the top; the last row sits at 147 + 38 + 7 × 17 =
        // 304, clear of the footer at 317.
        int textX = left + 24;
        int textY = top + 38;
        int gap = 17;

        graphics.text(this.font, "B / P   Pencil", textX, textY, 0xFFFFFFFF);
        textY += gap;

        graphics.text(this.font, "E       Eraser", textX, textY, 0xFFFFFFFF);
        textY += gap;

        graphics.text(this.font, "F       Fill", textX, textY, 0xFFFFFFFF);
        textY += gap;

        graphics.text(this.font, "I       Colour Picker", textX, textY, 0xFFFFFFFF);
        textY += gap;

        graphics.text(this.font, "CTRL+Z  Undo", textX, textY, 0xFFFFFFFF);
        textY += gap;

        graphics.text(this.font, "CTRL+Y  Redo", textX, textY, 0xFFFFFFFF);
        textY += gap;

        graphics.text(this.font, "CTRL+S  Save", textX, textY, 0xFFFFFFFF);
        textY += gap;

        graphics.text(this.font, "K       Back / Close Editor", textX, textY, 0xFFFFFFFF);

        graphics.centeredText(
                this.font,
                "Press H or ESC to close",
                428,
                top + height - 18,
                0xFF9FB7CA
        );
    }

    /**
     * The dialog box is 240 by 118 at (308, 182), centred on (428, 241); the grey border comes
     * from a slightly larger fill drawn behind it.
     */
    private void drawNamingDialog(GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, 856, 482, 0xB0000000);

        final int dialogX = 308;
        final int dialogY = 182;

        graphics.fill(
                dialogX - 2,
                dialogY - 2,
                dialogX + NAME_DIALOG_WIDTH + 2,
                dialogY + NAME_DIALOG_HEIGHT + 2,
                0xFF8A8F98
        );

        graphics.fill(
                dialogX,
                dialogY,
                dialogX + NAME_DIALOG_WIDTH,
                dialogY + NAME_DIALOG_HEIGHT,
                0xFF20242A
        );

        graphics.centeredText(
                this.font,
                "SAVE CUSTOM SPRAY",
                428,
                dialogY + 12,
                0xFFFFFFFF
        );

        graphics.text(
                this.font,
                "NAME",
                dialogX + 25,
                dialogY + 34,
                0xFFB8BDC6
        );

        // Counter such as "7 / 10", right-aligned 25 pixels inside the dialog edge by subtracting
        // its rendered width; it turns yellow once the text reaches the limit.
        String countText = sprayNameField == null
                ? "0 / " + SPRAY_NAME_LIMIT
                : sprayNameField.getValue().length() + " / " + SPRAY_NAME_LIMIT;

        graphics.text(
                this.font,
                countText,
                dialogX + NAME_DIALOG_WIDTH - 25 - this.font.width(countText),
                dialogY + 34,
                sprayNameField != null && sprayNameField.getValue().length() >= SPRAY_NAME_LIMIT
                        ? 0xFFFFD21F
                        : 0xFF9CA3AD
        );

        // The two 92-wide buttons at y 264 start at x 328 and 436; handleNamingDialogClick tests
        // the same rectangles.
        int buttonY = dialogY + 82;

        drawButton(
                graphics,
                "SAVE",
                dialogX + 20,
                buttonY,
                92,
                BUTTON_HEIGHT,
                0xFF225533
        );

        drawButton(
                graphics,
                "CANCEL",
                dialogX + NAME_DIALOG_WIDTH - 20 - 92,
                buttonY,
                92,
                BUTTON_HEIGHT,
                0xFF444444
        );
    }

    /**
     * Starts with an empty name each time and gives the field keyboard focus so typing goes
     * straight into it; the flag is set before the null check, so the overlay state changes even
     * when the field is null.
     */
    private void openNamingDialog() {
        namingDialogOpen = true;

        if (sprayNameField == null) {
            return;
        }

        sprayNameField.setValue("");
        sprayNameField.visible = true;
        sprayNameField.active = true;
        sprayNameField.setFocused(true);
        setFocused(sprayNameField);
    }

    /**
     * Clearing screen focus stops later key presses from being sent to the hidden field.
     */
    private void closeNamingDialog() {
        namingDialogOpen = false;

        if (sprayNameField == null) {
            return;
        }

        sprayNameField.setFocused(false);
        sprayNameField.visible = false;
        sprayNameField.active = false;
        setFocused(null);
    }

    /**
     * EDITOR is always drawn as the selected tab; the strip starts at 252 and each tab sits 122
     * further right (108 + 14).
     */
    private void drawTabs(GuiGraphicsExtractor graphics) {
        int totalWidth = (TAB_WIDTH * TAB_COUNT) + (TAB_SPACING * (TAB_COUNT - 1));
        int startX = 428 - (totalWidth / 2);

        drawTab(graphics, startX, "▧  SPRAYS", false, TAB_SPRAYS_COLOUR);
        drawTab(graphics, startX + TAB_WIDTH + TAB_SPACING, "⚙  SETTINGS", false, TAB_SETTINGS_COLOUR);
        drawTab(graphics, startX + ((TAB_WIDTH + TAB_SPACING) * 2), "✎  EDITOR", true, TAB_EDITOR_COLOUR);
    }

    private void drawTab(GuiGraphicsExtractor graphics, int x, String label, boolean selected, int accentColour) {
        // Hover growth is suppressed while the picker or naming dialog is open, so the tabs do not
        // react under those overlays.
        boolean hovered = !colourPickerOpen && !namingDialogOpen && isInside(lastMouseX, lastMouseY, x, TAB_Y, TAB_WIDTH, TAB_HEIGHT);

        int drawWidth = hovered
                ? Math.round(TAB_WIDTH * TAB_HOVER_SCALE)
                : TAB_WIDTH;

        int drawHeight = hovered
                ? Math.round(TAB_HEIGHT * TAB_HOVER_SCALE)
                : TAB_HEIGHT;

        // Centres the enlarged tab on its normal rectangle: 108 × 1.08 rounds to 117 and 24 × 1.08
        // to 26, so it moves left 4 and up 1.
        int drawX = x - ((drawWidth - TAB_WIDTH) / 2);
        int drawY = TAB_Y - ((drawHeight - TAB_HEIGHT) / 2);

        // A selected tab gets the accent fill and white text; the others get the dark background
        // and accent-coloured text, and every tab gets a 2-pixel accent underline.
        graphics.fill(drawX, drawY, drawX + drawWidth, drawY + drawHeight, selected ? accentColour : TAB_INACTIVE_BACKGROUND);
        graphics.fill(drawX, drawY + drawHeight - 2, drawX + drawWidth, drawY + drawHeight, accentColour);

        graphics.centeredText(
                this.font,
                label,
                drawX + (drawWidth / 2),
                drawY + ((drawHeight - this.font.lineHeight) / 2) + 1,
                selected ? 0xFFFFFFFF : accentColour
        );
    }

    /**
     * Uses the same positions as drawTabs. SPRAYS and SETTINGS leave the editor, while a click on
     * EDITOR is consumed without action so it does not fall through to the other hit tests.
     */
    private boolean handleTabClick(double mouseX, double mouseY) {
        int totalWidth = (TAB_WIDTH * TAB_COUNT) + (TAB_SPACING * (TAB_COUNT - 1));
        int startX = 428 - (totalWidth / 2);

        int spraysX = startX;
        int settingsX = startX + TAB_WIDTH + TAB_SPACING;
        int editorX = startX + ((TAB_WIDTH + TAB_SPACING) * 2);

        if (isInside(mouseX, mouseY, spraysX, TAB_Y, TAB_WIDTH, TAB_HEIGHT)) {
            openLibraryTab(false);
            return true;
        }

        if (isInside(mouseX, mouseY, settingsX, TAB_Y, TAB_WIDTH, TAB_HEIGHT)) {
            openLibraryTab(true);
            return true;
        }

        if (isInside(mouseX, mouseY, editorX, TAB_Y, TAB_WIDTH, TAB_HEIGHT)) {
            return true;
        }

        return false;
    }

    /**
     * Reuses the parent library screen when the editor was opened from one, and otherwise builds a
     * new one; it passes false for the sprays tab or true for settings to showTab before showing
     * the screen.
     */
    private void openLibraryTab(boolean settings) {
        SprayLibraryScreen library;

        if (parentScreen instanceof SprayLibraryScreen existingLibrary) {
            library = existingLibrary;
        } else {
            library = new SprayLibraryScreen();
        }

        library.showTab(settings);

        Minecraft.getInstance().setScreenAndShow(library);
    }

    /**
     * The click handlers recompute this vertical layout: tools from y 68 in steps of 32, then an 8
     * gap and a 16 label step to the brush row, then undo, redo and clear at +37, +32 and +32. Any
     * step changed here must also change in handleToolButtons, handleBrushButtons and
     * handleHistoryButtons.
     */
    private void drawLeftPanel(GuiGraphicsExtractor graphics) {
        int x = 12;
        int y = 68;

        graphics.text(this.font, "TOOLS", x, y - 16, 0xFFAAAAAA);

        for (SprayEditorTool tool : SprayEditorTool.values()) {
            drawToolButton(graphics, tool, x, y);
            y += TOOL_BUTTON_HEIGHT + TOOL_BUTTON_GAP;
        }

        y += 8;

        graphics.text(this.font, "BRUSH SIZE", x, y, 0xFFAAAAAA);
        y += 16;

        drawButton(graphics, "-", x, y, 28, BUTTON_HEIGHT, 0xFF444444);

        // Brush size is centred at x 66, midway between the minus button (12 to 40) and the plus
        // button (90 to 118).
        graphics.centeredText(
                this.font,
                Integer.toString(canvas.getBrushSize()),
                x + 54,
                y + 6,
                0xFFFFFFFF
        );

        drawButton(graphics, "+", x + 78, y, 28, BUTTON_HEIGHT, 0xFF444444);

        y += 37;

        // Undo and redo dim to dark grey when the canvas has no history in that direction; the
        // buttons stay clickable and report that instead.
        drawButton(
                graphics,
                "↶ UNDO",
                x,
                y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                canvas.canUndo() ? 0xFF2F6FAE : 0xFF292929
        );

        y += 32;

        drawButton(
                graphics,
                "↷ REDO",
                x,
                y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                canvas.canRedo() ? 0xFF6A4FB3 : 0xFF292929
        );

        y += 32;

        drawButton(
                graphics,
                "🗑 CLEAR",
                x,
                y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                0xFF8A3030
        );
    }

    /**
     * Swatches sit in four columns 25 apart from (744, 68), so index 5 is column 1, row 1 at (769,
     * 93). After the 88 step, the ACTIVE preview starts at 156 and the action buttons sit at 218,
     * 252, 286 and 320, matching handleActionButtons.
     */
    private void drawRightPanel(GuiGraphicsExtractor graphics) {
        int x = 744;
        int y = 68;
        final int spacing = 25;

        graphics.text(this.font, "COLOURS", x, y - 16, 0xFFAAAAAA);

        for (int index = 0; index < COLOUR_PALETTE.length; index++) {
            int column = index % 4;
            int row = index / 4;

            int swatchX = x + (column * spacing);
            int swatchY = y + (row * spacing);

            int colour = COLOUR_PALETTE[index];
            // Every swatch equal to the active colour gets the green border, so duplicate palette
            // colours are highlighted together.
            boolean selected = colour == canvas.getActiveColour();

            graphics.fill(
                    swatchX - 2,
                    swatchY - 2,
                    swatchX + COLOUR_SWATCH_SIZE + 2,
                    swatchY + COLOUR_SWATCH_SIZE + 2,
                    selected ? 0xFF00FF66 : 0xFF777777
            );

            graphics.fill(
                    swatchX,
                    swatchY,
                    swatchX + COLOUR_SWATCH_SIZE,
                    swatchY + COLOUR_SWATCH_SIZE,
                    colour
            );
        }

        y += 88;

        graphics.text(this.font, "ACTIVE", x, y, 0xFFAAAAAA);

        graphics.fill(x, y + 15, x + 54, y + 42, canvas.getActiveColour());

        y += 62;

        drawButton(graphics, "📁 IMPORT", x, y, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF6E49A8);

        y += ACTION_BUTTON_GAP;

        drawButton(graphics, "💾 SAVE", x, y, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF238A4A);

        y += ACTION_BUTTON_GAP;

        drawButton(graphics, "← BACK", x, y, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF3D4652);

        y += ACTION_BUTTON_GAP;

        drawButton(graphics, "H  SHORTCUTS", x, y, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF365A78);
    }

    /**
     * The selected tool is shown by brightening its colour by 22%: the pencil's 0xFFB8862D becomes
     * 0xFFE0A337, with channels 184, 134 and 45 scaled to 224, 163 and 55.
     */
    private void drawToolButton(GuiGraphicsExtractor graphics, SprayEditorTool tool, int x, int y) {
        boolean selected = selectedTool == tool;

        drawButton(
                graphics,
                getToolIconLabel(tool),
                x,
                y,
                BUTTON_WIDTH,
                TOOL_BUTTON_HEIGHT,
                selected ? brightenColour(getToolColour(tool), 1.22F) : getToolColour(tool)
        );
    }

    /**
     * Matches keywords in the upper-cased display name, and the first match wins, so order matters
     * for names containing several keywords; a name matching none falls back to a star plus the
     * name.
     */
    private String getToolIconLabel(SprayEditorTool tool) {
        String name = tool.getDisplayName().toUpperCase(Locale.ROOT);

        if (name.contains("PENCIL")) {
            return "✏ PENCIL";
        }

        if (name.contains("ERASER")) {
            return "⌫ ERASER";
        }

        if (name.contains("FILL")) {
            return "▣ FILL";
        }

        if (name.contains("LINE")) {
            return "╱ LINE";
        }

        if (name.contains("RECT")) {
            return "▭ RECT";
        }

        if (name.contains("CIRCLE") || name.contains("ELLIPSE")) {
            return "○ CIRCLE";
        }

        if (name.contains("PICK") || name.contains("EYE")) {
            return "◉ PICK";
        }

        return "✦ " + name;
    }

    /**
     * Checks keywords in the same order as getToolIconLabel, so a tool's label and colour come
     * from the same branch; unmatched tools get a neutral slate.
     */
    private int getToolColour(SprayEditorTool tool) {
        String name = tool.getDisplayName().toUpperCase(Locale.ROOT);

        if (name.contains("PENCIL")) {
            return 0xFFB8862D;
        }

        if (name.contains("ERASER")) {
            return 0xFFB84D6A;
        }

        if (name.contains("FILL")) {
            return 0xFF2F78B7;
        }

        if (name.contains("LINE")) {
            return 0xFF258D9C;
        }

        if (name.contains("RECT")) {
            return 0xFF7250B0;
        }

        if (name.contains("CIRCLE") || name.contains("ELLIPSE")) {
            return 0xFF3D8D62;
        }

        if (name.contains("PICK") || name.contains("EYE")) {
            return 0xFFB14F9B;
        }

        return 0xFF4D5663;
    }

    /**
     * Scales each colour channel by the factor and caps it at 255 while keeping alpha unchanged; a
     * channel at 0 stays 0 whatever the factor.
     */
    private int brightenColour(int colour, float factor) {
        int alpha = (colour >>> 24) & 0xFF;
        int red = (colour >>> 16) & 0xFF;
        int green = (colour >>> 8) & 0xFF;
        int blue = colour & 0xFF;

        red = Math.min(255, Math.round(red * factor));
        green = Math.min(255, Math.round(green * factor));
        blue = Math.min(255, Math.round(blue * factor));

        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Hover is tested against the unscaled rectangle in virtual coordinates, the same rectangle
     * the click handlers use, so the enlarged drawing never changes what counts as a hit. The
     * one-pixel frame is white when hovered and grey otherwise, and the hovered fill is brightened
     * by 15%.
     */
    private void drawButton(GuiGraphicsExtractor graphics, String text, int x, int y, int width, int height, int colour) {
        boolean hovered = isInside(lastMouseX, lastMouseY, x, y, width, height);

        int drawWidth = hovered
                ? Math.round(width * BUTTON_HOVER_SCALE)
                : width;

        int drawHeight = hovered
                ? Math.round(height * BUTTON_HOVER_SCALE)
                : height;

        int drawX = x - ((drawWidth - width) / 2);
        int drawY = y - ((drawHeight - height) / 2);

        graphics.fill(
                drawX - 1,
                drawY - 1,
                drawX + drawWidth + 1,
                drawY + drawHeight + 1,
                hovered ? 0xFFFFFFFF : 0xFF888888
        );

        graphics.fill(
                drawX,
                drawY,
                drawX + drawWidth,
                drawY + drawHeight,
                hovered ? brightenColour(colour, 1.15F) : colour
        );

        graphics.centeredText(
                this.font,
                text,
                drawX + (drawWidth / 2),
                drawY + ((drawHeight - this.font.lineHeight) / 2) + 1,
                0xFFFFFFFF
        );
    }

    /**
     * With a CANVAS_SIZE of 128, getCanvasScale gives 3, so the canvas is drawn 384 virtual pixels
     * square at (236, 49).
     */
    private void drawCanvas(GuiGraphicsExtractor graphics) {
        int scale = getCanvasScale();
        int displaySize = SprayEditorCanvas.CANVAS_SIZE * scale;

        int canvasX = getCanvasScreenX(displaySize);
        int canvasY = getCanvasScreenY(displaySize);

        /*
         Pull all 16,384 canvas pixels in one go and run colour-runs together so a flat
         background spans a few fills per row instead of up to 128 per row.
         Pixels that match exactly join the run; transparent pixels are skipped so the
         background checkerboard still shows through.

         The preview applies a coarse 5-bit-per-channel quantisation to a copy of the
         pixels; the canvas image itself is left unchanged.
         */
        BufferedImage image = canvas.getImage();
        // getRGB returns default ARGB pixels in row-major order, so row y starts at index y ×
        // CANVAS_SIZE; this array is a copy, so the quantising below does not touch the image.
        int[] pixels = image.getRGB(0, 0, SprayEditorCanvas.CANVAS_SIZE, SprayEditorCanvas.CANVAS_SIZE, null, 0, SprayEditorCanvas.CANVAS_SIZE);

        boolean fullyOpaque = true;

        // One pass both detects any pixel that is not fully opaque and quantises the copy; the
        // checkerboard is drawn only when at least one pixel has alpha below 255.
        for (int index = 0; index < pixels.length; index++) {
            int colour = pixels[index];

            int alpha = (colour >>> 24) & 0xFF;
            if (alpha != 0xFF) {
                fullyOpaque = false;
            }

            pixels[index] = quantisePreviewColour(colour);
        }

        if (!fullyOpaque) {
            // Checker squares are eight image pixels wide and at least 8 virtual pixels; at scale
            // 3 that is 24, giving 16 squares per side, and the min calls clip any square that
            // would overrun the canvas edge.
            int checkerSize = Math.max(scale * 8, 8);

            for (int y = 0; y < displaySize; y += checkerSize) {
                for (int x = 0; x < displaySize; x += checkerSize) {
                    boolean dark = ((x / checkerSize) + (y / checkerSize)) % 2 == 0;

                    graphics.fill(
                            canvasX + x,
                            canvasY + y,
                            Math.min(canvasX + x + checkerSize, canvasX + displaySize),
                            Math.min(canvasY + y + checkerSize, canvasY + displaySize),
                            dark ? 0xFF666666 : 0xFF999999
                    );
                }
            }
        }

        for (int imageY = 0; imageY < SprayEditorCanvas.CANVAS_SIZE; imageY++) {
            int rowStart = imageY * SprayEditorCanvas.CANVAS_SIZE;
            int imageX = 0;

            while (imageX < SprayEditorCanvas.CANVAS_SIZE) {
                int colour = pixels[rowStart + imageX];
                int alpha = (colour >>> 24) & 0xFF;

                // Fully transparent pixels draw nothing, so the checkerboard shows through; partly
                // transparent pixels are filled with their own alpha and blend over it.
                if (alpha == 0) {
                    imageX++;
                    continue;
                }

                // A run grows while the next pixel is identical in all four channels, alpha
                // included; quantising first lets near-equal colours merge into longer runs. Each
                // run becomes one fill covering runEnd − imageX pixels at the current scale.
                int runEnd = imageX + 1;

                while (runEnd < SprayEditorCanvas.CANVAS_SIZE && pixels[rowStart + runEnd] == colour) {
                    runEnd++;
                }

                graphics.fill(
                        canvasX + (imageX * scale),
                        canvasY + (imageY * scale),
                        canvasX + (runEnd * scale),
                        canvasY + ((imageY + 1) * scale),
                        colour
                );

                imageX = runEnd;
            }
        }

        // Four 3-pixel white strips frame the canvas just outside its area, leaving the image
        // itself uncovered.
        graphics.fill(canvasX - 3, canvasY - 3, canvasX + displaySize + 3, canvasY, 0xFFFFFFFF);
        graphics.fill(canvasX - 3, canvasY + displaySize, canvasX + displaySize + 3, canvasY + displaySize + 3, 0xFFFFFFFF);
        graphics.fill(canvasX - 3, canvasY, canvasX, canvasY + displaySize, 0xFFFFFFFF);
        graphics.fill(canvasX + displaySize, canvasY, canvasX + displaySize + 3, canvasY + displaySize, 0xFFFFFFFF);
    }

    /**
     * Clears the low three bits of each colour channel and keeps alpha: 0xFF7F3A09 becomes
     * 0xFF783808.
     */
    private static int quantisePreviewColour(int argb) {
        int alpha = argb & 0xFF000000;

        int red = ((argb >>> 16) & 0xFF) & 0xF8;
        int green = ((argb >>> 8) & 0xFF) & 0xF8;
        int blue = (argb & 0xFF) & 0xF8;

        return alpha | (red << 16) | (green << 8) | blue;
    }

    /**
     * Ignores out-of-range indices, then converts the swatch colour to HSB so the controls start
     * on it. White gives hue 0, saturation 0 and brightness 1, which puts the square's cursor at
     * its top-left corner; the drag flags are reset so an old drag does not carry over.
     */
    private void openColourPicker(int index) {
        if (index < 0 || index >= COLOUR_PALETTE.length) {
            return;
        }

        editingColourIndex = index;
        pickerOriginalColour = COLOUR_PALETTE[index];

        int red = (pickerOriginalColour >> 16) & 0xFF;
        int green = (pickerOriginalColour >> 8) & 0xFF;
        int blue = pickerOriginalColour & 0xFF;

        float[] hsb = Color.RGBtoHSB(red, green, blue, null);

        pickerHue = hsb[0];
        pickerSaturation = hsb[1];
        pickerBrightness = hsb[2];

        colourPickerOpen = true;
        draggingPickerSV = false;
        draggingPickerHue = false;

        if (hexColourField != null) {
            // Shows the colour as # plus six upper-case hex digits with alpha dropped, so
            // 0xFF20D96B shows as #20D96B.
            hexColourField.setValue(String.format(
                    Locale.ROOT,
                    "#%06X",
                    pickerOriginalColour & 0x00FFFFFF
            ));
            hexColourField.visible = true;
            hexColourField.active = true;
            // Not auto-focused; the user clicks the field to type.
            hexColourField.setFocused(false);
        }
    }

    /**
     * Called whenever the field's value changes (typed, pasted, cleared, etc). Updates the
     * picker only if the value is a complete 6-digit hex; partial input is left untouched
     * so the preview doesn't jump as the user types "1", "1A", "1A2"...
     */
    private void onHexColourChanged(String value) {
        if (value == null) {
            return;
        }

        String cleaned = value.trim();

        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }

        // After an optional leading # is removed, only exactly six characters are parsed: #1A2B3C
        // gives red 26, green 43 and blue 60 before conversion to HSB, while non-hex text such as
        // 12345G throws and is ignored below.
        if (cleaned.length() != 6) {
            return;
        }

        try {
            int rgb = Integer.parseInt(cleaned, 16);

            int red = (rgb >> 16) & 0xFF;
            int green = (rgb >> 8) & 0xFF;
            int blue = rgb & 0xFF;

            float[] hsb = Color.RGBtoHSB(red, green, blue, null);

            pickerHue = hsb[0];
            pickerSaturation = hsb[1];
            pickerBrightness = hsb[2];
        } catch (NumberFormatException ignored) {
            // Invalid hex, leave picker state as-is so the preview stays sane.
        }
    }

    /**
     * Serves both cancel and commit; it never writes the palette or canvas itself, so cancelling
     * discards the HSB edits by leaving them unwritten. Focus is cleared so keys stop going to the
     * hidden HEX field.
     */
    private void closeColourPicker() {
        colourPickerOpen = false;
        editingColourIndex = -1;
        draggingPickerSV = false;
        draggingPickerHue = false;

        if (hexColourField != null) {
            hexColourField.setFocused(false);
            hexColourField.visible = false;
            hexColourField.active = false;
        }

        this.setFocused(null);
    }

    /**
     * Converts the current HSB to RGB and forces full opacity, so committed palette colours always
     * have alpha 255.
     */
    private int getPickerColour() {
        int rgb = Color.HSBtoRGB(pickerHue, pickerSaturation, pickerBrightness);

        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /**
     * The panel is 286 by 230 at (285, 126), centred on (428, 241). The same positions are
     * repeated in init, updatePickerSV, updatePickerHue and handleColourPickerClick, so they must
     * change together.
     */
    private void drawColourPicker(GuiGraphicsExtractor graphics) {
        int left = 285;
        int top = 126;

        graphics.fill(
                0,
                0,
                856,
                482,
                0x99000000
        );

        graphics.fill(
                left,
                top,
                left + PICKER_WIDTH,
                top + PICKER_HEIGHT,
                0xFF171A20
        );

        graphics.fill(
                left,
                top,
                left + PICKER_WIDTH,
                top + 2,
                0xFF00D8FF
        );

        graphics.centeredText(
                this.font,
                "CHOOSE COLOUR",
                left + (PICKER_WIDTH / 2),
                top + 10,
                0xFFFFFFFF
        );

        int svX = left + 16;
        int svY = top + 31;

        // The square is drawn as a 50 by 50 grid of 3-pixel cells at the current hue; columns step
        // saturation from 0 to 1 and rows step brightness from 1 down to 0, both ends included
        // because of the division by samples − 1.
        int samples = 50;
        float cell = PICKER_SV_SIZE / (float) samples;

        for (int sy = 0; sy < samples; sy++) {
            float brightness = 1.0F - (sy / (float) (samples - 1));

            for (int sx = 0; sx < samples; sx++) {
                float saturation = sx / (float) (samples - 1);

                int colour = 0xFF000000 | (Color.HSBtoRGB(pickerHue, saturation, brightness) & 0x00FFFFFF);

                // Both edges of each cell are rounded from the same float positions, so
                // neighbouring cells share an edge and leave no gaps.
                int x1 = Math.round(svX + (sx * cell));
                int y1 = Math.round(svY + (sy * cell));
                int x2 = Math.round(svX + ((sx + 1) * cell));
                int y2 = Math.round(svY + ((sy + 1) * cell));

                graphics.fill(x1, y1, x2, y2, colour);
            }
        }

        // The cursor is a 7-pixel white square with a 3-pixel black centre, placed saturation ×
        // 150 across and (1 − brightness) × 150 down; full saturation and brightness put it at the
        // top-right corner (451, 157).
        int cursorX = svX + Math.round(pickerSaturation * PICKER_SV_SIZE);
        int cursorY = svY + Math.round((1.0F - pickerBrightness) * PICKER_SV_SIZE);

        graphics.fill(cursorX - 3, cursorY - 3, cursorX + 4, cursorY + 4, 0xFFFFFFFF);
        graphics.fill(cursorX - 1, cursorY - 1, cursorX + 2, cursorY + 2, 0xFF000000);

        int hueX = svX;
        int hueY = svY + PICKER_SV_SIZE + 12;

        // 72 bars across 150 pixels with integer division, so bar widths vary between 2 and 3
        // pixels; hue runs from 0 to exactly 1 in the last bar, which is red again.
        int hueSegments = 72;

        for (int i = 0; i < hueSegments; i++) {
            float hue = i / (float) (hueSegments - 1);

            int colour = 0xFF000000 | (Color.HSBtoRGB(hue, 1.0F, 1.0F) & 0x00FFFFFF);

            int x1 = hueX + (i * PICKER_SV_SIZE / hueSegments);
            int x2 = hueX + ((i + 1) * PICKER_SV_SIZE / hueSegments);

            graphics.fill(
                    x1,
                    hueY,
                    x2,
                    hueY + PICKER_HUE_HEIGHT,
                    colour
            );
        }

        // The hue cursor is a 5-pixel-wide white bar reaching 2 pixels above and below the strip.
        int hueCursorX = hueX + Math.round(pickerHue * PICKER_SV_SIZE);

        graphics.fill(hueCursorX - 2, hueY - 2, hueCursorX + 3, hueY + PICKER_HUE_HEIGHT + 2, 0xFFFFFFFF);

        int current = getPickerColour();

        int previewX = left + 184;
        int previewY = top + 42;

        graphics.text(
                this.font,
                "PREVIEW",
                previewX,
                previewY - 12,
                0xFFAAAAAA
        );

        graphics.fill(
                previewX,
                previewY,
                previewX + 82,
                previewY + 48,
                current
        );

        // The HEX value lives in a real EditBox (see hexColourField) - just draw the
        // label here and let the widget render itself.
        graphics.text(
                this.font,
                "HEX",
                previewX,
                previewY + 61,
                0xFFAAAAAA
        );

        graphics.text(
                this.font,
                "Drag the square",
                previewX,
                previewY + 98,
                0xFF8F98A8
        );

        graphics.text(
                this.font,
                "and hue bar",
                previewX,
                previewY + 110,
                0xFF8F98A8
        );

        // The buttons sit at y 326: CANCEL spans x 455 to 503 and DONE 509 to 557, the same
        // rectangles handleColourPickerClick tests.
        int buttonY = top + PICKER_HEIGHT - 30;

        // CANCEL + DONE kept compact (48x18 each) and anchored to the bottom-right of the picker.
        drawButton(
                graphics,
                "CANCEL",
                left + 170,
                buttonY,
                48,
                18,
                0xFF454A55
        );

        drawButton(
                graphics,
                "DONE",
                left + 224,
                buttonY,
                48,
                18,
                0xFF168C55
        );
    }

    /**
     * Maps a virtual mouse point onto the square and clamps it, so dragging outside keeps the
     * nearest edge value; at (376, 232) saturation and brightness both become 0.5.
     */
    private void updatePickerSV(double mouseX, double mouseY) {
        int left = 285;
        int top = 126;

        int svX = left + 16;
        int svY = top + 31;

        pickerSaturation = clamp01((mouseX - svX) / PICKER_SV_SIZE);
        pickerBrightness = 1.0F - clamp01((mouseY - svY) / PICKER_SV_SIZE);

        syncHexFieldFromPicker();
    }

    /**
     * The hue bar shares the square's left edge at 301 and its width of 150, so a mouse x of 376
     * gives hue 0.5; y is ignored, so vertical drift during a drag has no effect.
     */
    private void updatePickerHue(double mouseX) {
        int left = 285;

        int hueX = left + 16;

        pickerHue = clamp01((mouseX - hueX) / PICKER_SV_SIZE);

        syncHexFieldFromPicker();
    }

    /**
     * Push the current picker colour into the HEX field so the live preview stays in sync
     * as the user drags the saturation/brightness square or the hue bar. Avoids overwriting
     * mid-edit if the user is currently typing into the field.
     */
    private void syncHexFieldFromPicker() {
        if (hexColourField == null || hexColourField.isFocused()) {
            return;
        }

        String formatted = String.format(
                Locale.ROOT,
                "#%06X",
                getPickerColour() & 0x00FFFFFF
        );

        // Writes only when the text differs, ignoring case, so an unchanged colour leaves the
        // field's text and cursor as they are.
        if (!formatted.equalsIgnoreCase(hexColourField.getValue())) {
            hexColourField.setValue(formatted);
        }
    }

    /**
     * Also narrows to float, the type the HSB fields use.
     */
    private float clamp01(double value) {
        return (float) Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * The picker is modal: this method returns true for every click, including clicks outside the
     * panel, so nothing behind it reacts. Because mouseClicked returns before the base Screen sees
     * the click, the HEX field has to be focused here by hand.
     */
    private boolean handleColourPickerClick(double mouseX, double mouseY) {
        int left = 285;
        int top = 126;

        int svX = left + 16;
        int svY = top + 31;

        // A press on the square or the bar starts a drag for that control and applies the pressed
        // position at once.
        if (isInside(mouseX, mouseY, svX, svY, PICKER_SV_SIZE, PICKER_SV_SIZE)) {
            draggingPickerSV = true;
            updatePickerSV(mouseX, mouseY);
            return true;
        }

        int hueY = svY + PICKER_SV_SIZE + 12;

        if (isInside(mouseX, mouseY, svX, hueY, PICKER_SV_SIZE, PICKER_HUE_HEIGHT)) {
            draggingPickerHue = true;
            updatePickerHue(mouseX);
            return true;
        }

        // The hit box uses the virtual 82 by 18 HEX size at (469, 238), the position init gives
        // the real field.
        if (isInside(mouseX, mouseY, left + 184, top + 112, HEX_FIELD_WIDTH, HEX_FIELD_HEIGHT)) {
            // Make the HEX EditBox the actively-typing field and consume the click.
            if (hexColourField != null) {
                hexColourField.setFocused(true);
                this.setFocused(hexColourField);
            }

            return true;
        }

        int buttonY = top + PICKER_HEIGHT - 30;

        if (isInside(mouseX, mouseY, left + 170, buttonY, 48, 18)) {
            closeColourPicker();
            return true;
        }

        if (isInside(mouseX, mouseY, left + 224, buttonY, 48, 18)) {
            // DONE writes the colour into the edited slot, makes it the active colour and switches
            // to the pencil; the Enter path in keyPressed repeats these steps.
            if (editingColourIndex >= 0 && editingColourIndex < COLOUR_PALETTE.length) {
                int colour = getPickerColour();
                COLOUR_PALETTE[editingColourIndex] = colour;

                canvas.setActiveColour(colour);
                selectedTool = SprayEditorTool.PENCIL;

                showStatus("Colour " + String.format(Locale.ROOT, "#%06X", colour & 0x00FFFFFF));
            }

            closeColourPicker();
            return true;
        }

        return true;
    }

    /**
     * Left clicks are converted to virtual coordinates and offered to the overlays first. The
     * shortcuts overlay closes on any click, the picker takes every click, and the naming dialog
     * handles its buttons and passes other clicks to the base Screen so its EditBox can be
     * clicked. Only with no overlay open do the tab, canvas, tool, brush, history, colour and
     * action hit tests run, in that order, each ending the chain when it claims the click.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Right and middle clicks skip the editor's hit tests entirely.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubled);
        }

        double mouseX = toVirtualX(event.x());
        double mouseY = toVirtualY(event.y());

        if (shortcutsOpen) {
            shortcutsOpen = false;
            return true;
        }

        if (colourPickerOpen) {
            return handleColourPickerClick(mouseX, mouseY);
        }

        if (namingDialogOpen) {
            if (handleNamingDialogClick(mouseX, mouseY)) {
                return true;
            }

            // Let EditBox widget clicks still reach the dialog.
            return super.mouseClicked(event, doubled);
        }

        if (handleTabClick(mouseX, mouseY)) {
            return true;
        }

        if (handleCanvasPress(mouseX, mouseY)) {
            return true;
        }

        if (handleToolButtons(mouseX, mouseY)) {
            return true;
        }

        if (handleBrushButtons(mouseX, mouseY)) {
            return true;
        }

        if (handleHistoryButtons(mouseX, mouseY)) {
            return true;
        }

        if (handleColourButtons(mouseX, mouseY)) {
            return true;
        }

        if (handleActionButtons(mouseX, mouseY)) {
            return true;
        }

        return super.mouseClicked(event, doubled);
    }

    /**
     * Picker drags update only the control the press started on; a drag that began elsewhere in
     * the picker falls through. Canvas strokes continue only while drawing is set, and points
     * outside the canvas are skipped without ending the stroke, so it resumes when the pointer
     * comes back.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        if (colourPickerOpen && event.button() == 0) {
            double mouseX = toVirtualX(event.x());
            double mouseY = toVirtualY(event.y());

            if (draggingPickerSV) {
                updatePickerSV(mouseX, mouseY);
                return true;
            }

            if (draggingPickerHue) {
                updatePickerHue(mouseX);
                return true;
            }
        }

        if (namingDialogOpen) {
            return super.mouseDragged(event, offsetX, offsetY);
        }

        if (!drawing || event.button() != 0) {
            return super.mouseDragged(event, offsetX, offsetY);
        }

        int[] canvasPoint = screenToCanvas(toVirtualX(event.x()), toVirtualY(event.y()));

        if (canvasPoint != null) {
            canvas.continueStroke(selectedTool, canvasPoint[0], canvasPoint[1]);
        }

        return true;
    }

    /**
     * A release while the picker is open always ends both picker drags. endStroke runs only when a
     * stroke is in progress, so a release after a fill or eyedropper click does nothing here.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && colourPickerOpen) {
            draggingPickerSV = false;
            draggingPickerHue = false;
            return true;
        }

        if (event.button() == 0 && drawing) {
            drawing = false;
            canvas.endStroke();
            return true;
        }

        return super.mouseReleased(event);
    }

    /**
     * Keys follow the same overlay priority as clicks: the shortcuts overlay swallows every key
     * and closes on H or Escape, and H opens it only when neither the picker nor the naming dialog
     * is open. Keys the picker and dialog do not handle go to the base Screen, which delivers
     * typing to the focused EditBox.
     */
    @Override
    public boolean keyPressed(KeyEvent input) {
        if (shortcutsOpen) {
            if (input.key() == GLFW.GLFW_KEY_H || input.key() == GLFW.GLFW_KEY_ESCAPE) {
                shortcutsOpen = false;
                return true;
            }

            return true;
        }

        if (!colourPickerOpen && !namingDialogOpen && input.key() == GLFW.GLFW_KEY_H) {
            shortcutsOpen = true;
            return true;
        }

        if (colourPickerOpen) {
            if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
                closeColourPicker();
                return true;
            }

            if (input.key() == GLFW.GLFW_KEY_ENTER || input.key() == GLFW.GLFW_KEY_KP_ENTER) {
                // Enter commits exactly like the DONE button, just as Escape above cancels like
                // CANCEL.
                if (editingColourIndex >= 0 && editingColourIndex < COLOUR_PALETTE.length) {
                    int colour = getPickerColour();
                    COLOUR_PALETTE[editingColourIndex] = colour;

                    canvas.setActiveColour(colour);
                    selectedTool = SprayEditorTool.PENCIL;

                    showStatus("Colour " + String.format(Locale.ROOT, "#%06X", colour & 0x00FFFFFF));
                }

                closeColourPicker();
                return true;
            }

            return super.keyPressed(input);
        }

        if (namingDialogOpen) {
            if (input.key() == GLFW.GLFW_KEY_ENTER || input.key() == GLFW.GLFW_KEY_KP_ENTER) {
                saveNamedSpray();
                return true;
            }

            if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
                closeNamingDialog();
                return true;
            }

            return super.keyPressed(input);
        }

        // The editor shortcuts below run only with no overlay open. Ctrl+Z and Ctrl+Y are consumed
        // silently when there is nothing to undo or redo, while the buttons show a message in that
        // case.
        boolean controlDown = (input.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;

        if (controlDown && input.key() == GLFW.GLFW_KEY_Z) {
            if (canvas.canUndo()) {
                canvas.undo();
                showStatus("Undo");
            }

            return true;
        }

        if (controlDown && input.key() == GLFW.GLFW_KEY_Y) {
            if (canvas.canRedo()) {
                canvas.redo();
                showStatus("Redo");
            }

            return true;
        }

        if (controlDown && input.key() == GLFW.GLFW_KEY_S) {
            openNamingDialog();
            return true;
        }

        // The tool letters are tested after the Ctrl combinations and do not check modifiers, so
        // Ctrl+Z, Ctrl+Y and Ctrl+S never reach them.
        if (input.key() == GLFW.GLFW_KEY_B || input.key() == GLFW.GLFW_KEY_P) {
            selectedTool = SprayEditorTool.PENCIL;
            showStatus("Pencil selected");
            return true;
        }

        if (input.key() == GLFW.GLFW_KEY_E) {
            selectedTool = SprayEditorTool.ERASER;
            showStatus("Eraser selected");
            return true;
        }

        if (input.key() == GLFW.GLFW_KEY_F) {
            selectedTool = SprayEditorTool.FILL;
            showStatus("Fill selected");
            return true;
        }

        if (input.key() == GLFW.GLFW_KEY_I) {
            selectedTool = SprayEditorTool.EYEDROPPER;
            showStatus("Picker selected");
            return true;
        }

        // Escape is handled here rather than by the base Screen, so it goes through closeEditor to
        // the parent or library screen.
        if (input.key() == GLFW.GLFW_KEY_ESCAPE || input.key() == GLFW.GLFW_KEY_K) {
            closeEditor();
            return true;
        }

        return super.keyPressed(input);
    }

    /**
     * Tests only the two buttons; a false return lets mouseClicked pass the click on to the
     * widgets.
     */
    private boolean handleNamingDialogClick(double mouseX, double mouseY) {
        int dialogX = 308;
        int dialogY = 182;

        int buttonY = dialogY + 82;

        if (isInside(mouseX, mouseY, dialogX + 20, buttonY, 92, BUTTON_HEIGHT)) {
            saveNamedSpray();
            return true;
        }

        if (isInside(mouseX, mouseY, dialogX + NAME_DIALOG_WIDTH - 20 - 92, buttonY, 92, BUTTON_HEIGHT)) {
            closeNamingDialog();
            return true;
        }

        return false;
    }

    /**
     * Every tool starts with beginStroke at the pressed pixel, but only PENCIL and ERASER then
     * enter the drawing state, so FILL and EYEDROPPER act once per click and their drags are
     * ignored.
     */
    private boolean handleCanvasPress(double mouseX, double mouseY) {
        int[] canvasPoint = screenToCanvas(mouseX, mouseY);

        if (canvasPoint == null) {
            return false;
        }

        canvas.beginStroke(selectedTool, canvasPoint[0], canvasPoint[1]);

        drawing = selectedTool == SprayEditorTool.PENCIL || selectedTool == SprayEditorTool.ERASER;

        if (selectedTool == SprayEditorTool.FILL) {
            showStatus("Area filled");
        } else if (selectedTool == SprayEditorTool.EYEDROPPER) {
            showStatus("Colour picked");
        }

        return true;
    }

    /**
     * Walks SprayEditorTool.values() in the same order and steps as drawLeftPanel, so the n-th
     * button selects the n-th tool.
     */
    private boolean handleToolButtons(double mouseX, double mouseY) {
        int x = 12;
        int y = 68;

        for (SprayEditorTool tool : SprayEditorTool.values()) {
            if (isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, TOOL_BUTTON_HEIGHT)) {
                selectedTool = tool;
                showStatus(tool.getDisplayName() + " selected");
                return true;
            }

            y += TOOL_BUTTON_HEIGHT + TOOL_BUTTON_GAP;
        }

        return false;
    }

    private boolean handleBrushButtons(double mouseX, double mouseY) {
        int x = 12;
        // Must match drawLeftPanel: each tool row takes 32 (22 + 10), then the 8 gap and the 16
        // label step give +24. With four tools that is 68 + 128 + 24 = 220.
        int y = 68 + (SprayEditorTool.values().length * (TOOL_BUTTON_HEIGHT + TOOL_BUTTON_GAP)) + 24;

        if (isInside(mouseX, mouseY, x, y, 28, BUTTON_HEIGHT)) {
            // The size is stepped by one and read back afterwards, so the status shows whatever
            // value the canvas accepted.
            canvas.setBrushSize(canvas.getBrushSize() - 1);
            showStatus("Brush size: " + canvas.getBrushSize());
            return true;
        }

        if (isInside(mouseX, mouseY, x + 78, y, 28, BUTTON_HEIGHT)) {
            canvas.setBrushSize(canvas.getBrushSize() + 1);
            showStatus("Brush size: " + canvas.getBrushSize());
            return true;
        }

        return false;
    }

    /**
     * Undo sits 37 below the brush row, with redo and clear 32 apart after it, matching
     * drawLeftPanel.
     */
    private boolean handleHistoryButtons(double mouseX, double mouseY) {
        int x = 12;
        int y = 68
                + (SprayEditorTool.values().length * (TOOL_BUTTON_HEIGHT + TOOL_BUTTON_GAP))
                + 24
                + 37;

        if (isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            if (canvas.canUndo()) {
                canvas.undo();
                showStatus("Undo");
            } else {
                showStatus("Nothing to undo");
            }

            return true;
        }

        y += 32;

        if (isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            if (canvas.canRedo()) {
                canvas.redo();
                showStatus("Redo");
            } else {
                showStatus("Nothing to redo");
            }

            return true;
        }

        y += 32;

        if (isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // Clearing runs without a confirmation step.
            canvas.clear();
            showStatus("Canvas cleared");
            return true;
        }

        return false;
    }

    /**
     * A click on a swatch makes it the active colour and selects the pencil; a click on a swatch
     * that already holds the active colour opens the picker to edit that slot instead.
     */
    private boolean handleColourButtons(double mouseX, double mouseY) {
        int x = 744;
        int y = 68;
        final int spacing = 25;

        for (int index = 0; index < COLOUR_PALETTE.length; index++) {
            int column = index % 4;
            int row = index / 4;

            int swatchX = x + (column * spacing);
            int swatchY = y + (row * spacing);

            if (isInside(mouseX, mouseY, swatchX, swatchY, COLOUR_SWATCH_SIZE, COLOUR_SWATCH_SIZE)) {
                int clickedColour = COLOUR_PALETTE[index];

                if (canvas.getActiveColour() == clickedColour) {
                    openColourPicker(index);
                } else {
                    canvas.setActiveColour(clickedColour);
                    selectedTool = SprayEditorTool.PENCIL;

                    showStatus("Colour " + String.format(Locale.ROOT, "#%06X", clickedColour & 0x00FFFFFF));
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Starts at 218 because drawRightPanel reaches it from 68 + 88 + 62, and the buttons follow
     * every 34 pixels.
     */
    private boolean handleActionButtons(double mouseX, double mouseY) {
        int x = 744;
        int y = 218;

        if (isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            importBaseImage();
            return true;
        }

        y += ACTION_BUTTON_GAP;

        if (isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            openNamingDialog();
            return true;
        }

        y += ACTION_BUTTON_GAP;

        if (isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            closeEditor();
            return true;
        }

        y += ACTION_BUTTON_GAP;

        if (isInside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            shortcutsOpen = true;
            return true;
        }

        return false;
    }

    /**
     * A cancelled dialog or blank path returns without a message. ImageIO.read returns null when
     * no installed reader recognises the file, which is reported as unsupported; read errors are
     * reported as failed and printed.
     */
    private void importBaseImage() {
        String selectedFile = openImageDialog();

        if (selectedFile == null || selectedFile.isBlank()) {
            return;
        }

        try {
            BufferedImage image = ImageIO.read(Path.of(selectedFile).toFile());

            if (image == null) {
                showStatus("Unsupported image");
                return;
            }

            canvas.setImage(image);

            showStatus("Base image imported");
        } catch (IOException exception) {
            showStatus("Import failed");
            exception.printStackTrace();
        }
    }

    /**
     * The five filter patterns are allocated on the LWJGL memory stack and freed when the try
     * block ends, so the dialog call must stay inside it; flip sets the limit to the five entries
     * written. The dialog blocks until the user picks a file or cancels, and returns null on
     * cancel.
     */
    private String openImageDialog() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(5);

            filters.put(stack.UTF8("*.png"));
            filters.put(stack.UTF8("*.jpg"));
            filters.put(stack.UTF8("*.jpeg"));
            filters.put(stack.UTF8("*.bmp"));
            filters.put(stack.UTF8("*.gif"));

            filters.flip();

            return TinyFileDialogs.tinyfd_openFileDialog(
                    "Import Base Image",
                    "",
                    filters,
                    "PNG, JPG, JPEG, BMP or GIF",
                    false
            );
        }
    }

    /**
     * Checks the trimmed name, writes the canvas to a unique PNG in the spray folder, then closes
     * the dialog and moves to the library. An IOException from creating the folder or writing the
     * file leaves the dialog open with a failure status.
     */
    private void saveNamedSpray() {
        if (sprayNameField == null) {
            return;
        }

        String enteredName = sprayNameField.getValue().trim();

        if (enteredName.isEmpty()) {
            showStatus("Enter a spray name");
            sprayNameField.setFocused(true);
            return;
        }

        if (enteredName.length() > SPRAY_NAME_LIMIT) {
            showStatus("Name must be " + SPRAY_NAME_LIMIT + " characters or fewer");
            return;
        }

        try {
            Path sprayFolder = CustomSprayLoader.getSprayFolder();

            Files.createDirectories(sprayFolder);

            Path destination = createNamedDestination(sprayFolder, enteredName);

            canvas.savePng(destination);

            closeNamingDialog();

            // If the custom spray folder setting is off, toggling turns it on; if it is already
            // on, the library is reloaded directly.
            if (!SpraySettings.isCustomSprayFolderEnabled()) {
                SpraySettings.toggleCustomSprayFolder();
            } else {
                SprayLibrary.reloadAvailableSprays();
            }

            // The final reload and the switch to a fresh SprayLibraryScreen are submitted to the
            // client's executor.
            Minecraft.getInstance().execute(() -> {
                SprayLibrary.reloadAvailableSprays();

                // After saving, the editor jumps straight into the spray library.
                Minecraft.getInstance().setScreenAndShow(new SprayLibraryScreen());
            });
        } catch (IOException exception) {
            showStatus("Save failed");
            exception.printStackTrace();
        }
    }

    /**
     * Uses the safe base name when that file is free; otherwise it tries _2, _3 and so on, cutting
     * the base so base plus suffix stays within the name limit. For a taken "abcdefghij" the next
     * tries are "abcdefgh_2.png" and then "abcdefgh_3.png"; from "_10" the base is cut to 7
     * characters, and it never drops below one.
     */
    private Path createNamedDestination(Path folder, String displayName) {
        String baseName = createSafeFileName(displayName);

        Path destination = folder.resolve(baseName + ".png");

        if (!Files.exists(destination)) {
            return destination;
        }

        int duplicateNumber = 2;

        while (true) {
            String suffix = "_" + duplicateNumber;

            int maximumBaseLength = Math.max(1, SPRAY_NAME_LIMIT - suffix.length());

            String shortenedBase = baseName.length() > maximumBaseLength
                    ? baseName.substring(0, maximumBaseLength)
                    : baseName;

            destination = folder.resolve(shortenedBase + suffix + ".png");

            if (!Files.exists(destination)) {
                return destination;
            }

            duplicateNumber++;
        }
    }

    /**
     * Keeps lower-cased ASCII letters and digits and turns each run of other characters into one
     * underscore, dropping leading and trailing ones. "My Spray!!" becomes "my_spray", while a
     * name with no ASCII letters or digits, such as "!!!", falls back to "spray".
     */
    private String createSafeFileName(String displayName) {
        StringBuilder result = new StringBuilder();

        boolean previousUnderscore = false;

        for (int index = 0; index < displayName.length(); index++) {
            char character = Character.toLowerCase(displayName.charAt(index));

            if ((character >= 'a' && character <= 'z') || (character >= '0' && character <= '9')) {
                result.append(character);
                previousUnderscore = false;
            } else if (!previousUnderscore && result.length() > 0) {
                result.append('_');
                previousUnderscore = true;
            }
        }

        while (result.length() > 0 && result.charAt(result.length() - 1) == '_') {
            result.deleteCharAt(result.length() - 1);
        }

        if (result.isEmpty()) {
            return "spray";
        }

        return result.toString();
    }

    private void closeEditor() {
        // Route back to wherever the editor was opened from, or to a new spray library.
        SprayLibrary.reloadAvailableSprays();

        Screen destination = parentScreen != null
                ? parentScreen
                : new SprayLibraryScreen();

        Minecraft.getInstance().setScreenAndShow(destination);
    }

    /**
     * Each call replaces any current message and restarts the three-second timer.
     */
    private void showStatus(String message) {
        statusMessage = message;
        statusMessageUntil = System.currentTimeMillis() + 3000L;
    }

    /**
     * Returns null outside the canvas. isInside includes the far edge, so a point exactly on the
     * right or bottom border gives index CANVAS_SIZE, which the clamp pulls back to the last
     * pixel: at scale 3, x 620 maps to (620 − 236) / 3 = 128 and becomes 127.
     */
    private int[] screenToCanvas(double mouseX, double mouseY) {
        int scale = getCanvasScale();

        int displaySize = SprayEditorCanvas.CANVAS_SIZE * scale;

        int canvasX = getCanvasScreenX(displaySize);
        int canvasY = getCanvasScreenY(displaySize);

        if (!isInside(mouseX, mouseY, canvasX, canvasY, displaySize, displaySize)) {
            return null;
        }

        int imageX = (int) ((mouseX - canvasX) / scale);
        int imageY = (int) ((mouseY - canvasY) / scale);

        imageX = Math.max(0, Math.min(SprayEditorCanvas.CANVAS_SIZE - 1, imageX));
        imageY = Math.max(0, Math.min(SprayEditorCanvas.CANVAS_SIZE - 1, imageY));

        return new int[]
                {
                        imageX,
                        imageY
                };
    }

    /**
     * Picks the largest whole scale from 1 to 3 that fits a 550 by 402 area; with a CANVAS_SIZE of
     * 128 that is 402 / 128 = 3 after integer division.
     */
    private int getCanvasScale() {
        int availableWidth = 550;
        int availableHeight = 402;

        int maximumDisplaySize = Math.min(availableWidth, availableHeight);

        return Math.max(1, Math.min(3, maximumDisplaySize / SprayEditorCanvas.CANVAS_SIZE));
    }

    private int getCanvasScreenX(int displaySize) {
        return (856 - displaySize) / 2;
    }

    /**
     * Centres the canvas vertically but never above y 38, keeping it below the tab strip, which
     * ends at 36.
     */
    private int getCanvasScreenY(int displaySize) {
        return Math.max(38, (482 - displaySize) / 2);
    }

    /**
     * Inclusive on all four edges, so a rectangle of width w accepts w + 1 positions along each
     * axis.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x
                && mouseX <= x + width
                && mouseY >= y
                && mouseY <= y + height;
    }

    /**
     * Opens the editor with the given screen as the target for BACK, Escape and K.
     */
    public static void open(Screen parentScreen) {
        Minecraft.getInstance().setScreenAndShow(new SprayEditorScreen(parentScreen));
    }
}
