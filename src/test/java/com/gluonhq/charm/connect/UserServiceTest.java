/*
 * Checks user lookups and friend lists through UserService against a local CloudServer, and how a
 * RestSource reports the server's error replies. Users are created by posting a sign-up form built
 * by password. When the friends request needs a sign-in, it goes through PasswordLoginView, which
 * the system property installs as the authentication view; it logs in with the static username the
 * test sets. The error test compares a 403 answer, whose JSON body is still returned, with a 401
 * answer, for which getSource throws.
 */
package com.gluonhq.charm.connect;

import com.gluonhq.charm.connect.data.reader.StringDataReader;
import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.data.source.RestSourceBuilder;
import com.gluonhq.charm.connect.service.CharmObservable.State;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.service.UserService;
import com.gluonhq.charm.connect.view.AuthenticationView;
import com.gluonhq.charm.connect.view.AuthenticationViewFactory;
import com.gluonhq.charm.connect.view.LoginMethod;
import com.gluonhq.charm.down.common.Platform;
import com.gluonhq.stub.cloud.CloudServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.gluonhq.FxTestSupport.onFx;
import static com.gluonhq.FxTestSupport.startToolkit;
import static com.gluonhq.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Job 7: users and friends known to the Gluon Cloud stand-in, and how a RestSource answers
 * the cloud's errors.
 */
public class UserServiceTest {

    /** An authentication view that signs in with a password login, as the application names it. */
    public static class PasswordLoginView implements AuthenticationView {
        /**
         * Static because the view is named by class in a system property, so a static field is how
         * the test passes in the user; it is set before the friends call.
         */
        static String username;
        private GluonClient client;

        @Override
        public void setGluonClient(GluonClient gluonClient) {
            // Kept so authenticate can build the login request from this client's host and
            // credentials.
            client = gluonClient;
        }

        @Override
        public void addLoginMethod(LoginMethod loginMethod) {
        }

        @Override
        public void authenticate(Consumer<String> accessToken) {
            // Posts the login form with the fixed password secret and hands the whole response
            // body to the consumer as the access token.
            accessToken.accept(new StringDataReader(password(client, "login", username, "secret")).read());
        }
    }

    private static CloudServer cloud;

    @TempDir
    static Path storage;

    @BeforeAll
    static void startCloud() throws Exception {
        startToolkit();
        System.setProperty(Platform.PRIVATE_STORAGE, storage.toString());
        // Set before any UserService is made, so a sign-in uses PasswordLoginView.
        System.setProperty(AuthenticationViewFactory.CHARM_CONNECT_AUTHENTICATIONVIEW, PasswordLoginView.class.getName());
        // Only the PASSWORD login type is configured on this server.
        cloud = new CloudServer(0, CloudStorageTest.KEY, CloudStorageTest.SECRET, "PASSWORD");
        cloud.start();
    }

    @AfterAll
    static void stopCloud() {
        cloud.stop();
    }

    /**
     * The secret is a parameter, so a test can build a client whose credentials the server
     * rejects.
     */
    private static GluonClient client(String secret) {
        return new GluonClient(cloud.getHost(), new GluonCredentials(CloudStorageTest.KEY, secret));
    }

    private static RestSource password(GluonClient client, String action, String username, String password) {
        // LoginMethod supplies the login and sign-up URLs for the client's host.
        LoginMethod method = new LoginMethod(LoginMethod.Type.PASSWORD, client.getHost(), client.getCredentials());
        return RestSourceBuilder.create()
                .host("login".equals(action) ? method.getLoginUrl() : method.getSignUpUrl())
                .consumerKey(client.getCredentials().getKey())
                .consumerSecret(client.getCredentials().getSecret())
                .requestMethod(RestSource.Method.POST)
                .formParam("name", username.toUpperCase())
                .formParam("username", username)
                .formParam("password", password)
                .build();
    }

    private static String signUp(String username) {
        String response = new StringDataReader(password(client(CloudStorageTest.SECRET), "signup", username, "secret")).read();
        // The sign-up reply is a JSON object holding a user object, and the key string of that
        // user is returned.
        return Json.createReader(new StringReader(response)).readObject().getJsonObject("user").getString("key");
    }

    @Test
    void retrievesUsersAndTheSignedInUsersFriends() throws Exception {
        String ada = signUp("ada");
        String alan = signUp("alan");

        // Retrieved by key with a client that has not signed in.
        CharmObservableObject<User> user = new UserService(client(CloudStorageTest.SECRET)).retrieveUser(alan);
        waitUntil("user retrieved", () -> user.getState() == State.SUCCEEDED);
        assertEquals(alan, user.get().getKey());

        // Set before the request, so PasswordLoginView signs in as the first user created.
        PasswordLoginView.username = "ada";
        UserService service = new UserService(client(CloudStorageTest.SECRET));
        List<String> friends = new ArrayList<>();
        // The consumer gets a state and a list, and only the friends' keys are collected.
        onFx(() -> service.retrieveFriends((state, list) -> list.forEach(friend -> friends.add(friend.getKey()))));
        waitUntil("friends retrieved", () -> !friends.isEmpty());
        // The second user created is expected to be the only friend of the signed-in first user.
        assertEquals(List.of(alan), friends);
        assertEquals(ada, service.getGluonClient().getAuthenticationService().getAuthenticatedUser().getKey());
    }

    @Test
    void restSourceReturnsErrorBodyAndThrowsWithoutOne() throws Exception {
        RestSource wrongPassword = password(client(CloudStorageTest.SECRET), "login", "nobody", "guess");
        // With a 403 reply, getSource still returns the error body, which is read and then closed.
        try (InputStream body = wrongPassword.getSource()) {
            JsonObject error = Json.createReader(new StringReader(new String(body.readAllBytes(), StandardCharsets.UTF_8))).readObject();
            assertEquals("Wrong username or password.", error.getString("message"));
        }
        assertEquals(403, wrongPassword.getResponseCode());

        RestSource wrongSecret = password(client("wrong-secret"), "login", "nobody", "guess");
        // A wrong secret gets a 401 reply, for which getSource throws instead of returning a body,
        // while the code is still recorded.
        assertThrows(IOException.class, wrongSecret::getSource);
        assertEquals(401, wrongSecret.getResponseCode());
    }
}
