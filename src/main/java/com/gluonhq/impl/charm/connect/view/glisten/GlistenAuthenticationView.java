/*
 * Shows a sign-in screen with one image button per login method, and passes the result of a login
 * back to whoever asked for it. The constructor registers this instance as the factory for its own
 * view name. addLoginMethod registers a view for each login type and adds a button that opens that
 * view. authenticate stores the caller's consumer and shows this screen; authenticated later hands
 * content to that consumer and navigates back, so authenticate must come first.
 */
package com.gluonhq.impl.charm.connect.view.glisten;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.view.AuthenticationView;
import com.gluonhq.charm.connect.view.LoginMethod;
import com.gluonhq.charm.connect.view.LoginMethod.Type;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class GlistenAuthenticationView extends View implements AuthenticationView
{
    public static final String AUTHENTICATION_VIEW       = "charm/glisten.authentication";

    /**
     * Each login type's image is loaded once and then reused; types with no image name are never
     * cached, so they are looked up again on every call.
     */
    private final Map<Type, Image> imageCache = new HashMap<>();

    private GluonClient gluonClient;
    private Consumer<String> contentConsumer;

    private final VBox loginButtons;

    public GlistenAuthenticationView()
    {
        super(AUTHENTICATION_VIEW);
        
        loginButtons = new VBox(15);
        setCenter(loginButtons);
        loginButtons.setAlignment(Pos.CENTER);
        // The factory returns this same object, so switching to AUTHENTICATION_VIEW shows this
        // instance rather than a new one; registration is skipped when no application instance
        // exists.
        if (MobileApplication.getInstance() != null)
            MobileApplication.getInstance().addViewFactory(AUTHENTICATION_VIEW, () -> this);
    }

    @Override
    protected void updateAppBar(AppBar appBar)
    {
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(e -> MobileApplication.getInstance().switchToPreviousView()));
        appBar.setTitleText("Sign In");
    }

    private String getImageName(Type loginType)
    {
        switch (loginType) {
            case FACEBOOK    : return "facebook.png";
            case GOOGLE_PLUS : return "googleplus.png";
            case TWITTER     : return "twitter.png";
            case PASSWORD    : return "password.png";
            default          : break;
        }
        // Types with no mapped file get null, which leaves their button without a picture.
        return null;
    }

    private Image getImage(Type loginType)
    {
        Image image = imageCache.get(loginType);
        if (image == null) {

            final String imageName = getImageName(loginType);
            if (imageName != null) {
                // The file name is resolved relative to this class's package on the classpath.
                image = new Image(GlistenAuthenticationView.class.getResource(imageName).toExternalForm());
                imageCache.put(loginType, image);
            }
        }
        return image;
    }

    public GluonClient getGluonClient()
    {
        return gluonClient;
    }

    @Override
    public void setGluonClient(GluonClient gluonClient)
    {
        this.gluonClient = gluonClient;
    }

    @Override
    public void addLoginMethod(LoginMethod loginMethod)
    {
        if (MobileApplication.getInstance() != null) {
            // The enum constant's name makes the view name unique per type, e.g. FACEBOOK gives
            // "charm/glisten.connect_FACEBOOK".
            final String viewName = "charm/glisten.connect_" + loginMethod.getType().name();
            // Nothing is registered or added when retrieveView already finds a view under this
            // name.
            if (! MobileApplication.getInstance().retrieveView(viewName).isPresent()) {
                if (loginMethod.getType().equals(Type.PASSWORD)) {
                    // PASSWORD gets a PasswordView and every other type gets a NetworkConnectView;
                    // both receive this view and the login method.
                    MobileApplication.getInstance().addViewFactory(viewName, () -> new PasswordView(this, loginMethod));
                } else {
                    MobileApplication.getInstance().addViewFactory(viewName, () -> new NetworkConnectView(this, loginMethod));
                }
                final ImageView button = new ImageView(getImage(loginMethod.getType()));
                button.setPreserveRatio(true);
                button.setSmooth(true);
                button.setUserData(loginMethod);
                button.setOnMouseClicked(e -> MobileApplication.getInstance().switchView(viewName, ViewStackPolicy.SKIP));
                loginButtons.getChildren().add(button);
            }
        }
    }

    @Override
    public void authenticate(Consumer<String> contentConsumer)
    {
        if (MobileApplication.getInstance() != null) {
            // Kept for authenticated, which feeds it the login content.
            this.contentConsumer = contentConsumer;
            MobileApplication.getInstance().switchView(AUTHENTICATION_VIEW, ViewStackPolicy.USE);
        }
    }

    public void authenticated(String content)
    {
        if (MobileApplication.getInstance() != null) {
            // The consumer runs before navigating back; it is null here if authenticate never
            // stored one.
            this.contentConsumer.accept(content);
            MobileApplication.getInstance().switchToPreviousView();
        }
    }
}
