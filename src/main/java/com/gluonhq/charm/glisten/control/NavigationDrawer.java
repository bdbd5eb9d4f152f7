/*
 * Defines a drawer control made of an optional header node, a list of item nodes and an optional
 * footer node, plus a selected node, and leaves all drawing to its skin. Three nested controls,
 * Header, Footer and Item, hold the titles, subtitle, graphics, action handler and selection flag
 * that such nodes can carry, each with its own skin. The public constructors chain down to the
 * three-argument form, which sets the header and footer and copies the given items. Each control
 * adds its own style classes so CSS can target it, and Item mirrors its selected flag into a
 * pseudo-class.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.NavigationDrawerSkin;
import com.gluonhq.impl.charm.glisten.control.skin.drawer.NavigationDrawerFooterSkin;
import com.gluonhq.impl.charm.glisten.control.skin.drawer.NavigationDrawerHeaderSkin;
import com.gluonhq.impl.charm.glisten.control.skin.drawer.NavigationDrawerItemSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.AccessibleAttribute;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * A NavigationDrawer consists of three elements: a header, some items, and a footer.
 * <p>
 * <h3>Examples</h3>
 * This example creates a Drawer with an header, a footer, and three items.
 * {@code
 * NavigationDrawer drawer = new NavigationDrawer();
 * drawer.setHeader(new Header(title, subtitle, image));
 * drawer.setFooter(new Footer(text, image));
 * Item item1 = new Item(text, image1);
 * Item item2 = new Item(text, image2);
 * Item item3 = new Item(text, image3);
 * drawer.getItems().addAll(item1, item2, item3);
 * }
 */
public class NavigationDrawer extends Control {

    /**
     * With no arguments the drawer starts with no header, no footer and an empty item list.
     */
    public NavigationDrawer() {
        this(null);
    }

    public NavigationDrawer(ObservableList<Node> items) {
        this(null, items);
    }

    public NavigationDrawer(Node header, ObservableList<Node> items) {
        this(header, null, items);
    }
    
    /**
     * Field initializers run before this body, so header, footer and items already exist here even
     * though they are declared further down. Items are copied with setAll, so later changes to the
     * passed list do not reach the drawer, and a null list leaves the drawer empty.
     */
    public NavigationDrawer(Node header, Node footer, ObservableList<Node> items) {
        getStyleClass().add("navigation-drawer");
        setHeader(header);
        setFooter(footer);
        if (items != null) {
            this.items.setAll(items);
        }
    }

    private final ObjectProperty<Node> header = new SimpleObjectProperty<>(this, "header");

    public final Node getHeader() {
        return header.get();
    }
    public final ObjectProperty<Node> headerProperty() {
        return header;
    }
    public final void setHeader(Node header) {
        this.header.set(header);
    }

    private final ObjectProperty<Node> footer = new SimpleObjectProperty<>(this, "footer");

    public final Node getFooter() {
        return footer.get();
    }
    public final ObjectProperty<Node> footerProperty() {
        return footer;
    }
    public final void setFooter(Node footer) {
        this.footer.set(footer);
    }

    /**
     * Final and created once, so callers and the skin always work on the same list instance; the
     * constructor fills it instead of replacing it.
     */
    private final ObservableList<Node> items = FXCollections.observableArrayList();

    public final ObservableList<Node> getItems() {
        return items;
    }

    /**
     * Outside code gets a read-only view of the wrapper; the public setter below still changes the
     * wrapper, and listeners on this view see those changes.
     */
    public final ReadOnlyObjectProperty<Node> selectedItemProperty() {
        return selectedItem.getReadOnlyProperty();
    }
    private ReadOnlyObjectWrapper<Node> selectedItem = new ReadOnlyObjectWrapper<>(this, "selectedItem");
    /**
     * Accepts any node or null; nothing here checks that the node is one of getItems.
     */
    public final void setSelectedItem(Node value) {
        selectedItem.set(value);
    }
    public final Node getSelectedItem() {
        return selectedItemProperty().get();
    }
    
    @Override protected Skin<?> createDefaultSkin() {
        return new NavigationDrawerSkin(this);
    }
    
    /**
     * Carries both the navigation-drawer and header style classes, so style rules written for
     * navigation-drawer also match this header.
     */
    public static final class Header extends Control {

        public Header(String title) {
            this(title, null);
        }

        public Header(String title, String subtitle) {
            this(title, subtitle, null);
        }

        /**
         * Title, subtitle and graphic may each be null; the shorter constructors pass null for the
         * ones they omit.
         */
        public Header(String title, String subtitle, Node graphic) {
            getStyleClass().addAll("navigation-drawer", "header");
            setTitle(title);
            setSubtitle(subtitle);
            setGraphic(graphic);
        }

        private final StringProperty title = new SimpleStringProperty(this, "title");

        public final String getTitle() {
            return title.get();
        }
        public final StringProperty titleProperty() {
            return title;
        }
        public final void setTitle(String title) {
            this.title.set(title);
        }

        private final StringProperty subtitle = new SimpleStringProperty(this, "subtitle");

        public final String getSubtitle() {
            return subtitle.get();
        }
        public final StringProperty subtitleProperty() {
            return subtitle;
        }
        public final void setSubtitle(String subtitle) {
            this.subtitle.set(subtitle);
        }

        private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");

        public final Node getGraphic() {
            return graphic.get();
        }
        public final ObjectProperty<Node> graphicProperty() {
            return graphic;
        }
        public final void setGraphic(Node graphic) {
            this.graphic.set(graphic);
        }
        
        /**
         * This class only stores the handler; nothing in this class calls it.
         */
        public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
            return this.onAction;
        }
        public final void setOnAction(EventHandler<ActionEvent> value) {
            onActionProperty().set(value);
        }
        public final EventHandler<ActionEvent> getOnAction() {
            return (onActionProperty().get());
        }
        private ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");

        @Override protected final Skin<?> createDefaultSkin() {
            return new NavigationDrawerHeaderSkin(this);
        }
    }

    /**
     * Unlike Header, only the footer style class is added, so rules for navigation-drawer do not
     * match it.
     */
    public static final class Footer extends Control {

        public Footer(String title) {
            this(title, null);
        }

        public Footer(String title, Node graphic) {
            getStyleClass().addAll("footer");
            setTitle(title);
            setGraphic(graphic);
        }

        private final StringProperty title = new SimpleStringProperty(this, "title");

        public final String getTitle() {
            return title.get();
        }
        public final StringProperty titleProperty() {
            return title;
        }
        public final void setTitle(String title) {
            this.title.set(title);
        }

        private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");

        public final Node getGraphic() {
            return graphic.get();
        }
        public final ObjectProperty<Node> graphicProperty() {
            return graphic;
        }
        public final void setGraphic(Node graphic) {
            this.graphic.set(graphic);
        }

        @Override protected final Skin<?> createDefaultSkin() {
            return new NavigationDrawerFooterSkin(this);
        }
    }

    /**
     * Holds its own selected flag; this class does not connect that flag to the drawer's
     * selectedItem.
     */
    public static final class Item extends Control {

        public Item(String title) {
            this(title, null);
        }

        public Item(String title, Node graphic) {
            getStyleClass().addAll("item");
            setTitle(title);
            setGraphic(graphic);
        }

        private final StringProperty title = new SimpleStringProperty(this, "title");

        public final String getTitle() {
            return title.get();
        }
        public final StringProperty titleProperty() {
            return title;
        }
        public final void setTitle(String title) {
            this.title.set(title);
        }

        private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");

        public final Node getGraphic() {
            return graphic.get();
        }
        public final ObjectProperty<Node> graphicProperty() {
            return graphic;
        }
        public final void setGraphic(Node graphic) {
            this.graphic.set(graphic);
        }

        /**
         * The base property calls invalidated only when the value actually changes, so the
         * selected pseudo-class and the accessibility notice stay in step with the flag; the
         * initial false needs no call because the pseudo-class starts off.
         */
        private BooleanProperty selected = new SimpleBooleanProperty(this, "selected") {
            @Override protected final void invalidated() {
                final boolean selected = get();
                pseudoClassStateChanged(selectedPseudoClass, selected);
                notifyAccessibleAttributeChanged(AccessibleAttribute.SELECTED);
            }
        };
        public final void setSelected(boolean value) {
            selectedProperty().set(value);
        }
        public final boolean isSelected() {
            return selected.get();
        }
        public final BooleanProperty selectedProperty() {
            return selected;
        }
        /**
         * Static, so it exists once the class is loaded, before any Item's selected flag can
         * change, even though it is declared after the field that uses it.
         */
        private static final PseudoClass selectedPseudoClass = PseudoClass.getPseudoClass("selected");

        @Override protected final Skin<?> createDefaultSkin() {
            return new NavigationDrawerItemSkin(this);
        }
    }
}
