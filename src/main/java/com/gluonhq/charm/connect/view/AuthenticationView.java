/*
 * Contract for a view that receives a client and login methods, then authenticates and hands
 * string content to a consumer.
 */
package com.gluonhq.charm.connect.view;

import com.gluonhq.charm.connect.GluonClient;

import java.util.function.Consumer;

public interface AuthenticationView {

    public void setGluonClient(GluonClient gluonClient);
    public void addLoginMethod(LoginMethod loginMethod);
    public void authenticate(Consumer<String> contentConsumer);

}
