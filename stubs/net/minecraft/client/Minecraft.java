// Stand-in for the game client: the game directory, the joined level and player, tasks queued
// with execute and run on the next tick, the tick with its events, screens, the mouse, the window,
// the signed-in user, the joined server's address, textures, and a frame drawn into an image.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * One client per process, holding the joined world, screens, mouse and window, and running queued
 * tasks and tick events each tick; several values are fixed here that the game takes from its
 * window, session and connection.
 */
public class Minecraft {
    private static Minecraft instance;

    public File gameDirectory = new File("run");
    public ClientLevel level;
    public LocalPlayer player;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Options options = new Options();
    public final Gui gui = new Gui();
    /** How many times the attack key reached the game's own attack handling. */
    public int attacks;
    /** What the world render event submitted in the last frame. */
    public MultiBufferSource lastWorldFrame;
    /**
     * The window size and GUI scale are fixed here, whereas the game reads them from its real
     * window and options.
     */
    private final Window window = new Window(1708, 964, 2);
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    /**
     * The user is a fixed name with a name-based UUID, unlike the game, which takes it from the
     * launch session.
     */
    private final User user = new User("Player", UUID.nameUUIDFromBytes("Player".getBytes()));
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private MinecraftServer server;
    private ServerData currentServer;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the queued tasks, the start-tick event, attack clicks, the end-tick event. */
    public void tick() {
        for (int count = tasks.size(); count > 0; count--) {
            tasks.poll().run();
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        while (options.keyAttack.consumeClick()) {
            attacks++;
        }
        if (level != null) {
            level.tickTime();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void setScreenAndShow(Screen screen) {
        if (gui.screen() != null) {
            gui.screen().removed();
        }
        gui.show(screen);
        if (screen == null) {
            mouseHandler.grabMouse();
        } else {
            mouseHandler.releaseMouse();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public User getUser() {
        return user;
    }

    /**
     * Set for any joined world, even one run in-process, whereas the game gives null here in
     * singleplayer.
     */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    /**
     * Returns whichever server was joined, unlike the game, which returns null when connected to a
     * remote server.
     */
    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** Joins the server's level: the local player on both sides, the others as this client sees them. */
    public void joinWorld(MinecraftServer server, String address) {
        this.server = server;
        this.currentServer = new ServerData(address);
        level = new ClientLevel(server.level.blocksView());
        ServerPlayer serverPlayer = new ServerPlayer(server.level, user.profileId(), user.name(), true, true);
        server.level.players().add(serverPlayer);
        player = new LocalPlayer(level, user.profileId(), user.name(), serverPlayer.body());
        player.setId(serverPlayer.getId());
        level.players().add(player);
        for (ServerPlayer other : server.level.players()) {
            onPlayerAdded(server, other);
        }
        // The JOIN event gets null for its handler and sender, where Fabric passes the
        // connection's packet listener and packet sender.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, this);
    }

    public void onPlayerAdded(MinecraftServer server, ServerPlayer added) {
        if (this.server != server || level == null || added.local) {
            return;
        }
        RemotePlayer remote = new RemotePlayer(level, added.getUUID(), added.getPlainTextName(), added.body());
        remote.setId(added.getId());
        level.players().add(remote);
    }

    public void leaveWorld() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, this);
        server.level.players().removeIf(serverPlayer -> serverPlayer.local);
        server = null;
        currentServer = null;
        level = null;
        player = null;
    }

    /**
     * Draws one frame: the world render event (its submissions kept in lastWorldFrame), then, at
     * the GUI-scaled size, the HUD elements and the open screen.
     */
    public BufferedImage renderFrame() {
        if (level != null && player != null) {
            Vec3 camera = player.getEyePosition();
            lastWorldFrame = new MultiBufferSource(camera);
            LevelRenderState state = new LevelRenderState();
            state.cameraRenderState.pos = camera;
            WorldRenderEvents.END_MAIN.invoker().endMain(new WorldRenderContext(new PoseStack(), lastWorldFrame, state));
        }
        BufferedImage image = new BufferedImage(window.getGuiScaledWidth(), window.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, textureManager);
        // The partial tick is fixed at 1.0 here and below, whereas the game passes the frame's
        // real partial tick.
        HudElementRegistry.render(graphics, 1.0F);
        Screen screen = gui.screen();
        if (screen != null) {
            double scale = window.getWidth() / (double) image.getWidth();
            screen.extractRenderState(graphics, (int) (mouseHandler.xpos() / scale), (int) (mouseHandler.ypos() / scale), 1.0F);
        }
        return image;
    }
}
