/*
 * Stand-in for Charm Down, Gluon's device library, which this project does not hold: the
 * platform of a desktop JVM, with only what Charm Connect calls.
 */
package com.gluonhq.charm.down.common;

import java.io.File;
import java.io.IOException;

/**
 * The platform the application runs on.
 */
public class Platform {

    /**
     * System property naming the private storage directory; without it, {@code ~/.gluon}.
     */
    public static final String PRIVATE_STORAGE = "charm.down.privateStorage";

    Platform() {
    }

    /**
     * Returns the application's private directory, creating it when missing.
     *
     * @return the private storage directory
     * @throws IOException if the directory cannot be created
     */
    public File getPrivateStorage() throws IOException {
        final String path = System.getProperty(PRIVATE_STORAGE);
        final File dir = path != null ? new File(path) : new File(System.getProperty("user.home"), ".gluon");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create private storage " + dir);
        }
        return dir;
    }
}
