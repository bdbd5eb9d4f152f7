package com.gluonhq.charm.glisten.application;

/**
 * Whether the view being left is kept on the stack that
 * {@link MobileApplication#switchToPreviousView()} goes back through.
 */
public enum ViewStackPolicy {
    /**
     * The view being left is put on the stack.
     */
    USE,

    /**
     * The view being left is not put on the stack.
     */
    SKIP
}
