/*
 * Drives the sign-in views end to end against a local CloudServer. A storage call made with
 * Authentication.USER before anyone is signed in stays pending while the authentication view is
 * shown, and it runs once a login or sign-up succeeds. The server and a MobileApplication showing
 * a home view are started once for the whole class. Each client is tied to a named device
 * directory under one shared temporary folder, so reusing a name reuses the user saved there. The
 * helpers find the view currently shown, pick a login button by its method type, and type into or
 * fire the controls of the visible form, all on the JavaFX thread.
 */
package com.gluonhq.charm.connect;

import com.gluonhq.FxTestSupport;
import com.gluonhq.charm.connect.DeviceStorageTest.Note;
import com.gluonhq.charm.connect.service.AuthenticationService;
import com.gluonhq.charm.connect.service.CharmObservable.State;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.service.StorageService;
import com.gluonhq.charm.connect.service.StorageWhere;
import com.gluonhq.charm.connect.view.LoginMethod;
import com.gluonhq.charm.down.common.Platform;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.impl.charm.connect.view.glisten.GlistenAuthenticationView;
import com.gluonhq.impl.charm.connect.view.glisten.NetworkConnectView;
import com.gluonhq.impl.charm.connect.view.glisten.PasswordView;
import com.gluonhq.stub.cloud.CloudServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.gluonhq.FxTestSupport.click;
import static com.gluonhq.FxTestSupport.onFx;
import static com.gluonhq.FxTestSupport.showInView;
import static com.gluonhq.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 6: signing in through the authentication views before a storage call runs.
 */
public class SignInTest {

    /**
     * Shared by every test in the class; started in startCloudAndApplication and stopped in
     * stopCloud.
     */
    private static CloudServer cloud;
    private static MobileApplication app;
    private static View home;

    /**
     * Static, so one folder serves the whole class and the device directories inside it persist
     * from test to test.
     */
    @TempDir
    static Path storage;

    @BeforeAll
    static void startCloudAndApplication() throws Exception {
        FxTestSupport.startToolkit();
        // The two login types given here, PASSWORD and TWITTER, are why signInWith waits for
        // exactly two login buttons.
        cloud = new CloudServer(0, CloudStorageTest.KEY, CloudStorageTest.SECRET, "PASSWORD", "TWITTER");
        cloud.start();
        app = showInView(new Label("home"));
        // Kept so the tests can check that the application returned to this view after sign-in.
        home = onFx(() -> app.retrieveView("home").get());
    }

    @AfterAll
    static void stopCloud() {
        cloud.stop();
    }

    /** A client whose device holds no signed-in user yet, unless this directory was used before. */
    private static GluonClient client(String deviceDir) throws Exception {
        // Set before the client is built so the client reads this directory; createDirectories
        // also accepts an existing directory, which lets a later call with the same name find that
        // device's saved user.
        System.setProperty(Platform.PRIVATE_STORAGE, Files.createDirectories(storage.resolve(deviceDir)).toString());
        return new GluonClient(cloud.getHost(), new GluonCredentials(CloudStorageTest.KEY, CloudStorageTest.SECRET));
    }

    /** Stores a note once a user is signed in; returns the pending call. */
    private static CharmObservableObject<Note> storeAsUser(GluonClient client) throws Exception {
        // Authentication.USER makes the store wait for a signed-in user; the call is made on the
        // JavaFX thread, where the authentication view is expected to open.
        StorageService service = new StorageService(client).authentication(Authentication.USER);
        return onFx(() -> service.storeObject("note", new Note(), StorageWhere.GLUONCLOUD));
    }

    private static <V extends View> V currentView(Class<V> type) throws Exception {
        Node[] shown = new Node[1];
        // Polls the scene for the first node with style class view until it is of the wanted type;
        // the one-slot array carries the found node out of the lambda.
        waitUntil(type.getSimpleName() + " shown", () -> type.isInstance(shown[0] = app.getGlassPane().getScene().lookup(".view")));
        return type.cast(shown[0]);
    }

    private static void signInWith(LoginMethod.Type type) throws Exception {
        GlistenAuthenticationView view = currentView(GlistenAuthenticationView.class);
        // The login buttons appear after the view itself is shown, so the count is awaited before
        // one is picked.
        waitUntil("login buttons", () -> view.lookupAll(".image-view").size() == 2);
        // Each button carries its LoginMethod as user data, which is how the button of the wanted
        // type is chosen.
        click(onFx(() -> view.lookupAll(".image-view").stream()
                .filter(button -> ((LoginMethod) button.getUserData()).getType() == type).findFirst().get()));
    }

    /** The children of the form that shows in the password view. */
    private static List<Node> form(PasswordView view) throws Exception {
        // The center stack holds one grid per form, and only the visible grid is the form in use,
        // such as the login or the sign-up form.
        return onFx(() -> ((StackPane) view.getCenter()).getChildren().stream().filter(Node::isVisible)
                .map(grid -> ((GridPane) grid).getChildren()).findFirst().get());
    }

    private static void type(Node field, String text) throws Exception {
        onFx(() -> {
            ((TextInputControl) field).clear();
            for (char c : text.toCharArray()) {
                // One KEY_TYPED event per character, so the control receives the text as typed
                // input.
                field.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
        });
    }

    private static void fire(List<Node> form, String text) throws Exception {
        // A button is matched by its exact text, and get throws if no button on the form has that
        // text.
        onFx(() -> form.stream().filter(node -> node instanceof ButtonBase && text.equals(((ButtonBase) node).getText()))
                .map(ButtonBase.class::cast).findFirst().get().fire());
    }

    private static List<Node> fields(List<Node> form) {
        // Text controls are kept in form order, so the tests address them by position, such as 0
        // for the username and 1 for the password on the login form.
        return form.stream().filter(node -> node instanceof TextInputControl).collect(Collectors.toList());
    }

    @Test
    void passwordSignUpAndLoginRunTheDeferredCall() throws Exception {
        // A directory not used before, so no user is saved and the call has to wait.
        CharmObservableObject<Note> pending = storeAsUser(client("first-device"));
        signInWith(LoginMethod.Type.PASSWORD);
        PasswordView passwordView = currentView(PasswordView.class);

        List<Node> login = form(passwordView);
        type(fields(login).get(0), "ada");
        type(fields(login).get(1), "wrong");
        fire(login, "Login");
        // The first child of the login form is taken as its message label.
        Label error = (Label) login.get(0);
        waitUntil("server message shown", () -> "Wrong username or password.".equals(error.getText()));
        // A rejected login leaves the call in READY.
        assertEquals(State.READY, pending.getState(), "the call waits for a signed-in user");

        // Switches the same password view to its sign-up form; form is read again because a
        // different grid is now visible.
        fire(login, "sign up?");
        List<Node> signUp = form(passwordView);
        type(fields(signUp).get(0), "Ada Lovelace");
        type(fields(signUp).get(1), "ada");
        type(fields(signUp).get(2), "secret");
        fire(signUp, "Sign Up");
        waitUntil("deferred call ran", () -> pending.getState() == State.SUCCEEDED);
        assertTrue(onFx(home::isShowing), "back on the view that asked");

        // A new client on the same directory finds the user saved by the sign-up, so the next call
        // runs without showing any view.
        AuthenticationService restored = client("first-device").getAuthenticationService();
        assertTrue(restored.isAuthenticated(), "the user is restored from private storage");
        CharmObservableObject<Note> atOnce = storeAsUser(client("first-device"));
        waitUntil("call ran at once", () -> atOnce.getState() == State.SUCCEEDED);

        // A new directory has no saved user, so the views show again; this time the account
        // already exists and the login form is used.
        CharmObservableObject<Note> onSecondDevice = storeAsUser(client("second-device"));
        signInWith(LoginMethod.Type.PASSWORD);
        fire(form(currentView(PasswordView.class)), "login?");
        // Reads from the PasswordView found in the first part, so the test relies on that same
        // view object being shown again.
        List<Node> loginAgain = form(passwordView);
        type(fields(loginAgain).get(0), "ada");
        type(fields(loginAgain).get(1), "secret");
        fire(loginAgain, "Login");
        waitUntil("deferred call ran", () -> onSecondDevice.getState() == State.SUCCEEDED);
    }

    @Test
    void networkConnectFollowsTheCallback() throws Exception {
        GluonClient client = client("network-device");
        CharmObservableObject<Note> pending = storeAsUser(client);
        // The store has already been started, so this confirms the call was deferred rather than
        // run.
        assertFalse(client.getAuthenticationService().isAuthenticated());
        signInWith(LoginMethod.Type.TWITTER);
        // Only waits for the network connect view; no further input is given before the call
        // completes.
        currentView(NetworkConnectView.class);

        waitUntil("deferred call ran", () -> pending.getState() == State.SUCCEEDED);
        // The user key is the one the server returns for this network login.
        assertEquals("twitter-user", client.getAuthenticationService().getAuthenticatedUser().getKey());
        assertTrue(onFx(home::isShowing));
    }
}
