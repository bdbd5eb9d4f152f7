/*
 * Provides one shared "com.gluonhq.charm.connect" logger whose level comes from a system property
 * and which writes to the console.
 */
package com.gluonhq.impl.charm.connect;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkLogger {

    Level level;
    private static NetworkLogger instance;
    private Logger logger;

    public static Logger getLogger() {
        initialize();
        return instance.logger;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls build only one instance.
     */
    public static synchronized void initialize() {
        if ( instance == null ) {
            instance = new NetworkLogger();
        }
    }

    protected NetworkLogger() {
        // Defaults to INFO; a value that Level.parse rejects falls back to WARNING.
        String logprop = System.getProperty("com.gluonhq.charm.connect.logging", Level.INFO.getName());
        try {
            level = Level.parse(logprop);
        } catch ( Exception e) {
            level = Level.WARNING;
        }

        logger = Logger.getLogger("com.gluonhq.charm.connect");

        logger.setLevel(level);

        Handler handler = new ConsoleHandler();

        handler.setLevel(level);

        // Only one instance is ever built, so the console handler is added once.
        logger.addHandler(handler);
    }

}
