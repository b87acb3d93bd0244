/*
 * Keeps one JSON tree in memory, guarded by a lock, and serves reads and writes of it over HTTP.
 * Every change goes through write, which also queues a put for each live stream whose path lies
 * at, above or below the written one, and each stream's own exchange thread drains that queue.
 * Request paths are read without their query string, so parameters such as auth or print have no
 * effect here, whereas the hosted realtime database honours them.
 */
package relay;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the realtime-database service that {@code FirebaseRelay} talks to: an in-memory JSON tree
 * served over HTTP on 127.0.0.1. {@code PUT}, {@code POST} (adds a child under a generated key and answers
 * {@code {"name":key}}), {@code DELETE} and {@code GET} of {@code <path>.json}; a {@code GET} with
 * {@code Accept: text/event-stream} streams {@code put} events (the whole subtree first, then every change
 * below it) and {@code keep-alive} events.
 *
 * <p>Run: {@code java -cp <classes>:<gson.jar> relay.RelayServer [port]} (default 8787), then start the
 * game with {@code -Dspraymod.relayUrl=<printed url>}.
 */
public final class RelayServer {
    private static final long KEEP_ALIVE_MILLIS = 15_000L;
    private static final String STOP = "";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "relay-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Stream> streams = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private JsonElement root = JsonNull.INSTANCE;
    private long pushCounter = 0L;

    /** A live event stream on one path; messages are written by the exchange's own thread. */
    private record Stream(List<String> path, BlockingQueue<String> messages) {
    }

    private RelayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a relay on 127.0.0.1; port 0 picks a free one. */
    public static RelayServer start(int port) throws IOException {
        RelayServer relay = new RelayServer(port);
        relay.server.start();
        return relay;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Ends every live event stream normally, as the service does from time to time. */
    public void endStreams() {
        streams.forEach(stream -> stream.messages().add(STOP));
    }

    public void stop() {
        endStreams();
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        RelayServer relay = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println(relay.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String rawPath = exchange.getRequestURI().getPath();
            if (!rawPath.endsWith(".json")) {
                respond(exchange, 404, error("path must end in .json"));
                return;
            }
            List<String> path = segments(rawPath.substring(0, rawPath.length() - ".json".length()));
            String method = exchange.getRequestMethod();
            String accept = exchange.getRequestHeaders().getFirst("Accept");
            if (method.equals("GET") && accept != null && accept.contains("text/event-stream")) {
                stream(exchange, path);
                return;
            }
            JsonElement body;
            try {
                body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException exception) {
                respond(exchange, 400, error("invalid JSON body"));
                return;
            }
            synchronized (lock) {
                switch (method) {
                    case "GET" -> respond(exchange, 200, get(path));
                    case "PUT" -> {
                        write(path, body);
                        respond(exchange, 200, body);
                    }
                    case "POST" -> {
                        // Keys here are a dash, 13 time digits and 7 counter digits (21
                        // characters); the hosted service makes 20-character keys from its own
                        // 64-character alphabet.
                        String key = String.format("-%013d%07d", System.currentTimeMillis(), pushCounter++ % 10_000_000L);
                        List<String> child = new ArrayList<>(path);
                        child.add(key);
                        write(child, body);
                        JsonObject answer = new JsonObject();
                        answer.addProperty("name", key);
                        respond(exchange, 200, answer);
                    }
                    case "DELETE" -> {
                        write(path, JsonNull.INSTANCE);
                        respond(exchange, 200, JsonNull.INSTANCE);
                    }
                    // PATCH ends up here with 405, whereas the hosted service merges the body's
                    // children into the path and streams a patch event.
                    default -> respond(exchange, 405, error("method not allowed"));
                }
            }
        }
    }

    private void stream(HttpExchange exchange, List<String> path) throws IOException {
        Stream stream = new Stream(path, new LinkedBlockingQueue<>());
        synchronized (lock) {
            stream.messages().add(message("put", putData(List.of(), get(path))));
            streams.add(stream);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            for (String next; !STOP.equals(next = stream.messages().poll(KEEP_ALIVE_MILLIS, TimeUnit.MILLISECONDS)); ) {
                out.write((next == null ? message("keep-alive", JsonNull.INSTANCE) : next).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (InterruptedException | IOException exception) {
            // the listener went away or the relay is stopping
        } finally {
            streams.remove(stream);
        }
    }

    /** Sets (or, for null, removes) the value at a path, drops emptied parents and tells the streams. */
    private void write(List<String> path, JsonElement value) {
        if (path.isEmpty()) {
            root = value.deepCopy();
        } else if (value.isJsonNull()) {
            List<JsonObject> parents = new ArrayList<>();
            JsonElement node = root;
            for (String segment : path.subList(0, path.size() - 1)) {
                if (!node.isJsonObject()) {
                    return;
                }
                parents.add(node.getAsJsonObject());
                node = node.getAsJsonObject().get(segment);
                if (node == null) {
                    return;
                }
            }
            if (!node.isJsonObject() || node.getAsJsonObject().remove(path.get(path.size() - 1)) == null) {
                return;
            }
            for (int i = parents.size() - 1; i >= 0 && node.getAsJsonObject().size() == 0; i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
            if (root.isJsonObject() && root.getAsJsonObject().size() == 0) {
                root = JsonNull.INSTANCE;
            }
        } else {
            if (!root.isJsonObject()) {
                root = new JsonObject();
            }
            JsonObject node = root.getAsJsonObject();
            for (String segment : path.subList(0, path.size() - 1)) {
                JsonElement next = node.get(segment);
                if (next == null || !next.isJsonObject()) {
                    next = new JsonObject();
                    node.add(segment, next);
                }
                node = next.getAsJsonObject();
            }
            node.add(path.get(path.size() - 1), value.deepCopy());
        }
        for (Stream stream : streams) {
            if (startsWith(path, stream.path())) {
                stream.messages().add(message("put", putData(path.subList(stream.path().size(), path.size()), value)));
            } else if (startsWith(stream.path(), path)) {
                stream.messages().add(message("put", putData(List.of(), get(stream.path()))));
            }
        }
    }

    private JsonElement get(List<String> path) {
        JsonElement node = root;
        for (String segment : path) {
            if (!node.isJsonObject() || (node = node.getAsJsonObject().get(segment)) == null) {
                return JsonNull.INSTANCE;
            }
        }
        return node.deepCopy();
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static JsonObject putData(List<String> relativePath, JsonElement data) {
        JsonObject put = new JsonObject();
        put.addProperty("path", "/" + String.join("/", relativePath));
        put.add("data", data.deepCopy());
        return put;
    }

    private static String message(String event, JsonElement data) {
        return "event: " + event + "\ndata: " + data + "\n\n";
    }

    private static JsonObject error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error", text);
        return error;
    }

    private static void respond(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
