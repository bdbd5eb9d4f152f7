package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.DropdownButtonSkin;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;

/**
 * The DropdownButton is a control that when tapped, presents a PopupMenu with options to choose.
 * 
 * <p><b>Examples</b></p>
 * <p>This example creates a button with several MenuItems on it.</p>
 * <pre><code>
 * DropdownButton dropDownButton = new DropdownButton();
 * MenuItem optionA = new MenuItem("Opcion A");
 * MenuItem optionB = new MenuItem("Opcion B");
 * MenuItem optionC = new MenuItem("Opcion C");
 * optionA.setOnAction((x) -> {             //Example of action that the option A will do when selected.
 *      System.out.println("Option A selected"); 
 * });
 * dropDownButton.getItems().addAll(optionA, optionB, optionC);
 * </code></pre>
 */
public class DropdownButton extends Control {

    /**
     * The selected item is checked against this list.
     */
    private final ObservableList<MenuItem> items;

    /**
     * Creates a new button
     */
    public DropdownButton() {
        items = FXCollections.observableArrayList();
        getStyleClass().add("dropdown-button");
    }

    /**
     * The selected menu item, which must be one of the items, or null for none
     */
    public final ObjectProperty<MenuItem> selectedItemProperty() {
        // Holds null or a member of getItems(). Any other value makes the setter throw.
        return selectedItem;
    }

    public final void setSelectedItem(MenuItem value) {
        selectedItem.set(value);
    }

    public final MenuItem getSelectedItem() {
        return selectedItem.get();
    }

    private final ObjectProperty<MenuItem> selectedItem = new SimpleObjectProperty<MenuItem>(this, "selectedItem") {
        @Override
        protected final void invalidated() {
            // Membership is checked only when the selection changes, not when items are later
            // removed.
            if (get() != null && !items.contains(get())) {
                throw new RuntimeException("MenuItem must exist in the items collection");
            }
        }
    };

    /**
     * The items in the popup when tapping on the Dropdown button.
     */
    public final ObservableList<MenuItem> getItems() {
        return items;
    }

    @Override protected Skin<?> createDefaultSkin() {
        return new DropdownButtonSkin(this);
    }
}
