// Stand-in for Fabric Loader: the config folder lies under the game directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Minecraft.getInstance().gameDirectory.toPath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
