/*
 * Tests DataProvider's readers against a loopback HttpServer that serves fixed bodies by path. The
 * JSON object and JSON array readers map bodies onto Person, the string reader returns the whole
 * body and the void reader returns null. Malformed JSON leaves the result FAILED with a
 * JsonParsingException, and a path the server does not know, answered with 404, leaves each reader
 * FAILED with an UncheckedIOException.
 */
package com.gluonhq.charm.connect;

import com.gluonhq.charm.connect.data.DataProvider;
import com.gluonhq.charm.connect.data.reader.JsonArrayDataReader;
import com.gluonhq.charm.connect.data.reader.JsonObjectDataReader;
import com.gluonhq.charm.connect.data.reader.StringDataReader;
import com.gluonhq.charm.connect.data.reader.VoidDataReader;
import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.data.source.RestSourceBuilder;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservable.State;
import com.gluonhq.charm.connect.service.CharmObservableList;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.sun.net.httpserver.HttpServer;

import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.json.stream.JsonParsingException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.gluonhq.FxTestSupport.startToolkit;
import static com.gluonhq.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Job 1: reading data from a REST source with each reader.
 */
public class DataProviderTest {

    /** The object the JSON readers map onto. */
    public static class Person {
        /**
         * These field names match the JSON keys served below; tags is a List of strings to hold
         * the served array of strings.
         */
        String name;
        int age;
        boolean admin;
        List<String> tags;
    }

    /**
     * The /broken body stops right after a key, so parsing it fails. The /text body holds a
     * newline that the string reader has to keep.
     */
    private static final Map<String, String> BODIES = Map.of(
            "/person", "{\"name\":\"Ada\",\"age\":36,\"admin\":true,\"tags\":[\"math\",\"code\"]}",
            "/people", "[{\"name\":\"Ada\",\"age\":36},{\"name\":\"Alan\",\"age\":41}]",
            "/text", "hello\nworld",
            "/broken", "{\"name\":");

    private static HttpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        startToolkit();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default;
        // source() reads back the bound port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!BODIES.containsKey(path)) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = BODIES.get(path).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static RestSource source(String path) {
        return RestSourceBuilder.create().host("http://127.0.0.1:" + server.getAddress().getPort()).path(path).build();
    }

    private static <T> T read(CharmObservableObject<T> result) throws Exception {
        // This waits only for SUCCEEDED, so a failed read ends in the wait's timeout, not in a
        // null result.
        waitUntil("read", () -> result.getState() == State.SUCCEEDED);
        return result.get();
    }

    @Test
    void readersReturnTheValuesRead() throws Exception {
        Person person = read(new DataProvider<Person>().readObject(new JsonObjectDataReader<>(source("person"), Person.class)));
        assertEquals("Ada", person.name);
        assertEquals(36, person.age);
        assertEquals(true, person.admin);
        // The JSON array of strings becomes a List with its order kept.
        assertEquals(Arrays.asList("math", "code"), person.tags);

        CharmObservableList<Person> people = new DataProvider<Person>().readList(new JsonArrayDataReader<>(source("people"), Person.class));
        waitUntil("list read", () -> people.getState() == State.SUCCEEDED);
        assertEquals(Arrays.asList("Ada", "Alan"), Arrays.asList(people.get(0).name, people.get(1).name));
        assertEquals(41, people.get(1).age);

        // The whole body comes back, newline included.
        assertEquals("hello\nworld", read(new DataProvider<String>().readObject(new StringDataReader(source("text")))));
        // The void reader reads the same body and still yields null.
        assertNull(read(new DataProvider<Void>().readObject(new VoidDataReader(source("text")))));
    }

    @Test
    void malformedJsonEndsFailedWithItsException() throws Exception {
        CharmObservableObject<Person> result = new DataProvider<Person>().readObject(new JsonObjectDataReader<>(source("broken"), Person.class));
        waitUntil("failed", () -> result.getState() == State.FAILED);
        // The failure keeps the parser's own exception type, for the list reader as well as the
        // object reader.
        assertInstanceOf(JsonParsingException.class, result.getException());

        CharmObservableList<Person> list = new DataProvider<Person>().readList(new JsonArrayDataReader<>(source("broken"), Person.class));
        waitUntil("list failed", () -> list.getState() == State.FAILED);
        assertInstanceOf(JsonParsingException.class, list.getException());
    }

    @Test
    void sourceThatCannotBeOpenedEndsFailed() throws Exception {
        // All three readers ask for a path that the server answers with 404.
        List<CharmObservable> results = List.of(
                new DataProvider<Person>().readObject(new JsonObjectDataReader<>(source("missing"), Person.class)),
                new DataProvider<Person>().readList(new JsonArrayDataReader<>(source("missing"), Person.class)),
                new DataProvider<String>().readObject(new StringDataReader(source("missing"))));
        for (CharmObservable result : results) {
            // The wait ends on either final state, so a wrong success fails at the assertion
            // instead of waiting out the timeout.
            waitUntil("read ended", () -> result.getState() == State.SUCCEEDED || result.getState() == State.FAILED);
            assertEquals(State.FAILED, result.getState());
            assertInstanceOf(UncheckedIOException.class, result.getException());
        }
    }
}
