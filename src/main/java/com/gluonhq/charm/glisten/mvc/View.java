package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.animation.NoTransition;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.charm.glisten.layout.MobileLayoutPane;

import java.util.Optional;
import java.util.function.Function;

import javafx.animation.Transition;
import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.scene.Node;

/**
 * A View is part of the MVC pattern and the default mechanism to display 
 * information in Glisten.
 */
public class View extends MobileLayoutPane {

    private View() { }

    /**
     * Constructs a new view based on a given name
     *
     * @param name
     * @see #setName(String)
     */
    public View(@NamedArg("name") String name) {
        // A view created by name only has null content.
        this(name, null);
    }

    /**
     * Constructs a new view with the given node as content
     *
     * @param content
     */
    public View(@NamedArg("content") Node content) {
        // A view created from content only has a null name until setName() is called.
        this(null, content);
    }

    /**
     * Constructs a new view with the given name and content
     *
     * @param name
     * @param content
     * @see #setName(String)
     */
    public View(@NamedArg("name") String name, @NamedArg("content") Node content) {
        super(content);
        setName(name);
        getStyleClass().setAll("view");

        // Clearing first removes the previous view's actions before updateAppBar() adds this
        // view's. Calls getInstance() with no null check, so it needs a running application.
        addEventHandler(LifecycleEvent.SHOWING, event -> {
            AppBar appBar = MobileApplication.getInstance().getAppBar();
            appBar.clear();
            updateAppBar(appBar);
            // Showing becomes true at SHOWING, not SHOWN, and false only at HIDDEN. It stays true
            // for the whole hide.
            showing.set(true);
        });
        addEventHandler(LifecycleEvent.HIDDEN, event -> showing.set(false));
        // Focusing the view itself moves focus off any child control while the view hides.
        addEventHandler(LifecycleEvent.HIDING, event -> requestFocus());
    }

    /**
     * Read-only property. True if this View is showing. This property is updated
     * automatically by the Application and should not be updated by the client.
     *
     * @return true if showing
     */
    public final ReadOnlyBooleanProperty showingProperty() {
        return showing.getReadOnlyProperty();
    }

    public final boolean isShowing() {
        return showing.get();
    }
    private final ReadOnlyBooleanWrapper showing = new ReadOnlyBooleanWrapper(this, "showing", false);

    /**
     * Name for this View.
     *
     * @return the name property
     */
    public final StringProperty nameProperty() {
        return name;
    }

    public final String getName() {
        return name.get();
    }

    public final void setName(String name) {
        this.name.set(name);
    }
    /**
     * Exposed from nameProperty() as a writable StringProperty, so callers can set or bind the
     * name directly.
     */
    private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper(this, "name") {
            @Override protected final void invalidated() { }
    };


    public final ObjectProperty<Function<View, Transition>> showTransitionFactoryProperty() {return showTransitionFactory;}
    public final Function<View, Transition> getShowTransitionFactory() {return showTransitionFactory.get();}
    public final void setShowTransitionFactory(Function<View, Transition> transitionFactory) {this.showTransitionFactory.set(transitionFactory);}
    
    /**
     * The transition factory to be used for showing this View
     */
    private final ObjectProperty<Function<View, Transition>> showTransitionFactory = 
            new SimpleObjectProperty<>(this, "showTransitionFactory");
    
    public final ObjectProperty<EventHandler<LifecycleEvent>> onShowingProperty() {return onShowing;}
    public final void setOnShowing(EventHandler<LifecycleEvent> onShowing) {this.onShowing.set(onShowing);}
    public final EventHandler<LifecycleEvent> getOnShowing() {return onShowing.get();}
    /**
     * Event handler called when this view receives the SHOWING lifecycle event.
     */
    private final ObjectProperty<EventHandler<LifecycleEvent>> onShowing = 
            new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onShowing") {
        @Override protected final void invalidated() {
            // setEventHandler holds a single slot, separate from the addEventHandler handlers in
            // the constructor. A new value replaces the old one and null removes it. JavaFX calls
            // added handlers first, so onShowing runs after the app bar is updated and showing is
            // true.
            setEventHandler(LifecycleEvent.SHOWING, get());
        }
    };
    
    public final ObjectProperty<EventHandler<LifecycleEvent>> onShownProperty() {return onShown;}
    public final void setOnShown(EventHandler<LifecycleEvent> onShown) {this.onShown.set(onShown);}
    public final EventHandler<LifecycleEvent> getOnShown() {return onShown.get();}
    
    /**
     * Event handler called when this view receives the SHOWN lifecycle event.
     */
    private final ObjectProperty<EventHandler<LifecycleEvent>> onShown = 
            new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onShown") {
        @Override protected final void invalidated() {
            // Same single-slot rule as onShowing. Setting replaces the previous SHOWN handler, and
            // null removes it.
            setEventHandler(LifecycleEvent.SHOWN, get());
        }
    };
    
    public final ObjectProperty<EventHandler<LifecycleEvent>> onHidingProperty() {return onHiding;}
    public final void setOnHiding(EventHandler<LifecycleEvent> onHiding) {this.onHiding.set(onHiding);}
    public final EventHandler<LifecycleEvent> getOnHiding() {return onHiding.get();}
    /**
     * Event handler called when this view receives the HIDING lifecycle event.
     */
    private final ObjectProperty<EventHandler<LifecycleEvent>> onHiding = 
            new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onHiding") {
        @Override protected final void invalidated() {
            // Replaces the previous HIDING handler. It runs after the constructor's requestFocus()
            // handler.
            setEventHandler(LifecycleEvent.HIDING, get());
        }
    };
    
    public final ObjectProperty<EventHandler<LifecycleEvent>> onHiddenProperty() {return onHidden;}
    public final void setOnHidden(EventHandler<LifecycleEvent> onHidden) {this.onHidden.set(onHidden);}
    public final EventHandler<LifecycleEvent> getOnHidden() {return onHidden.get();}
    /**
     * Event handler called when this view receives the HIDDEN lifecycle event.
     */
    private final ObjectProperty<EventHandler<LifecycleEvent>> onHidden = 
            new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onHidden") {
        @Override protected final void invalidated() {
            // Replaces the previous HIDDEN handler. It runs after showing has been set to false.
            setEventHandler(LifecycleEvent.HIDDEN, get());
        }
    };
    
    public final ObjectProperty<EventHandler<LifecycleEvent>> onCloseRequestProperty() {return onCloseRequest;}
    public final void setOnCloseRequest(EventHandler<LifecycleEvent> onCloseRequest) {this.onCloseRequest.set(onCloseRequest);}
    public final EventHandler<LifecycleEvent> getOnCloseRequest() {return onCloseRequest.get();}
    
    /**
     * Event handler called when this view receives the CLOSE_REQUEST lifecycle event.
     */
    private final ObjectProperty<EventHandler<LifecycleEvent>> onCloseRequest =
            new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onCloseRequest") {
        @Override protected final void invalidated() {
            // Replaces the previous CLOSE_REQUEST handler. Null removes it.
            setEventHandler(LifecycleEvent.CLOSE_REQUEST, get());
        }
    };

    /**
     * Every call asks the factory for a new Transition. A null factory yields NoTransition. orElse
     * builds a NoTransition on every call, even when a factory is set.
     */
    public Transition getShowTransition() {
        return Optional.ofNullable(getShowTransitionFactory()).
                map(factory -> factory.apply(this)).
                orElse(new NoTransition());
    }

    /**
     * Gets called automatically by the framework when a view is about to appear on the screen.
     * Add the actions here that should be part of the common toolbar for this view.
     *
     * @param appBar The appBar to update with new actions
     */
    protected void updateAppBar(AppBar appBar) {
    }

    /**
     * A convenience method providing access to the current application instance.
     * @return MobileApplication instance
     */
    public final MobileApplication getApplication() {
        return MobileApplication.getInstance();
    }
}
