/*
 * Relays spray events, per-player state and custom spray images between clients through a database
 * over HTTP, partitioned per server by a key derived from the server address. Joining computes
 * that key, records the join time and starts a daemon thread reading the database's event stream;
 * disconnecting clears the key, ends the thread and empties the image maps. Outgoing calls are
 * fire-and-forget requests that do nothing without a key. Stream messages are parsed on the
 * listener thread, stripped of our own entries and of events from before the join, and passed to
 * handlers on the client thread. Images are fetched by content hash and registered as textures,
 * and then their waiters run.
 */
package com.dorderia.spraymod.client.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Relay over a Realtime Database REST and server-sent-events API, keyed per
 * server by a hash of the server address. Carries one-shot events, per-player
 * flex state and uploaded custom spray images.
 *
 * <p>Players are identified by their profile UUID.
 */
public final class FirebaseRelay {
    /**
     * Base URL for every request path below; the system property overrides the built-in default.
     */
    private static final String DATABASE_URL = System.getProperty("spraymod.relayUrl", "https://database.example");
    /**
     * One shared client serves all requests. Connecting is capped at 10 seconds, and each request
     * sets its own overall timeout.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * Maps a content hash to its registered texture id. It is filled only on the client thread
     * after a successful decode and emptied on disconnect.
     */
    private static final Map<String, Identifier> CACHED_IMAGE_TEXTURES = new ConcurrentHashMap<>();
    /**
     * A present key means a GET for that hash is in flight; putIfAbsent lets only the first caller
     * for a hash start a request.
     */
    private static final Map<String, Boolean> IMAGE_FETCH_IN_PROGRESS = new ConcurrentHashMap<>();
    /**
     * Tasks are queued per hash until its image is registered. They are removed and run together,
     * so each runs at most once.
     */
    private static final Map<String, List<Runnable>> IMAGE_WAITERS = new ConcurrentHashMap<>();

    /** Null while the relay is unavailable. */
    private static volatile String serverKey = null;
    /**
     * The current listener. A listener thread keeps reading and reconnecting only while it is
     * still this value, so replacing or nulling it retires the old thread.
     */
    private static volatile Thread sseThread = null;
    /**
     * Wall-clock time of the last join; stored events with an earlier timestamp are skipped.
     */
    private static volatile long joinedAtMillis = 0L;

    /**
     * Receives event objects from other players, on the client thread.
     */
    public interface EventHandler {
        void onEvent(JsonObject event);
    }

    /**
     * Gets another player's state object whenever the stream reports it, and the deletion of that
     * player's slot, both on the client thread.
     */
    public interface StateHandler {
        void onState(String playerUuid, JsonObject state);

        default void onStateRemoved(String playerUuid) {
        }
    }

    private static final List<EventHandler> eventHandlers = new CopyOnWriteArrayList<>();
    private static final List<StateHandler> stateHandlers = new CopyOnWriteArrayList<>();

    private FirebaseRelay() {
    }

    /**
     * Ties the relay to the connection lifecycle: each join starts it for the current server, and
     * each disconnect stops it.
     */
    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> start());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> stop());
    }

    public static void addEventHandler(EventHandler handler) {
        eventHandlers.add(handler);
    }

    public static void addStateHandler(StateHandler handler) {
        stateHandlers.add(handler);
    }

    public static boolean isAvailable() {
        return serverKey != null;
    }

    private static void start() {
        String key = computeServerKey();
        // A null key (no current server or a blank address) leaves the relay unavailable and
        // starts no listener.
        if (key == null) {
            serverKey = null;
            return;
        }
        serverKey = key;
        // Set before the listener starts, so old events in the first snapshot are already
        // filtered.
        joinedAtMillis = System.currentTimeMillis();
        startListening();
    }

    private static void stop() {
        serverKey = null;
        // Nulling sseThread before the interrupt makes the listener's loop and reconnect checks
        // fail, even if the interrupt does not end a blocking read.
        Thread thread = sseThread;
        sseThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        // The maps start empty on the next join; queued waiters are discarded along with them.
        CACHED_IMAGE_TEXTURES.clear();
        IMAGE_FETCH_IN_PROGRESS.clear();
        IMAGE_WAITERS.clear();
    }

    /** Our own profile UUID as a string — the identity peers use. Null when unknown. */
    private static String localUuid() {
        // The signed-in user's profile id; peers match it against their player entities' UUIDs.
        Minecraft client = Minecraft.getInstance();
        if (client.getUser() == null) {
            return null;
        }
        UUID id = client.getUser().getProfileId();
        return id == null ? null : id.toString();
    }

    /** First 16 bytes of the SHA-256 of the lowercased server address, hex-encoded; null when not on a server. */
    private static String computeServerKey() {
        Minecraft client = Minecraft.getInstance();
        String host = client.getCurrentServer() == null ? null : client.getCurrentServer().ip;
        if (host == null || host.isBlank()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Lowercasing makes addresses that differ only in case share one key. Only 16 of the
            // 32 digest bytes are kept, giving 32 hex characters; %02x prints a Byte as two
            // unsigned digits, so -1 becomes ff.
            byte[] bytes = digest.digest(host.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                builder.append(String.format("%02x", bytes[i]));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            return null;
        }
    }

    /** Fire-and-forget: push a one-shot event to the relay. */
    public static void sendEvent(String type, JsonObject data) {
        if (serverKey == null) {
            return;
        }
        String localUuid = localUuid();
        if (localUuid == null) {
            return;
        }
        // The caller's own object gets the type, player and timestamp fields; the POST adds it as
        // a new child under events instead of replacing an existing one.
        JsonObject event = data == null ? new JsonObject() : data;
        event.addProperty("type", type);
        event.addProperty("player", localUuid);
        event.addProperty("timestamp", System.currentTimeMillis());
        postAsync("/servers/" + serverKey + "/events.json", event);
    }

    /** Fire-and-forget: overwrite our own flex-state slot. */
    public static void putState(JsonObject state) {
        if (serverKey == null) {
            return;
        }
        String localUuid = localUuid();
        if (localUuid == null) {
            return;
        }
        // Adds a fresh timestamp to the given object. The PUT replaces the whole slot, so any
        // field left out disappears.
        state.addProperty("timestamp", System.currentTimeMillis());
        putAsync("/servers/" + serverKey + "/flexState/" + localUuid + ".json", state);
    }

    public static void clearState() {
        if (serverKey == null) {
            return;
        }
        String localUuid = localUuid();
        if (localUuid == null) {
            return;
        }
        // A null at this slot's path in the stream is what handleSseData turns into onStateRemoved
        // for peers.
        deleteAsync("/servers/" + serverKey + "/flexState/" + localUuid + ".json");
    }

    private static void postAsync(String path, JsonObject body) {
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(DATABASE_URL + path))
            .timeout(Duration.ofSeconds(8))
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();
        // Failures are swallowed and response statuses are never inspected, so to callers a
        // rejected request looks the same as a delivered one.
        HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding()).exceptionally(throwable -> null);
    }

    private static CompletableFuture<?> putAsync(String path, JsonObject body) {
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(DATABASE_URL + path))
            .timeout(Duration.ofSeconds(8))
            .PUT(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();
        // Returned so callers can chain work. Because exceptionally maps a failure to null, the
        // future completes normally and chained steps run after failures too.
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding()).exceptionally(throwable -> null);
    }

    private static void deleteAsync(String path) {
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(DATABASE_URL + path))
            .timeout(Duration.ofSeconds(8))
            .DELETE()
            .build();
        HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding()).exceptionally(throwable -> null);
    }

    /**
     * Uploads a PNG stored under its content hash, so the same image always
     * maps to the same remote entry. Returns the hash to embed in a spray
     * event, or null if the image is empty or cannot be hashed; once the
     * upload has ended, {@code whenUploaded} gets the hash.
     */
    public static String uploadCustomImageAndGetHash(byte[] pngBytes, Consumer<String> whenUploaded) {
        if (pngBytes == null || pngBytes.length == 0) {
            return null;
        }
        // Full SHA-256 (64 hex characters), so identical images from different players share one
        // entry and one cached texture.
        String hash = sha256Hex(pngBytes);
        if (hash == null) {
            return null;
        }
        JsonObject body = new JsonObject();
        body.addProperty("data", Base64.getEncoder().encodeToString(pngBytes));
        // The hash is returned before the PUT finishes; whenUploaded may run on an HTTP completion
        // thread rather than the client thread.
        putAsync("/customSprays/" + hash + ".json", body).thenRun(() -> whenUploaded.accept(hash));
        return hash;
    }

    /**
     * Returns the local texture id for a remotely-uploaded custom spray,
     * fetching, decoding and registering it on first use. Returns null while
     * the fetch is still in flight (callers should treat the spray as not yet
     * ready, not as permanently failed).
     */
    public static Identifier getOrFetchCustomImage(String hash) {
        // Only lowercase hex, the form sha256Hex produces, is accepted. Anything else returns
        // null, the same as an in-flight fetch, and starts no request.
        if (hash == null || !hash.matches("[0-9a-f]+")) {
            return null;
        }
        Identifier cached = CACHED_IMAGE_TEXTURES.get(hash);
        if (cached != null) {
            return cached;
        }
        // A second caller while the first request is pending gets null and relies on a waiter
        // rather than a duplicate GET.
        if (IMAGE_FETCH_IN_PROGRESS.putIfAbsent(hash, Boolean.TRUE) != null) {
            return null;
        }
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(DATABASE_URL + "/customSprays/" + hash + ".json"))
            .timeout(Duration.ofSeconds(15))
            .GET()
            .build();
        HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenAccept(response -> {
                // The flag clears before registration on the client thread, so after a failed or
                // empty fetch a later call can try again.
                IMAGE_FETCH_IN_PROGRESS.remove(hash);
                registerFetchedImage(hash, response.body());
            })
            .exceptionally(throwable -> {
                IMAGE_FETCH_IN_PROGRESS.remove(hash);
                return null;
            });
        return null;
    }

    /** Runs {@code task} on the client thread once the image for {@code hash} has been fetched and registered. */
    public static void whenCustomImageReady(String hash, Runnable task) {
        // Only queues the task and starts no fetch, so callers pair it with getOrFetchCustomImage.
        // Tasks wait for a registration of that hash or until disconnect clears the queue.
        IMAGE_WAITERS.computeIfAbsent(hash, key -> new CopyOnWriteArrayList<>()).add(task);
    }

    private static void registerFetchedImage(String hash, String responseBody) {
        // An absent entry comes back as the text null; nothing is registered and the waiters stay
        // queued.
        if (responseBody == null || responseBody.equals("null")) {
            return;
        }
        try {
            JsonObject parsed = JsonParser.parseString(responseBody).getAsJsonObject();
            String base64 = parsed.get("data").getAsString();
            // Parsing and Base64 decoding happen on the HTTP thread. A missing data field or bad
            // Base64 throws a runtime exception that is caught below.
            byte[] pngBytes = Base64.getDecoder().decode(base64);
            // Reading the image and registering the texture are posted to the client thread, where
            // texture manager work is done and where the waiters then run.
            Minecraft.getInstance().execute(() -> {
                try (NativeImage image = NativeImage.read(new ByteArrayInputStream(pngBytes))) {
                    // The id depends only on the hash, so the same image always maps to
                    // spraymod:remote/<hash>.
                    Identifier id = Identifier.fromNamespaceAndPath("spraymod", "remote/" + hash);
                    DynamicTexture texture = new DynamicTexture(() -> "Spray Mod remote image " + hash, image);
                    Minecraft.getInstance().getTextureManager().register(id, texture);
                    CACHED_IMAGE_TEXTURES.put(hash, id);
                    // Waiters run after the cache entry is set, so a re-entering caller finds the
                    // texture; removing the list first means each waiter runs once.
                    List<Runnable> waiters = IMAGE_WAITERS.remove(hash);
                    if (waiters != null) {
                        waiters.forEach(Runnable::run);
                    }
                } catch (IOException exception) {
                    System.err.println("Spray Mod: failed to decode remote spray image " + hash);
                }
            });
        } catch (RuntimeException exception) {
            System.err.println("Spray Mod: malformed remote spray image response for " + hash);
        }
    }

    private static String sha256Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(data);
            StringBuilder builder = new StringBuilder();
            // The 32 digest bytes become 64 lowercase hex characters, two per byte.
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            return null;
        }
    }

    private static void startListening() {
        // A daemon thread does not keep the game process alive. sseThread is set before start, so
        // the new thread already sees itself as current.
        Thread thread = new Thread(FirebaseRelay::runListener, "spraymod-firebase-relay");
        thread.setDaemon(true);
        sseThread = thread;
        thread.start();
    }

    private static void runListener() {
        // Captured so that a reconnect happens only while the key still matches; a join to another
        // server starts its own listener instead.
        final String myKeyAtStart = serverKey;
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(DATABASE_URL + "/servers/" + myKeyAtStart + ".json"))
            .header("Accept", "text/event-stream")
            .timeout(Duration.ofHours(2))
            .GET()
            .build();
        try {
            HttpResponse<InputStream> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.body(), StandardCharsets.UTF_8))) {
                String pendingEvent = null;
                String line;
                // Messages arrive as an "event:" line naming the kind, followed by a "data:" line
                // holding JSON. The name is kept until its data line arrives, and other lines,
                // such as blanks, are ignored.
                while (sseThread == Thread.currentThread() && (line = reader.readLine()) != null) {
                    if (line.startsWith("event: ")) {
                        pendingEvent = line.substring(7).trim();
                    } else if (line.startsWith("data: ") && pendingEvent != null) {
                        handleSseData(pendingEvent, line.substring(6));
                        pendingEvent = null;
                    }
                }
            }
        } catch (IOException | InterruptedException exception) {
            // Reconnects below, as when the relay ends the stream.
        }
        // Reconnects after 3 seconds only if this thread is still current and the key is
        // unchanged.
        if (sseThread == Thread.currentThread() && serverKey != null && serverKey.equals(myKeyAtStart)) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException interrupted) {
                // An interrupt from stop during the pause ends the listener without reconnecting.
                return;
            }
            if (sseThread == Thread.currentThread()) {
                runListener();
            }
        }
    }

    private static void handleSseData(String eventType, String jsonData) {
        // Every event name other than keep-alive is handled the same way; the payload is an object
        // holding a path relative to the server node and the data at that path.
        if ("keep-alive".equals(eventType)) {
            return;
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(jsonData);
        } catch (RuntimeException exception) {
            return;
        }
        if (!parsed.isJsonObject()) {
            return;
        }
        JsonObject wrapper = parsed.getAsJsonObject();
        JsonElement pathElement = wrapper.get("path");
        JsonElement data = wrapper.get("data");
        if (pathElement == null) {
            return;
        }
        String path = pathElement.getAsString();

        // A deleted flexState slot.
        if ((data == null || data.isJsonNull()) && path.startsWith("/flexState/")) {
            String[] segments = path.split("/");
            if (segments.length >= 3) {
                String removedUuid = segments[2];
                if (!removedUuid.equals(localUuid())) {
                    Minecraft.getInstance().execute(() -> {
                        for (StateHandler handler : stateHandlers) {
                            handler.onStateRemoved(removedUuid);
                        }
                    });
                }
            }
            return;
        }
        // Other nulls, such as removed events, carry nothing to dispatch.
        if (data == null || data.isJsonNull()) {
            return;
        }

        // Initial snapshot - route stored events and flexState through handlers.
        if (path.equals("/") && data.isJsonObject()) {
            JsonObject root = data.getAsJsonObject();
            JsonElement events = root.get("events");
            if (events != null && events.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : events.getAsJsonObject().entrySet()) {
                    dispatchEvent(entry.getValue());
                }
            }
            JsonElement flexState = root.get("flexState");
            if (flexState != null && flexState.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : flexState.getAsJsonObject().entrySet()) {
                    dispatchState(entry.getKey(), entry.getValue());
                }
            }
            return;
        }

        // A single new event; its key is not needed because the event names its own player.
        if (path.startsWith("/events/")) {
            dispatchEvent(data);
            return;
        }
        // A change at or below a slot is dispatched for segments[2]. For a deeper path such as
        // /flexState/abc/x, the handler gets the changed child value, not the whole slot.
        if (path.startsWith("/flexState/")) {
            String[] segments = path.split("/");
            if (segments.length >= 3) {
                dispatchState(segments[2], data);
            }
        }
    }

    private static void dispatchEvent(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return;
        }
        JsonObject event = element.getAsJsonObject();
        try {
            // Events without a player and our own events are dropped, as are those stamped before
            // the join; events with no timestamp pass through.
            String player = event.has("player") ? event.get("player").getAsString() : null;
            if (player == null || player.equals(localUuid())) {
                return;
            }
            // Events stored before we joined are history, as on a server with the mod.
            if (event.has("timestamp") && event.get("timestamp").getAsLong() < joinedAtMillis) {
                return;
            }
        } catch (RuntimeException exception) {
            // A player or timestamp that is not a plain value drops this event, not the listener.
            return;
        }
        // All handlers run in registration order inside one client-thread task, and each sees the
        // same object.
        Minecraft.getInstance().execute(() -> {
            for (EventHandler handler : eventHandlers) {
                handler.onEvent(event);
            }
        });
    }

    private static void dispatchState(String playerUuid, JsonElement element) {
        // Our own slot is skipped; other players' states go to the handlers on the client thread.
        if (element == null || !element.isJsonObject() || playerUuid.equals(localUuid())) {
            return;
        }
        JsonObject state = element.getAsJsonObject();
        Minecraft.getInstance().execute(() -> {
            for (StateHandler handler : stateHandlers) {
                handler.onState(playerUuid, state);
            }
        });
    }
}
