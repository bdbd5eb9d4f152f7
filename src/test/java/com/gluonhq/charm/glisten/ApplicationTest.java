/*
 * Launches a MobileApplication built from two view factories and checks view switching, the
 * back-stack policies and the lifecycle events each view records. Every RecordingView appends its
 * name and the event to the shared EVENTS list, so the test clears that list and compares the
 * exact sequence after each switch. The nav icon that each view puts in the app bar goes back
 * through switchToPreviousView, and the test clicks it.
 */
package com.gluonhq.charm.glisten;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

import static com.gluonhq.FxTestSupport.click;
import static com.gluonhq.FxTestSupport.launch;
import static com.gluonhq.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 8: an application with view factories, switching views and their lifecycle.
 */
public class ApplicationTest {

    /**
     * Static, shared by every view and never reset by the views themselves, so the test clears it
     * before each sequence it checks.
     */
    static final List<String> EVENTS = new ArrayList<>();

    /** A view that records its lifecycle events and fills the app bar. */
    static class RecordingView extends View {
        RecordingView(String name) {
            super(name, new Label(name));
            setOnShowing(e -> EVENTS.add(name + " SHOWING"));
            setOnShown(e -> EVENTS.add(name + " SHOWN"));
            setOnHiding(e -> EVENTS.add(name + " HIDING"));
            setOnHidden(e -> EVENTS.add(name + " HIDDEN"));
            setOnCloseRequest(e -> EVENTS.add(name + " CLOSE_REQUEST"));
        }

        @Override
        protected void updateAppBar(AppBar appBar) {
            // Called for the view being shown, so the title follows the current view; for example,
            // detail shows DETAIL.
            appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(e -> getApplication().switchToPreviousView()));
            appBar.setTitleText(getName().toUpperCase());
        }
    }

    /** The application: two views, home shown first. */
    public static class TestApp extends MobileApplication {
        @Override
        public void init() {
            addViewFactory("home", () -> new RecordingView("home"));
            addViewFactory("detail", () -> new RecordingView("detail"));
        }

        @Override
        public void start(Stage stage) {
            super.start(stage);
            switchView("home", ViewStackPolicy.SKIP);
        }
    }

    @Test
    void switchesViewsWithLifecycleEventsAndAppBar() throws Exception {
        TestApp app = launch(TestApp::new);
        View home = onFx(() -> app.retrieveView("home").get());
        View detail = onFx(() -> app.retrieveView("detail").get());
        // Outside onFx on purpose: a second retrieval returns the instance made above rather than
        // calling the factory again.
        assertSame(home, app.retrieveView("home").get(), "a view is made once");
        assertTrue(home.isShowing());
        assertEquals(List.of("home SHOWING", "home SHOWN"), EVENTS);

        EVENTS.clear();
        onFx(() -> app.switchView("detail", ViewStackPolicy.USE));
        // When switching, the old view's HIDING comes first, then the new view's SHOWING, then
        // HIDDEN and SHOWN.
        assertEquals(List.of("home HIDING", "detail SHOWING", "home HIDDEN", "detail SHOWN"), EVENTS);
        assertFalse(home.isShowing());
        assertTrue(detail.isShowing());
        assertSame(app.getAppBar().getScene(), detail.getScene(), "the current view is in the scene");
        // Only the current view sits in the scene, and a hidden view is detached from it.
        assertNull(home.getScene());
        assertEquals("DETAIL", ((Label) app.getAppBar().lookup(".title")).getText());

        click(app.getAppBar().lookup(".icon"));
        assertTrue(home.isShowing(), "the nav icon goes back to the view left with USE");

        // Two switches to detail with USE, then one step back, land on home, so the second switch
        // to the view already shown does not push it again.
        onFx(() -> {
            app.switchView("detail", ViewStackPolicy.USE);
            app.switchView("detail", ViewStackPolicy.USE);
            app.switchToPreviousView();
        });
        assertTrue(home.isShowing(), "switching to the view shown leaves the back stack as it was");

        onFx(() -> app.switchView("detail", ViewStackPolicy.SKIP));
        onFx(app::switchToPreviousView);
        // Home was left with SKIP, so going back finds no entry and detail stays shown.
        assertTrue(detail.isShowing(), "a view left with SKIP is not gone back to");

        EVENTS.clear();
        // The close request reaches only the shown view, which records CLOSE_REQUEST and nothing
        // else.
        onFx(() -> detail.getScene().getWindow().fireEvent(new WindowEvent(detail.getScene().getWindow(), WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertEquals(List.of("detail CLOSE_REQUEST"), EVENTS);
    }
}
