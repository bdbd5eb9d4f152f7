/*
 * Stand-in for Charm Down, Gluon's device library, which this project does not hold: hands
 * out the desktop platform.
 */
package com.gluonhq.charm.down.common;

/**
 * Gives the platform the application runs on.
 */
public class PlatformFactory {

    private static final Platform PLATFORM = new Platform();

    private PlatformFactory() {
    }

    public static Platform getPlatform() {
        return PLATFORM;
    }
}
