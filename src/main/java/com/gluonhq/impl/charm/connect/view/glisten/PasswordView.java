/*
 * A username-and-password sign-in screen that stacks a login form and a sign-up form in one
 * StackPane and swaps between them by toggling visibility from each form's hyperlink. Each form's
 * button POSTs its field values as form parameters to a URL taken from the LoginMethod, adding the
 * GluonClient credentials' key and secret when credentials exist. The reply comes back as a
 * CharmObservableObject whose state listener passes a 200 body to the owning view's authenticated
 * method; other replies are read as JSON and their "message" (or a fallback text) is shown in that
 * form's error label.
 */
package com.gluonhq.impl.charm.connect.view.glisten;

import com.gluonhq.charm.connect.data.DataProvider;
import com.gluonhq.charm.connect.data.reader.StringDataReader;
import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.data.source.RestSourceBuilder;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.view.LoginMethod;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class PasswordView extends View {

    /**
     * Used only to record FAILED request states; such failures are not shown to the user.
     */
    private static final Logger LOGGER = Logger.getLogger(PasswordView.class.getName());

    /**
     * Owning authentication view: it supplies the GluonClient credentials and receives the
     * response body once a request returns 200.
     */
    private final GlistenAuthenticationView view;
    private final LoginMethod loginMethod;

    private final StackPane pane;

    /**
     * Both panes stay in the StackPane at all times; only their visible flags decide which form is
     * shown.
     */
    private final Parent loginPane;
    /**
     * These controls are assigned inside createLoginPane rather than here, so they cannot be
     * final; login reads them only after the constructor has built the pane.
     */
    private Label loginError;
    private TextField loginUsername;
    private PasswordField loginPassword;

    private final Parent signUpPane;
    private Label signUpError;
    private TextField signUpName;
    private TextField signUpUsername;
    private PasswordField signUpPassword;

    public PasswordView(GlistenAuthenticationView view, LoginMethod loginMethod) {
        super(new StackPane());
        this.view = view;
        this.loginMethod = loginMethod;

        // The StackPane handed to the super constructor is the view's center, so the cast recovers
        // that same instance.
        pane = (StackPane) getCenter();

        // The hyperlink handlers in both builders use the loginPane and signUpPane fields, which
        // are set here before any click can happen.
        loginPane = createLoginPane();
        signUpPane = createSignUpPane();

        // Later children draw on top, but signUpPane starts hidden, so the login form is what
        // appears first.
        pane.getChildren().addAll(loginPane, signUpPane);
    }

    @Override
    protected void updateAppBar(AppBar appBar) {
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(e ->
                MobileApplication.getInstance().switchView(GlistenAuthenticationView.AUTHENTICATION_VIEW, ViewStackPolicy.SKIP)));
        appBar.setTitleText("Sign In");
    }

    private Parent createLoginPane() {
        final Label lblUsername = new Label("Username");
        final Label lblPassword = new Label("Password");
        loginError = new Label();
        loginUsername = new TextField();
        loginPassword = new PasswordField();
        final Button login = new Button("Login"); 
        login.setOnAction(event -> login(event));
        login.setPrefWidth(150);
        final Hyperlink signUp = new Hyperlink("sign up?");
        // Here loginPane names the field, not the GridPane local declared below, because that
        // local is not yet in scope at this point.
        signUp.setOnAction(event -> {
            loginPane.setVisible(false);
            signUpPane.setVisible(true);
        });
        signUp.setPrefWidth(150);
        
        GridPane loginPane = new GridPane();
        // 25 pixels of top padding, 15 on the other sides; the sign-up pane uses the same spacing.
        loginPane.setPadding(new Insets(25, 15, 15, 15));
        loginPane.setHgap(10);
        loginPane.setVgap(15);
        // Rows start at 1, leaving row 0 empty; the error label later spans both columns so a long
        // server message is not squeezed into the label column.
        loginPane.addRow(1, loginError);
        loginPane.addRow(2, lblUsername, loginUsername);
        loginPane.addRow(3, lblPassword, loginPassword);
        loginPane.addRow(4, login);
        loginPane.addRow(5, signUp);

        GridPane.setColumnSpan(loginError, 2);        
        GridPane.setHalignment(lblUsername, HPos.RIGHT);
        GridPane.setHalignment(lblPassword, HPos.RIGHT);
        // Spanning two columns and aligning right pushes the button to the right edge of the field
        // column.
        GridPane.setColumnSpan(login, 2);
        GridPane.setHalignment(login, HPos.RIGHT);
        GridPane.setColumnSpan(signUp, 2);
        GridPane.setHalignment(signUp, HPos.RIGHT);
        return loginPane;
    }

    private Parent createSignUpPane() {
        final Label lblName = new Label("Name");
        final Label lblUsername = new Label("Username*");
        final Label lblPassword = new Label("Password*");
        signUpError = new Label();
        signUpName = new TextField();
        signUpUsername = new TextField();
        signUpPassword = new PasswordField();
        final Button signUp = new Button("Sign Up");
        signUp.setPrefWidth(150);
        signUp.setOnAction(event -> signUp(event));
        final Hyperlink login = new Hyperlink("login?");
        login.setPrefWidth(150);
        login.setOnAction(event -> {
            signUpPane.setVisible(false);
            loginPane.setVisible(true);
        });

        GridPane signUpPane = new GridPane();
        signUpPane.setPadding(new Insets(25, 15, 15, 15));
        signUpPane.setHgap(10);
        signUpPane.setVgap(15);
        // Hidden at first so the login form shows; the two hyperlinks flip both panes' flags
        // together, keeping exactly one visible.
        signUpPane.setVisible(false);
        signUpPane.addRow(1, signUpError);
        signUpPane.addRow(2, lblName, signUpName);
        signUpPane.addRow(3, lblUsername, signUpUsername);
        signUpPane.addRow(4, lblPassword, signUpPassword);
        signUpPane.addRow(5, signUp);
        signUpPane.addRow(6, login);

        GridPane.setColumnSpan(signUpError, 2);
        GridPane.setHalignment(lblName, HPos.RIGHT);
        GridPane.setHalignment(lblUsername, HPos.RIGHT);
        GridPane.setHalignment(lblPassword, HPos.RIGHT);
        GridPane.setColumnSpan(login, 2);
        GridPane.setHalignment(login, HPos.RIGHT);
        GridPane.setColumnSpan(signUp, 2);
        GridPane.setHalignment(signUp, HPos.RIGHT);
        
        return signUpPane;
    }

    final void login(ActionEvent event) { 
        // The login URL is passed whole as the host of the REST source.
        final RestSourceBuilder baseBuilder = RestSourceBuilder.create().host(loginMethod.getLoginUrl());
        // Credentials are optional; when null, the request is sent without a consumer key or
        // secret.
        if (view.getGluonClient().getCredentials() != null) {
            baseBuilder.consumerKey(view.getGluonClient().getCredentials().getKey());
            baseBuilder.consumerSecret(view.getGluonClient().getCredentials().getSecret());
        }
        // Field text is read at click time, so each press sends the current values, empty ones
        // included.
        final RestSource source = baseBuilder
                .requestMethod(RestSource.Method.POST)
                .formParam("username", loginUsername.getText())
                .formParam("password", loginPassword.getText())
                .build();
        
        final StringDataReader dataReader = new StringDataReader(source);
        final DataProvider<String> dataProvider = new DataProvider<>();
        final CharmObservableObject<String> result = dataProvider.readObject(dataReader);
        
        // Only SUCCEEDED and FAILED are handled; any other state change is ignored.
        result.stateProperty().addListener((obs, ov, nv) -> {
            switch (nv) {
                case SUCCEEDED :
                    final String content = result.get();
                    // SUCCEEDED also covers HTTP error replies, so the status code decides the
                    // outcome: a 401 with body {"message":"Bad password"} shows "Bad password",
                    // while a body of {} shows "Failed to login."
                    if (source.getResponseCode() == 200) {
                        loginError.setText("");
                        view.authenticated(content);
                    } else {
                        // The reader is closed by try-with-resources once the message is taken.
                        try (JsonReader reader = Json.createReader(new StringReader(content))) {
                            final JsonObject jsonResponse = reader.readObject();
                            if (jsonResponse.containsKey("message")) {
                                loginError.setText(jsonResponse.getString("message"));
                            } else {
                                loginError.setText("Failed to login.");
                            }
                        }
                    }
                    break;
                // No break here: FAILED runs on into default's break, so the failure is only
                // logged and the error label keeps its old text.
                case FAILED:
                    LOGGER.log(Level.WARNING, "Login failed.", result.getException());
                default:
                    break;
            }
        });
    }
    
    /**
     * Mirrors login but sends the optional name as well and posts to the sign-up URL; fields
     * marked with an asterisk are not checked here, so the server's reply decides.
     */
    final void signUp(ActionEvent event) { 
        final RestSourceBuilder baseBuilder = RestSourceBuilder.create().host(loginMethod.getSignUpUrl());
        if (view.getGluonClient().getCredentials() != null) {
            baseBuilder.consumerKey(view.getGluonClient().getCredentials().getKey());
            baseBuilder.consumerSecret(view.getGluonClient().getCredentials().getSecret());
        }
        final RestSource source = baseBuilder
                .requestMethod(RestSource.Method.POST)
                .formParam("name", signUpName.getText())
                .formParam("username", signUpUsername.getText())
                .formParam("password", signUpPassword.getText())
                .build();
        
        final StringDataReader dataReader = new StringDataReader(source);
        final DataProvider<String> dataProvider = new DataProvider<>();
        final CharmObservableObject<String> result = dataProvider.readObject(dataReader);
        
        // The same state handling as login, writing to the sign-up error label instead.
        result.stateProperty().addListener((obs, ov, nv) -> {
            switch (nv) {
                case SUCCEEDED:
                    final String content = result.get();
                    // A 200 reply counts as signed up and signed in: the body goes straight to
                    // authenticated, just as a login reply does.
                    if (source.getResponseCode() == 200) {
                        signUpError.setText("");
                        view.authenticated(content);
                    } else {
                        try (JsonReader reader = Json.createReader(new StringReader(content))) {
                            final JsonObject jsonResponse = reader.readObject();
                            if (jsonResponse.containsKey("message")) {
                                signUpError.setText(jsonResponse.getString("message"));
                            } else {
                                // Used when a non-200 JSON body has no "message" key.
                                signUpError.setText("Failed to sign up.");
                            }
                        }
                    }
                    break;
                case FAILED:
                    // As in login, FAILED only logs and leaves the form unchanged.
                    LOGGER.log(Level.WARNING, "SignUp failed.", result.getException());
                default:
                    break;
            }                            
        });
    }    
}
