package com.gluonhq;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.mvc.View;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the JavaFX toolkit once and runs test code on its thread.
 */
public final class FxTestSupport {

    /**
     * Guarded by the synchronized method, since Platform.startup throws if the toolkit is already
     * running.
     */
    private static boolean started;

    private FxTestSupport() {
    }

    /** Starts the JavaFX toolkit, as an application's launch does. */
    public static synchronized void startToolkit() {
        if (!started) {
            Platform.startup(() -> { });
            // Without this, closing the last window would stop the toolkit for every test that
            // follows.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /** Runs the code on the JavaFX thread and returns its result. */
    public static <T> T onFx(Callable<T> code) throws Exception {
        startToolkit();
        final CompletableFuture<T> result = new CompletableFuture<>();
        // Must not be called on the JavaFX thread. The task would queue behind the waiting caller
        // and time out after 20 seconds.
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Exceptions are rethrown as themselves. Errors such as AssertionError stay wrapped in
            // the ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Runs the code on the JavaFX thread. */
    public static void onFx(Runnable code) throws Exception {
        onFx(() -> {
            code.run();
            return null;
        });
    }

    /** Waits until the condition, checked on the JavaFX thread, holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 20_000;
        // Each check is one round trip to the JavaFX thread, polled every 20 ms for about 20
        // seconds. fail() throws, which ends the loop.
        while (!onFx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting until " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Starts the application as the JavaFX launcher does: constructor, init, start on a new stage. */
    public static <A extends MobileApplication> A launch(Callable<A> application) throws Exception {
        // The whole launch runs on the JavaFX thread, and stop() is never called.
        return onFx(() -> {
            A app = application.call();
            app.init();
            app.start(new Stage());
            return app;
        });
    }

    /** Starts an application whose home view shows the content. */
    public static MobileApplication showInView(Node content) throws Exception {
        MobileApplication app = launch(MobileApplication::new);
        onFx(() -> {
            app.addViewFactory("home", () -> new View("home", content));
            app.switchView("home", ViewStackPolicy.SKIP);
        });
        // A width above zero shows that the content has been laid out, not merely added.
        waitUntil("content shown", () -> content.getScene() != null && content.getLayoutBounds().getWidth() > 0);
        return app;
    }

    /**
     * Presses, releases and clicks the primary button at the centre of the node, once it is laid out there
     * and a mouse there picks it or a node inside it, as JavaFX picks: a node covered or clipped there is not clicked.
     */
    public static void click(Node node) throws Exception {
        click(node, 0.5);
    }

    /** Clicks the node as {@link #click(Node)} does, at the fraction of its width from its left, halfway down. */
    public static void click(Node node, double across) throws Exception {
        // The node counts as picked when the pick reaches it or one of its descendants.
        waitUntil("the node picked at the point", () -> {
            for (Node picked = node.getScene() == null ? null : pick(node.getScene().getRoot(), point(node, across));
                    picked != null; picked = picked.getParent()) {
                if (picked == node) {
                    return true;
                }
            }
            return false;
        });
        onFx(() -> {
            Point2D scene = point(node, across);
            Point2D screen = node.getScene().getRoot().localToScreen(scene);
            // Events go to the picked node, which may be a child of the node, so they bubble up as
            // a real click would.
            Node target = pick(node.getScene().getRoot(), scene);
            for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
                // The coordinates are the scene point. The primary button is down only on the
                // press; the events are marked synthesized and still since the press, so the click
                // counts.
                Event.fireEvent(target, new MouseEvent(type, scene.getX(), scene.getY(), screen.getX(), screen.getY(),
                        MouseButton.PRIMARY, 1, false, false, false, false, type == MouseEvent.MOUSE_PRESSED,
                        false, false, true, false, true, null));
            }
        });
    }

    private static Point2D point(Node node, double across) {
        Bounds bounds = node.getLayoutBounds();
        return node.localToScene(bounds.getMinX() + across * bounds.getWidth(), bounds.getCenterY());
    }

    /** The node that a mouse at the scene point picks: the top-most shown, not mouse-transparent one, within its clips. */
    private static Node pick(Node node, Point2D scenePoint) {
        Point2D local = node.sceneToLocal(scenePoint);
        // Hidden or mouse-transparent nodes hide their whole subtree. The clip is tested in its
        // own coordinates, and a point outside it excludes the subtree.
        if (!node.isVisible() || node.isMouseTransparent()
                || node.getClip() != null && !node.getClip().contains(node.getClip().parentToLocal(local))) {
            return null;
        }
        if (node instanceof Parent) {
            List<Node> children = ((Parent) node).getChildrenUnmodifiable();
            // The last child is tried first because later children are drawn on top.
            for (int i = children.size() - 1; i >= 0; i--) {
                Node picked = pick(children.get(i), scenePoint);
                if (picked != null) {
                    return picked;
                }
            }
        }
        // A parent with no picked child is picked only if the point lies within the parent itself.
        return node.contains(local) ? node : null;
    }
}
