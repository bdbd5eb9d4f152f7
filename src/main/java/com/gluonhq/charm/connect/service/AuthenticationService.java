package com.gluonhq.charm.connect.service;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.User;
import com.gluonhq.charm.connect.view.AuthenticationView;
import com.gluonhq.charm.connect.view.AuthenticationViewFactory;
import com.gluonhq.charm.connect.view.LoginMethod;
import com.gluonhq.charm.down.common.PlatformFactory;
import com.gluonhq.impl.charm.connect.AuthenticationClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;

/**
 * Manages the authentication of a user. The authenticated user is kept in
 * private storage, so it is restored when the service is created again.
 */
public class AuthenticationService extends CharmService {

    private static final Logger LOG = Logger.getLogger(AuthenticationService.class.getName());

    private final AuthenticationClient client;
    private final ReadOnlyObjectWrapper<User> authenticatedUserProperty = new ReadOnlyObjectWrapper<>();

    private AuthenticationView authenticationView;

    private final JsonReaderFactory jsonReaderFactory = Json.createReaderFactory(null);
    private final JsonWriterFactory jsonWriterFactory = Json.createWriterFactory(null);
    
    private final Consumer<String> jsonContentConsumer;
    
    /**
     * Holds at most one pending callback. Each authenticate call replaces it, and accept clears it
     * after running.
     */
    private Runnable acceptFunction;

    /**
     * Creates a new instance of the authentication service.
     * 
     * @param gluonClient the client to create the service
     */
    public AuthenticationService(GluonClient gluonClient) {
        super(gluonClient);
        client = new AuthenticationClient(gluonClient);
        
        // Restoring first lets a user persisted by an earlier run count as authenticated before
        // any view is consulted. It is set directly, so no callback fires here.
        User storedUser = retrieveUserFromStorage();
        if (storedUser != null) {
            authenticatedUserProperty.set(storedUser);
        }
        
        // Handles the JSON response sent back by the authentication view
        jsonContentConsumer = content -> {
            LOG.log(Level.INFO, "Consuming content from AuthenticationView: {0}", content);
            try (JsonReader reader = jsonReaderFactory.createReader(new StringReader(content))) {
                JsonObject jsonResponse = reader.readObject();
                // A response without an action, or with an action other than the three below, is
                // ignored and the pending callback stays set.
                if (jsonResponse.containsKey("action")) {
                    String action = jsonResponse.getString("action");
                    switch (action) {
                        case "CONNECT":
                            User user = User.fromJson(jsonResponse.getJsonObject("user"));
                            // The callback runs before the user is written to storage. If storing
                            // fails, the user stays authenticated for this instance only.
                            setAuthenticatedUser(user); 
                            storeUser(user);
                            break;
                        case "FAILURE":
                            // FAILURE and DENIED leave the user unset and do not clear
                            // acceptFunction, so a later CONNECT still runs it.
                            LOG.log(Level.WARNING, "Connect failed with unknown reason: " + jsonResponse.getString("message"));
                            break;
                        case "DENIED":
                            LOG.log(Level.INFO, "User cancelled connect.");
                            break;
                    }
                }
            }
        };
        
        // The view may be null; authenticate then runs the callback without any user being set.
        authenticationView = AuthenticationViewFactory.getAuthenticationView();
        // Without credentials the view is still kept and used by authenticate, but it gets no
        // client and no login methods.
        if (authenticationView != null && gluonClient.getCredentials() != null) { 
            authenticationView.setGluonClient(gluonClient);
            ObservableSet<LoginMethod> availableLoginMethods = FXCollections.observableSet();
            client.retrieveLoginMethods(availableLoginMethods);
            // Only additions reach the view; a login method removed from the set stays listed
            // there.
            availableLoginMethods.addListener((SetChangeListener.Change<? extends LoginMethod> c) -> {
                if (c.wasAdded()) {
                    LoginMethod loginMethod = c.getElementAdded();
                    LOG.log(Level.INFO, "Adding LoginMethod {0} to authentication view", loginMethod.getType());
                    authenticationView.addLoginMethod(c.getElementAdded());
                }
            });
            
        }
    }
    
    /**
     * Returns whether a current user is logged in.
     * 
     * @return true when a user is logged in.
     */
    public boolean isAuthenticated() {
        return authenticatedUserProperty.get() != null;
    }
    
    /**
     * Returns the authenticated user.
     * 
     * @return an {@link User}.
     */
    public User getAuthenticatedUser() {
        return authenticatedUserProperty.get();
    }
    
    /**
     * Returns the property containing the authenticated user.
     * 
     * @return read-only wrapped property with authenticated user
     */
    public ReadOnlyObjectProperty<User> authenticatedUserProperty() {
        return authenticatedUserProperty.getReadOnlyProperty();
    }   
    
    /**
     * If there is a currently logged-in user, the runnable is invoked immediately.
     * Otherwise, if an authentication view is available, it is asked to authenticate
     * the user and the runnable is invoked once the user is authenticated. Without
     * an authentication view, the runnable is invoked right away.
     * 
     * @param runnable the method to invoke once an authenticated user is available.
     */
    public void authenticate(Runnable runnable) {
        // Stored before the checks because accept reads the field, not the argument.
        acceptFunction = runnable;
        if (isAuthenticated()) {
            accept();
        } else {
            if (authenticationView != null) {
                authenticationView.authenticate(this.jsonContentConsumer);
            } else {
                LOG.log(Level.WARNING, "No implementation for AuthenticationView was provided, skipping authentication!");
                accept();
            }
        }
    }
    
    /**
     * If there is a currently logged-in user, the consumer is invoked immediately.
     * Otherwise, if an authentication view is available, it is asked to authenticate
     * the user and the consumer is invoked once the user is authenticated. Without
     * an authentication view, the consumer is invoked right away.
     * 
     * @param <O> the type of the object associated with the accept function.
     * @param consumer the method to be invoked once an authenticated user is available.
     * The argument is the {@code acceptable} parameter in this call.
     * @param acceptable an entity that is passed to the consumer; this can be null.
     */
    public <O> void authenticate(Consumer<O> consumer, O acceptable) {
        // Wrapping makes a null consumer a no-op, while acceptable is passed through even when it
        // is null.
        this.acceptFunction = () -> {
            if (consumer != null) {
                consumer.accept(acceptable);
            }
        };
        if (isAuthenticated()) {
            accept();
        } else {
            if (authenticationView != null) {
                authenticationView.authenticate(jsonContentConsumer);
            } else {
                LOG.log(Level.WARNING, "No implementation for AuthenticationView was provided, skipping authentication!");
                accept();
            }
        }
    }
    
    
    // Private functionality
    
    private void setAuthenticatedUser(User user) {
        authenticatedUserProperty.set(user);
        // Every user set through here, including one from a CONNECT response, releases the pending
        // callback.
        accept();
    }
    
    private void accept() {
        LOG.log(Level.FINE, "A user was authorized, calling accept function.");
        if (acceptFunction != null) {
            acceptFunction.run();
            // Cleared after running so each callback fires at most once. If run throws, the
            // callback stays set.
            acceptFunction = null;
        }
    }
    
    // Private Storage
    
    private User retrieveUserFromStorage() {
        LOG.log(Level.INFO, "Retrieving user from private storage");
        File rootDir;
        try {
            // A storage failure is logged and treated the same as having no stored user.
            rootDir = PlatformFactory.getPlatform().getPrivateStorage();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Could not get private storage from device.", ex);
            return null;
        }
        LOG.log(Level.INFO, "Retrieving user from private storage at {0}", rootDir);
        // This file name must match the one storeUser writes.
        File userInfo = new File(rootDir, "userInfo");
        if (userInfo.exists()) {
            // Only a missing file is caught here. The reader closes the stream when the block
            // exits.
            try (JsonReader reader = jsonReaderFactory.createReader(new FileInputStream(userInfo))) {
                JsonObject jsonObject = reader.readObject();
                User answer = User.fromJson(jsonObject);
                return answer;
            } catch (FileNotFoundException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }
    
    private void storeUser(User user) {
        LOG.log(Level.INFO, "Storing user in private storage");
        File rootDir;
        try {
            rootDir = PlatformFactory.getPlatform().getPrivateStorage();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Could not get private storage from device.", ex);
            return;
        }
        LOG.log(Level.INFO, "Storing user in private storage at {0}", rootDir);
        // Same file that retrieveUserFromStorage reads. FileOutputStream truncates it, so each
        // store replaces the previous user.
        File userInfo = new File(rootDir, "userInfo");
        JsonObject jsonUser = user.toJson();
        LOG.log(Level.INFO, "User to store: {0}", jsonUser);
        try (JsonWriter writer = jsonWriterFactory.createWriter(new FileOutputStream(userInfo))) {
            writer.writeObject(jsonUser);
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }
}
