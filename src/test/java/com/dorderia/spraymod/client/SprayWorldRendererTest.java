/*
 * Renders real frames and keeps only the vertices drawn with the spray texture. The first test
 * runs before the second because of its order. It places a spray and checks for a fully opaque
 * four-corner quad, with the texture upright, just in front of the wall's north face. It then
 * removes the block and checks that nothing is drawn. The second test opens the wheel with no
 * delay and checks for a faint preview quad on the same face, which goes once the preview setting
 * is toggled.
 */
package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.mojang.blaze3d.vertex.VertexConsumer.Vertex;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** C4: sprays drawn on their block faces, and the placement preview. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SprayWorldRendererTest {
    private static final Identifier SPRAY = Identifier.fromNamespaceAndPath("spraymod", "textures/sprays/spray1.png");

    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(game);
    }

    @Test
    @Order(1)
    void ownSprayIsDrawnUprightOnTheHitFaceUntilTheBlockGoes() {
        MinecraftServer server = ExampleHost.joinWorld(true);
        SprayPlacer.place(1);
        BlockPos hit = SprayManager.getActiveSpray().getBlockPos();

        List<Vertex> square = frame();
        // Four distinct u,v pairs mean the quad spans the four corners of the texture instead of
        // repeating one.
        assertEquals(4, square.stream().map(corner -> corner.u + "," + corner.v).distinct().count());
        for (Vertex corner : square) {
            // Looking south at the north face, the texture's left is east (+x) and its top is up.
            assertTrue(corner.z < 3 && corner.z > 2.95, () -> "z " + corner.z);
            // For a block at x 0, u 0 lands at x 1 and u 1 at x 0. In the same way, v 0 is the top
            // edge at y + 1 and v 1 is the bottom at y.
            assertEquals(hit.getX() + 1 - corner.u, corner.x, 1e-4);
            assertEquals(hit.getY() + 1 - corner.v, corner.y, 1e-4);
            // The top byte of the colour is alpha; 255 means the placed spray is fully opaque,
            // unlike the preview below.
            assertEquals(255, corner.colour >>> 24);
        }

        server.level.setBlockAndUpdate(hit, BlockState.AIR);
        // One tick lets the client see the removed block before the next frame is drawn.
        TestGame.ticks(1);
        assertEquals(List.of(), frame());
    }

    @Test
    @Order(2)
    void previewFollowsTheSettingWhileTheWheelIsOpen() {
        ExampleHost.joinWorld(true);
        // A zero delay makes the wheel open on the first tick the key is held, so one tick is
        // enough to show the preview.
        SpraySettings.setWheelOpenDelaySeconds(0);
        ExampleHost.key("key.spraymod.open_wheel").setDown(true);
        TestGame.ticks(1);

        List<Vertex> square = frame();
        assertEquals(4, square.size());
        for (Vertex corner : square) {
            assertTrue(corner.z < 3 && corner.z > 2.95, () -> "z " + corner.z);
            // Alpha below 255 marks the preview as translucent.
            assertTrue(corner.colour >>> 24 < 255, "faint");
        }

        // The preview was on, so toggling turns it off and the frame holds no spray vertices.
        SpraySettings.togglePlacementPreview();
        assertEquals(List.of(), frame());
    }

    /** The corners drawn with the spray's texture in a new frame. */
    private static List<Vertex> frame() {
        Minecraft client = Minecraft.getInstance();
        // Every buffer of a fresh frame is scanned, and only those whose render type uses SPRAY as
        // texture are kept, so blocks and other geometry are ignored.
        client.renderFrame();
        return client.lastWorldFrame.buffers.values().stream()
                .filter(buffer -> SPRAY.equals(buffer.renderType.texture()))
                .flatMap(buffer -> buffer.vertices.stream())
                .toList();
    }
}
