package com.gluonhq;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the JavaFX toolkit once and runs test code on its thread.
 */
public final class FxTestSupport {

    private static boolean started;

    private FxTestSupport() {
    }

    /** Starts the JavaFX toolkit, as an application's launch does. */
    public static synchronized void startToolkit() {
        if (!started) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /** Runs the code on the JavaFX thread and returns its result. */
    public static <T> T onFx(Callable<T> code) throws Exception {
        startToolkit();
        final CompletableFuture<T> result = new CompletableFuture<>();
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
        while (!onFx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting until " + what);
            }
            Thread.sleep(20);
        }
    }
}
