/*
 * Stand-in for the Gluon Cloud server, which this project does not hold: a small HTTP server on
 * loopback that checks the OAuth signature of each request against the application key and
 * secret it was started with, keeps lists, objects and users in memory, and pushes changes
 * over server-sent events to the clients that registered read-through. Sign-in is a plain
 * stand-in: passwords are kept as given, and each social network signs in one fixed user.
 */
package com.gluonhq.stub.cloud;

import com.gluonhq.charm.connect.data.MultiValuedMap;
import com.gluonhq.impl.charm.connect.OAuth;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonStructure;
import javax.json.JsonValue;
import javax.json.JsonWriter;

/**
 * The Gluon Cloud stand-in. Start it with {@code new CloudServer(port, key, secret, loginMethods).start()}
 * (port 0 takes a free one), or from the command line: {@code CloudServer port key secret [loginMethod...]}.
 */
public class CloudServer {

    private static final Logger LOG = Logger.getLogger(CloudServer.class.getName());

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final String appKey;
    private final String appSecret;
    private final List<String> loginMethods;

    private final Map<String, Map<String, String>> lists = new HashMap<>();
    private final Map<String, String> objects = new HashMap<>();
    private final Map<String, OutputStream> streams = new HashMap<>();
    private final Map<String, Set<String>> listSubscribers = new HashMap<>();
    private final Map<String, Set<String>> listObjectSubscribers = new HashMap<>();
    private final Map<String, Set<String>> objectSubscribers = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String[]> accounts = new HashMap<>();

    public CloudServer(int port, String appKey, String appSecret, String... loginMethods) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.loginMethods = Arrays.asList(loginMethods);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: CloudServer port key secret [loginMethod...]");
            System.exit(2);
        }
        CloudServer cloud = new CloudServer(Integer.parseInt(args[0]), args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        cloud.start();
        System.out.println("Gluon Cloud stand-in listening at " + cloud.getHost());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        stopped.countDown();
        // a second for the released event streams to end as a server ends them, then close what is left
        server.stop(1);
        executor.shutdownNow();
    }

    /**
     * Returns the base URL that clients use as their host.
     *
     * @return the host URL
     */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String method = exchange.getRequestMethod();
            final String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            final MultiValuedMap<String, String> params = new MultiValuedMap<>();
            decodeForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                try (InputStream body = exchange.getRequestBody()) {
                    decodeForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
                }
            }
            final boolean networkPage = "connect".equals(path[0]) && !"PASSWORD".equals(path[1]);
            if (networkPage ? !appKey.equals(path[path.length - 1]) && !"callback".equals(path[1])
                    : !isSigned(exchange, method, params)) {
                LOG.log(Level.WARNING, "Refused unsigned request {0}", exchange.getRequestURI());
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            if ("client".equals(path[0])) {
                handleClient(exchange, path, params);
            } else {
                handleConnect(exchange, path, params);
            }
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "Failed to handle " + exchange.getRequestURI(), e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private boolean isSigned(HttpExchange exchange, String method, MultiValuedMap<String, String> params) {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return false;
        }
        String signature = null;
        for (String part : header.substring(6).split(",")) {
            final String[] pair = part.trim().split("=", 2);
            final String value = decode(pair[1].substring(1, pair[1].length() - 1));
            if ("oauth_signature".equals(pair[0])) {
                signature = value;
            } else {
                params.putSingle(pair[0], value);
            }
        }
        final List<String> key = params.get("oauth_consumer_key");
        final String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        try {
            return key != null && appKey.equals(key.get(0)) && signature != null
                    && signature.equals(OAuth.sign(method, url, params, appSecret));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handleClient(HttpExchange exchange, String[] path, MultiValuedMap<String, String> params) throws IOException {
        final String id = param(params, "identifier");
        switch (path[1]) {
            case "loginMethods": {
                final JsonArrayBuilder methods = Json.createArrayBuilder();
                loginMethods.forEach(methods::add);
                respond(exchange, 200, Json.createObjectBuilder().add("loginMethods", methods).build());
                break;
            }
            case "sse":
                streamEvents(exchange);
                break;
            case "retrieveList":
                respond(exchange, 200, retrieveList(id, param(params, "sseIdentifier"),
                        "true".equals(param(params, "listReadThrough")), "true".equals(param(params, "objectReadThrough"))));
                break;
            case "addToList":
                respond(exchange, 200, addToList(id, param(params, "objectIdentifier"), param(params, "target")));
                break;
            case "removeFromList":
                removeFromList(id, param(params, "objectIdentifier"));
                respond(exchange, 200, JsonValue.EMPTY_JSON_OBJECT);
                break;
            case "updateObject":
                respond(exchange, 200, update(param(params, "listIdentifier"), id, param(params, "target"), false));
                break;
            case "updateField":
                respond(exchange, 200, update(param(params, "listIdentifier"), param(params, "objectIdentifier"), param(params, "target"), true));
                break;
            case "storeObject":
                subscribe(objectSubscribers, id, param(params, "sseIdentifier"));
                respond(exchange, 200, update(null, id, param(params, "target"), false));
                break;
            case "retrieveObject":
                subscribe(objectSubscribers, id, param(params, "sseIdentifier"));
                respond(exchange, 200, retrieveObject(id));
                break;
            case "deleteObject":
                deleteObject(id);
                respond(exchange, 200, JsonValue.EMPTY_JSON_OBJECT);
                break;
            case "getUser": {
                final JsonObject user = user(path[2]);
                respond(exchange, user == null ? 404 : 200, user == null ? message("No such user") : user);
                break;
            }
            case "getFriends":
                respond(exchange, 200, friends(path[2]));
                break;
            default:
                respond(exchange, 404, message("No such call"));
        }
    }

    private void handleConnect(HttpExchange exchange, String[] path, MultiValuedMap<String, String> params) throws IOException {
        if ("PASSWORD".equals(path[1])) {
            final String username = param(params, "username");
            final String password = param(params, "password");
            synchronized (this) {
                if ("signup".equals(path[2])) {
                    if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                        respond(exchange, 400, message("A username and password are needed."));
                    } else if (accounts.containsKey(username)) {
                        respond(exchange, 409, message("The username " + username + " is taken."));
                    } else {
                        final String key = UUID.randomUUID().toString();
                        accounts.put(username, new String[] {password, key});
                        users.put(key, Json.createObjectBuilder().add("key", key)
                                .add("name", param(params, "name") == null ? username : param(params, "name")).build());
                        respond(exchange, 200, connected(users.get(key)));
                    }
                } else {
                    final String[] account = accounts.get(username);
                    if (account == null || !account[0].equals(password)) {
                        respond(exchange, 403, message("Wrong username or password."));
                    } else {
                        respond(exchange, 200, connected(users.get(account[1])));
                    }
                }
            }
        } else if ("callback".equals(path[1])) {
            final String network = path[2];
            final JsonObject user = Json.createObjectBuilder().add("key", network.toLowerCase() + "-user")
                    .add("name", network + " user").build();
            synchronized (this) {
                users.put(user.getString("key"), user);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            respond(exchange, 200, connected(user));
        } else {
            exchange.getResponseHeaders().set("Location", getHost() + "/connect/callback/" + path[1]);
            exchange.sendResponseHeaders(302, -1);
        }
    }

    private void streamEvents(HttpExchange exchange) throws IOException {
        final String sseId = UUID.randomUUID().toString();
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        final OutputStream out = exchange.getResponseBody();
        synchronized (this) {
            streams.put(sseId, out);
            send(sseId, "register", sseId);
        }
        try {
            stopped.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized JsonObject retrieveList(String listId, String sseId, boolean listReadThrough, boolean objectReadThrough) {
        if (listReadThrough) {
            subscribe(listSubscribers, listId, sseId);
        }
        if (objectReadThrough) {
            subscribe(listObjectSubscribers, listId, sseId);
        }
        final JsonArrayBuilder payload = Json.createArrayBuilder();
        lists.getOrDefault(listId, Collections.emptyMap()).forEach((uid, item) -> payload.add(item(uid, item)));
        return Json.createObjectBuilder().add("payload", payload).build();
    }

    private synchronized JsonObject addToList(String listId, String uid, String payload) {
        lists.computeIfAbsent(listId, k -> new LinkedHashMap<>()).put(uid, payload);
        final JsonObject item = item(uid, payload);
        for (String sseId : subscribers(listSubscribers, listId)) {
            send(sseId, "add", listId, write(item));
        }
        return item;
    }

    private synchronized void removeFromList(String listId, String uid) {
        if (lists.containsKey(listId) && lists.get(listId).remove(uid) != null) {
            for (String sseId : subscribers(listSubscribers, listId)) {
                send(sseId, "remove", listId, uid);
            }
        }
    }

    /**
     * Stores an object or list item, whole or the fields of the target, and pushes each changed
     * field to the clients that read it through.
     */
    private synchronized JsonObject update(String listId, String id, String target, boolean fieldsOnly) {
        final Map<String, String> store = listId == null ? objects : lists.computeIfAbsent(listId, k -> new LinkedHashMap<>());
        final JsonObject changes = read(target);
        final JsonObjectBuilder merged = Json.createObjectBuilder();
        if (fieldsOnly && store.containsKey(id)) {
            read(store.get(id)).forEach(merged::add);
        }
        changes.forEach(merged::add);
        store.put(id, write(merged.build()));
        final Set<String> readers = listId == null ? subscribers(objectSubscribers, id) : subscribers(listObjectSubscribers, listId);
        for (String sseId : readers) {
            changes.forEach((field, value) -> send(sseId, "update", id, write(Json.createObjectBuilder().add(field, value).build())));
        }
        return item(id, store.get(id));
    }

    private synchronized JsonObject retrieveObject(String id) {
        return objects.containsKey(id) ? item(id, objects.get(id)) : JsonValue.EMPTY_JSON_OBJECT;
    }

    private synchronized void deleteObject(String id) {
        if (objects.remove(id) != null) {
            for (String sseId : subscribers(objectSubscribers, id)) {
                send(sseId, "delete", id, id);
            }
            objectSubscribers.remove(id);
        }
    }

    private synchronized JsonObject user(String key) {
        return users.get(key);
    }

    private synchronized JsonValue friends(String key) {
        final JsonArrayBuilder friends = Json.createArrayBuilder();
        users.forEach((other, user) -> {
            if (!other.equals(key)) {
                friends.add(user);
            }
        });
        return friends.build();
    }

    private void subscribe(Map<String, Set<String>> subscribers, String id, String sseId) {
        if (sseId != null) {
            synchronized (this) {
                subscribers.computeIfAbsent(id, k -> new HashSet<>()).add(sseId);
            }
        }
    }

    private Set<String> subscribers(Map<String, Set<String>> subscribers, String id) {
        return new HashSet<>(subscribers.getOrDefault(id, Collections.emptySet()));
    }

    private void send(String sseId, String event, String... data) {
        final OutputStream out = streams.get(sseId);
        if (out == null) {
            return;
        }
        final StringBuilder message = new StringBuilder("event: ").append(event).append('\n');
        for (String line : data) {
            message.append("data: ").append(line).append('\n');
        }
        try {
            out.write(message.append('\n').toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            LOG.log(Level.INFO, "Event stream {0} closed", sseId);
            streams.remove(sseId);
        }
    }

    private static JsonObject item(String uid, String payload) {
        return Json.createObjectBuilder().add("uid", uid).add("payload", payload).build();
    }

    private static JsonObject connected(JsonObject user) {
        return Json.createObjectBuilder().add("action", "CONNECT").add("user", user).build();
    }

    private static JsonObject message(String message) {
        return Json.createObjectBuilder().add("message", message).build();
    }

    private static String param(MultiValuedMap<String, String> params, String name) {
        final List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static void decodeForm(String form, MultiValuedMap<String, String> params) {
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                final String[] parts = pair.split("=", 2);
                params.putSingle(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static JsonObject read(String json) {
        try (JsonReader reader = Json.createReader(new StringReader(json))) {
            return reader.readObject();
        }
    }

    private static String write(JsonValue json) {
        final StringWriter writer = new StringWriter();
        try (JsonWriter jsonWriter = Json.createWriter(writer)) {
            jsonWriter.write((JsonStructure) json);
        }
        return writer.toString();
    }

    private static void respond(HttpExchange exchange, int code, JsonValue body) throws IOException {
        final byte[] bytes = write(body).getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
