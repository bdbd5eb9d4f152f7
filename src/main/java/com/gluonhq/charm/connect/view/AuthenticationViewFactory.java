/*
 * Supplies one shared AuthenticationView, built lazily by reflection on the first call. The
 * implementation class name comes from a system property and falls back to a built-in default
 * class name. Access is synchronized and a created instance is never replaced, so concurrent first
 * calls yield at most one instance.
 */
package com.gluonhq.charm.connect.view;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthenticationViewFactory {

    private static final Logger LOG = Logger.getLogger(AuthenticationViewFactory.class.getName());
    /**
     * Stays null until a construction succeeds; a failed attempt leaves it null, so the next call
     * tries again.
     */
    private static AuthenticationView instance = null;

    /**
     * System property name for the authentication view class name ({@code com.gluonhq.charm.connect.view.AuthenticationView}).
     */
    public static final String CHARM_CONNECT_AUTHENTICATIONVIEW = "com.gluonhq.charm.connect.view.AuthenticationView";
    private static final String GLISTEN_AUTHENTICATIONVIEW_CLASSNAME = "com.gluonhq.impl.charm.connect.view.glisten.GlistenAuthenticationView";

    public static synchronized AuthenticationView getAuthenticationView() {
        if (instance == null) {
            String authenticationViewClassName = System.getProperty(CHARM_CONNECT_AUTHENTICATIONVIEW, GLISTEN_AUTHENTICATIONVIEW_CLASSNAME);
            LOG.log(Level.INFO, "Trying to construct AuthenticationView for class {0}", authenticationViewClassName);
            if (authenticationViewClassName != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<AuthenticationView> authenticationViewClass = (Class<AuthenticationView>) Class.forName(authenticationViewClassName);
                    // Needs an accessible no-argument constructor; otherwise
                    // InstantiationException or IllegalAccessException is raised and caught below.
                    instance = authenticationViewClass.newInstance();
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SecurityException e) {
                    // The failure is only logged, and the caller then receives null.
                    LOG.log(Level.WARNING, "Could not instantiate AuthenticationView for class {0}",
                            authenticationViewClassName);
                }
            }
        }
        return instance;
    }
}
