/*
 * Describes one login option and builds server URLs from a base URL, the enum constant's name and
 * the credentials key. FACEBOOK, GOOGLE_PLUS and TWITTER use the connect and callback URLs, while
 * PASSWORD uses the login and sign-up URLs; the asserts check this only when assertions are
 * enabled.
 */
package com.gluonhq.charm.connect.view;

import com.gluonhq.charm.connect.GluonCredentials;

public class LoginMethod {

    public enum Type {
        FACEBOOK,
        GOOGLE_PLUS,
        PASSWORD,
        TWITTER
    }

    private final Type type;

    private final String gluonBaseUrl;

    private final GluonCredentials gluonCredentials;

    public LoginMethod(Type type, String gluonBaseUrl, GluonCredentials gluonCredentials) {
        this.type = type;
        this.gluonBaseUrl = gluonBaseUrl;
        this.gluonCredentials = gluonCredentials;
    }

    public Type getType() {
        return type;
    }

    public String getConnectUrl() {
        assert type == Type.FACEBOOK || type == Type.GOOGLE_PLUS || type == Type.TWITTER;
        // With base B and key K, a FACEBOOK method yields B/connect/FACEBOOK/K.
        return gluonBaseUrl + "/connect/" + type.name() + "/" + gluonCredentials.getKey();
    }

    public String getCallbackUrl() {
        assert type == Type.FACEBOOK || type == Type.GOOGLE_PLUS || type == Type.TWITTER;
        // Unlike the other three URLs, this one contains no key.
        return gluonBaseUrl + "/connect/callback/" + type.name();
    }

    public String getLoginUrl() {
        assert type == Type.PASSWORD;
        return gluonBaseUrl + "/connect/" + type.name() + "/login/" + gluonCredentials.getKey();
    }

    public String getSignUpUrl() {
        assert type == Type.PASSWORD;
        return gluonBaseUrl + "/connect/" + type.name() + "/signup/" + gluonCredentials.getKey();
    }

}
