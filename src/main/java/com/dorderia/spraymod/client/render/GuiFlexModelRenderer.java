/*
 * Draws flex previews inside GUI boxes as entity models. Item flexes use a cache of floating item
 * entities, one per flex id and tied to the current client level; each frame the entity gets a
 * fresh stack, is moved and reset, and is extracted into a render state. The sword preview instead
 * extracts the local player's render state between FlexPreviewContext.begin and end for the sword
 * flex. Both paths overwrite matching render-state fields through reflection, convert the box to
 * real GUI pixels, and pass graphics.entity a scale derived from the box's smaller side.
 */
package com.dorderia.spraymod.client.render;

import com.dorderia.spraymod.client.UiScale;
import com.dorderia.spraymod.client.flex.FlexPreviewContext;
import com.dorderia.spraymod.expression.flex.SwordFlex;
import com.dorderia.spraymod.flex.FlexLibrary;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GuiFlexModelRenderer {
    /**
     * One reusable entity per flex id, all created in cachedLevel; an entry is built on first use
     * and kept until the level changes or clearCache runs.
     */
    private static final Map<Identifier, ItemEntity> CACHED_ENTITIES = new HashMap<>();
    /**
     * Compared by identity in render to detect that the client level object has been replaced.
     */
    private static Level cachedLevel = null;
    /**
     * Counts down from -2 as entities are created (-2, -3, ...) and is not reset by clearCache.
     */
    private static int nextPreviewEntityId = -2;

    private GuiFlexModelRenderer() {
    }

    /**
     * Maps a virtual-coordinate request to real pixels. In virtual mode the
     * centre, width and height are converted through the {@link UiScale} helper.
     * Returns {@code {realCentreX, realCentreY, realWidth, realHeight}}.
     */
    private static float[] toRealSpace(int centreX, int centreY, int width, int height, boolean virtual) {
        if (!virtual) {
            return new float[]{centreX, centreY, width, height};
        }
        Minecraft minecraft = Minecraft.getInstance();
        int realSpaceWidth = minecraft.getWindow().getGuiScaledWidth();
        int realSpaceHeight = minecraft.getWindow().getGuiScaledHeight();
        // With scale s and origin (ox, oy), a point maps to origin plus coordinate times s; for
        // example s = 2, ox = 10 and centreX = 50 give a real centre X of 110.
        float contentScale = UiScale.compute(realSpaceWidth, realSpaceHeight);
        float contentOriginX = UiScale.originX(realSpaceWidth, contentScale);
        float contentOriginY = UiScale.originY(realSpaceHeight, contentScale);
        return new float[]{
                contentOriginX + centreX * contentScale,
                contentOriginY + centreY * contentScale,
                width * contentScale,
                height * contentScale
        };
    }

    public static void renderStationary(GuiGraphicsExtractor graphics, Identifier flexId,
            int centreX, int centreY, int width, int height, boolean virtual) {
        render(graphics, flexId, centreX, centreY, width, height, false, virtual);
    }

    public static void renderSpinningPreview(GuiGraphicsExtractor graphics, Identifier flexId,
            int centreX, int centreY, int width, int height, boolean virtual) {
        render(graphics, flexId, centreX, centreY, width, height, true, virtual);
    }

    private static void render(GuiGraphicsExtractor graphics, Identifier flexId, int centreX, int centreY,
            int width, int height, boolean spinning, boolean virtual) {
        // A null target, a null id or a zero or negative size draws nothing.
        if (graphics == null || flexId == null || width <= 0 || height <= 0) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack stack = FlexLibrary.createItemStack(flexId);
        // Returns before touching the cache when the id yields an empty stack or no level is
        // loaded.
        if (stack.isEmpty() || minecraft.level == null) {
            return;
        }
        // Entities hold the level they were created with, so a new level object discards every
        // cached entity.
        if (cachedLevel != minecraft.level) {
            cachedLevel = minecraft.level;
            CACHED_ENTITIES.clear();
        }
        // The stack passed to the factory only matters on first creation; the next line replaces
        // the item on every frame so a changed stack still shows.
        ItemEntity entity = CACHED_ENTITIES.computeIfAbsent(flexId, ignored -> createEntity(minecraft.level, stack));
        entity.setItem(stack);
        entity.tickCount = 0;
        prepareForGuiRender(entity);

        // Extraction has to happen after the entity is repositioned and reset, because the render
        // state copies the entity's current values.
        EntityRenderState renderState = minecraft.getEntityRenderDispatcher().extractEntity(entity, 0.0F);
        // Writes into the freshly extracted state, so it must follow extraction.
        forceFullBrightLight(renderState);
        // One full turn every 6000 ms; a remainder of 1500 ms gives 1500 / 6000 × 360 = 90
        // degrees, and the stationary variant stays at 0.
        float spinAngle = spinning ? (System.currentTimeMillis() % 6000L) / 6000.0F * 360.0F : 0.0F;
        Quaternionf rotation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(-28.0))
                .rotateY((float) Math.toRadians(40.0 + spinAngle));
        float[] space = toRealSpace(centreX, centreY, width, height, virtual);
        float realCentreX = space[0];
        float realCentreY = space[1];
        float realWidth = space[2];
        float realHeight = space[3];
        // A real box of 40 × 60 gives 40 × 1.45 = 58.
        float fittedScale = Math.min(realWidth, realHeight) * 1.45F;
        // Both edges are rounded to whole pixels; a real centre of 100 with width 41 gives left =
        // round(79.5) = 80 and right = round(121) = 121.
        int left = Math.round(realCentreX - realWidth / 2.0F);
        int top = Math.round(realCentreY - realHeight / 2.0F);
        // The bounds and translation are produced in one coordinate space: real GUI pixels.
        graphics.entity(renderState, fittedScale, new Vector3f(0.0F, 0.18F, 0.0F),
                rotation, new Quaternionf(), left, top, Math.round(left + realWidth),
                Math.round(top + realHeight));
    }

    /**
     * Nulling the level as well means the next render treats any level as new and starts from an
     * empty cache.
     */
    public static void clearCache() {
        CACHED_ENTITIES.clear();
        cachedLevel = null;
    }

    public static void renderSwordPreview(GuiGraphicsExtractor graphics, int centreX, int centreY, int width, int height) {
        if (graphics == null || width <= 0 || height <= 0) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (minecraft.level == null || player == null) {
            return;
        }
        // The context is opened only around extraction, and the finally block ends it even if
        // extraction throws.
        FlexPreviewContext.begin(SwordFlex.ID);
        EntityRenderState renderState;
        try {
            renderState = minecraft.getEntityRenderDispatcher().extractEntity(player, 0.0F);
        } finally {
            FlexPreviewContext.end();
        }
        // Clear the player's rotation fields so only the fixed preview rotation applies.
        zeroFloatFieldContaining(renderState, "rot");
        // Applied after the rotation fields are zeroed, to the same extracted state.
        forceFullBrightLight(renderState);
        // The sword preview always treats its coordinates as virtual.
        float[] space = toRealSpace(centreX, centreY, width, height, true);
        float realCentreX = space[0];
        float realCentreY = space[1];
        float realWidth = space[2];
        float realHeight = space[3];
        // Uses 0.55 of the smaller side, against 1.45 for item previews; the rotation has no spin
        // term, so this preview never turns.
        float fittedScale = Math.min(realWidth, realHeight) * 0.55F;
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).rotateY((float) Math.toRadians(200.0));
        float lift = 1.0F;
        int left = Math.round(realCentreX - realWidth / 2.0F);
        int top = Math.round(realCentreY - realHeight / 2.0F);
        graphics.entity(renderState, fittedScale, new Vector3f(0.0F, lift, 0.0F),
                rotation, new Quaternionf(), left, top, Math.round(left + realWidth),
                Math.round(top + realHeight));
    }

    /**
     * Gravity is switched off and each new entity takes the next descending negative id.
     */
    private static ItemEntity createEntity(Level level, ItemStack stack) {
        ItemEntity entity = new ItemEntity(level, 0.0D, 0.0D, 0.0D, stack);
        entity.setNoGravity(true);
        entity.setId(nextPreviewEntityId--);
        return entity;
    }

    /**
     * Puts the entity at the player's eye position when a player exists; otherwise the previous
     * position is kept.
     */
    private static void prepareForGuiRender(ItemEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            entity.setPos(minecraft.player.getX(), minecraft.player.getEyeY(), minecraft.player.getZ());
        }
        // Every float field whose name contains "bob" is set to 0 on each call.
        zeroFloatFieldContaining(entity, "bob");
    }

    /**
     * Walks the target's class and every superclass, matching float fields whose lower-cased name
     * contains nameContains; since only the field name is lower-cased, nameContains must be lower
     * case to match. Fields that cannot be written are skipped silently and keep their value.
     */
    private static void zeroFloatFieldContaining(Object target, String nameContains) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != float.class) {
                    continue;
                }
                String name = field.getName().toLowerCase(Locale.ROOT);
                if (!name.contains(nameContains)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.setFloat(target, 0.0F);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * Same class-hierarchy walk, but over int fields whose lower-cased name contains "light", each
     * set to the fixed packed value; write failures are ignored.
     */
    private static void forceFullBrightLight(Object renderState) {
        for (Class<?> type = renderState.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != int.class) {
                    continue;
                }
                if (!field.getName().toLowerCase(Locale.ROOT).contains("light")) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.setInt(renderState, 0x00F000F0);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
    }
}
