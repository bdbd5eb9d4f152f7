package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.ToggleButtonGroupSkin;

import java.util.HashMap;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.ToggleButton;

/**
 * Groups ToggleButtons and, in SINGLE mode, deselects the others whenever one becomes selected.
 * Nothing keeps a toggle selected, so zero selected toggles is a valid state in either mode.
 */
public class ToggleButtonGroup extends Control {

    private ObservableList<ToggleButton> toggles;
    /**
     * Holds exactly one listener per distinct toggle in the list. A toggle added twice gets a
     * single listener, kept until its last occurrence is removed.
     */
    HashMap<ToggleButton, ToggleSelectionListener> toggleListeners = new HashMap<>();

    /**
     * Creates a new instance of <code>ToggleButtonGroup</code>
     */
    public ToggleButtonGroup() {
        toggles = FXCollections.observableArrayList();
        getStyleClass().add("toggle-button-group");

        // Keep one selection listener per toggle, so it can be removed again with the toggle
        getToggles().addListener((ListChangeListener<ToggleButton>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    for (ToggleButton toggle : change.getAddedSubList()) {
                        if (toggleListeners.containsKey(toggle)) {
                            continue; // already in the group, with its listener
                        }
                        ToggleSelectionListener listener = new ToggleSelectionListener(toggle);
                        toggleListeners.put(toggle, listener);
                        toggle.selectedProperty().addListener(listener);
                    }
                }
                if (change.wasRemoved()) {
                    for (ToggleButton toggle : change.getRemoved()) {
                        if (getToggles().contains(toggle)) {
                            continue; // still in the group: it keeps its listener
                        }
                        ToggleSelectionListener listener = toggleListeners.get(toggle);
                        toggle.selectedProperty().removeListener(listener);
                        toggleListeners.remove(toggle);
                    }
                }
            }
        });
    }

    /**
     * Creates a new instance of <code>ToggleButtonGroup</code> passing in a list of <code>ToggleButton</code>.
     * @param toggles A varargs of ToggleButton to be added
     */
    public ToggleButtonGroup(ToggleButton... toggles) {
        this();
        // Must come after this(), so these toggles pass through the list listener and get their
        // selection listeners.
        getToggles().addAll(toggles);
    }

    /**
     * Selection type decides whether this group allows multiple selection or not.
     */
    public final ObjectProperty<SelectionMode> selectionTypeProperty() {return selectionType;}
    public final void setSelectionType(SelectionMode value) {selectionTypeProperty().set(value);}
    public final SelectionMode getSelectionType() {return selectionTypeProperty().get(); }
    
    /**
     * Selection type decides whether this group allows multiple selection or not.
     */
    private final ObjectProperty<SelectionMode> selectionType = new SimpleObjectProperty<>(SelectionMode.SINGLE);

    /**
     * List of {@code ToggleButton} contained in the group.
     * @return An ObservableList of the ToggleButton
     */
    public final ObservableList<ToggleButton> getToggles() {return toggles;}

    @Override protected Skin<?> createDefaultSkin() {
        return new ToggleButtonGroupSkin(this);
    }
    
    final class ToggleSelectionListener implements InvalidationListener {
        
        private ToggleButton toggle;
        private ToggleButtonGroup group = ToggleButtonGroup.this;
        
        public ToggleSelectionListener(ToggleButton toggle) {
            this.toggle = toggle;
        }
        
        @Override
        public final void invalidated(Observable observable) {
            // Only a toggle becoming selected acts. Deselection does nothing. Switching to SINGLE
            // while several are selected changes nothing until the next selection.
            if (group.getSelectionType() == SelectionMode.SINGLE && toggle.isSelected()) {
                for (ToggleButton t : group.getToggles()) {
                    if (t != this.toggle) {
                        // Each deselected toggle fires its own listener, which returns at once
                        // because it is no longer selected. This avoids recursion.
                        t.setSelected(Boolean.FALSE);
                    }
                }
            }
        }
    };
}
