/*
 * Starts a mobile application whose one view, "home", lists five fruit names under headers made
 * from their first letters and titles the app bar "Fruits".
 */
package com.gluonhq.example;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.CharmListView;
import com.gluonhq.charm.glisten.mvc.View;

import javafx.collections.FXCollections;
import javafx.stage.Stage;

/**
 * An example application: a home view listing fruits under their first letter.
 */
public class ExampleApp extends MobileApplication {

    @Override
    public void init() {
        // JavaFX runs init before start, so this factory is registered by the time start switches
        // to "home"; the list and view are built only on that first retrieval.
        addViewFactory("home", () -> {
            CharmListView<String, String> fruits = new CharmListView<>(
                    FXCollections.observableArrayList("Banana", "Apple", "Cherry", "Avocado", "Blueberry"));
            // Apple and Avocado go under "A", Banana and Blueberry under "B", Cherry under "C".
            fruits.setHeadersFunction(fruit -> fruit.substring(0, 1));
            return new View("home", fruits) {
                @Override
                protected void updateAppBar(AppBar appBar) {
                    appBar.setTitleText("Fruits");
                }
            };
        });
    }

    @Override
    public void start(Stage stage) {
        super.start(stage);
        // No view is current yet, so nothing is pushed onto the back stack whatever the policy.
        switchView("home", ViewStackPolicy.SKIP);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
