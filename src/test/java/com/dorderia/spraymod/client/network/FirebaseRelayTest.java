/*
 * Runs the mod with the world joined through ExampleHost.joinWorld(false), so players swap sprays,
 * flexes and sounds through a RelayServer on a local port instead of through game packets. The
 * relay's URL reaches the game through the spraymod.relayUrl system property. All relay data for
 * this server lives under a path derived from a hash of "localhost", kept in servers. The first
 * test checks what the local player's actions write to the relay. The second test writes Alex's
 * data by HTTP and checks what the client shows and plays. The third test leaves and rejoins,
 * checking what a joiner receives and how it recovers when the relay ends its streams. The three
 * tests share one client, world and relay.
 */
package com.dorderia.spraymod.client.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.FlexSounds;
import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.client.ExpressionLibrary;
import com.dorderia.spraymod.client.RemoteSprayManager;
import com.dorderia.spraymod.client.RemoteSprayState;
import com.dorderia.spraymod.client.SprayLibrary;
import com.dorderia.spraymod.expression.LibraryCategory;
import com.dorderia.spraymod.expression.flex.GrassBlockFlex;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.RemoteFlexManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import relay.RelayServer;

/**
 * C21 with the relay halves of C3, C6, C19 and C20: on a server without the mod, the local player and
 * Alex (played here over HTTP, as FirebaseRelay writes) see each other's sprays, flexes and sounds.
 */
class FirebaseRelayTest {
    /**
     * One HTTP client serves every request made by the helpers below.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Alex's UUID is name-based, taken from the bytes of "Alex". The entity test below looks up
     * the player in the client level that has this UUID.
     */
    private static final UUID ALEX = UUID.nameUUIDFromBytes("Alex".getBytes());

    @TempDir
    static Path game;
    /**
     * The relay, the client and the per-server path are static so that all three tests use the
     * same running game and relay.
     */
    static RelayServer relay;
    static Minecraft client;
    static String servers;

    @BeforeAll
    static void join() throws Exception {
        // Port 0 leaves the choice of a free port to the system. The property is set before
        // TestGame.start so that the game reads the relay URL from it.
        relay = RelayServer.start(0);
        System.setProperty("spraymod.relayUrl", relay.url());
        // The sprays folder and its image are written before the game starts. The first test then
        // takes this image as the first IMPORTED library entry.
        Files.createDirectories(game.resolve("spraymod/sprays"));
        // Noise makes a PNG of about 7 MB, whose upload is slow.
        BufferedImage noise = new BufferedImage(1300, 1300, BufferedImage.TYPE_INT_ARGB);
        // A fixed seed makes the noise, and so the file's SHA-256, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < 1300 * 1300; i++) {
            // Pixels are filled row by row: column i % 1300, row i / 1300. For example, i = 1301
            // sets pixel (1, 1).
            noise.setRGB(i % 1300, i / 1300, random.nextInt());
        }
        ImageIO.write(noise, "png", game.resolve("spraymod/sprays/tag.png").toFile());
        client = TestGame.start(game);
        ExampleHost.joinWorld(false);
        // The server key is the first 16 bytes of SHA-256("localhost") as 32 hex characters. Each
        // read and write for this world goes under /servers/<key>.
        byte[] address = MessageDigest.getInstance("SHA-256").digest("localhost".getBytes());
        servers = "/servers/" + HexFormat.of().formatHex(address, 0, 16);
    }

    @AfterAll
    static void stop() {
        relay.stop();
    }

    @Test
    void localSprayFlexAndSoundsGoToTheRelay() throws Exception {
        KeyMapping wheel = ExampleHost.key("key.spraymod.open_wheel");
        Identifier tag = ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).get(0).id();
        // The imported image is put in slot 0, so tapping the wheel key sprays it.
        SprayLibrary.equipSpray(0, tag);
        TestGame.tap(wheel);
        String me = client.player.getUUID().toString();
        byte[] file = Files.readAllBytes(game.resolve("spraymod/sprays/tag.png"));
        // The relay stores uploaded images under the hex SHA-256 of the exact file bytes.
        // Comparing against this hash checks that the upload was not altered.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(file));
        // The others fetch the image as soon as the spray event arrives: it must be there by then.
        await(10_000, () -> !events(me, "spray").isEmpty());
        // The image must be on the relay as soon as the spray event is visible, not only by the
        // end of the test.
        assertTrue(http("GET", "/customSprays/" + hash, null).isJsonObject());

        SprayLibrary.equipExpression(0, FlexLibrary.getById(GrassBlockFlex.ID));
        TestGame.tap(wheel);
        // Six ticks, 35 ms apart, with the attack key alternating down and up, give three presses
        // for the grass flex. The await below expects a sound event of type 0 from them.
        for (int i = 0; i < 6; i++) {
            client.options.keyAttack.setDown(i % 2 == 0);
            Thread.sleep(35);
            client.tick();
        }
        // Both the flex state slot and the sound event are written asynchronously, so both are
        // polled with the client ticking.
        await(10_000, () -> state(me) != null
                && events(me, "sound").stream().anyMatch(e -> e.get("soundType").getAsInt() == 0));
        JsonObject spray = events(me, "spray").get(0);
        assertEquals("spray_place", spray.get("eventType").getAsString());
        // The placement is packed as BlockPos.asLong, the same encoding the incoming events use.
        assertEquals(new BlockPos(0, 65, 3).asLong(), spray.get("blockPosition").getAsLong());
        assertEquals(Direction.NORTH.ordinal(), spray.get("face").getAsInt());
        assertEquals(tag.toString(), spray.get("textureId").getAsString());
        assertEquals(hash, spray.get("customImageHash").getAsString());
        String image = http("GET", "/customSprays/" + hash, null).getAsJsonObject().get("data").getAsString();
        // The relay's data field must be the Base64 of the file's bytes, unchanged.
        assertEquals(Base64.getEncoder().encodeToString(file), image);
        assertEquals(GrassBlockFlex.ID.toString(), state(me).get("flexId").getAsString());

        // V ends the flex, and its state slot goes.
        TestGame.tap(wheel);
        // The flex state is polled until the player's slot disappears from the flexState tree.
        await(10_000, () -> state(me) == null);
    }

    @Test
    void alexsCustomSprayFlexAndSoundArriveThroughTheRelay() throws Exception {
        // A single-colour 128×128 PNG. Its hash names both the upload and the texture expected
        // below.
        byte[] png = png(0xFFE03020);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
        JsonObject image = new JsonObject();
        image.addProperty("data", Base64.getEncoder().encodeToString(png));
        // The image is uploaded before the event, because the client fetches it when the event
        // arrives.
        http("PUT", "/customSprays/" + hash, image);
        BlockPos wall = new BlockPos(2, 64, 3);
        JsonObject spray = event("spray");
        spray.addProperty("eventType", "spray_place");
        spray.addProperty("blockPosition", wall.asLong());
        spray.addProperty("face", Direction.NORTH.ordinal());
        spray.addProperty("playerFacing", Direction.SOUTH.ordinal());
        spray.addProperty("textureId", "spraymod:custom/alex_tag");
        spray.addProperty("customImageHash", hash);
        // A POST to the events path adds the event as a new child; the relay's reply holds the
        // child's name.
        http("POST", servers + "/events", spray);

        // The first placement shows once its image has been fetched.
        await(10_000, () -> !RemoteSprayManager.getActiveSprays().isEmpty());
        RemoteSprayState shown = RemoteSprayManager.getActiveSprays().iterator().next();
        // The shown spray must carry the entity id of the client-side player whose UUID is ALEX.
        assertEquals(client.level.players().stream().filter(p -> p.getUUID().equals(ALEX)).findFirst().orElseThrow().getId(),
                shown.getPlayerEntityId());
        assertEquals(wall, shown.getBlockPosition());
        // Custom images are registered as spraymod:remote/<hash>, not under the sent textureId.
        assertEquals(Identifier.fromNamespaceAndPath("spraymod", "remote/" + hash), shown.getTexture());
        // Pixel (64, 64) of the downloaded image must have the uploaded colour. This proves the
        // fetched bytes were decoded into the texture.
        assertEquals(0xFFE03020, client.getTextureManager().image(shown.getTexture()).getRGB(64, 64));
        // The spray sound plays at the block's centre, (2, 64, 3) plus 0.5 on each axis.
        assertTrue(client.level.sounds.stream().anyMatch(s -> s.x() == 2.5 && s.y() == 64.5 && s.z() == 3.5));

        http("PUT", servers + "/flexState/" + ALEX, grassState());
        http("POST", servers + "/events", sound(1.5F));
        // Sound type 1 is the flex wind swoosh. It must play at Alex's x and z with the sent pitch
        // of 1.5.
        await(10_000, () -> RemoteFlexManager.get(ALEX) != null && client.level.sounds.stream().anyMatch(s ->
                s.sound().equals(FlexSounds.FLEX_WIND_SWOOSH) && s.x() == 2.5 && s.z() == 0.5 && s.pitch() == 1.5F));
        assertEquals(GrassBlockFlex.ID, RemoteFlexManager.get(ALEX).getFlexId());

        // The removal must beat the 2 s silence that would drop the flex anyway.
        http("DELETE", servers + "/flexState/" + ALEX, null);
        // The 1 s deadline is shorter than the 2 s timeout, so only the DELETE can have removed
        // the flex in time.
        await(1_000, () -> RemoteFlexManager.get(ALEX) == null);

        JsonObject removal = event("spray");
        removal.addProperty("eventType", "spray_remove");
        // A removal carries only the common event fields and the eventType. No position or texture
        // is needed.
        http("POST", servers + "/events", removal);
        await(10_000, () -> RemoteSprayManager.getActiveSprays().isEmpty());
    }

    @Test
    void aLateJoinerGetsTheFlexStateButNoStoredEvents() throws Exception {
        // Leaving first means that everything posted below already exists when the client joins
        // again.
        client.leaveWorld();
        JsonObject spray = event("spray");
        spray.addProperty("eventType", "spray_place");
        spray.addProperty("blockPosition", new BlockPos(2, 64, 3).asLong());
        spray.addProperty("face", Direction.NORTH.ordinal());
        spray.addProperty("playerFacing", Direction.SOUTH.ordinal());
        spray.addProperty("textureId", "spraymod:textures/sprays/spray1.png");
        http("POST", servers + "/events", spray);
        http("POST", servers + "/events", sound(0.5F));
        http("PUT", servers + "/flexState/" + ALEX, grassState());
        // A player that is not a plain string leaves out that event alone, stored or live.
        JsonObject odd = sound(2F);
        odd.add("player", new JsonObject());
        // The relay's reply names the new child, which is kept so the event can be deleted
        // afterwards.
        String stored = http("POST", servers + "/events", odd).getAsJsonObject().get("name").getAsString();
        // Waits a few milliseconds before joining, so the stored events are older than the join.
        Thread.sleep(5);
        ExampleHost.joinWorld(false);

        // The snapshot comes before any later event, so once the live sound plays it has been handled.
        String live = http("POST", servers + "/events", odd).getAsJsonObject().get("name").getAsString();
        http("POST", servers + "/events", sound(1.25F));
        await(10_000, () -> !client.level.sounds.isEmpty());
        // Only the live sound plays. The stored 0.5 sound and both odd 2.0 sounds leave no trace.
        assertEquals(List.of(1.25F), client.level.sounds.stream().map(s -> s.pitch()).toList());
        // The stored spray placement is not replayed to the joiner.
        assertTrue(RemoteSprayManager.getActiveSprays().isEmpty());
        // The flex state, unlike events, is applied from the snapshot taken on joining.
        assertEquals(GrassBlockFlex.ID, RemoteFlexManager.get(ALEX).getFlexId());
        http("DELETE", servers + "/flexState/" + ALEX, null);
        await(1_000, () -> RemoteFlexManager.get(ALEX) == null);
        // The odd events are removed so they stay out of later event reads.
        http("DELETE", servers + "/events/" + stored, null);
        http("DELETE", servers + "/events/" + live, null);

        // When the relay ends the stream, the listener connects again and gets what came meanwhile.
        relay.endStreams();
        http("POST", servers + "/events", sound(0.75F));
        await(10_000, () -> client.level.sounds.stream().anyMatch(s -> s.pitch() == 0.75F));
    }

    /** Alex's grass flex state, as ClientFlexNetworking writes it. */
    static JsonObject grassState() {
        JsonObject state = new JsonObject();
        state.addProperty("flexId", GrassBlockFlex.ID.toString());
        state.addProperty("inspectStyle", 0);
        state.addProperty("swordMaterial", 0);
        state.addProperty("swordColour", 0);
        state.addProperty("spinSpeedDegreesPerSecond", 400.0F);
        // A fresh timestamp is written on each call.
        state.addProperty("timestamp", System.currentTimeMillis());
        return state;
    }

    /**
     * Sound events from Alex, all of type 1 at volume 0.5. Tests tell their sounds apart by pitch.
     */
    static JsonObject sound(float pitch) {
        JsonObject sound = event("sound");
        sound.addProperty("soundType", 1);
        sound.addProperty("volume", 0.5F);
        sound.addProperty("pitch", pitch);
        return sound;
    }

    /**
     * Builds a 128×128 PNG filled with one ARGB colour and returns its encoded bytes.
     */
    static byte[] png(int argb) throws Exception {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 128 * 128; i++) {
            image.setRGB(i % 128, i / 128, argb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An event from Alex, as FirebaseRelay.sendEvent shapes it. */
    static JsonObject event(String type) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("player", ALEX.toString());
        event.addProperty("timestamp", System.currentTimeMillis());
        return event;
    }

    /**
     * Every path gets ".json" appended, and a null body is sent as an empty string. Each reply is
     * parsed as JSON. Checked failures are wrapped in IllegalStateException so that the method can
     * be called inside await's lambdas.
     */
    static JsonElement http(String method, String path, JsonElement body) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(relay.url() + path + ".json"))
                .method(method, HttpRequest.BodyPublishers.ofString(body == null ? "" : body.toString())).build();
        try {
            return JsonParser.parseString(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body());
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    static JsonObject tree(String child) {
        JsonElement tree = http("GET", servers + "/" + child, null);
        // A missing node comes back as something other than an object, such as JSON null. It is
        // treated as an empty object, so callers see no entries.
        return tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
    }

    static List<JsonObject> events(String player, String type) {
        // Each child of events is read as an object and kept only when its player and type strings
        // match.
        return tree("events").entrySet().stream().map(entry -> entry.getValue().getAsJsonObject())
                .filter(e -> e.get("player").getAsString().equals(player) && e.get("type").getAsString().equals(type)).toList();
    }

    static JsonObject state(String player) {
        // Gson returns null for an absent member, so a missing flex state slot gives null. The
        // awaits rely on that null.
        return tree("flexState").getAsJsonObject(player);
    }

    /** Ticks the client until the condition holds, failing after the deadline. */
    static void await(long millis, BooleanSupplier condition) throws InterruptedException {
        // Each round ticks the client so that work done on client ticks can advance, then sleeps
        // 10 ms. The assertion fails with the deadline in its message once the time has passed.
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "not within " + millis + " ms");
            client.tick();
            Thread.sleep(10);
        }
    }
}
