/*
 * Renders and drives a full-screen library menu with two pages: a grid of expressions (sprays and
 * Flexes) and a settings page. Both are laid out in virtual coordinates where x 428 is the centre
 * line and 856 the right edge. Each frame, extractRenderState maps the real mouse into that space,
 * stores it for hover checks, and draws either the settings content shifted by settingsScroll or
 * the library grid, preview, sword style panel and wheel loadout. mouseClicked converts clicks the
 * same way and passes them to a chain of hit tests that repeat the drawing maths, so each drawn
 * position has a twin used for clicking. Settings changes go straight to SpraySettings, while
 * library changes go to SprayLibrary and ExpressionLibrary.
 */
package com.dorderia.spraymod.client;

import com.dorderia.spraymod.UiSounds;
import com.dorderia.spraymod.client.render.GuiFlexModelRenderer;
import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.ExpressionType;
import com.dorderia.spraymod.expression.LibraryCategory;
import com.dorderia.spraymod.expression.flex.SwordFlex;
import com.dorderia.spraymod.expression.flex.SwordFlexSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

// Screen for browsing Spray Library content.
// Includes spray/Flex preview, category sidebar, settings page and wheel slot assignment.
public class SprayLibraryScreen extends Screen {
    /**
     * Base sizes only: the get* helpers near the end add fixed offsets, so the grid actually uses
     * a 70 unit card (64 + 6) on a 104 unit pitch (90 + 14) in 4 columns.
     */
    private static final int SPRAY_SIZE = 64;
    private static final int SPRAY_SPACING = 90;
    private static final int COLUMNS = 4;

    /**
     * Tab metrics also go through helpers: 108 wide, 24 high and 14 apart, giving a 352 unit strip
     * that starts at x 252 when centred on 428.
     */
    private static final int TAB_WIDTH = 100;
    private static final int TAB_HEIGHT = 22;
    private static final int TAB_SPACING = 12;
    private static final int TAB_COUNT = 3;

    /**
     * ARGB accents; the selected tab is filled with its accent, the others with the inactive
     * background plus a 2 unit accent underline.
     */
    private static final int TAB_SPRAYS_COLOUR = 0xFF20D96B;
    private static final int TAB_SETTINGS_COLOUR = 0xFF9A9FA8;
    private static final int TAB_EDITOR_COLOUR = 0xFF2F8CFF;
    private static final int TAB_INACTIVE_BACKGROUND = 0xFF292D33;

    /**
     * Hovered controls are drawn about 8% larger around the same centre, while their hit boxes
     * keep the unscaled size.
     */
    private static final float TAB_HOVER_SCALE = 1.08F;
    private static final float CATEGORY_HOVER_SCALE = 1.08F;
    private static final float ACTION_BUTTON_HOVER_SCALE = 1.08F;

    /**
     * Chooses which page is drawn and which click handlers run; false shows the library.
     */
    private boolean settingsPage = false;

    /**
     * Switches page and cancels any slider drag. On the settings page it keeps settingsScroll
     * clamped to 0..120; when leaving, it resets the scroll to 0.
     */
    public void setSettingsPage(boolean settingsPage) {
        this.settingsPage = settingsPage;
        this.draggingDelaySlider = false;
        this.settingsScroll = settingsPage ? Math.min(this.settingsScroll, this.getMaximumSettingsScroll()) : 0;
    }

    /**
     * Public alias of setSettingsPage.
     */
    public void showTab(boolean settingsPage) {
        setSettingsPage(settingsPage);
    }

    /**
     * Hit box sizes for the ENABLED/DISABLED toggles and for the checkbox and radio squares,
     * shared by drawing and by handleSettingsClick.
     */
    private static final int TOGGLE_WIDTH = 90;
    private static final int TOGGLE_HEIGHT = 20;
    private static final int CHECKBOX_SIZE = 14;
    private static final int RADIO_SIZE = 14;

    /**
     * Wheel slots become 62 units with an 80 unit pitch through the helpers; spray textures are
     * sampled as full 128 by 128 images.
     */
    private static final int WHEEL_SLOT_SIZE = 58;
    private static final int WHEEL_SLOT_SPACING = 74;
    private static final int SPRAY_TEXTURE_WIDTH = 128;
    private static final int SPRAY_TEXTURE_HEIGHT = 128;

    /**
     * Through the helpers, import and reload shrink to 82 and 88 wide and 18 high, while the
     * delete button grows to 108 by 22.
     */
    private static final int RELOAD_BUTTON_WIDTH = 110;
    private static final int RELOAD_BUTTON_HEIGHT = 20;

    private static final int IMPORT_BUTTON_WIDTH = 100;
    private static final int IMPORT_BUTTON_HEIGHT = 20;

    private static final int DELETE_BUTTON_WIDTH = 100;
    private static final int DELETE_BUTTON_HEIGHT = 20;

    /**
     * The delay slider track is 280 units wide. Its tick sound plays at most once per 45 ms, and
     * only after the value moves by at least 0.025.
     */
    private static final int DELAY_SLIDER_WIDTH = 280;
    private static final int DELAY_SLIDER_HEIGHT = 8;
    private static final int DELAY_SLIDER_KNOB_WIDTH = 10;
    private static final long SLIDER_SOUND_INTERVAL_NANOS = 45_000_000L;
    private static final double SLIDER_SOUND_VALUE_STEP = 0.025;

    /**
     * Category buttons resolve to 120 by 26 units, stacked every 34 units from y 92.
     */
    private static final int CATEGORY_WIDTH = 112;
    private static final int CATEGORY_HEIGHT = 24;
    private static final int CATEGORY_SPACING = 30;

    /**
     * The preview panel resolves to 148 by 160 at x 694 (856 - 148 - 14); the sword panel sits
     * below it at y 254.
     */
    private static final int PREVIEW_WIDTH = 138;
    private static final int PREVIEW_HEIGHT = 150;

    /**
     * After the helper offsets, the sword option arrows are 26 by 20 and the sword panel is 104
     * high.
     */
    private static final int SWORD_OPTION_BUTTON_WIDTH = 24;
    private static final int SWORD_OPTION_BUTTON_HEIGHT = 18;
    private static final int SWORD_CUSTOMISATION_HEIGHT = 96;

    /**
     * Star toggle area in the top-right corner of each card, 16 units square.
     */
    private static final int FAVOURITE_BUTTON_SIZE = 16;

    /**
     * Accent per category; getExpressionColour picks imported over Flex over spray.
     */
    private static final int COLOUR_SPRAYS = 0xFF20D96B;
    private static final int COLOUR_FLEXES = 0xFF2F8CFF;
    private static final int COLOUR_FAVOURITES = 0xFFFFC83D;
    private static final int COLOUR_IMPORTED = 0xFFC85CFF;
    private static final int COLOUR_ALL = 0xFF8A8F98;

    private static final int COLOUR_PANEL = 0xFF20242A;
    private static final int COLOUR_PANEL_SELECTED = 0xFF2A3038;

    /**
     * Hovered cards scale by 10% around their centre and rise 2 units. The border shows selection
     * (gold), then equipped (type colour), then neither.
     */
    private static final float HOVER_SCALE = 1.10F;
    private static final int HOVER_LIFT = 2;
    private static final int COLOUR_BORDER_NONE = 0xFF202020;
    private static final int COLOUR_BORDER_SELECTED = 0xFFFFD21F;

    /**
     * Category filter for the grid; clicking a category resets scroll and both selections.
     */
    private LibraryCategory selectedCategory = LibraryCategory.ALL;
    /**
     * Expression picked in the grid: it is what a wheel slot click equips, and what the preview
     * falls back to when nothing is hovered.
     */
    private ExpressionEntry selectedExpression = null;

    /**
     * Vertical offsets in layout units. settingsScroll stays within 0..120; libraryScroll is
     * clamped against the current entry count every frame.
     */
    private int settingsScroll = 0;
    private int libraryScroll = 0;
    /**
     * True between a left press on the delay slider and its release; mouseDragged only updates the
     * value while this holds.
     */
    private boolean draggingDelaySlider = false;
    /**
     * Time and value of the last slider tick sound; NaN makes the first move always pass the value
     * check.
     */
    private long lastSliderSoundNanos = 0L;
    private double lastSliderSoundValue = Double.NaN;
    /**
     * Content id of the selected spray, kept only while selectedExpression is a spray; the delete
     * button works from it.
     */
    private Identifier selectedLibrarySpray = null;
    /**
     * Status line under the toolbar, shown until reloadMessageUntil in wall-clock milliseconds;
     * the success flag picks green over red.
     */
    private String reloadMessage = "";
    private boolean reloadMessageSuccess = true;
    private long reloadMessageUntil = 0L;
    /**
     * Mouse position in layout units from the latest frame, so draw methods can decide hover
     * without receiving the mouse.
     */
    private int lastMouseX = 0;
    private int lastMouseY = 0;

    /**
     * Cached Flex preview state; resetFlexPreview clears the entity and id when the sword material
     * changes.
     */
    private ItemEntity flexPreviewItemEntity = null;
    private Level flexPreviewLevel = null;
    private Identifier flexPreviewFlexId = null;

    public SprayLibraryScreen() {
        super(Component.literal("Spray Library"));
    }

    @Override
    protected void init() {
        super.init();
        SprayLibrary.reloadAvailableSprays();
        ExpressionLibrary.reload();

        // Drops a selected spray that vanished during the reload, so the delete button cannot
        // target a missing id.
        if (selectedLibrarySpray != null && !SprayLibrary.getAvailableSprays().contains(selectedLibrarySpray)) {
            selectedLibrarySpray = null;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // toVirtualX/Y recompute the same scale and origin, so drawing and input share one
        // mapping.
        float uiScale = UiScale.compute(this.width, this.height);
        float originX = UiScale.originX(this.width, uiScale);
        float originY = UiScale.originY(this.height, uiScale);

        // Truncated to whole layout units for the hover checks made while drawing.
        int vMouseX = (int) toVirtualX(mouseX);
        int vMouseY = (int) toVirtualY(mouseY);

        this.lastMouseX = vMouseX;
        this.lastMouseY = vMouseY;

        // The background fills the whole real window before the transform, so any area outside the
        // scaled layout is covered too.
        graphics.fill(0, 0, this.width, this.height, 0xFF202020);

        // Everything below draws in layout units: translate to the origin, then scale.
        graphics.pose().pushMatrix();
        graphics.pose().translate(originX, originY);
        graphics.pose().scale(uiScale, uiScale);

        drawTabs(graphics);

        if (settingsPage) {
            // Clips the settings content to the band between y 40 and 482 so scrolled rows stay
            // below the tabs. The translate by -settingsScroll moves content up, matching the +
            // settingsScroll in handleSettingsClick.
            graphics.enableScissor(0, 40, 856, 482);
            graphics.pose().pushMatrix();
            graphics.pose().translate(0.0F, -this.settingsScroll);
            renderSettings(graphics);
            graphics.pose().popMatrix();
            graphics.disableScissor();
        } else {
            renderSprays(graphics, vMouseX, vMouseY, partialTick);
        }

        graphics.pose().popMatrix();

        // Called after popping the transform, so any standard widgets render in real screen
        // coordinates.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Inverse of the render transform: (real - origin) / scale. Example: with scale 2 and origin
     * 100, real x 956 maps to layout x 428.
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
     * Centres three equal tabs on x 428: 3 * 108 + 2 * 14 = 352, so they start at 252, 374 and
     * 496; handleTabClick repeats this maths.
     */
    private void drawTabs(GuiGraphicsExtractor graphics) {
        int tabWidth = getTabWidth();
        int tabSpacing = getTabSpacing();
        int totalWidth = TAB_COUNT * tabWidth + (TAB_COUNT - 1) * tabSpacing;
        int startX = 428 - (totalWidth / 2);

        drawTab(graphics, startX, "▧  SPRAYS", !settingsPage, TAB_SPRAYS_COLOUR);
        drawTab(graphics, startX + tabWidth + tabSpacing, "⚙  SETTINGS", settingsPage, TAB_SETTINGS_COLOUR);
        // The editor tab is never drawn selected, because clicking it opens another screen.
        drawTab(graphics, startX + (tabWidth + tabSpacing) * 2, "✎  EDITOR", false, TAB_EDITOR_COLOUR);
    }

    private void drawTab(GuiGraphicsExtractor graphics, int x, String label, boolean selected, int accentColour) {
        int tabWidth = getTabWidth();
        int tabHeight = getTabHeight();
        int tabY = getTabY();
        // Hover tests the unscaled box, so the enlarged drawing never changes the hover result.
        boolean hovered = isInside(this.lastMouseX, this.lastMouseY, x, tabY, tabWidth, tabHeight);

        // Grows around the same centre: 108 becomes round(116.64) = 117, and drawX moves left by
        // (117 - 108) / 2 = 4, with integer division dropping the odd unit.
        int drawWidth = hovered ? Math.round(tabWidth * TAB_HOVER_SCALE) : tabWidth;
        int drawHeight = hovered ? Math.round(tabHeight * TAB_HOVER_SCALE) : tabHeight;
        int drawX = x - (drawWidth - tabWidth) / 2;
        int drawY = tabY - (drawHeight - tabHeight) / 2;

        graphics.fill(drawX, drawY, drawX + drawWidth, drawY + drawHeight, selected ? accentColour : TAB_INACTIVE_BACKGROUND);
        // 2 unit accent strip along the bottom edge.
        graphics.fill(drawX, drawY + drawHeight - 2, drawX + drawWidth, drawY + drawHeight, accentColour);
        drawScaledCenteredString(
                graphics,
                this.font,
                label,
                drawX + drawWidth / 2,
                drawY + (drawHeight - this.font.lineHeight) / 2 + 1,
                selected ? 0xFFFFFFFF : accentColour
        );
    }

    /**
     * Draws the library page in order: header, toolbar, sidebar and status line, then the clipped
     * grid, then the preview, sword panel and wheel loadout outside the grid clip.
     */
    private void renderSprays(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        drawScaledCenteredString(graphics, this.font, "EXPRESSION LIBRARY", getLibraryTitleX(), getLibraryHeaderY(), 0xFFFFFFFF);

        drawDeleteButton(graphics);
        drawImportButton(graphics);
        drawReloadButton(graphics);
        drawCategorySidebar(graphics);

        // The status text needs no timer; each frame just compares the clock with the deadline.
        if (System.currentTimeMillis() < this.reloadMessageUntil) {
            drawScaledCenteredString(graphics, this.font, this.reloadMessage, 428, 59, this.reloadMessageSuccess ? 0xFF00FF66 : 0xFFFF5555);
        }

        List<ExpressionEntry> visibleEntries = getVisibleEntries();

        // Only the favourites view explains an empty grid; other empty categories draw nothing
        // here.
        if (this.selectedCategory == LibraryCategory.FAVOURITES && visibleEntries.isEmpty()) {
            drawScaledCenteredString(
                    graphics,
                    this.font,
                    "No favourites yet - click the star or right-click an expression",
                    428,
                    94,
                    0xFF999999
            );
        }

        // Found once per frame and reused for both the card highlight and the preview.
        ExpressionEntry hoveredExpression = getHoveredExpression(mouseX, mouseY, visibleEntries);
        // Clamped each frame because the entry count can drop after a category change, a deletion
        // or an unfavourite. For example, 10 entries give 3 rows and a maximum scroll of 78.
        this.libraryScroll = Math.max(0, Math.min(getMaximumLibraryScroll(visibleEntries.size()), this.libraryScroll));

        // With the default helpers this clips to x 220..682 and y 74..326.
        graphics.enableScissor(
                getLibraryViewportLeft(),
                getLibraryViewportTop(),
                getLibraryViewportRight(),
                getLibraryViewportBottom()
        );

        for (int index = 0; index < visibleEntries.size(); index++) {
            ExpressionEntry entry = visibleEntries.get(index);
            // Row-major placement: index 5 lands in column 1, row 1, at x 228 + 104 = 332 and y 92
            // - scroll + 104.
            int x = getLibraryStartX() + (index % getColumnCount()) * getSpraySpacing();
            int y = getLibraryGridTop() - this.libraryScroll + (index / getColumnCount()) * getSpraySpacing();
            // Matched by id rather than by object reference.
            drawLibraryExpression(graphics, entry, x, y, hoveredExpression != null && hoveredExpression.id().equals(entry.id()));
        }

        graphics.disableScissor();

        // The preview prefers the hovered card and falls back to the selection; when both are
        // null, the panel shows its hint text.
        ExpressionEntry previewEntry = hoveredExpression;
        if (previewEntry == null) {
            previewEntry = this.selectedExpression;
        }

        drawPreviewPanel(graphics, previewEntry, partialTick);
        drawSwordCustomisationPanel(graphics, previewEntry);
        renderWheelLoadout(graphics);
    }

    /**
     * Draws one button per LibraryCategory value in declaration order, at x 14 and y 92, 126, 160
     * and so on; handleCategoryClick walks the same order so positions line up.
     */
    private void drawCategorySidebar(GuiGraphicsExtractor graphics) {
        int x = 14;
        int y = getCategoryStartY();

        drawScaledString(graphics, this.font, "CATEGORIES", x, y - 16, 0xFFAAAAAA);

        for (LibraryCategory category : LibraryCategory.values()) {
            boolean selected = this.selectedCategory == category;
            boolean hovered = isInside(this.lastMouseX, this.lastMouseY, x, y, getCategoryWidth(), getCategoryHeight());
            int categoryColour = getCategoryColour(category);

            int drawWidth = hovered ? Math.round(getCategoryWidth() * CATEGORY_HOVER_SCALE) : getCategoryWidth();
            int drawHeight = hovered ? Math.round(getCategoryHeight() * CATEGORY_HOVER_SCALE) : getCategoryHeight();
            int drawX = x - (drawWidth - getCategoryWidth()) / 2;
            int drawY = y - (drawHeight - getCategoryHeight()) / 2;

            // The outer rectangle forms a 2 unit border: category colour when selected or hovered,
            // grey otherwise.
            graphics.fill(
                    drawX - 2,
                    drawY - 2,
                    drawX + drawWidth + 2,
                    drawY + drawHeight + 2,
                    selected ? categoryColour : (hovered ? categoryColour : 0xFF3A3F47)
            );
            // The fill is the category colour darkened to 42% when selected, 26% when hovered, and
            // the plain panel colour otherwise.
            graphics.fill(
                    drawX,
                    drawY,
                    drawX + drawWidth,
                    drawY + drawHeight,
                    selected ? darkenColour(categoryColour, 0.42F) : (hovered ? darkenColour(categoryColour, 0.26F) : COLOUR_PANEL)
            );

            drawScaledString(
                    graphics,
                    this.font,
                    category.getDisplayName(),
                    drawX + 9,
                    drawY + (drawHeight - this.font.lineHeight) / 2 + 1,
                    selected ? 0xFFFFFFFF : categoryColour
            );

            y += getCategorySpacing();
        }
    }


    /**
     * Draws one card at its unscaled position; the push and pop keep the hover transform from
     * leaking into later cards.
     */
    private void drawLibraryExpression(GuiGraphicsExtractor graphics, ExpressionEntry entry, int x, int y, boolean hovered) {
        graphics.pose().pushMatrix();

        if (hovered) {
            float centreX = x + getSpraySize() / 2.0F;
            float centreY = y + getSpraySize() / 2.0F;
            // Translate to the centre lifted by 2, scale, then translate back: the card grows 10%
            // around its centre (70 units become 77) and shifts up 2.
            graphics.pose().translate(centreX, centreY - HOVER_LIFT);
            graphics.pose().scale(HOVER_SCALE, HOVER_SCALE);
            graphics.pose().translate(-centreX, -centreY);
        }

        boolean selected = this.selectedExpression != null && this.selectedExpression.id().equals(entry.id());
        // Sprays are looked up by their content id, other types by expression id.
        boolean equipped = entry.type() == ExpressionType.SPRAY
                ? SprayLibrary.isEquipped(entry.contentId())
                : SprayLibrary.isExpressionEquipped(entry.id());

        int baseColour = getExpressionColour(entry);
        // Selection outranks equipped when choosing the border colour.
        int borderColour = selected ? COLOUR_BORDER_SELECTED : (equipped ? baseColour : COLOUR_BORDER_NONE);

        graphics.fill(
                x - 3,
                y - 3,
                x + getSpraySize() + 3,
                y + getSpraySize() + 3,
                borderColour
        );
        // White backing behind the artwork.
        graphics.fill(x, y, x + getSpraySize(), y + getSpraySize(), 0xFFFFFFFF);

        if (entry.type() == ExpressionType.FLEX) {
            // Flex models are centred in the card, 1 unit low; drawFlexItem turns scale 3.25 into
            // a 47 unit model.
            drawFlexItem(graphics, entry.id(), x + getSpraySize() / 2 + getCardFlexOffsetX(), y + getSpraySize() / 2 + getCardFlexOffsetY(), getCardFlexScale());
        } else {
            // Spray art is inset 8 units, so it is 54 units square inside the 70 unit card.
            drawSprayTexture(graphics, entry.contentId(), x + getCardTextureInset(), y + getCardTextureInset(), getCardTextureSize());
        }

        boolean favourite = SprayLibrary.isFavourite(entry.id());
        // Same 16 unit square that handleLibrarySprayClick tests for star clicks.
        int favouriteX = x + getSpraySize() - FAVOURITE_BUTTON_SIZE;
        int favouriteY = y;
        drawScaledCenteredString(
                graphics,
                this.font,
                favourite ? "★" : "☆",
                favouriteX + FAVOURITE_BUTTON_SIZE / 2,
                favouriteY + getFavouriteStarYOffset(),
                favourite ? 0xFFFFD21F : 0xFF777777
        );

        // The name sits 8 units under the card, inside the extra height the hit box adds below.
        drawScaledCenteredString(graphics, this.font, entry.displayName(), x + getSpraySize() / 2, y + getSpraySize() + 8, baseColour);

        graphics.pose().popMatrix();
    }

    /**
     * Returns the first card whose box contains the point, or null. Points outside the viewport
     * return null, so cards scrolled under the clip are never hovered.
     */
    private ExpressionEntry getHoveredExpression(double mouseX, double mouseY, List<ExpressionEntry> entries) {
        if (!isInsideLibraryViewport(mouseX, mouseY)) {
            return null;
        }

        for (int index = 0; index < entries.size(); index++) {
            int x = getLibraryStartX() + (index % getColumnCount()) * getSpraySpacing();
            int y = getLibraryGridTop() - this.libraryScroll + (index / getColumnCount()) * getSpraySpacing();

            // The box spans the 3 unit border plus 16 more units below for the name: 76 wide by 92
            // high from (x-3, y-3), edges included.
            if (isInside(mouseX, mouseY, x - 3, y - 3, getSpraySize() + 6, getSpraySize() + 22)) {
                return entries.get(index);
            }
        }

        return null;
    }

    /**
     * Panel at x 694, y 82 with a grey 2 unit border; a null entry shows only the hover hint.
     */
    private void drawPreviewPanel(GuiGraphicsExtractor graphics, ExpressionEntry entry, float partialTick) {
        int x = 856 - getPreviewWidth() - 14;
        int y = getPreviewY();

        graphics.fill(x - 2, y - 2, x + getPreviewWidth() + 2, y + getPreviewHeight() + 2, 0xFF666666);
        graphics.fill(x, y, x + getPreviewWidth(), y + getPreviewHeight(), 0xFF2A2A2A);

        drawScaledCenteredString(graphics, this.font, "PREVIEW", x + getPreviewWidth() / 2, y + 9, 0xFFAAAAAA);

        if (entry == null) {
            drawScaledCenteredString(graphics, this.font, "Hover an item", x + getPreviewWidth() / 2, y + getPreviewHeight() / 2, 0xFF888888);
            return;
        }

        if (entry.type() == ExpressionType.FLEX) {
            // Flex model area: 132 wide (148 - 16) and 98 high, starting 24 below the panel top,
            // under the title.
            drawFlexShowcase(graphics, entry, x + 8, y + 24, getPreviewWidth() - 16, getPreviewModelHeight(), partialTick);
        } else {
            int previewImageSize = getPreviewImageSize();
            // The spray image is 88 units, centred horizontally at x + (148 - 88) / 2 = x + 30.
            drawSprayTexture(graphics, entry.contentId(), x + (getPreviewWidth() - previewImageSize) / 2, y + getPreviewImageY(), previewImageSize);
        }

        drawScaledCenteredString(graphics, this.font, entry.displayName(), x + getPreviewWidth() / 2, y + getPreviewNameY(), getExpressionColour(entry));
        // Type label: FLEX for Flexes, otherwise IMPORTED SPRAY or SPRAY depending on category.
        drawScaledCenteredString(
                graphics,
                this.font,
                entry.type() == ExpressionType.FLEX ? "FLEX" : (entry.category() == LibraryCategory.IMPORTED ? "IMPORTED SPRAY" : "SPRAY"),
                x + getPreviewWidth() / 2,
                y + getPreviewTypeY(),
                getExpressionColour(entry)
        );
    }

    /**
     * Enabled only when a spray is selected and CustomSprayLoader reports it as a custom spray; a
     * disabled button neither grows on hover nor changes colour.
     */
    private void drawDeleteButton(GuiGraphicsExtractor graphics) {
        int buttonX = getDeleteButtonX();
        int buttonY = getActionButtonY();
        boolean canDelete = this.selectedExpression != null
                && this.selectedExpression.type() == ExpressionType.SPRAY
                && this.selectedLibrarySpray != null
                && CustomSprayLoader.isCustomSpray(this.selectedLibrarySpray);

        boolean hovered = canDelete && isInside(this.lastMouseX, this.lastMouseY, buttonX, buttonY, getDeleteButtonWidth(), getActionButtonHeight());

        int drawWidth = hovered ? Math.round(getDeleteButtonWidth() * ACTION_BUTTON_HOVER_SCALE) : getDeleteButtonWidth();
        int drawHeight = hovered ? Math.round(getActionButtonHeight() * ACTION_BUTTON_HOVER_SCALE) : getActionButtonHeight();
        int drawX = buttonX - (drawWidth - getDeleteButtonWidth()) / 2;
        int drawY = buttonY - (drawHeight - getActionButtonHeight()) / 2;

        graphics.fill(drawX - 2, drawY - 2, drawX + drawWidth + 2, drawY + drawHeight + 2, canDelete ? 0xFFFF5555 : 0xFF555555);
        graphics.fill(drawX, drawY, drawX + drawWidth, drawY + drawHeight, canDelete ? (hovered ? 0xFF8A2E2E : 0xFF6B2424) : 0xFF303030);
        drawScaledCenteredString(graphics, this.font, canDelete ? "🗑 DELETE" : "DELETE", drawX + drawWidth / 2, drawY + (drawHeight - this.font.lineHeight) / 2 + 1, canDelete ? 0xFFFFFFFF : 0xFF888888);
    }

    private boolean handleDeleteButtonClick(double mouseX, double mouseY) {
        int buttonX = getDeleteButtonX();
        int buttonY = getActionButtonY();
        // Any click inside the box is consumed, even with nothing deletable selected, so it shows
        // a hint instead of reaching later handlers.
        if (!isInside(mouseX, mouseY, buttonX, buttonY, getDeleteButtonWidth(), getActionButtonHeight())) {
            return false;
        }

        if (this.selectedLibrarySpray == null || !CustomSprayLoader.isCustomSpray(this.selectedLibrarySpray)) {
            showStatusMessage("Select an imported spray first", false);
            return true;
        }

        boolean deleted = CustomSprayLoader.deleteCustomSpray(this.selectedLibrarySpray);

        // After a deletion, both libraries reload and every selection clears, so nothing points at
        // the removed id.
        if (deleted) {
            this.selectedLibrarySpray = null;
            SprayLibrary.reloadAvailableSprays();
            ExpressionLibrary.reload();
            this.selectedExpression = null;
            showStatusMessage("Spray deleted", true);
        } else {
            showStatusMessage("Could not delete spray", false);
        }

        return true;
    }

    /**
     * Import sits left of reload at 856 - 88 - 82 - 12 - 18 = 656, and at y 15 so the 18 high
     * button is centred on the 24 high tab row.
     */
    private void drawImportButton(GuiGraphicsExtractor graphics) {
        int buttonX = 856 - getReloadButtonWidth() - getImportButtonWidth() - getActionButtonGap() - getActionButtonRightMargin();
        int buttonY = getToolbarButtonY();
        boolean hovered = isInside(this.lastMouseX, this.lastMouseY, buttonX, buttonY, getImportButtonWidth(), getToolbarButtonHeight());

        int drawWidth = hovered ? Math.round(getImportButtonWidth() * ACTION_BUTTON_HOVER_SCALE) : getImportButtonWidth();
        int drawHeight = hovered ? Math.round(getToolbarButtonHeight() * ACTION_BUTTON_HOVER_SCALE) : getToolbarButtonHeight();
        int drawX = buttonX - (drawWidth - getImportButtonWidth()) / 2;
        int drawY = buttonY - (drawHeight - getToolbarButtonHeight()) / 2;

        graphics.fill(drawX - 2, drawY - 2, drawX + drawWidth + 2, drawY + drawHeight + 2, COLOUR_IMPORTED);
        graphics.fill(drawX, drawY, drawX + drawWidth, drawY + drawHeight, hovered ? darkenColour(COLOUR_IMPORTED, 0.5F) : darkenColour(COLOUR_IMPORTED, 0.38F));
        drawScaledCenteredString(graphics, this.font, "⇩ IMPORT", drawX + drawWidth / 2, drawY + (drawHeight - this.font.lineHeight) / 2 + 1, 0xFFFFFFFF);
    }

    private boolean handleImportButtonClick(double mouseX, double mouseY) {
        // Must match the position in drawImportButton exactly.
        int buttonX = 856 - getReloadButtonWidth() - getImportButtonWidth() - getActionButtonGap() - getActionButtonRightMargin();
        int buttonY = getToolbarButtonY();
        if (!isInside(mouseX, mouseY, buttonX, buttonY, getImportButtonWidth(), getToolbarButtonHeight())) {
            return false;
        }

        // Filter patterns are allocated on the LWJGL stack and freed when this block ends, after
        // the dialog has returned its Java string.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(5);
            filters.put(stack.UTF8("*.png"));
            filters.put(stack.UTF8("*.jpg"));
            filters.put(stack.UTF8("*.jpeg"));
            filters.put(stack.UTF8("*.bmp"));
            filters.put(stack.UTF8("*.gif"));
            // flip sets the limit to the five patterns written, so the dialog receives exactly
            // five filters.
            filters.flip();

            // Blocks until the native dialog closes; the final false allows a single file only.
            String selectedFile = TinyFileDialogs.tinyfd_openFileDialog(
                    "Import Spray Image",
                    "",
                    filters,
                    "PNG, JPG, JPEG, BMP or GIF",
                    false
            );

            // A cancelled dialog (null or blank) still counts as handled, so the click goes no
            // further.
            if (selectedFile == null || selectedFile.isBlank()) {
                return true;
            }

            Path sourceFile = Path.of(selectedFile);

            try {
                Path sprayFolder = CustomSprayLoader.getSprayFolder();
                // Creates the folder on first import; an existing folder is left as it is.
                Files.createDirectories(sprayFolder);

                // The converted copy gets a name that does not overwrite any existing file.
                Path destination = createAvailableDestination(sprayFolder, ImageImportConverter.createPngFileName(sourceFile));
                ImageImportConverter.convertToSprayPng(sourceFile, destination);

                // Selections are cleared because the reload below rebuilds the entry list.
                this.selectedLibrarySpray = null;
                this.selectedExpression = null;

                // Turns the custom spray folder setting on if it was off, before the libraries
                // reload.
                if (!SpraySettings.isCustomSprayFolderEnabled()) {
                    SpraySettings.toggleCustomSprayFolder();
                }

                SprayLibrary.reloadAvailableSprays();
                ExpressionLibrary.reload();
                showStatusMessage("Imported " + destination.getFileName(), true);
            } catch (IOException exception) {
                showStatusMessage(exception.getMessage() == null ? "Image import failed" : exception.getMessage(), false);
                System.err.println("Failed to import spray image: " + sourceFile);
                exception.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Returns folder/name if it is free, else tries base_2.png, base_3.png and so on. Example:
     * with cat.png and cat_2.png present, cat.png becomes cat_3.png. The .png search ignores case,
     * so photo.PNG yields photo_2.png. A name without .png after its first character is used whole
     * as the base.
     */
    private Path createAvailableDestination(Path folder, String originalFileName) {
        Path destination = folder.resolve(originalFileName);

        if (!Files.exists(destination)) {
            return destination;
        }

        int extensionIndex = originalFileName.toLowerCase(Locale.ROOT).lastIndexOf(".png");
        String baseName = extensionIndex > 0 ? originalFileName.substring(0, extensionIndex) : originalFileName;
        int duplicateNumber = 2;

        // The loop ends only on a name for which Files.exists is false.
        while (true) {
            destination = folder.resolve(baseName + "_" + duplicateNumber + ".png");

            if (!Files.exists(destination)) {
                return destination;
            }

            duplicateNumber++;
        }
    }

    /**
     * Shows a message for 3 seconds; the draw side compares currentTimeMillis against the
     * deadline.
     */
    private void showStatusMessage(String message, boolean success) {
        this.reloadMessage = message;
        this.reloadMessageSuccess = success;
        this.reloadMessageUntil = System.currentTimeMillis() + 3000L;
    }

    private void drawReloadButton(GuiGraphicsExtractor graphics) {
        // 856 - 88 - 18 = 750, the rightmost toolbar button.
        int buttonX = 856 - getReloadButtonWidth() - getActionButtonRightMargin();
        int buttonY = getToolbarButtonY();
        boolean hovered = isInside(this.lastMouseX, this.lastMouseY, buttonX, buttonY, getReloadButtonWidth(), getToolbarButtonHeight());

        int drawWidth = hovered ? Math.round(getReloadButtonWidth() * ACTION_BUTTON_HOVER_SCALE) : getReloadButtonWidth();
        int drawHeight = hovered ? Math.round(getToolbarButtonHeight() * ACTION_BUTTON_HOVER_SCALE) : getToolbarButtonHeight();
        int drawX = buttonX - (drawWidth - getReloadButtonWidth()) / 2;
        int drawY = buttonY - (drawHeight - getToolbarButtonHeight()) / 2;

        int reloadAccent = 0xFF38BDF8;
        graphics.fill(drawX - 2, drawY - 2, drawX + drawWidth + 2, drawY + drawHeight + 2, reloadAccent);
        graphics.fill(drawX, drawY, drawX + drawWidth, drawY + drawHeight, hovered ? 0xFF1E5E7A : 0xFF244A5A);
        drawScaledCenteredString(graphics, this.font, "↻ RELOAD", drawX + drawWidth / 2, drawY + (drawHeight - this.font.lineHeight) / 2 + 1, 0xFFFFFFFF);
    }

    private boolean handleReloadButtonClick(double mouseX, double mouseY) {
        int buttonX = 856 - getReloadButtonWidth() - getActionButtonRightMargin();
        int buttonY = getToolbarButtonY();
        if (!isInside(mouseX, mouseY, buttonX, buttonY, getReloadButtonWidth(), getToolbarButtonHeight())) {
            return false;
        }

        // Selections are cleared first because the reload may remove the entries they refer to.
        this.selectedLibrarySpray = null;
        this.selectedExpression = null;
        SprayLibrary.reloadAvailableSprays();
        ExpressionLibrary.reload();
        // The count is read from the sprays list after the reload; this message lasts 2.5 seconds
        // rather than the 3 used by showStatusMessage.
        this.reloadMessage = "Reloaded " + SprayLibrary.getAvailableSprays().size() + " sprays";
        this.reloadMessageSuccess = true;
        this.reloadMessageUntil = System.currentTimeMillis() + 2500L;
        return true;
    }

    /**
     * Draws a bordered spray tile by identifier: gold when it is the selected spray, green when
     * equipped, grey otherwise.
     */
    private void drawLibrarySpray(GuiGraphicsExtractor graphics, Identifier spray, int x, int y) {
        int borderColour;

        if (spray.equals(this.selectedLibrarySpray)) {
            borderColour = 0xFFFFCC33;
        } else if (SprayLibrary.isEquipped(spray)) {
            borderColour = 0xFF00FF66;
        } else {
            borderColour = 0xFF777777;
        }

        graphics.fill(x - 3, y - 3, x + getSpraySize() + 3, y + getSpraySize() + 3, borderColour);
        graphics.fill(x, y, x + getSpraySize(), y + getSpraySize(), 0xFFFFFFFF);
        drawSprayTexture(graphics, spray, x + getCardTextureInset(), y + getCardTextureInset(), getCardTextureSize());
    }

    private void renderWheelLoadout(GuiGraphicsExtractor graphics) {
        int slotY = getWheelSlotY();

        drawScaledCenteredString(graphics, this.font, "EXPRESSION WHEEL LOADOUT", 428, slotY - getWheelTitleOffset(), 0xFFFFFFFF);

        // Slot indices 0 to 3 are labelled 1 to 4.
        for (int slot = 0; slot < 4; slot++) {
            drawWheelSlot(
                    graphics,
                    SprayLibrary.getEquippedExpression(slot),
                    getWheelSlotX(slot),
                    slotY,
                    slot
            );
        }

        String helpText = this.selectedExpression == null
                ? "Select a spray or Flex, then click a wheel slot"
                : "Choose a wheel slot for " + this.selectedExpression.displayName();
        drawScaledCenteredString(
                graphics,
                this.font,
                helpText,
                428,
                slotY + getWheelSlotSize() + getWheelHelpOffset(),
                0xFFCCCCCC
        );
    }

    /**
     * A null expression draws a grey EMPTY slot. Otherwise the border takes the expression's
     * colour and the content is drawn like a grid card, but smaller: a 52 unit texture or a 46
     * unit Flex.
     */
    private void drawWheelSlot(GuiGraphicsExtractor graphics, ExpressionEntry expression, int x, int y, int slot) {
        graphics.fill(
                x - 3,
                y - 3,
                x + getWheelSlotSize() + 3,
                y + getWheelSlotSize() + 3,
                expression == null ? 0xFF5A6068 : getExpressionColour(expression)
        );
        graphics.fill(x, y, x + getWheelSlotSize(), y + getWheelSlotSize(), expression == null ? 0xFF444444 : 0xFFFFFFFF);

        drawScaledCenteredString(graphics, this.font, Integer.toString(slot + 1), x + getWheelSlotSize() / 2, y - 14, 0xFFFFFFFF);

        if (expression == null) {
            drawScaledCenteredString(graphics, this.font, "EMPTY", x + getWheelSlotSize() / 2, y + getWheelSlotSize() / 2 - 4, 0xFFDDDDDD);
            return;
        }

        if (expression.type() == ExpressionType.FLEX) {
            drawFlexItem(graphics, expression.id(), x + getWheelSlotSize() / 2 + getWheelFlexOffsetX(), y + getWheelSlotSize() / 2 + getWheelFlexOffsetY(), getWheelFlexScale());
        } else {
            drawSprayTexture(graphics, expression.contentId(), x + getWheelTextureInset(), y + getWheelTextureInset(), getWheelTextureSize());
        }
    }

    /**
     * Both renderers get the centre of the area and its size minus 10 units of padding, never
     * below 12. For the preview panel that is 122 by 88, centred 2 units low.
     */
    private void drawFlexShowcase(GuiGraphicsExtractor graphics, ExpressionEntry entry, int x, int y, int width, int height, float partialTick) {
        if (SwordFlex.ID.equals(entry.id())) {
            // The sword has its own preview renderer.
            GuiFlexModelRenderer.renderSwordPreview(
                    graphics,
                    x + width / 2 + getPreviewFlexOffsetX(),
                    y + height / 2 + getPreviewFlexOffsetY(),
                    Math.max(12, width - getPreviewFlexPadding()),
                    Math.max(12, height - getPreviewFlexPadding())
            );
            return;
        }

        // Other Flexes use the spinning model preview.
        GuiFlexModelRenderer.renderSpinningPreview(
                graphics,
                entry.id(),
                x + width / 2 + getPreviewFlexOffsetX(),
                y + height / 2 + getPreviewFlexOffsetY(),
                Math.max(12, width - getPreviewFlexPadding()),
                Math.max(12, height - getPreviewFlexPadding()),
                true
        );
    }

    /**
     * Model size is scale * 14.5, rounded and floored at 44: 3.25 gives 47 and 3.20 gives 46.
     */
    private void drawFlexItem(GuiGraphicsExtractor graphics, Identifier flexId, int centerX, int centerY, float scale) {
        int size = Math.max(44, Math.round(scale * 14.5F));
        GuiFlexModelRenderer.renderStationary(graphics, flexId, centerX, centerY, size, size, true);
    }

    /**
     * Drawn only for the sword Flex; the border and title use the current sword colour, so a
     * colour change shows at once.
     */
    private void drawSwordCustomisationPanel(GuiGraphicsExtractor graphics, ExpressionEntry entry) {
        if (entry == null || !SwordFlex.ID.equals(entry.id())) {
            return;
        }

        int x = 856 - getPreviewWidth() - 14;
        int y = getSwordPanelY();

        graphics.fill(
                x - 2,
                y - 2,
                x + getPreviewWidth() + 2,
                y + getSwordCustomisationHeight() + 2,
                SwordFlexSettings.getColour().getArgbColour()
        );
        graphics.fill(x, y, x + getPreviewWidth(), y + getSwordCustomisationHeight(), 0xFF24272D);
        drawScaledCenteredString(graphics, this.font, "SWORD STYLE", x + getPreviewWidth() / 2, y + 8, SwordFlexSettings.getColour().getArgbColour());

        // Rows sit 31 and 65 below the panel top; handleSwordCustomisationClick adds the same
        // offsets plus 10 to find the buttons.
        drawSwordOptionRow(graphics, "Material", SwordFlexSettings.getMaterial().getDisplayName(), x, y + getSwordMaterialRowOffset());
        drawSwordOptionRow(graphics, "Colour", SwordFlexSettings.getColour().getDisplayName(), x, y + getSwordColourRowOffset());
    }

    /**
     * Draws the label, then at y + 10 a left arrow button, the centred value and a right arrow
     * button, each button 7 units in from its panel edge.
     */
    private void drawSwordOptionRow(GuiGraphicsExtractor graphics, String label, String value, int panelX, int y) {
        drawScaledString(graphics, this.font, label, panelX + 8, y, 0xFFAAAAAA);

        int buttonY = y + 10;
        graphics.fill(panelX + 7, buttonY, panelX + 7 + getSwordOptionButtonWidth(), buttonY + getSwordOptionButtonHeight(), 0xFF3A3F47);
        drawScaledCenteredString(graphics, this.font, "<", panelX + 7 + getSwordOptionButtonWidth() / 2, buttonY + 5, 0xFFFFFFFF);

        drawScaledCenteredString(graphics, this.font, value, panelX + getPreviewWidth() / 2, buttonY + 5, 0xFFFFFFFF);

        int rightX = panelX + getPreviewWidth() - 7 - getSwordOptionButtonWidth();
        graphics.fill(rightX, buttonY, rightX + getSwordOptionButtonWidth(), buttonY + getSwordOptionButtonHeight(), 0xFF3A3F47);
        drawScaledCenteredString(graphics, this.font, ">", rightX + getSwordOptionButtonWidth() / 2, buttonY + 5, 0xFFFFFFFF);
    }

    /**
     * Blits the whole 128 by 128 texture scaled into a displaySize square.
     */
    private void drawSprayTexture(GuiGraphicsExtractor graphics, Identifier spray, int x, int y, int displaySize) {
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                spray,
                x, y,
                0,
                0,
                displaySize,
                displaySize,
                SPRAY_TEXTURE_WIDTH,
                SPRAY_TEXTURE_HEIGHT,
                SPRAY_TEXTURE_WIDTH,
                SPRAY_TEXTURE_HEIGHT
        );
    }

    /**
     * Draws settings in content coordinates, which the caller shifts up by settingsScroll. These y
     * values must match handleSettingsClick, which hit tests against its own copies.
     */
    private void renderSettings(GuiGraphicsExtractor graphics) {
        int centreX = 428;
        int leftX = centreX - 150;

        int sectionY = 72;
        int soundY = 88;
        int lengthY = 123;
        int lengthOptionY = 145;
        int cooldownSectionY = 178;
        int cooldownY = 194;
        int cooldownOptionsY = 229;
        int cooldownMessageY = 249;
        int cooldownBarY = 270;
        // Rows listed twice share a y and sit side by side, at leftX + 10 and leftX + 165.
        int cooldownNumbersY = 270;
        int wheelSectionY = 303;
        int wheelGrowY = 319;
        int wheelPreviewY = 354;
        int wheelCentreY = 389;
        int wheelOptionsY = 424;
        int wheelDarkY = 445;
        int wheelNumbersY = 445;
        int contentSectionY = 478;
        int customSprayFolderY = 499;
        int wheelOpeningAnimationY = 499;
        int wheelDelayY = 532;

        drawScaledCenteredString(graphics, this.font, "SPRAY SETTINGS", 428, 48, 0xFFFFFFFF);

        drawScaledString(graphics, this.font, "SOUND", leftX, sectionY, 0xFFAAAAAA);
        drawSettingRow(graphics, "Spray application sound", SpraySettings.isSoundEnabled(), soundY);
        drawScaledString(graphics, this.font, "Sound Length", leftX, lengthY, 0xFFFFFFFF);
        // Radio options sit at x 288, 398 and 518; only the one SpraySettings reports as selected
        // gets the inner fill.
        drawRadioOption(graphics, "Short", SpraySettings.isShortSoundSelected(), 428 - 140, lengthOptionY);
        drawRadioOption(graphics, "Normal", SpraySettings.isNormalSoundSelected(), 428 - 30, lengthOptionY);
        drawRadioOption(graphics, "Long", SpraySettings.isLongSoundSelected(), 428 + 90, lengthOptionY);

        drawScaledString(graphics, this.font, "COOLDOWN DISPLAY", leftX, cooldownSectionY, 0xFFAAAAAA);
        drawSettingRow(graphics, "Cooldown display", SpraySettings.isCooldownDisplayEnabled(), cooldownY);
        drawScaledString(graphics, this.font, "Display options", leftX, cooldownOptionsY, 0xFFFFFFFF);
        drawCheckboxOption(graphics, "Message above hotbar", SpraySettings.isCooldownMessageEnabled(), leftX + 10, cooldownMessageY);
        drawCheckboxOption(graphics, "Progress bar", SpraySettings.isCooldownBarEnabled(), leftX + 10, cooldownBarY);
        drawCheckboxOption(graphics, "Countdown numbers", SpraySettings.areCooldownNumbersEnabled(), leftX + 165, cooldownNumbersY);

        drawScaledString(graphics, this.font, "SPRAY WHEEL", leftX, wheelSectionY, 0xFFAAAAAA);
        drawSettingRow(graphics, "Grow selected wheel slot", SpraySettings.isSelectedSprayGrowEnabled(), wheelGrowY);
        drawSettingRow(graphics, "Placement preview", SpraySettings.isPlacementPreviewEnabled(), wheelPreviewY);
        drawSettingRow(graphics, "Wheel centre display", SpraySettings.isWheelCentreDisplayEnabled(), wheelCentreY);

        drawScaledString(graphics, this.font, "Wheel visual options", leftX, wheelOptionsY, 0xFFFFFFFF);
        drawCheckboxOption(graphics, "Dark background", SpraySettings.isWheelDarkBackgroundEnabled(), leftX + 10, wheelDarkY);
        drawCheckboxOption(graphics, "Slot numbers", SpraySettings.areWheelSlotNumbersEnabled(), leftX + 165, wheelNumbersY);

        drawScaledString(graphics, this.font, "CONTENT AND ANIMATION", leftX, contentSectionY, 0xFFAAAAAA);
        drawCheckboxOption(graphics, "Custom spray folder", SpraySettings.isCustomSprayFolderEnabled(), leftX + 10, customSprayFolderY);
        drawCheckboxOption(graphics, "Wheel opening animation", SpraySettings.isWheelOpeningAnimationEnabled(), leftX + 165, wheelOpeningAnimationY);
        drawWheelDelaySlider(graphics, leftX + 10, wheelDelayY);
    }

    /**
     * Progress is (current - min) / (max - min), clamped to 0..1, and 0 when the range is empty.
     * For example, half way fills 140 of the 280 units and centres the 10 unit knob there.
     */
    private void drawWheelDelaySlider(GuiGraphicsExtractor graphics, int x, int y) {
        drawScaledString(graphics, this.font, "Wheel opening delay", x, y, 0xFFFFFFFF);

        int sliderY = y + 18;
        int sliderX = x;

        graphics.fill(sliderX, sliderY, sliderX + DELAY_SLIDER_WIDTH, sliderY + DELAY_SLIDER_HEIGHT, 0xFF555555);

        double minimum = SpraySettings.getMinimumWheelOpenDelaySeconds();
        double maximum = SpraySettings.getMaximumWheelOpenDelaySeconds();
        double current = SpraySettings.getWheelOpenDelaySeconds();
        double range = maximum - minimum;
        double progress = range <= 0.0 ? 0.0 : (current - minimum) / range;
        progress = Math.max(0.0, Math.min(1.0, progress));

        int filledWidth = (int) Math.round(DELAY_SLIDER_WIDTH * progress);
        graphics.fill(sliderX, sliderY, sliderX + filledWidth, sliderY + DELAY_SLIDER_HEIGHT, 0xFF00AA55);

        int knobCentreX = sliderX + filledWidth;
        graphics.fill(
                knobCentreX - DELAY_SLIDER_KNOB_WIDTH / 2,
                sliderY - 4,
                knobCentreX + DELAY_SLIDER_KNOB_WIDTH / 2,
                sliderY + DELAY_SLIDER_HEIGHT + 4,
                0xFFFFFFFF
        );

        // Delays of zero or less read as instant; others show two decimals, and Locale.ROOT makes
        // the separator always a dot.
        String delayText = current <= 0.0
                ? "0.00s - instant"
                : String.format(Locale.ROOT, "%.2fs", current);

        drawScaledCenteredString(
                graphics,
                this.font,
                delayText,
                sliderX + DELAY_SLIDER_WIDTH / 2,
                sliderY + 15,
                current <= 0.0 ? 0xFFAAAAAA : 0xFF00FF66
        );

        drawScaledString(graphics, this.font, "0.00s", sliderX, sliderY + 29, 0xFFAAAAAA);

        String maximumText = String.format(Locale.ROOT, "%.2fs", maximum);
        // The maximum label is right-aligned to the track end using the unscaled font width.
        drawScaledString(graphics, this.font, maximumText, sliderX + DELAY_SLIDER_WIDTH - this.font.width(maximumText), sliderY + 29, 0xFFAAAAAA);
    }

    /**
     * Label at x 278 and toggle box at x 488, 90 by 20; handleSettingsClick tests the same box.
     */
    private void drawSettingRow(GuiGraphicsExtractor graphics, String label, boolean enabled, int y) {
        int labelX = 428 - 150;
        int toggleX = 428 + 60;

        drawScaledString(graphics, this.font, label, labelX, y + 6, 0xFFFFFFFF);
        graphics.fill(toggleX, y, toggleX + TOGGLE_WIDTH, y + TOGGLE_HEIGHT, enabled ? 0xFF168A45 : 0xFF8A2525);
        drawScaledCenteredString(graphics, this.font, enabled ? "ENABLED" : "DISABLED", toggleX + TOGGLE_WIDTH / 2, y + 6, 0xFFFFFFFF);
    }

    private void drawRadioOption(GuiGraphicsExtractor graphics, String label, boolean selected, int x, int y) {
        drawCheckboxBox(graphics, selected, x, y, RADIO_SIZE);
        drawScaledString(graphics, this.font, label, x + RADIO_SIZE + 7, y + 3, 0xFFFFFFFF);
    }

    private void drawCheckboxOption(GuiGraphicsExtractor graphics, String label, boolean selected, int x, int y) {
        drawCheckboxBox(graphics, selected, x, y, CHECKBOX_SIZE);
        drawScaledString(graphics, this.font, label, x + CHECKBOX_SIZE + 7, y + 3, 0xFFFFFFFF);
    }

    /**
     * Three nested squares: a light frame, a dark inner square 2 units in and, when selected, a
     * green mark 4 units in (6 by 6 for a 14 unit box).
     */
    private void drawCheckboxBox(GuiGraphicsExtractor graphics, boolean selected, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, 0xFFCCCCCC);
        graphics.fill(x + 2, y + 2, x + size - 2, y + size - 2, 0xFF202020);

        if (selected) {
            graphics.fill(x + 4, y + 4, x + size - 4, y + size - 4, 0xFF00FF66);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (input.key() == GLFW.GLFW_KEY_K) {
            Minecraft.getInstance().setScreenAndShow(null);
            return true;
        }

        return super.keyPressed(input);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        if (this.draggingDelaySlider && this.settingsPage && event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            updateDelaySliderFromMouse(toVirtualX(event.x()));
            return true;
        }

        return super.mouseDragged(event, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.draggingDelaySlider) {
            this.draggingDelaySlider = false;
            return true;
        }

        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        double vMouseX = toVirtualX(mouseX);
        double vMouseY = toVirtualY(mouseY);

        if (!this.settingsPage) {
            if (isInsideLibraryViewport(vMouseX, vMouseY)) {
                int scrollAmount = (int) Math.round(verticalAmount * 34.0);
                this.libraryScroll = Math.max(0, Math.min(getMaximumLibraryScroll(getVisibleEntries().size()), this.libraryScroll - scrollAmount));
                return true;
            }

            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        int scrollAmount = (int) Math.round(verticalAmount * 24.0);
        this.settingsScroll = Math.max(0, Math.min(getMaximumSettingsScroll(), this.settingsScroll - scrollAmount));
        return true;
    }

    /**
     * The viewport starts 8 units left of the grid (x 220) and ends 26 left of the preview panel
     * (x 682).
     */
    private int getLibraryViewportLeft() {
        return getLibraryStartX() - 8;
    }

    private int getLibraryViewportTop() {
        return getLibraryViewportTopValue();
    }

    private int getLibraryViewportRight() {
        return 856 - getPreviewWidth() - 26;
    }

    private int getLibraryViewportBottom() {
        // The bottom is 34 units above the wheel slots, capped at 464 and never less than 48 below
        // the top: with slots at 360 it is 326.
        return Math.max(getLibraryViewportTop() + 48, Math.min(464, getWheelSlotY() - 34));
    }

    /**
     * Left and top edges are inclusive, right and bottom exclusive, unlike isInside.
     */
    private boolean isInsideLibraryViewport(double mouseX, double mouseY) {
        return mouseX >= getLibraryViewportLeft()
                && mouseX < getLibraryViewportRight()
                && mouseY >= getLibraryViewportTop()
                && mouseY < getLibraryViewportBottom();
    }

    /**
     * Rows round up: 10 entries in 4 columns give 3 rows, so content ends at 92 + 3 * 104 = 404,
     * and 404 - 74 - 252 = 78 is the largest scroll. Short lists give 0.
     */
    private int getMaximumLibraryScroll(int entryCount) {
        int rows = Math.max(0, (entryCount + getColumnCount() - 1) / getColumnCount());
        int contentBottom = getLibraryGridTop() + rows * getSpraySpacing();
        int visibleHeight = getLibraryViewportBottom() - getLibraryViewportTop();
        return Math.max(0, contentBottom - getLibraryViewportTop() - visibleHeight);
    }

    /**
     * Settings content is treated as ending at 590 with 470 visible, so scrolling is capped at
     * 120.
     */
    private int getMaximumSettingsScroll() {
        int settingsContentBottom = 590;
        int visibleBottom = 470;
        return Math.max(0, settingsContentBottom - visibleBottom);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mouseX = toVirtualX(event.x());
        double mouseY = toVirtualY(event.y());
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && !this.settingsPage) {
            if (handleLibraryFavouriteRightClick(mouseX, mouseY)) {
                return true;
            }

            return super.mouseClicked(event, doubled);
        }

        // Other mouse buttons get the default Screen handling.
        if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.mouseClicked(event, doubled);
        }

        // Tabs are checked on both pages.
        if (handleTabClick(mouseX, mouseY)) {
            return true;
        }

        if (!this.settingsPage && handleCategoryClick(mouseX, mouseY)) {
            return true;
        }

        if (!this.settingsPage && handleDeleteButtonClick(mouseX, mouseY)) {
            return true;
        }

        if (!this.settingsPage && handleImportButtonClick(mouseX, mouseY)) {
            return true;
        }

        if (!this.settingsPage && handleReloadButtonClick(mouseX, mouseY)) {
            return true;
        }

        if (!this.settingsPage && handleSwordCustomisationClick(mouseX, mouseY)) {
            return true;
        }

        if (!this.settingsPage && handleLibrarySprayClick(mouseX, mouseY)) {
            return true;
        }

        if (!this.settingsPage && handleWheelSlotClick(mouseX, mouseY)) {
            return true;
        }

        // On the settings page, handleSettingsClick has the final say, with no fallback to Screen.
        if (this.settingsPage) {
            return handleSettingsClick(mouseX, mouseY);
        }

        return super.mouseClicked(event, doubled);
    }

    /**
     * Recomputes the tab strip exactly as drawTabs does. The first two tabs switch page with the
     * same resets as setSettingsPage; the third opens the editor, passing this screen in.
     */
    private boolean handleTabClick(double mouseX, double mouseY) {
        int tabWidth = getTabWidth();
        int tabSpacing = getTabSpacing();
        int totalWidth = TAB_COUNT * tabWidth + (TAB_COUNT - 1) * tabSpacing;
        int startX = 428 - (totalWidth / 2);
        int spraysX = startX;
        int settingsX = spraysX + tabWidth + tabSpacing;
        int editorX = settingsX + tabWidth + tabSpacing;

        if (isInside(mouseX, mouseY, spraysX, getTabY(), tabWidth, getTabHeight())) {
            this.settingsPage = false;
            this.draggingDelaySlider = false;
            this.settingsScroll = 0;
            return true;
        }

        if (isInside(mouseX, mouseY, settingsX, getTabY(), tabWidth, getTabHeight())) {
            this.settingsPage = true;
            this.draggingDelaySlider = false;
            this.settingsScroll = Math.min(this.settingsScroll, getMaximumSettingsScroll());
            return true;
        }

        if (isInside(mouseX, mouseY, editorX, getTabY(), tabWidth, getTabHeight())) {
            this.draggingDelaySlider = false;
            SprayEditorScreen.open(this);
            return true;
        }

        return false;
    }

    /**
     * Moves the click into content coordinates, then tests each control at its drawn position;
     * every hit changes one SpraySettings value and plays the click sound.
     */
    private boolean handleSettingsClick(double mouseX, double mouseY) {
        int centreX = 428;
        int leftX = centreX - 150;

        int toggleX = 428 + 60;
        int soundY = 88;
        int lengthOptionY = 145;
        int cooldownY = 194;
        int cooldownMessageY = 249;
        int cooldownBarY = 270;
        int cooldownNumbersY = 270;
        int wheelGrowY = 319;
        int wheelPreviewY = 354;
        int wheelCentreY = 389;
        int wheelDarkY = 445;
        int wheelNumbersY = 445;
        int customSprayFolderY = 499;
        int wheelOpeningAnimationY = 499;
        int wheelDelayContentY = 532;

        // Content was drawn shifted up by settingsScroll, so adding it maps the click back; for
        // example, a click at 300 with scroll 120 tests content y 420.
        mouseY += this.settingsScroll;

        if (isInside(mouseX, mouseY, toggleX, soundY, TOGGLE_WIDTH, TOGGLE_HEIGHT)) {
            SpraySettings.toggleSound();
            playSettingClickSound();
            return true;
        }

        // Radio hit boxes cover the square and its label: 90, 100 and 75 units wide.
        if (isInside(mouseX, mouseY, 428 - 140, lengthOptionY, RADIO_SIZE + 76, RADIO_SIZE)) {
            SpraySettings.selectShortSound();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, 428 - 30, lengthOptionY, RADIO_SIZE + 86, RADIO_SIZE)) {
            SpraySettings.selectNormalSound();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, 428 + 90, lengthOptionY, RADIO_SIZE + 61, RADIO_SIZE)) {
            SpraySettings.selectLongSound();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, toggleX, cooldownY, TOGGLE_WIDTH, TOGGLE_HEIGHT)) {
            SpraySettings.toggleCooldownDisplay();
            playSettingClickSound();
            return true;
        }

        // Checkbox hit widths are the square plus a fixed label allowance, not the measured text
        // width.
        if (isInside(mouseX, mouseY, leftX + 10, cooldownMessageY, CHECKBOX_SIZE + 136, CHECKBOX_SIZE)) {
            SpraySettings.toggleCooldownMessage();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, leftX + 10, cooldownBarY, CHECKBOX_SIZE + 106, CHECKBOX_SIZE)) {
            SpraySettings.toggleCooldownBar();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, leftX + 165, cooldownNumbersY, CHECKBOX_SIZE + 131, CHECKBOX_SIZE)) {
            SpraySettings.toggleCooldownNumbers();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, toggleX, wheelGrowY, TOGGLE_WIDTH, TOGGLE_HEIGHT)) {
            SpraySettings.toggleSelectedSprayGrow();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, toggleX, wheelPreviewY, TOGGLE_WIDTH, TOGGLE_HEIGHT)) {
            SpraySettings.togglePlacementPreview();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, toggleX, wheelCentreY, TOGGLE_WIDTH, TOGGLE_HEIGHT)) {
            SpraySettings.toggleWheelCentreDisplay();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, leftX + 10, wheelDarkY, CHECKBOX_SIZE + 131, CHECKBOX_SIZE)) {
            SpraySettings.toggleWheelDarkBackground();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, leftX + 165, wheelNumbersY, CHECKBOX_SIZE + 116, CHECKBOX_SIZE)) {
            SpraySettings.toggleWheelSlotNumbers();
            playSettingClickSound();
            return true;
        }

        // Changing the custom folder setting also reloads the expression library.
        if (isInside(mouseX, mouseY, leftX + 10, customSprayFolderY, CHECKBOX_SIZE + 141, CHECKBOX_SIZE)) {
            SpraySettings.toggleCustomSprayFolder();
            ExpressionLibrary.reload();
            playSettingClickSound();
            return true;
        }

        if (isInside(mouseX, mouseY, leftX + 165, wheelOpeningAnimationY, CHECKBOX_SIZE + 151, CHECKBOX_SIZE)) {
            SpraySettings.toggleWheelOpeningAnimation();
            playSettingClickSound();
            return true;
        }

        int delaySliderX = leftX + 10;
        int delaySliderY = wheelDelayContentY + 18;

        // The slider hit band reaches 6 units above and below the 8 unit track. A hit starts a
        // drag and sets the value immediately.
        if (isInside(mouseX, mouseY, delaySliderX, delaySliderY - 6, DELAY_SLIDER_WIDTH, DELAY_SLIDER_HEIGHT + 12)) {
            this.draggingDelaySlider = true;
            updateDelaySliderFromMouse(mouseX);
            return true;
        }

        return false;
    }

    /**
     * Selecting a category, even the current one, resets scroll and clears both selections.
     */
    private boolean handleCategoryClick(double mouseX, double mouseY) {
        int x = 14;
        int y = getCategoryStartY();

        for (LibraryCategory category : LibraryCategory.values()) {
            if (isInside(mouseX, mouseY, x, y, getCategoryWidth(), getCategoryHeight())) {
                this.selectedCategory = category;
                this.libraryScroll = 0;
                this.selectedExpression = null;
                this.selectedLibrarySpray = null;
                return true;
            }

            y += getCategorySpacing();
        }

        return false;
    }

    /**
     * Right-clicking anywhere on a card toggles its favourite, using the same card boxes as the
     * left-click handler.
     */
    private boolean handleLibraryFavouriteRightClick(double mouseX, double mouseY) {
        if (!isInsideLibraryViewport(mouseX, mouseY)) {
            return false;
        }

        List<ExpressionEntry> visibleEntries = getVisibleEntries();

        for (int index = 0; index < visibleEntries.size(); index++) {
            int x = getLibraryStartX() + (index % getColumnCount()) * getSpraySpacing();
            int y = getLibraryGridTop() - this.libraryScroll + (index / getColumnCount()) * getSpraySpacing();

            if (isInside(mouseX, mouseY, x - 3, y - 3, getSpraySize() + 6, getSpraySize() + 22)) {
                SprayLibrary.toggleFavourite(visibleEntries.get(index).id());
                return true;
            }
        }

        return false;
    }

    /**
     * Responds only when the sword is the selected expression, not merely the hovered one.
     */
    private boolean handleSwordCustomisationClick(double mouseX, double mouseY) {
        if (this.selectedExpression == null || !SwordFlex.ID.equals(this.selectedExpression.id())) {
            return false;
        }

        int panelX = 856 - getPreviewWidth() - 14;
        int materialButtonY = getSwordPanelY() + getSwordMaterialRowOffset() + 10;
        int colourButtonY = getSwordPanelY() + getSwordColourRowOffset() + 10;
        int leftX = panelX + 7;
        int rightX = panelX + getPreviewWidth() - 7 - getSwordOptionButtonWidth();

        // The material arrows also call resetFlexPreview; the colour arrows only change the
        // setting.
        if (isInside(mouseX, mouseY, leftX, materialButtonY, getSwordOptionButtonWidth(), getSwordOptionButtonHeight())) {
            SwordFlexSettings.previousMaterial();
            resetFlexPreview();
            return true;
        }

        if (isInside(mouseX, mouseY, rightX, materialButtonY, getSwordOptionButtonWidth(), getSwordOptionButtonHeight())) {
            SwordFlexSettings.nextMaterial();
            resetFlexPreview();
            return true;
        }

        if (isInside(mouseX, mouseY, leftX, colourButtonY, getSwordOptionButtonWidth(), getSwordOptionButtonHeight())) {
            SwordFlexSettings.previousColour();
            return true;
        }

        if (isInside(mouseX, mouseY, rightX, colourButtonY, getSwordOptionButtonWidth(), getSwordOptionButtonHeight())) {
            SwordFlexSettings.nextColour();
            return true;
        }

        return false;
    }

    /**
     * Clears the cached preview entity and id; flexPreviewLevel is left unchanged.
     */
    private void resetFlexPreview() {
        this.flexPreviewItemEntity = null;
        this.flexPreviewFlexId = null;
    }

    /**
     * Inside a card, the star corner toggles the favourite; anywhere else the click selects the
     * card, or clears the selection if that card was already selected.
     */
    private boolean handleLibrarySprayClick(double mouseX, double mouseY) {
        if (!isInsideLibraryViewport(mouseX, mouseY)) {
            return false;
        }

        List<ExpressionEntry> visibleEntries = getVisibleEntries();

        for (int index = 0; index < visibleEntries.size(); index++) {
            int x = getLibraryStartX() + (index % getColumnCount()) * getSpraySpacing();
            int y = getLibraryGridTop() - this.libraryScroll + (index / getColumnCount()) * getSpraySpacing();

            if (isInside(mouseX, mouseY, x - 3, y - 3, getSpraySize() + 6, getSpraySize() + 22)) {
                ExpressionEntry clickedEntry = visibleEntries.get(index);
                int favouriteX = x + getSpraySize() - FAVOURITE_BUTTON_SIZE;
                int favouriteY = y;

                if (isInside(mouseX, mouseY, favouriteX, favouriteY, FAVOURITE_BUTTON_SIZE, FAVOURITE_BUTTON_SIZE)) {
                    SprayLibrary.toggleFavourite(clickedEntry.id());
                    return true;
                }

                boolean alreadySelected = this.selectedExpression != null && this.selectedExpression.id().equals(clickedEntry.id());
                this.selectedExpression = alreadySelected ? null : clickedEntry;
                // selectedLibrarySpray follows the selection only for sprays, which keeps the
                // delete button tied to a selected spray.
                this.selectedLibrarySpray = this.selectedExpression != null && this.selectedExpression.type() == ExpressionType.SPRAY
                        ? this.selectedExpression.contentId()
                        : null;
                return true;
            }
        }

        return false;
    }

    /**
     * Slot hit boxes include the 3 unit border. With nothing selected, a click clears that slot;
     * otherwise it equips the selection there and then clears the selection.
     */
    private boolean handleWheelSlotClick(double mouseX, double mouseY) {
        int slotY = getWheelSlotY();

        for (int slot = 0; slot < 4; slot++) {
            int x = getWheelSlotX(slot);

            if (isInside(mouseX, mouseY, x - 3, slotY - 3, getWheelSlotSize() + 6, getWheelSlotSize() + 6)) {
                if (this.selectedExpression == null) {
                    SprayLibrary.unequipExpression(slot);
                } else {
                    SprayLibrary.equipExpression(slot, this.selectedExpression);
                    this.selectedExpression = null;
                    this.selectedLibrarySpray = null;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Maps x to a delay linearly: the track starts at 288 and is 280 wide, so x 428 gives progress
     * 0.5 and a delay half way from minimum to maximum. Positions past either end clamp.
     */
    private void updateDelaySliderFromMouse(double mouseX) {
        int leftX = 428 - 150;
        int delaySliderX = leftX + 10;
        double progress = (mouseX - delaySliderX) / DELAY_SLIDER_WIDTH;
        progress = Math.max(0.0, Math.min(1.0, progress));

        double minimum = SpraySettings.getMinimumWheelOpenDelaySeconds();
        double maximum = SpraySettings.getMaximumWheelOpenDelaySeconds();
        double delay = minimum + (maximum - minimum) * progress;
        SpraySettings.setWheelOpenDelaySeconds(delay);
        playSliderMoveSound(delay, minimum, maximum);
    }

    /**
     * Without a player and level there is no sound, since playLocalSound plays at the player's
     * position in the world.
     */
    private void playSettingClickSound() {
        Minecraft client = Minecraft.getInstance();

        if (client.player == null || client.level == null) {
            return;
        }

        client.level.playLocalSound(
                client.player.getX(),
                client.player.getY(),
                client.player.getZ(),
                UiSounds.UI_CLICK,
                SoundSource.MASTER,
                0.42F,
                1.0F,
                false
        );
    }

    /**
     * Plays a tick only when 45 ms have passed and the value has moved at least 0.025 since the
     * last tick, so fast drags do not flood sounds. Pitch rises from 0.78 at the minimum to 1.40
     * at the maximum, 1.09 half way.
     */
    private void playSliderMoveSound(double value, double minimum, double maximum) {
        long now = System.nanoTime();
        boolean enoughTimePassed = now - this.lastSliderSoundNanos >= SLIDER_SOUND_INTERVAL_NANOS;
        boolean enoughValueChanged = Double.isNaN(this.lastSliderSoundValue) || Math.abs(value - this.lastSliderSoundValue) >= SLIDER_SOUND_VALUE_STEP;

        if (!enoughTimePassed || !enoughValueChanged) {
            return;
        }

        Minecraft client = Minecraft.getInstance();

        if (client.player == null || client.level == null) {
            return;
        }

        double range = maximum - minimum;
        float progress = range <= 0.0 ? 0.0F : (float) ((value - minimum) / range);
        progress = Math.max(0.0F, Math.min(1.0F, progress));

        client.level.playLocalSound(
                client.player.getX(),
                client.player.getY(),
                client.player.getZ(),
                UiSounds.UI_SLIDER_TICK,
                SoundSource.MASTER,
                0.28F,
                0.78F + progress * 0.62F,
                false
        );

        // Updated only after a sound plays, so small moves add up until they pass the step.
        this.lastSliderSoundNanos = now;
        this.lastSliderSoundValue = value;
    }

    /**
     * ALL and any other category fall back to grey.
     */
    private int getCategoryColour(LibraryCategory category) {
        return switch (category) {
            case SPRAYS -> COLOUR_SPRAYS;
            case FLEXES -> COLOUR_FLEXES;
            case FAVOURITES -> COLOUR_FAVOURITES;
            case IMPORTED -> COLOUR_IMPORTED;
            default -> COLOUR_ALL;
        };
    }

    /**
     * Imported entries keep the purple accent whatever their type.
     */
    private int getExpressionColour(ExpressionEntry entry) {
        if (entry.category() == LibraryCategory.IMPORTED) {
            return COLOUR_IMPORTED;
        }

        return entry.type() == ExpressionType.FLEX ? COLOUR_FLEXES : COLOUR_SPRAYS;
    }

    /**
     * Scales red, green and blue by the factor clamped to 0..1, keeping alpha. Example: 0xFF20D96B
     * at 0.42 gives red 13, green 91 and blue 45.
     */
    private int darkenColour(int colour, float factor) {
        factor = Math.max(0.0F, Math.min(1.0F, factor));

        int alpha = (colour >>> 24) & 0xFF;
        int red = (colour >>> 16) & 0xFF;
        int green = (colour >>> 8) & 0xFF;
        int blue = colour & 0xFF;

        red = Math.round(red * factor);
        green = Math.round(green * factor);
        blue = Math.round(blue * factor);

        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Favourites are gathered from all entries in ExpressionLibrary.getAll order and wrapped
     * read-only; other categories come straight from getByCategory.
     */
    private List<ExpressionEntry> getVisibleEntries() {
        if (this.selectedCategory != LibraryCategory.FAVOURITES) {
            return ExpressionLibrary.getByCategory(this.selectedCategory);
        }

        List<ExpressionEntry> favourites = new ArrayList<>();

        for (ExpressionEntry entry : ExpressionLibrary.getAll()) {
            if (SprayLibrary.isFavourite(entry.id())) {
                favourites.add(entry);
            }
        }

        return Collections.unmodifiableList(favourites);
    }

    /**
     * Text is drawn 6% larger; the scaled draw helpers take their direct path only when this is 1.
     */
    private float getTextScale() {
        return 1.06F;
    }

    private int getFavouriteButtonSize() {
        return FAVOURITE_BUTTON_SIZE;
    }

    private int getFavouriteStarYOffset() {
        return 4;
    }

    /**
     * Scales about the text's top-left anchor, so the string grows right and down from x, y.
     */
    private void drawScaledString(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int colour) {
        float scale = getTextScale();

        if (Math.abs(scale - 1.0F) < 0.001F) {
            graphics.text(font, text, x, y, colour);
            return;
        }

        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, text, 0, 0, colour);
        graphics.pose().popMatrix();
    }

    /**
     * Scales about the centre point, so the text stays centred on centreX as it grows.
     */
    private void drawScaledCenteredString(GuiGraphicsExtractor graphics, Font font, String text, int centreX, int y, int colour) {
        float scale = getTextScale();

        if (Math.abs(scale - 1.0F) < 0.001F) {
            graphics.centeredText(font, text, centreX, y, colour);
            return;
        }

        graphics.pose().pushMatrix();
        graphics.pose().translate(centreX, y);
        graphics.pose().scale(scale, scale);
        graphics.centeredText(font, text, 0, 0, colour);
        graphics.pose().popMatrix();
    }

    private int getTabWidth() {
        return TAB_WIDTH + 8;
    }

    private int getTabHeight() {
        return TAB_HEIGHT + 2;
    }

    private int getTabSpacing() {
        return TAB_SPACING + 2;
    }

    private int getTabY() {
        return 12;
    }

    private int getColumnCount() {
        return COLUMNS;
    }

    private int getSpraySize() {
        return SPRAY_SIZE + 6;
    }

    private int getSpraySpacing() {
        return SPRAY_SPACING + 14;
    }

    private int getCategoryWidth() {
        return CATEGORY_WIDTH + 8;
    }

    private int getCategoryHeight() {
        return CATEGORY_HEIGHT + 2;
    }

    private int getCategorySpacing() {
        return CATEGORY_SPACING + 4;
    }

    private int getPreviewWidth() {
        return PREVIEW_WIDTH + 10;
    }

    private int getPreviewHeight() {
        return PREVIEW_HEIGHT + 10;
    }

    private int getWheelSlotSize() {
        return WHEEL_SLOT_SIZE + 4;
    }

    private int getWheelSlotSpacing() {
        return WHEEL_SLOT_SPACING + 6;
    }

    private int getSwordCustomisationHeight() {
        return SWORD_CUSTOMISATION_HEIGHT + 8;
    }

    /**
     * The grid top is 18 units below the viewport top of 74.
     */
    private int getLibraryGridTop() {
        return 92;
    }

    private int getCategoryStartY() {
        return 92;
    }

    private int getLibraryViewportTopValue() {
        return 74;
    }

    private int getPreviewY() {
        return 82;
    }

    private int getPreviewImageSize() {
        return 88;
    }

    private int getPreviewImageY() {
        return 36;
    }

    private int getPreviewModelHeight() {
        return 98;
    }

    private int getPreviewNameY() {
        return 130;
    }

    private int getPreviewTypeY() {
        return 146;
    }

    /**
     * The sword panel starts 12 units under the preview: 82 + 160 + 12 = 254.
     */
    private int getSwordPanelY() {
        return getPreviewY() + getPreviewHeight() + 12;
    }

    private int getSwordMaterialRowOffset() {
        return 31;
    }

    private int getSwordColourRowOffset() {
        return 65;
    }

    private int getWheelTitleOffset() {
        return 29;
    }

    private int getWheelHelpOffset() {
        return 16;
    }

    private int getCardFlexOffsetX() {
        return 0;
    }

    private int getCardFlexOffsetY() {
        return 1;
    }

    private int getWheelFlexOffsetX() {
        return 0;
    }

    private int getWheelFlexOffsetY() {
        return 1;
    }

    private int getPreviewFlexOffsetX() {
        return 0;
    }

    private int getPreviewFlexOffsetY() {
        return 2;
    }

    private int getPreviewFlexPadding() {
        return 10;
    }

    private float getCardFlexScale() {
        return 3.25F;
    }

    private float getWheelFlexScale() {
        return 3.20F;
    }

    private int getCardTextureInset() {
        return 8;
    }

    /**
     * 70 - 2 * 8 = 54 units.
     */
    private int getCardTextureSize() {
        return getSpraySize() - (getCardTextureInset() * 2);
    }

    private int getWheelTextureInset() {
        return 5;
    }

    /**
     * 62 - 2 * 5 = 52 units.
     */
    private int getWheelTextureSize() {
        return getWheelSlotSize() - (getWheelTextureInset() * 2);
    }

    private int getDeleteButtonWidth() {
        return DELETE_BUTTON_WIDTH + 8;
    }

    private int getImportButtonWidth() {
        return IMPORT_BUTTON_WIDTH - 18;
    }

    private int getReloadButtonWidth() {
        return RELOAD_BUTTON_WIDTH - 22;
    }

    private int getActionButtonHeight() {
        return DELETE_BUTTON_HEIGHT + 2;
    }

    private int getToolbarButtonHeight() {
        return IMPORT_BUTTON_HEIGHT - 2;
    }

    /**
     * Delete button row: 12 + 24 + 8 = 44, just under the tabs.
     */
    private int getActionButtonY() {
        return getTabY() + getTabHeight() + 8;
    }

    /**
     * Centres the 18 high toolbar buttons on the tab row: 12 + (24 - 18) / 2 = 15.
     */
    private int getToolbarButtonY() {
        return getTabY() + (getTabHeight() - getToolbarButtonHeight()) / 2;
    }

    private int getActionButtonGap() {
        return 12;
    }

    private int getActionButtonRightMargin() {
        return 18;
    }

    private int getDeleteButtonX() {
        return 18;
    }

    private int getLibraryHeaderY() {
        return 47;
    }

    /**
     * Centres the header between 160 and 672: 160 + 512 / 2 = 416.
     */
    private int getLibraryTitleX() {
        int leftEdge = getCategoryWidth() + 40;
        int rightEdge = 856 - getPreviewWidth() - 36;
        return leftEdge + Math.max(0, rightEdge - leftEdge) / 2;
    }

    private int getSwordOptionButtonWidth() {
        return SWORD_OPTION_BUTTON_WIDTH + 2;
    }

    private int getSwordOptionButtonHeight() {
        return SWORD_OPTION_BUTTON_HEIGHT + 2;
    }

    /**
     * All four edges are inclusive, so a point on the right or bottom edge still counts.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Centres the 382 unit grid (70 + 3 * 104) between 166 and 672: 166 + (506 - 382) / 2 = 228,
     * then keeps it within both edges.
     */
    private int getLibraryStartX() {
        int leftEdge = getCategoryWidth() + 46;
        int rightEdge = 856 - getPreviewWidth() - 36;
        int gridWidth = getSpraySize() + (Math.max(0, getColumnCount() - 1) * getSpraySpacing());
        int centredX = leftEdge + Math.max(0, (rightEdge - leftEdge) - gridWidth) / 2;
        return Math.max(leftEdge, Math.min(centredX, rightEdge - gridWidth));
    }

    private int getWheelSlotY() {
        return 360;
    }

    /**
     * Centres four slots on 428: total width 62 + 3 * 80 = 302, so slots start at 277, 357, 437
     * and 517.
     */
    private int getWheelSlotX(int slot) {
        int totalWidth = getWheelSlotSize() + (3 * getWheelSlotSpacing());
        return 428 - (totalWidth / 2) + slot * getWheelSlotSpacing();
    }

    /**
     * Opens a fresh screen, so page, category, scroll and selections start at their defaults.
     */
    public static void open() {
        Minecraft.getInstance().setScreenAndShow(new SprayLibraryScreen());
    }
}
