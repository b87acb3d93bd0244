// Example host, a stand-in for the game with Fabric Loader: starts the mod the way Fabric does (the
// entry points named in fabric.mod.json), joins a stand-in world with the mod on its server, holds
// V for a few seconds of ticks, and saves one frame as a PNG.
package net.fabricmc.loader.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;

public final class ExampleHost {
    private ExampleHost() {
    }

    /** Creates and calls the main and client entry points, then fires client-started. */
    public static void startMod() throws Exception {
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(
                ExampleHost.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (var name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (var name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        Minecraft client = Minecraft.getInstance();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        client.tick();
    }

    /**
     * Joins a world whose server runs the mod or not: the player stands at (0.5, 64, 0.5) looking
     * south at a wall of stone three blocks away, and one other player, with the mod, stands beside.
     */
    public static MinecraftServer joinWorld(boolean modded) {
        MinecraftServer server = new MinecraftServer(modded);
        for (int x = -3; x <= 3; x++) {
            for (int y = 63; y <= 67; y++) {
                server.level.setBlockAndUpdate(new BlockPos(x, y, 3), BlockState.STONE);
            }
        }
        server.addPlayer("Alex", true).setPos(2.5, 64, 0.5);
        Minecraft client = Minecraft.getInstance();
        client.joinWorld(server, "localhost");
        client.player.setPos(0.5, 64, 0.5);
        client.player.setRot(0.0F, 0.0F);
        return server;
    }

    public static KeyMapping key(String name) {
        return KeyMappingHelper.REGISTERED.stream().filter(key -> key.getName().equals(name)).findFirst().orElseThrow();
    }

    public static void main(String[] args) throws Exception {
        Minecraft client = Minecraft.getInstance();
        client.gameDirectory = new File(args.length > 0 ? args[0] : "run");
        System.setProperty("spraymod.relayUrl", System.getProperty("spraymod.relayUrl", "http://127.0.0.1:8787"));
        startMod();
        joinWorld(true);
        KeyMapping wheelKey = key("key.spraymod.open_wheel");
        wheelKey.setDown(true);
        for (int tick = 0; tick < 60; tick++) {
            client.tick();
            Thread.sleep(50);
        }
        File frame = new File(client.gameDirectory, "screenshots/example.png");
        frame.getParentFile().mkdirs();
        ImageIO.write(client.renderFrame(), "png", frame);
        System.out.println("Saved a frame of the HUD to " + frame.getAbsolutePath());
        wheelKey.setDown(false);
        client.tick();
        System.exit(0);
    }
}
