/*
 * Fetches the available login methods from the server and adds one LoginMethod per returned name
 * to a set the caller supplies. The request is built on the host and credentials preset by
 * BaseRestClient.createBaseBuilder. A DataProvider reads the response as a single JSON object into
 * a LoginMethodWrapper, and a listener on the result's state handles success or failure.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.data.DataProvider;
import com.gluonhq.charm.connect.data.reader.JsonObjectDataReader;
import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.view.LoginMethod;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableSet;

public class AuthenticationClient extends BaseRestClient {

    private static final Logger LOGGER = Logger.getLogger(AuthenticationClient.class.getName());

    public AuthenticationClient(GluonClient gluonClient) {
        super(gluonClient);
    }

    public void retrieveLoginMethods(final ObservableSet<LoginMethod> observableLoginMethods) {
        // Appends the segments client and then loginMethods to the preset builder, so the source
        // carries the GluonClient's host and, when present, its key and secret.
        final RestSource source = createBaseBuilder().path("client").path("loginMethods").build();
        final JsonObjectDataReader<LoginMethodWrapper> reader = new JsonObjectDataReader<>(source, LoginMethodWrapper.class);

        DataProvider<LoginMethodWrapper> provider = new DataProvider<>();
        final CharmObservableObject<LoginMethodWrapper> result = provider.readObject(reader);
        // The set is filled only from this listener, so callers get their results by watching the
        // set rather than from a return value.
        result.stateProperty().addListener((obs, ov, nv) -> {
            switch(nv) {
                case SUCCEEDED:
                    LOGGER.log(Level.INFO, "Retrieving LoginMethods succeeded: {0}", result.get().getLoginMethods());

                    for (String login : result.get().getLoginMethods()) {
                        // LoginMethod.Type.valueOf throws IllegalArgumentException for a name with
                        // no matching constant, which ends the loop and leaves later names
                        // unadded.
                        observableLoginMethods.add(
                            new LoginMethod(LoginMethod.Type.valueOf(login), gluonClient.getHost(), gluonClient.getCredentials()));
                    }
                    break;
                case FAILED:
                    // A 401 response is logged as SEVERE with a message about the credentials; any
                    // other failure is logged as WARNING together with the result's exception.
                    if (source.getResponseCode() == 401) {
                        LOGGER.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the " +
                            "Gluon Cloud server. Please verify that you provided the correct GluonCredentials " +
                            "when creating the GluonClient.");
                    } else {
                        LOGGER.log(Level.WARNING, "Retrieving remote list failed, see logs for " +
                            "more info", result.getException());
                    }
                    break;
                // Any other state is ignored.
                default:
            }
        });
    }
}
