package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Transition;
import javafx.application.Application;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * The application shell: an {@link AppBar} on top of the current {@link View}, and a glass
 * pane over both for the layers. An application subclasses it, registers its views with
 * {@link #addViewFactory(String, Supplier)} and switches between them by name.
 */
public class MobileApplication extends Application {

    private static final Logger LOG = Logger.getLogger(MobileApplication.class.getName());

    /**
     * The constructor sets it, so the last application created is the one returned.
     */
    private static MobileApplication instance;

    private final Map<String, Supplier<View>> viewFactories = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final Deque<View> viewStack = new ArrayDeque<>();
    private final AppBar appBar = new AppBar();
    private final GlassPane glassPane = new GlassPane();
    private final BorderPane viewPane = new BorderPane();
    private View currentView;

    public MobileApplication() {
        // This is set in the constructor so getInstance works during init(), e.g. for layers made
        // in view factories.
        instance = this;
        viewPane.setTop(appBar);
    }

    /**
     * Returns the running application.
     *
     * @return the application, or null when there is none
     */
    public static MobileApplication getInstance() {
        return instance;
    }

    @Override
    public void start(Stage stage) {
        // The glass pane comes after the view pane in the stack, so its layers draw on top. The
        // window is 350 by 600.
        final Scene scene = new Scene(new StackPane(viewPane, glassPane), 350, 600);
        // glisten.css must sit beside this class; a missing resource throws here.
        scene.getStylesheets().add(MobileApplication.class.getResource("glisten.css").toExternalForm());
        stage.setScene(scene);
        // Only the current view hears of the close request. With no view shown, nothing is fired.
        stage.setOnCloseRequest(event -> {
            if (currentView != null) {
                Event.fireEvent(currentView, new LifecycleEvent(currentView, LifecycleEvent.CLOSE_REQUEST));
            }
        });
        stage.show();
    }

    public AppBar getAppBar() {
        return appBar;
    }

    public GlassPane getGlassPane() {
        return glassPane;
    }

    /**
     * Registers the factory of a view; the view is made the first time it is retrieved.
     *
     * @param viewName the name of the view
     * @param supplier the factory of the view
     */
    public void addViewFactory(String viewName, Supplier<View> supplier) {
        // A second factory for a name replaces the first, but a view already made under that name
        // is kept.
        viewFactories.put(viewName, supplier);
    }

    /**
     * Returns the view of that name, made by its factory the first time.
     *
     * @param viewName the name of the view
     * @return the view, or empty when no factory has that name
     */
    public Optional<View> retrieveView(String viewName) {
        // Each factory runs once per name. A factory that returns null runs again on the next
        // call, and the result is empty.
        View view = views.get(viewName);
        if (view == null && viewFactories.containsKey(viewName)) {
            view = viewFactories.get(viewName).get();
            views.put(viewName, view);
        }
        return Optional.ofNullable(view);
    }

    /**
     * Shows the view of that name in place of the current one.
     *
     * @param viewName the name of the view
     * @param viewStackPolicy whether the current view can be gone back to
     */
    public void switchView(String viewName, ViewStackPolicy viewStackPolicy) {
        final Optional<View> view = retrieveView(viewName);
        if (!view.isPresent()) {
            // An unknown name only logs a warning; the current view stays.
            LOG.log(Level.WARNING, "No view named {0}", viewName);
            return;
        }
        // The view being left is pushed only with USE, and only when it differs from the target,
        // so re-showing the current view never stacks it.
        if (currentView != null && currentView != view.get() && viewStackPolicy == ViewStackPolicy.USE) {
            viewStack.push(currentView);
        }
        show(view.get());
    }

    /**
     * Goes back to the view that was left last with {@link ViewStackPolicy#USE}.
     */
    public void switchToPreviousView() {
        if (!viewStack.isEmpty()) {
            // Nothing happens on an empty stack. The view being left is not pushed.
            show(viewStack.pop());
        }
    }

    /**
     * Hides the layer with that id.
     *
     * @param layerId the id of the layer
     */
    public void hideLayer(String layerId) {
        for (Layer layer : glassPane.getLayers()) {
            // Every layer with that id is hidden. A null id matches none.
            if (layerId != null && layerId.equals(layer.getId())) {
                layer.setVisible(false);
            }
        }
    }

    private void show(View view) {
        final View oldView = currentView;
        // Showing the current view again fires no events.
        if (view == oldView) {
            return;
        }
        if (oldView != null) {
            // Order: HIDING on the old view, then SHOWING on the new one. HIDDEN and SHOWN follow
            // when the show transition ends, and right away with a NoTransition.
            Event.fireEvent(oldView, new LifecycleEvent(oldView, LifecycleEvent.HIDING));
        }
        currentView = view;
        Event.fireEvent(view, new LifecycleEvent(view, LifecycleEvent.SHOWING));
        // Setting the centre takes the old view out of the scene at once.
        viewPane.setCenter(view);
        final Transition transition = view.getShowTransition();
        // oldView is captured here because currentView may change before the transition ends.
        transition.setOnFinished(event -> {
            if (oldView != null) {
                Event.fireEvent(oldView, new LifecycleEvent(oldView, LifecycleEvent.HIDDEN));
            }
            Event.fireEvent(view, new LifecycleEvent(view, LifecycleEvent.SHOWN));
        });
        transition.play();
    }
}
