/*
 * Fetches user data over REST through the Gluon client: one call loads the signed-in user's
 * friends, authenticating first when needed, and another loads a single user by id. Both build a
 * RestSource path from the client's base builder, wrap it in a JSON data reader and let a
 * DataProvider produce an observable result. Friends reach the caller through a callback fired on
 * each state change of the loaded list.
 */
package com.gluonhq.charm.connect.service;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.User;
import com.gluonhq.charm.connect.data.DataProvider;
import com.gluonhq.charm.connect.data.reader.JsonArrayDataReader;
import com.gluonhq.charm.connect.data.reader.JsonObjectDataReader;
import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.impl.charm.connect.BaseRestClient;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class UserService extends CharmService {

    private static final Logger LOGGER = Logger.getLogger(UserService.class.getName());

    private final AuthenticationService authenticationService;
    
    public UserService(GluonClient client) {
        super(client);
        authenticationService = client.getAuthenticationService();
    }

    /**
     * Get the friends associated with the authenticated User. The user is
     * authenticated first if that has not happened yet. The consumer is
     * called with the state and the friends whenever the retrieval state changes.
     *
     * @param consumer contains the call back method to be called when the action has completed
     */
    public void retrieveFriends(BiConsumer<CharmObservable.State, ObservableList<User>> consumer) {
        // The same list instance is passed to every callback; it stays empty until a load
        // succeeds.
        ObservableList<User> answer = FXCollections.observableArrayList();
        Consumer<ObservableList<User>> authenticationConsumer = friends -> {
            // Runs only once authenticated, so the current user's key can form the last path
            // segment.
            User me = authenticationService.getAuthenticatedUser();
            RestSource source = new BaseRestClient(gluonClient)
                    .createBaseBuilder()
                    .path("client")
                    .path("getFriends")
                    .path(me.getKey())
                    .build();
            JsonArrayDataReader<User> reader = new JsonArrayDataReader<>(source, User.class);
            DataProvider<User> provider = new DataProvider<>();
            CharmObservableList<User> result = provider.readList(reader);
            // With a null consumer the request is still issued, but no one is notified.
            if (consumer != null) {
                result.stateProperty().addListener((ObservableValue<? extends CharmObservable.State> obs, CharmObservable.State ov, CharmObservable.State nv) -> {
                    // Items are copied only on SUCCEEDED; any other state is reported with the
                    // list as it stands.
                    if (nv.equals(CharmObservable.State.SUCCEEDED)) {
                        friends.addAll(result);
                    }
                    consumer.accept(result.getState(), friends);
                });
            }
        };
        // If already authenticated, the load starts at once; otherwise authenticate receives the
        // consumer and answer to run after login.
        if (authenticationService.isAuthenticated()) {
            LOGGER.info("Authenticated!");
            authenticationConsumer.accept(answer);
        } else {
            LOGGER.info("Not yet authenticated.");
            authenticationService.authenticate(authenticationConsumer, answer);
        }
    }

    /**
     * Unlike retrieveFriends, this runs no authentication step first.
     */
    public CharmObservableObject<User> retrieveUser(String id) {
        RestSource source = new BaseRestClient(gluonClient)
                .createBaseBuilder()
                .path("client")
                .path("getUser")
                .path(id)
                .build();
        JsonObjectDataReader<User> reader = new JsonObjectDataReader<>(source, User.class);
        DataProvider<User> provider = new DataProvider<>();
        return provider.readObject(reader);
    }
}
