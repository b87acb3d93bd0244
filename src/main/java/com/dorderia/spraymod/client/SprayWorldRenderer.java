package com.dorderia.spraymod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Draws each frame this client's spray and other players' sprays, each as a one-block square on
 * the face it was placed on. While the wheel is open, and the preview setting is on, the selected
 * slot's spray is drawn faintly where it would land.
 */
public final class SprayWorldRenderer {
    // The square sits this far off the face, so it does not flicker against the block.
    private static final double FACE_OFFSET = 0.01D;
    private static final int SPRAY_ALPHA = 255;
    private static final int PREVIEW_ALPHA = 96;
    // Full block and sky light, and no overlay tint.
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 0xA0000;

    private SprayWorldRenderer() {
    }

    public static void register() {
        WorldRenderEvents.END_MAIN.register(context -> {
            SprayData ownSpray = SprayManager.getActiveSpray();

            if (ownSpray != null) {
                drawSpray(context, ownSpray.getBlockPos(), ownSpray.getFace(), ownSpray.getPlayerFacing(), ownSpray.getTexture(), SPRAY_ALPHA);
            }

            for (RemoteSprayState spray : RemoteSprayManager.getActiveSprays()) {
                drawSpray(context, spray.getBlockPosition(), spray.getFace(), spray.getPlayerFacing(), spray.getTexture(), SPRAY_ALPHA);
            }

            if (SprayInput.wheelOpen && SpraySettings.isPlacementPreviewEnabled()) {
                drawPreview(context);
            }
        });
    }

    private static void drawPreview(WorldRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.player == null) {
            return;
        }

        // selectedSpray is 1-based and library slots are 0-based. An empty slot or a flex gives
        // null.
        Identifier texture = SprayLibrary.getEquippedSpray(SprayInput.selectedSpray - 1);

        if (texture == null) {
            return;
        }

        // The same ray SprayPlacer.place casts, so the preview sits where releasing would place it.
        HitResult hitResult = minecraft.player.pick(SprayPlacer.SPRAY_REACH, 0.0F, false);

        if (hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }

        BlockHitResult blockHit = (BlockHitResult) hitResult;
        drawSpray(context, blockHit.getBlockPos(), blockHit.getDirection(), minecraft.player.getDirection(), texture, PREVIEW_ALPHA);
    }

    private static void drawSpray(
            WorldRenderContext context,
            BlockPos blockPos,
            Direction face,
            Direction playerFacing,
            Identifier texture,
            int alpha
    ) {
        // The texture's top points up on walls. On a floor it points the way the player faced,
        // and on a ceiling back toward the player, which is up on their screen as they look up.
        Direction up = face == Direction.UP
                ? playerFacing
                : face == Direction.DOWN ? playerFacing.getOpposite() : Direction.UP;

        // Right is the viewer's right while looking into the face: (-face) x up.
        float[] right = {
                -face.getStepY() * up.getStepZ() + face.getStepZ() * up.getStepY(),
                -face.getStepZ() * up.getStepX() + face.getStepX() * up.getStepZ(),
                -face.getStepX() * up.getStepY() + face.getStepY() * up.getStepX()
        };

        Vec3 camera = context.worldState().cameraRenderState.pos;
        PoseStack poseStack = context.matrices();
        poseStack.pushPose();
        // Vertices are sent relative to the camera, from the centre of the square.
        poseStack.translate(
                blockPos.getX() + 0.5D + face.getStepX() * (0.5D + FACE_OFFSET) - camera.x,
                blockPos.getY() + 0.5D + face.getStepY() * (0.5D + FACE_OFFSET) - camera.y,
                blockPos.getZ() + 0.5D + face.getStepZ() * (0.5D + FACE_OFFSET) - camera.z
        );

        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = context.consumers().getBuffer(RenderTypes.entityTranslucent(texture));

        // Counter-clockwise seen from the front: bottom left, bottom right, top right, top left.
        addCorner(consumer, pose, face, up, right, 0.0F, 1.0F, alpha);
        addCorner(consumer, pose, face, up, right, 1.0F, 1.0F, alpha);
        addCorner(consumer, pose, face, up, right, 1.0F, 0.0F, alpha);
        addCorner(consumer, pose, face, up, right, 0.0F, 0.0F, alpha);

        poseStack.popPose();
    }

    /**
     * u runs left to right and v top to bottom, so the corner lies half a block along right and up
     * from the centre, by its UV.
     */
    private static void addCorner(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Direction face,
            Direction up,
            float[] right,
            float u,
            float v,
            int alpha
    ) {
        float across = u - 0.5F;
        float height = 0.5F - v;

        consumer.addVertex(
                        pose,
                        right[0] * across + up.getStepX() * height,
                        right[1] * across + up.getStepY() * height,
                        right[2] * across + up.getStepZ() * height
                )
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
    }
}
