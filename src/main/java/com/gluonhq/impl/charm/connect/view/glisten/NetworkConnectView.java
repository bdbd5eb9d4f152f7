/*
 * Runs a web sign-in flow inside an embedded WebView. Each time the view is shown, it clears a
 * flag and loads the login method's connect URL. Once the browser location starts with the
 * method's callback URL, the flag is set, and each later non-null document's body text is handed
 * to the authentication view as a JSON payload. The back button returns to the authentication
 * view.
 */
package com.gluonhq.impl.charm.connect.view.glisten;

import com.gluonhq.charm.connect.view.LoginMethod;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class NetworkConnectView extends View {

    private static final Logger LOGGER = Logger.getLogger(NetworkConnectView.class.getName());
    
    /**
     * Set only when the location reaches the callback URL, so login pages loaded before the
     * callback are ignored.
     */
    private boolean readyToReadUser = false;
    
    public NetworkConnectView(GlistenAuthenticationView view, LoginMethod method) {
        super(new WebView());
        
        final WebView webView = (WebView) getCenter();
        WebEngine engine = webView.getEngine();

        // detect url changes
        engine.locationProperty().addListener((observable, oldValue, newValue) -> {
            LOGGER.log(Level.INFO, "retrieved location {0}", newValue);
            if (newValue != null && newValue.startsWith(method.getCallbackUrl())) {
                readyToReadUser = true;
            }
        });
        engine.documentProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && readyToReadUser) {
                final String jsonPayload = newValue.getElementsByTagName("body").item(0).getTextContent();
                view.authenticated(jsonPayload);
            }
        });
        showingProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                // Reset before loading, so a flag left over from an earlier sign-in does not carry
                // into this one.
                readyToReadUser = false;
                engine.load(method.getConnectUrl());
            }
        });
    }

    @Override
    protected void updateAppBar(AppBar appBar) {
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(e -> 
            MobileApplication.getInstance().switchView(GlistenAuthenticationView.AUTHENTICATION_VIEW, ViewStackPolicy.SKIP)));
        appBar.setTitleText("Sign In");
    }

}
