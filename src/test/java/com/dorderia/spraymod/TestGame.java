package com.dorderia.spraymod;

import java.nio.file.Path;

import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Starts the mod as the example host does, in a temporary game directory.
 */
public final class TestGame {
    private TestGame() {
    }

    public static Minecraft start(Path gameDirectory) throws Exception {
        Minecraft client = Minecraft.getInstance();
        client.gameDirectory = gameDirectory.toFile();
        ExampleHost.startMod();
        return client;
    }

    /** The other player in the example host's world. */
    public static ServerPlayer alex(MinecraftServer server) {
        return server.level.players().stream().filter(player -> !player.local).findFirst().orElseThrow();
    }

    public static void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            Minecraft.getInstance().tick();
        }
    }

    /** Presses the key for one tick and releases it on the next. */
    public static void tap(KeyMapping key) {
        key.setDown(true);
        ticks(1);
        key.setDown(false);
        ticks(1);
    }
}
