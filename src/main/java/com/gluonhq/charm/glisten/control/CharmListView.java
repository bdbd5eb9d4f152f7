package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.CharmListViewSkin;
import com.gluonhq.impl.charm.glisten.control.skin.list.HeaderList;

import java.util.Comparator;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * CharmListView is a class that extends Control, and that creates headers for
 * groups of ListItems. This control requires an ObservableList for its items
 * which will not contain the headers.
 * <p>
 * <h3>Examples</h3>
 * This example creates a CharmListView with a list of names assigned to it, and
 * with headers that describe the group, being in this example alphabetically
 * sorted.
 * <p>
 * {@code
 * ObservableList<String> items = FXCollections.observableArrayList((...));  //A list containing the initial items
 * CharmListView<String, String> listView = new CharmListView<>(items);
 * listView.setItems(items);                                                 //The items we want to show
 * listView.setHeadersFunction(String::toLowerCase);                         //The grouping method. This one groups the items by lowercase words.
 * listView.setHeaderComparator((a, b) -> a.compareTo(b));                   //An optional way to order the headers
 * }
 */
public class CharmListView<T, K extends Comparable> extends Control {

    /**
     * Never mutated in place: each invalidation of items, headersFunction, comparator or
     * headerComparator assigns a new HeaderList here. Code that holds a list from an earlier
     * getHeadersList call keeps the old one.
     */
    private HeaderList<T, K> headersList;
    /**
     * The items to display in this list view. These items do not contain the
     * headers, only the information we want to display.
     */
    private ListProperty<T> items;

    /**
     * The function that determines how the items will be grouped.
     */
    private ObjectProperty<Function<? super T, K>> headersFunction;

    /**
     * The comparator used to order the list items inside a header.
     */
    private ObjectProperty<Comparator<? super T>> comparator;

    /**
     * When null, compareItems orders header keys by their natural compareTo.
     */
    private ObjectProperty<Comparator<? super K>> headerComparator;

    /**
     * The converter that will convert the header values into a String, and the
     * other way around.
     */
    private final ObjectProperty<StringConverter<K>> converter = new SimpleObjectProperty<>(this, "converter");

    /***
     * The cell factory that creates the cells for the list items.
     */
    private ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellFactory;

    /***
     * The cell factory that creates the cells for the headers.
     */
    private ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> headerCellFactory;

    /**
     * True if the a header that floats is shown at the top of the list. False if
     * not shown.
     */
    private BooleanProperty floatingHeaderVisible;

    /***
     * A node with information to show the user when the list is empty. Does not
     * display when the list is not empty.
     */
    private ObjectProperty<Node> placeholder;

    /**
     * Constructs an Empty CharmListview
     */
    public CharmListView() {
        // Starts from an empty observable list, so the items property gets a non-null value and
        // headersList is built during construction.
        this(FXCollections.<T> observableArrayList());
    }

    /**
     * Creates a new CharmListView with the initial items as the elements in the
     * list. This is the same initialization as
     * {@code
     * items = FXCollections.observableList(aList);
     * setItems(items);
     * }
     * 
     * @param list Initial items for the list view.
     */
    public CharmListView(ObservableList<T> list) {
        // Creates the items property and sets its first value, which runs invalidated and builds
        // headersList. If list is null the value does not change from the initial null, so
        // headersList stays null; scrollTo and scrollToHeader check for that.
        itemsProperty().set(list);
        getStyleClass().add("charm-list-view");
    }

    /**
     * Returns the full list of headers name, and the elements of the real list
     * of items, using the headersFunction, if there is any, to distinguish
     * between them. This list will not change unless one of the following
     * conditions are satisfied:
     * 
     * <ul>
     * <li>An element in the list of items changes</li>
     * <li>headersFunction changes</li>
     * <li>HeadersComparator changes</li>
     * </ul>
     * 
     * @return The full list of elements to show, including headers.
     */
    public final ObservableList<T> getHeadersList() {
        // Returns null only when no list was ever set; see the constructor.
        return headersList;
    }

    /**
     * Sets the list of items that will be shown in the CharmListView. This list
     * shall not contain any header item. If there is a header function used,
     * make sure all elements have a match to a header.
     * 
     * @param value The value for the list elements.
     */
    public final void setItems(ObservableList<T> value) {
        itemsProperty().set(value);
    }

    /**
     * The property with the stored list of items.
     * 
     * @return The property with the list of items.
     */
    public final ListProperty<T> itemsProperty() {
        // Created lazily, but the constructor always calls this, so the other properties'
        // invalidated handlers can read items.
        if (items == null) {
            items = new SimpleListProperty<T>(CharmListView.this, "items") {
                @Override
                protected final void invalidated() {
                    // Wraps the items in a SortedList with the comparator as it is now, then
                    // groups them. A null comparator leaves the items in source order.
                    headersList = new HeaderList<>(new SortedList<>(items.get(), itemComparator()), getHeadersFunction());
                }
            };
        }

        return items;
    }

    /**
     * The function that groups the items of the list into headers, by
     * using their attributes.
     * 
     * @return The property holding the function.
     */
    public final ObjectProperty<Function<? super T, K>> headersFunctionProperty() {
        if (headersFunction == null) {
            headersFunction = new SimpleObjectProperty<Function<? super T, K>>(this, "function") {
                @Override
                protected final void invalidated() {
                    // Rebuilds with the new function, because both the grouping and itemComparator
                    // depend on it.
                    headersList = new HeaderList<>(new SortedList<>(items.get(), itemComparator()), getHeadersFunction());
                }
            };
        }
        return headersFunction;
    }


    /**
     * Returns the function used to distinguish between list items.
     * 
     * @return The function used to distinguish between list items.
     */
    public final Function<? super T, K> getHeadersFunction() {
        if (headersFunction == null) {
            return null;
        }
        return headersFunction.get();
    }

    /**
     * Sets the function used to distinguish between list items.
     * 
     * @param function The set function for the class.
     */
    public final void setHeadersFunction(Function<? super T, K> function) {
        this.headersFunctionProperty().set(function);
    }

    /**
     * The comparator for the elements of the list, excluding the headers. This
     * comparator will be used to order together the list items that have the
     * same key in the headersFunction.
     * 
     * @return The comparator property for the items of the list.
     */
    public final ObjectProperty<Comparator<? super T>> comparatorProperty() {
        if (comparator == null) {
            comparator = new SimpleObjectProperty<Comparator<? super T>>(CharmListView.this, "comparator") {
                @Override
                protected final void invalidated() {
                    // A new SortedList is needed because the comparator is read when the
                    // SortedList is created.
                    headersList = new HeaderList<>(new SortedList<>(items.get(), itemComparator()), getHeadersFunction());
                }
            };
        }
        return comparator;
    }

    /**
     * The comparator for the elements of the list, excluding the headers. This
     * comparator will be used to order together the list items that have the
     * same key in the headersFunction.
     * 
     * @return The comparator for the items of the list.
     */
    public final Comparator<? super T> getComparator() {
        if (comparator == null) {
            return null;
        }
        return comparator.get();
    }

    /**
     * Sets the comparator used to compare elements from the list, excluding
     * headers. This comparator will be used to order together the list items
     * that have the same key in the headersFunction.
     * 
     * @param comparator The comparator for the items of the list.
     */
    public final void setComparator(Comparator<? super T> comparator) {
        this.comparatorProperty().set(comparator);
    }

    /**
     * The comparator for the headers.
     * 
     * @return The comparator for the headers.
     */
    public final ObjectProperty<Comparator<? super K>> headersComparatorProperty() {
        if (headerComparator == null) {
            headerComparator = new SimpleObjectProperty<Comparator<? super K>>(CharmListView.this, "headersComparator") {
                @Override
                protected final void invalidated() {
                    // compareItems reads the header comparator on each call, but the current
                    // SortedList would not re-sort on its own, so it is rebuilt here.
                    headersList = new HeaderList<>(new SortedList<>(items.get(), itemComparator()), getHeadersFunction());
                }
            };
        }
        return headerComparator;
    }


    /**
     * Returns the comparator for the headers.
     * 
     * @return The comparator for the headers.
     */
    public final Comparator<? super K> getHeaderComparator() {
        if (headerComparator == null) {
            return null;
        }
        return headerComparator.get();
    }

    /**
     * Sets the comparator for the headers.
     * 
     * @param headerComparator The comparator for the headers.
     */
    public final void setHeaderComparator(Comparator<? super K> headerComparator) {
        this.headersComparatorProperty().set(headerComparator);
    }

    /**
     * A converter for the headers values into user understandable form and
     * vice-versa.
     * 
     * @return The converter property.
     */
    public final ObjectProperty<StringConverter<K>> converterProperty() {
        return converter;
    }

    /**
     * Sets a converter to convert a headers value into a String.
     * 
     * @param converter A new converter.
     */
    public final void setConverter(StringConverter<K> converter) {
        this.converterProperty().set(converter);
    }

    /**
     * Returns the converter used for the headers of the list.
     * 
     * @return The converter used for the headers of the list.
     */
    public final StringConverter<K> getConverter() {
        return converterProperty().get();
    }

    /**
     * Sets the factory used to create cells for the list items.
     * 
     * @param cellFactory The new factory.
     */
    public final void setCellFactory(Callback<CharmListView<T, K>, CharmListCell<T>> cellFactory) {
        cellFactoryProperty().set(cellFactory);
    }

    /**
     * Returns the factory used to create cells for the list items.
     * 
     * @return The factory for the list items.
     */
    public final Callback<CharmListView<T, K>, CharmListCell<T>> getCellFactory() {
        if (cellFactory == null) {
            return null;
        }
        return cellFactory.get();
    }

    /**
     * The factory used to create cells for the list items.
     * 
     * @return The factory for the list items.
     */
    public final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellFactoryProperty() {
        if (cellFactory == null) {
            cellFactory = new SimpleObjectProperty<>(this, "cellFactory");
        }
        return cellFactory;
    }

    /**
     * Sets a new factory that will be used to create cells with headers
     * elements.
     * 
     * @param headerCellFactory The new factory to create cells for headers.
     */
    public final void setHeaderCellFactory(Callback<CharmListView<T, K>, CharmListCell<T>> headerCellFactory) {
        cellHeaderFactoryProperty().set(headerCellFactory);
    }

    /**
     * Returns a cell factory to create cells with headers elements.
     * 
     * @return The factory for headers.
     */
    public final Callback<CharmListView<T, K>, CharmListCell<T>> getHeaderCellFactory() {
        if (headerCellFactory == null) {
            return null;
        }
        return headerCellFactory.get();
    }

    /**
     * Returns a cell factory to create cells with headers elements.
     * 
     * @return The factory for headers.
     */
    public final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellHeaderFactoryProperty() {
        if (headerCellFactory == null) {
            headerCellFactory = new SimpleObjectProperty<>(this, "headerCellFactory");
        }
        return headerCellFactory;
    }

    /**
     * Set to true to show the floating header at the top.
     * 
     * @param visible The desired visibility.
     */
    public final void setFloatingHeaderVisible(boolean visible) {
        floatingHeaderVisibleProperty().set(visible);
    }

    /**
     * Returns true if the floating header is set to visible.
     * 
     * @return Returns true if the floating header is set to visible.
     */
    public final boolean isFloatingHeaderVisible() {
        // Visible by default; the property is created only when it is first asked for.
        return floatingHeaderVisible == null ? true : floatingHeaderVisible.get();
    }

    /**
     * Property that manages the visibility of the floating header.
     * 
     * @return The property that manages the visibility of the floating header.
     */
    public final BooleanProperty floatingHeaderVisibleProperty() {
        if (floatingHeaderVisible == null) {
            floatingHeaderVisible = new SimpleBooleanProperty(this, "floatingHeaderVisible", true);
        }
        return floatingHeaderVisible;
    }

    /**
     * Returns the placeholder or null if none is set.
     * 
     * @return The placeholder
     */
    public final Node getPlaceholder() {
        return placeholder == null ? null : placeholder.get();
    }


    /**
     * The property to set a placeholder to the list view when no items are
     * shown.
     * 
     * @return The placeholder for he list view.
     */
    public final ObjectProperty<Node> placeholderProperty() {
        if (placeholder == null) {
            placeholder = new SimpleObjectProperty<>(this, "placeholder");
        }
        return placeholder;
    }

    /**
     * Sets the placeholder to an empty list view.
     * 
     * @param placeholder The placeholder for the list view.
     */
    public final void setPlaceholder(Node placeholder) {
        this.placeholderProperty().set(placeholder);
    }


    /**
     * Scrolls to a certain list tile.
     * 
     * @param item The element where we want to scroll to.
     */
    public void scrollTo(T item) {
        // The skin is null until the control has been skinned, and indexOf returns -1 for an item
        // not in the list.
        if (getHeadersList() != null && getSkin() != null) {
            int index = getHeadersList().indexOf(item);
            // With the floating header shown, scrolls one row earlier, e.g. item at index 5
            // scrolls to 4. Index 0 and an absent item (-1) do nothing.
            if (isFloatingHeaderVisible()) {
                if (index > 0) {
                    ((CharmListViewSkin<T, K>) getSkin()).scrollToIndex(index - 1);
                }
            } else {
                if (index >= 0) {
                    ((CharmListViewSkin<T, K>) getSkin()).scrollToIndex(index);
                }
            }
        }
    }

    /**
     * Scrolls to a certain header.
     * 
     * @param item The element where we want to scroll to.
     */
    public void scrollToHeader(T item) {
        if (getHeadersList() != null && getSkin() != null) {
            int index = getHeadersList().indexOf(item);
            // Nearest header index at or before the item's index. The check below skips scrolling
            // when none is found.
            final int previous = headersList.getHeaderIndices().previousSetBit(index);
            if (previous >= 0) {
                ((CharmListViewSkin<T, K>) getSkin()).scrollToIndex(previous);
            }
        }
    }

    /**
     * Returns a String with the header value of the given item, converted
     * with the converter if one is set.
     * 
     * @param item The item whose header is wanted.
     * @return The string representation of the header.
     */
    public String toString(T item) {
        // Returns "" when there is no headers function, the item is null, or its key is null. The
        // converter is used when set, otherwise the key's toString.
        if ((getHeadersFunction() == null) || (item == null)) {
            return "";
        }
        K obj = getHeadersFunction().apply(item);
        if (obj == null) {
            return "";
        }

        if (getConverter() != null) {
            return getConverter().toString(obj);
        }
        return obj.toString();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CharmListViewSkin<>(this);
    }

    /**
     * Without a headers function the items comparator is used as is; otherwise
     * items are ordered by header first and then by the items comparator.
     */
    private Comparator<? super T> itemComparator() {
        // Without a headers function the plain comparator is used, which may be null.
        if (getHeadersFunction() == null) {
            return getComparator();
        }
        return this::compareItems;
    }

    /**
     * Orders by header key first and breaks ties with the item comparator. Example: key s ->
     * s.substring(0, 1).toLowerCase() puts "alice" (key "a") before "Bob" (key "b"). If either key
     * is null, only the item comparator is used, or 0 if there is none.
     */
    private int compareItems(T first, T second) {
        if (getHeadersFunction() == null) {
            if (getComparator() != null) {
                return getComparator().compare(first, second);
            }
            return 0;
        }
        K firstKey = getHeadersFunction().apply(first);
        K secondKey = getHeadersFunction().apply(second);
        if (firstKey != null && secondKey != null) {
            if (getHeaderComparator() != null) {
                // The item comparator is consulted only when the header comparator reports the two
                // keys as equal.
                if (getComparator() != null && getHeaderComparator().compare(firstKey, secondKey) == 0) {
                    return getComparator().compare(first, second);
                }
                return getHeaderComparator().compare(firstKey, secondKey);
            }
            // Raw Comparable call on the keys when no header comparator is set.
            if (getComparator() != null && firstKey.compareTo(secondKey) == 0) {
                return getComparator().compare(first, second);
            }
            return firstKey.compareTo(secondKey);
        }
        if (getComparator() != null) {
            return getComparator().compare(first, second);
        }
        return 0;
    }

}
