/*
 * Defines the lifecycle event types of a view, each a child of ANY, so one handler for ANY
 * receives all five.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * The events a view receives as it is shown, hidden or the application closes.
 */
public class LifecycleEvent extends Event {

    public static final EventType<LifecycleEvent> ANY = new EventType<>(Event.ANY, "LIFECYCLE");
    /**
     * MobileApplication fires HIDING on the old view and SHOWING on the new one, then HIDDEN and
     * SHOWN once the show transition finishes.
     */
    public static final EventType<LifecycleEvent> SHOWING = new EventType<>(ANY, "SHOWING");
    public static final EventType<LifecycleEvent> SHOWN = new EventType<>(ANY, "SHOWN");
    public static final EventType<LifecycleEvent> HIDING = new EventType<>(ANY, "HIDING");
    public static final EventType<LifecycleEvent> HIDDEN = new EventType<>(ANY, "HIDDEN");
    /**
     * Fired on the current view when the stage is asked to close.
     */
    public static final EventType<LifecycleEvent> CLOSE_REQUEST = new EventType<>(ANY, "CLOSE_REQUEST");

    public LifecycleEvent(Object source, EventType<LifecycleEvent> eventType) {
        super(source, null, eventType);
    }
}
