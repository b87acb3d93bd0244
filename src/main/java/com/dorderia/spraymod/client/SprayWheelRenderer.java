/*
 * Draws a four-slot selection wheel on the HUD while SprayInput.wheelOpen is true. The slots sit
 * above, right of, below and left of the screen centre, each showing an equipped expression as a
 * flex model or a spray texture, with an optional centre box showing the current selection and its
 * status. Animation state is static and timed by wall clock: openingProgress moves from 0 to 1 and
 * each slot's grow value moves toward 1 while that slot is selected. Both reset on every frame the
 * wheel is closed, so each opening replays from the start. easeOutCubic shapes the opening and
 * lerp turns progress into distances and sizes.
 */
package com.dorderia.spraymod.client;

import com.dorderia.spraymod.client.render.GuiFlexModelRenderer;
import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.ExpressionType;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class SprayWheelRenderer {
    /**
     * Box edge length in GUI pixels for an unselected slot and for a fully grown selected one.
     */
    private static final int NORMAL_SLOT_SIZE = 64;
    private static final int SELECTED_SLOT_SIZE = 74;

    /**
     * Content edge length, 4 px smaller on each side than the matching slot box.
     */
    private static final int NORMAL_SPRAY_SIZE = 56;
    private static final int SELECTED_SPRAY_SIZE = 66;

    /**
     * Distance from the screen centre to each slot centre. It animates from START_DISTANCE out to
     * FINAL_DISTANCE as the wheel opens.
     */
    private static final int FINAL_DISTANCE = 100;
    private static final int START_DISTANCE = 32;

    private static final int CENTRE_PREVIEW_SIZE =
            34;

    private static final int CENTRE_BOX_SIZE = 48;

    /**
     * Spray textures are sampled as whole 128x128 images and scaled into the slot.
     */
    private static final int SPRAY_TEXTURE_WIDTH = 128;
    private static final int SPRAY_TEXTURE_HEIGHT = 128;
    /**
     * Speeds in progress units per second: a slot grows fully in 1/12 s (about 83 ms) and the
     * wheel opens in 1/7.5 s (about 133 ms).
     */
    private static final float SLOT_ANIMATION_SPEED = 12.0F;
    private static final float OPEN_ANIMATION_SPEED = 7.5F;
    /**
     * One grow value per slot, in 0..1, indexed by slot number minus one.
     */
    private static final float[] SLOT_ANIMATIONS = new float[4];
    private static float openingProgress = 0.0F;
    /**
     * Time of the previous wheel frame. It is reset whenever the wheel is closed, so the first
     * frame after opening measures a small delta.
     */
    private static long lastFrameNanos = System.nanoTime();

    /**
     * Adds the wheel as the last HUD element, so it draws over earlier ones. The callback runs
     * every HUD frame.
     */
    public static void register() {
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath(
                        "spraymod",
                        "spray_wheel"
                ),
                (graphics, tickDeltaTracker) -> {
                    // Resetting on every closed frame means that the next opening starts from the
                    // small, close-in state.
                    if (!SprayInput.wheelOpen) {
                        resetAnimations();
                        return;
                    }

                    updateAnimations();

                    int centerX =
                            graphics.guiWidth() / 2;

                    int centerY =
                            graphics.guiHeight() / 2;

                    if (SpraySettings.isWheelDarkBackgroundEnabled()) {
                        drawDarkBackground(graphics);
                    }

                    // Example: at openingProgress 0.5 the eased value is 0.875, so the distance is
                    // 32 + 68 * 0.875 = 91.5, which rounds to 92.
                    int currentDistance =
                            Math.round(
                                    lerp(
                                            START_DISTANCE,
                                            FINAL_DISTANCE,
                                            easeOutCubic(openingProgress)
                                    )
                            );

                    // Equipped index 0 is the top slot labelled 1, and labels go clockwise through
                    // right (2), bottom (3) and left (4). The slots are drawn before the centre
                    // preview so that the preview draws on top of them.
                    drawSlot(
                            graphics,
                            SprayLibrary.getEquippedExpression(0),
                            centerX,
                            centerY - currentDistance,
                            1,
                            SLOT_ANIMATIONS[0]
                    );

                    drawSlot(
                            graphics,
                            SprayLibrary.getEquippedExpression(1),
                            centerX + currentDistance,
                            centerY,
                            2,
                            SLOT_ANIMATIONS[1]
                    );

                    drawSlot(
                            graphics,
                            SprayLibrary.getEquippedExpression(2),
                            centerX,
                            centerY + currentDistance,
                            3,
                            SLOT_ANIMATIONS[2]
                    );

                    drawSlot(
                            graphics,
                            SprayLibrary.getEquippedExpression(3),
                            centerX - currentDistance,
                            centerY,
                            4,
                            SLOT_ANIMATIONS[3]
                    );

                    if (
                            SpraySettings
                                    .isWheelCentreDisplayEnabled()
                    ) {
                        drawCentrePreview(
                                graphics,
                                centerX,
                                centerY
                        );
                    }
                }
        );
    }

    private static void drawDarkBackground(
            GuiGraphicsExtractor graphics
    ) {
        // Full opacity is 85 of 255, faded in with the opening. Shifting into the top byte gives
        // black with that alpha, e.g. 85 becomes 0x55000000.
        int backgroundAlpha =
                Math.round(
                        85.0F * easeOutCubic(openingProgress)
                );

        int colour =
                backgroundAlpha << 24;

        graphics.fill(
                0,
                0,
                graphics.guiWidth(),
                graphics.guiHeight(),
                colour
        );
    }

    private static void updateAnimations() {
        long currentFrameNanos =
                System.nanoTime();

        // Frame time is converted from nanoseconds to seconds.
        float deltaSeconds =
                (currentFrameNanos - lastFrameNanos)
                        / 1_000_000_000.0F;

        lastFrameNanos =
                currentFrameNanos;

        // Capped at 0.1 s, so a stall such as a pause advances the animations by at most one tenth
        // of a second, e.g. at most 0.75 of the opening.
        deltaSeconds =
                Math.min(
                        deltaSeconds,
                        0.1F
                );

        if (SpraySettings.isWheelOpeningAnimationEnabled()) {
            openingProgress = moveTowards(
                    openingProgress,
                    1.0F,
                    OPEN_ANIMATION_SPEED * deltaSeconds
            );
        } else {
            // With the animation off, the wheel is shown fully open from its first frame.
            openingProgress = 1.0F;
        }

        boolean growthEnabled =
                SpraySettings.isSelectedSprayGrowEnabled();

        for (
                int slot = 0;
                slot < SLOT_ANIMATIONS.length;
                slot++
        ) {
            // SprayInput.selectedSpray is 1-based while slot is 0-based.
            boolean selected =
                    SprayInput.selectedSpray
                            == slot + 1;

            // When growth is disabled the target is 0, so a slot that was grown shrinks back
            // smoothly instead of snapping.
            float target =
                    growthEnabled && selected
                            ? 1.0F
                            : 0.0F;

            SLOT_ANIMATIONS[slot] =
                    moveTowards(
                            SLOT_ANIMATIONS[slot],
                            target,
                            SLOT_ANIMATION_SPEED * deltaSeconds
                    );
        }
    }

    /**
     * Steps current toward target by at most amount and never overshoots, e.g. 0.95 toward 1.0 by
     * 0.125 gives 1.0.
     */
    private static float moveTowards(
            float current,
            float target,
            float amount
    ) {
        if (current < target) {
            return Math.min(
                    current + amount,
                    target
            );
        }

        if (current > target) {
            return Math.max(
                    current - amount,
                    target
            );
        }

        return target;
    }

    private static void resetAnimations() {
        for (
                int slot = 0;
                slot < SLOT_ANIMATIONS.length;
                slot++
        ) {
            SLOT_ANIMATIONS[slot] = 0.0F;
        }

        openingProgress = 0.0F;
        lastFrameNanos = System.nanoTime();
    }

    private static void drawSlot(
            GuiGraphicsExtractor graphics,
            ExpressionEntry expression,
            int centerX,
            int centerY,
            int slotNumber,
            float selectionProgress
    ) {
        // Slots start at 72% of their size and reach full size as the opening eases in.
        float openScale =
                lerp(
                        0.72F,
                        1.0F,
                        easeOutCubic(openingProgress)
                );

        // Example: selectionProgress 0.5 gives a 69 px slot and 61 px content. While the wheel is
        // still closed those shrink to 50 and 44 (69 * 0.72 = 49.68 -> 50).
        int baseSlotSize =
                Math.round(
                        lerp(
                                NORMAL_SLOT_SIZE,
                                SELECTED_SLOT_SIZE,
                                selectionProgress
                        )
                );

        int baseSpraySize =
                Math.round(
                        lerp(
                                NORMAL_SPRAY_SIZE,
                                SELECTED_SPRAY_SIZE,
                                selectionProgress
                        )
                );

        // A minimum of 1 keeps the size positive after scaling and rounding.
        int slotSize =
                Math.max(
                        1,
                        Math.round(baseSlotSize * openScale)
                );

        int spraySize =
                Math.max(
                        1,
                        Math.round(baseSpraySize * openScale)
                );

        boolean selected =
                SprayInput.selectedSpray == slotNumber;

        int borderColour =
                selected
                        ? 0xFF00FF66
                        : 0xFFAAAAAA;

        int backgroundColour =
                selected
                        ? 0xFFFFFFFF
                        : 0xDD444444;

        // The border rectangle is drawn 2 px larger, and the background is then filled over it,
        // leaving a 2 px frame. slotSize / 2 truncates, so odd sizes draw one pixel narrower.
        graphics.fill(
                centerX - slotSize / 2 - 2,
                centerY - slotSize / 2 - 2,
                centerX + slotSize / 2 + 2,
                centerY + slotSize / 2 + 2,
                borderColour
        );

        graphics.fill(
                centerX - slotSize / 2,
                centerY - slotSize / 2,
                centerX + slotSize / 2,
                centerY + slotSize / 2,
                backgroundColour
        );

        if (
                SpraySettings
                        .areWheelSlotNumbersEnabled()
        ) {
            drawSlotNumber(
                    graphics,
                    centerX,
                    centerY,
                    slotSize / 2,
                    slotNumber,
                    selected
            );
        }

        // Dark text is used on the white background of a selected slot.
        if (expression == null) {
            graphics.centeredText(
                    Minecraft.getInstance().font,
                    "EMPTY",
                    centerX,
                    centerY - 4,
                    selected
                            ? 0xFF222222
                            : 0xFFFFFFFF
            );

            return;
        }

        // Flex entries are drawn by id, centred on the slot. Sprays are drawn from their
        // contentId, positioned by the top-left corner of the content square.
        if (expression.type() == ExpressionType.FLEX) {
            drawFlexItem(graphics, expression.id(), centerX, centerY, spraySize);
        }
        else {
            drawSprayTexture(
                    graphics,
                    expression.contentId(),
                    centerX - spraySize / 2,
                    centerY - spraySize / 2,
                    spraySize
            );
        }
    }

    private static void drawSlotNumber(
            GuiGraphicsExtractor graphics,
            int centerX,
            int centerY,
            int halfSlotSize,
            int slotNumber,
            boolean selected
    ) {
        String numberText =
                Integer.toString(slotNumber);

        // Places the badge near the slot's top-right corner, raised 9 px above the top edge. The
        // backing rectangle spans 11x12 px around the text anchor.
        int numberX =
                centerX
                        + halfSlotSize
                        - 5;

        int numberY =
                centerY
                        - halfSlotSize
                        - 9;

        int numberColour =
                selected
                        ? 0xFF00FF66
                        : 0xFFFFFFFF;

        graphics.fill(
                numberX - 5,
                numberY - 2,
                numberX + 6,
                numberY + 10,
                0xDD202020
        );

        graphics.centeredText(
                Minecraft.getInstance().font,
                numberText,
                numberX,
                numberY,
                numberColour
        );
    }

    private static void drawCentrePreview(
            GuiGraphicsExtractor graphics,
            int centerX,
            int centerY
    ) {
        // Converts the 1-based selection into the 0-based index that getEquippedExpression takes.
        int selectedSlot =
                SprayInput.selectedSpray - 1;

        ExpressionEntry selectedExpression =
                SprayLibrary.getEquippedExpression(
                        selectedSlot
                );

        long remainingCooldown =
                SprayManager
                .getRemainingCooldownMillis();

        // Unlike the slots, the centre box grows from nothing (at least 1 px) up to 48 px as the
        // wheel opens.
        int animatedBoxSize =
                Math.max(
                        1,
                        Math.round(
                                CENTRE_BOX_SIZE
                                        * easeOutCubic(openingProgress)
                        )
                );

        int halfBox =
                animatedBoxSize / 2;

        int borderColour;

        // Priority order: an empty selection is red, a spray still cooling down is orange, and
        // anything else is green. Only SPRAY entries consider the cooldown.
        if (selectedExpression == null) {
            borderColour = 0xFFFF5555;
        } else if (
                selectedExpression.type()
                        == ExpressionType.SPRAY
                        && remainingCooldown > 0
        ) {
            borderColour = 0xFFFFAA33;
        } else {
            borderColour = 0xFF00FF66;
        }

        graphics.fill(centerX - halfBox - 2, centerY - halfBox - 2, centerX + halfBox + 2, centerY + halfBox + 2, borderColour);

        graphics.fill(centerX - halfBox, centerY - halfBox, centerX + halfBox, centerY + halfBox, 0xEE222222);

        if (selectedExpression != null) {
            int previewSize =
                    Math.max(
                            1,
                            Math.round(
                                    CENTRE_PREVIEW_SIZE
                                            * easeOutCubic(openingProgress)
                            )
                    );

            if (selectedExpression.type() == ExpressionType.FLEX) {
                drawFlexItem(graphics, selectedExpression.id(), centerX, centerY, previewSize);
            }
            else {
                drawSprayTexture(graphics, selectedExpression.contentId(), centerX - previewSize / 2, centerY - previewSize / 2, previewSize);
            }
        }

        String statusText;
        int statusColour;

        // The status follows the same priority as the border, plus a FLEX label. The cooldown is
        // shown in seconds, e.g. 2340 ms shows as "2.3s" with the decimal separator of the default
        // locale.
        if (selectedExpression == null) {
            statusText = "EMPTY SLOT";
            statusColour = 0xFFFF5555;
        } else if (
                selectedExpression.type()
                        == ExpressionType.SPRAY
                        && remainingCooldown > 0
        ) {
            statusText =
                    String.format(
                            "%.1fs",
                            remainingCooldown / 1000.0
                    );

            statusColour = 0xFFFFAA33;
        } else if (
                selectedExpression.type()
                        == ExpressionType.FLEX
        ) {
            statusText = "FLEX";
            statusColour = 0xFF55AAFF;
        } else {
            statusText = "READY";
            statusColour = 0xFF00FF66;
        }

        // The label sits 8 px below the box. Its backing is padded 5 px on each side of the
        // measured text width.
        int statusY =
                centerY
                        + halfBox
                        + 8;

        int textWidth =
                Minecraft.getInstance()
                        .font
                        .width(statusText);

        graphics.fill(
                centerX - textWidth / 2 - 5,
                statusY - 2,
                centerX + textWidth / 2 + 5,
                statusY + 11,
                0xDD202020
        );

        graphics.centeredText(
                Minecraft.getInstance().font,
                statusText,
                centerX,
                statusY,
                statusColour
        );
    }

    private static void drawFlexItem(
            GuiGraphicsExtractor graphics,
            Identifier flexId,
            int centerX,
            int centerY,
            int displaySize
    ) {
        // The model is drawn 18% larger than the given size, e.g. 56 becomes 66, and is centred on
        // the slot.
        int modelSize =
                Math.round(displaySize * 1.18F);

        GuiFlexModelRenderer.renderStationary(
                graphics,
                flexId,
                centerX,
                centerY,
                modelSize,
                modelSize,
                false
        );
    }

    private static void drawSprayTexture(
            GuiGraphicsExtractor graphics,
            Identifier spray,
            int x,
            int y,
            int displaySize
    ) {
        // Samples the full 128x128 texture region from u, v = 0 and scales it into a displaySize
        // square.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                spray,
                x,
                y,
                0.0F,
                0.0F,
                displaySize,
                displaySize,
                SPRAY_TEXTURE_WIDTH,
                SPRAY_TEXTURE_HEIGHT,
                SPRAY_TEXTURE_WIDTH,
                SPRAY_TEXTURE_HEIGHT
        );
    }

    /**
     * Computes 1 - (1 - p)^3: fast at the start and slow near the end, e.g. 0 -> 0, 0.5 -> 0.875,
     * 1 -> 1.
     */
    private static float easeOutCubic(
            float progress
    ) {
        float inverse =
                1.0F - progress;

        return 1.0F
                - inverse * inverse * inverse;
    }

    /**
     * Not clamped; every caller passes progress in 0..1.
     */
    private static float lerp(
            float start,
            float end,
            float progress
    ) {
        return start
                + (end - start) * progress;
    }
}
