/*
 * Skins a CharmListView by wrapping an inner ListView whose items are the view's header list, in
 * which header entries sit among regular items and are marked in a BitSet. A Label laid over the
 * list's top acts as a floating header. As the scroll value changes, updateFloatingHeader finds
 * the first visible cell and derives the governing header index, plus an offset that pushes the
 * label up when the next header reaches the top. Changes to the header list reset this state and
 * reload the list. Mouse handlers record a press so that a drag isn't delivered as a click.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.CharmListCell;
import com.gluonhq.charm.glisten.control.CharmListView;
import com.gluonhq.impl.charm.glisten.control.skin.list.HeaderList;
import javafx.scene.control.skin.VirtualFlow;

import java.util.BitSet;
import java.util.Comparator;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

public class CharmListViewSkin<T, K extends Comparable> extends SkinBase<CharmListView<T, K>> {

    private final CharmListView<T, K> view;

    /**
     * Inner list that renders every entry; it is package-visible so the listeners and FactoryCell
     * can reach it.
     */
    final ListView<T> listView;

    private HeaderList<T, K> headers;

    /**
     * Set bits mark positions in the header list that hold header entries; the set is replaced on
     * each reload, so it must be read through this field.
     */
    BitSet headerIndices;

    /**
     * Width of the inner list's vertical scroll bar, bound once the inner skin exists; it is
     * subtracted from the label's width and clip so the label stops short of the bar.
     */
    final DoubleProperty scrollBarWidth = new SimpleDoubleProperty();

    /**
     * True when the first visible index is above 0; it is ANDed with the view's own flag to drive
     * the label's visibility.
     */
    final BooleanProperty floatingHeaderShown = new SimpleBooleanProperty();

    /**
     * Position in the header list of the header shown in the label, or -1 when none has been found
     * since the last reset.
     */
    final IntegerProperty headerIndex = new SimpleIntegerProperty(-1);

    /**
     * Whether the first visible cell is itself a header, the only case in which the label is
     * translated upward.
     */
    private final BooleanProperty currentIsHeader = new SimpleBooleanProperty();

    /**
     * Index of the first visible cell at the last update; -1 after a reset forces the next update
     * to recompute.
     */
    final IntegerProperty firstVisibleIndex = new SimpleIntegerProperty(-1);

    /**
     * Layout Y of the first visible cell while it is a header, otherwise 0.
     */
    private final DoubleProperty headerOffsetY = new SimpleDoubleProperty();

    final Label floatingHeader;


    /**
     * The flow and the scroll bar are found by CSS lookup only after the inner list has its skin,
     * and are null before that.
     */
    VirtualFlow flow;
    ScrollBar scrollBar;

    /**
     * Cell that renders the current header item; its text and graphic are copied into the floating
     * label.
     */
    CharmListCell<T> headerCell;
    /**
     * Screen Y of the last press on the inner list, or -1 when no press is pending.
     */
    double pressedScreenY = -1;
    private final ListChangeListener<T> headersListener = HeadersChangeListener.create(this);

    public CharmListViewSkin(final CharmListView<T, K> view) {
        super(view);
        this.view = view;

        listView = new ListView<>();
        SkinListener skinListener = new SkinListener(this);
        // The inner skin does not exist yet, so flow and scroll bar are looked up later by
        // SkinListener.
        listView.skinProperty().addListener(skinListener);
        headers = (HeaderList<T, K>) view.getHeadersList();
        listView.setItems(headers);
        headerIndices = headers.getHeaderIndices();

        listView.setPlaceholder(view.getPlaceholder());
        listView.setCellFactory(new CellFactory(this, view));

        getChildren().add(listView);

        floatingHeader = new Label();
        floatingHeader.setPrefWidth(Double.MAX_VALUE);
        floatingHeader.getStyleClass().addAll("floating-header", "list-cell", "header-cell");
        //Add the floating header only if the header function is provided
        if (view.getHeadersFunction() != null) {
            //cell that renders the content of the floating header
            if(view.getHeaderCellFactory() != null) {
                headerCell = view.getHeaderCellFactory().call(view);
            } else {
                headerCell = createHeaderCell(true);
            }
            // Each move to a non-negative header index refills headerCell and copies its content
            // into the label.
            headerIndex.addListener(HeaderIndexListener.create(this));
            // The label shows only when the view allows a floating header and the list has
            // scrolled past its first row.
            floatingHeader.visibleProperty().bind(Bindings.and(view.floatingHeaderVisibleProperty(),
                    floatingHeaderShown));

            PseudoClass pseudoClass = PseudoClass.getPseudoClass("snapped");
            floatingHeader.translateYProperty().addListener(SnappedStateListener.create(this, pseudoClass));
            Rectangle rectangle = new Rectangle();
            // Clip width tracks the viewport width and is recomputed on changes to list width,
            // scroll bar width or padding; clip height is the label height plus 10.
            rectangle.widthProperty().bind(Bindings.createDoubleBinding(ViewportWidthCallable.create(this), listView.widthProperty(), scrollBarWidth, listView.paddingProperty()));
            rectangle.heightProperty().bind(floatingHeader.heightProperty().add(10));
            floatingHeader.setClip(rectangle);

            // While the top cell is a header nearer the top than the label's height, the label
            // moves up by that gap. For example, height 40 and offset 15 give a translateY of -25;
            // otherwise the translateY is 0.
            floatingHeader.translateYProperty().bind(Bindings.when(currentIsHeader.and(headerOffsetY.lessThan(floatingHeader.heightProperty())))
                    .then(headerOffsetY.subtract(floatingHeader.heightProperty())).otherwise(0));

            getChildren().add(floatingHeader);
        }

        // Clips the whole control to its own bounds, so a label translated upward is cut at the
        // top edge.
        Rectangle rectangle = new Rectangle();
        rectangle.widthProperty().bind(view.widthProperty());
        rectangle.heightProperty().bind(view.heightProperty());
        view.setClip(rectangle);

        // This listener is detached and re-attached around each reloadHeaders call.
        headers.addListener(headersListener);
        view.itemsProperty().addListener(ListValueListener.create(this));
        view.headersFunctionProperty().addListener(FunctionValueListener.create(this));
        view.comparatorProperty().addListener(SortComparatorListener.create(this));
        view.headersComparatorProperty().addListener(ComparatorChangeListener.create(this));
        view.cellFactoryProperty().addListener(CellFactoryListener.create(this, view));
        view.cellHeaderFactoryProperty().addListener(CellHeaderFactoryListener.create(this, view));
        view.placeholderProperty().addListener(PlaceholderListener.create(this));

        // A press records the screen Y, and the filter on every mouse event compares later
        // releases and clicks against it.
        listView.setOnMousePressed(MousePressedHandler.create(this));
        listView.addEventFilter(MouseEvent.ANY, MouseFilterHandler.create(this));
    }

    /**
     * Puts the floating-header tracking back to its initial values; firstVisibleIndex at -1 makes
     * the next update recompute even if the same cell is still first.
     */
    final void resetState() {
        floatingHeaderShown.set(false);
        headerIndex.set(-1);
        currentIsHeader.set(false);
        firstVisibleIndex.set(-1);
        headerIndex.set(-1);
    }

    /**
     * Swaps in the view's current header list and its header bits, hands them to the inner list
     * and recomputes label visibility. It relies on flow already having been set by SkinListener.
     */
    final void reloadHeaders() {
        if (headers != null) {
            headers.removeListener(headersListener);
        }
        headers = (HeaderList<T, K>) view.getHeadersList();
        headerIndices = headers.getHeaderIndices();
        listView.setItems(headers);

        //Force layout of listview
        view.requestLayout();
        floatingHeaderShown.set(updateFloatingHeader());

        headers.addListener(headersListener);
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        // The inner list fills the content area. The label sits inside the list's padding at the
        // top, narrowed by the scroll bar width and both horizontal paddings.
        layoutInArea(listView, contentX, contentY, contentWidth, contentHeight, -1, HPos.CENTER, VPos.CENTER);
        layoutInArea(floatingHeader, contentX + listView.getPadding().getLeft(), contentY + listView.getPadding().getTop(),
                contentWidth - scrollBarWidth.get() - listView.getPadding().getRight() - listView.getPadding().getLeft(), contentHeight,
                -1, HPos.CENTER, VPos.TOP);
    }

    /**
     * Does its work only when the first visible index changes. For example, with header bits at 0
     * and 5, a first visible index of 3 gives previousSetBit(3) = 0, so header 0. At 5 the cell is
     * a header, so previousSetBit(4) = 0 keeps header 0 while the offset follows cell 5's layout
     * Y. The method returns true only when the first visible index is above 0.
     */
    final boolean updateFloatingHeader() {
        ListCell<T> first = (ListCell<T>) flow.getFirstVisibleCell();
        if (first != null) {
            if (firstVisibleIndex.get() != first.getIndex()) {
                currentIsHeader.set(headerIndices.get(first.getIndex()));
                if (headerOffsetY.isBound()) {
                    headerOffsetY.unbind();
                }
                // The binding is rebuilt on each change because the first visible cell is a
                // different cell object.
                headerOffsetY.bind(Bindings.when(currentIsHeader).then(first.layoutYProperty()).otherwise(0));

                int headerPosition = headerIndices.previousSetBit(first.getIndex() - (currentIsHeader.getValue() ? 1 : 0));
                // With no header at or before the position, headerIndex keeps its previous value.
                if (headerPosition >= 0) {
                    headerIndex.set(headerPosition);
                }

                firstVisibleIndex.set(first.getIndex());
            }
            return (firstVisibleIndex.get() > 0);
        } else {
            return false;
        }
    }

    /**
     * Feeds the header item into headerCell and then copies its text, graphic and gap into the
     * label; a negative index only recopies what the cell already shows.
     */
    final void updateHeaderCell(int index) {
            if (index >= 0) {
                headerCell.updateItem(headers.get(index), false);
            }
            floatingHeader.setGraphic(headerCell.getGraphic());
            floatingHeader.setText(headerCell.getText());
            floatingHeader.setGraphicTextGap(headerCell.getGraphicTextGap());
    }

    /**
     * Default cell: a Node item becomes the graphic and a null item shows empty text. Any other
     * item is shown as text, through the view's toString(item) when fromView is true, otherwise
     * through its own toString.
     */
    private CharmListCell<T> createHeaderCell(boolean fromView) {
        return new CharmListCell<T>() {
            @Override
            public final void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                if (empty) {
                    setText(null);
                } else {
                    if (item instanceof Node) {
                        setText(null);
                        setGraphic(((Node) item));
                        return;
                    }
                    setText(item == null ? "" :
                            (fromView ? view.toString(item) : item.toString()));
                }
                setGraphic(null);
            }
        };
    }
    
    public void scrollToIndex(int index) {
        // The index is a position in the header list, so header entries count.
        listView.scrollTo(index);
    }

    static CharmListCell createHeaderCell(CharmListViewSkin skin, boolean fromView) {
        return skin.createHeaderCell(fromView);
    }

    /**
     * Any change to the header list triggers a full reset and reload, whatever kind of change it
     * is.
     */
    static void headersChanged(CharmListViewSkin skin, ListChangeListener.Change change) {
        skin.resetState();
        skin.reloadHeaders();
    }

    static void headerIndexChanged(CharmListViewSkin skin, ObservableValue observable, Number oldValue, Number newValue) {
        if (newValue.intValue() >= 0) {
            skin.updateHeaderCell(newValue.intValue());
        }
    }

    static void floatingHeaderMoved(CharmListViewSkin skin, PseudoClass pseudoClass, ObservableValue observable, Number oldValue, Number newValue) {
        skin.floatingHeader.pseudoClassStateChanged(pseudoClass, newValue.doubleValue() < 0.0);
    }

    static Double viewportWidth(CharmListViewSkin skin) {
        return skin.listView.getWidth() - skin.scrollBarWidth.get() - skin.listView.getPadding().getLeft() - skin.listView.getPadding().getRight();
    }

    static void itemsChanged(CharmListViewSkin skin, ObservableValue observable, ObservableList oldValue, ObservableList newValue) {
        skin.resetState();
        skin.reloadHeaders();
    }

    static void headersFunctionChanged(CharmListViewSkin skin, ObservableValue observable, Function oldValue, Function newValue) {
        skin.resetState();
        skin.reloadHeaders();
    }

    static void comparatorChanged(CharmListViewSkin skin, ObservableValue observable, Comparator oldValue, Comparator newValue) {
        skin.resetState();
        skin.reloadHeaders();
    }

    static void headerComparatorChanged(CharmListViewSkin skin, ObservableValue observable, Comparator oldValue, Comparator newValue) {
        skin.resetState();
        skin.reloadHeaders();
    }

    /**
     * Installing a new CellFactory instance makes the inner list build new cells, which read the
     * view's current factories.
     */
    static void cellFactoryChanged(CharmListViewSkin skin, CharmListView view, ObservableValue observable, Callback oldValue, Callback newValue) {
        skin.listView.setCellFactory(new CellFactory(skin, view));
        view.requestLayout();
    }

    static void headerCellFactoryChanged(CharmListViewSkin skin, CharmListView view, ObservableValue observable, Callback oldValue, Callback newValue) {
        skin.listView.setCellFactory(new CellFactory(skin, view));
        skin.headerCell = (CharmListCell) newValue.call(view);
        view.requestLayout();
        skin.updateHeaderCell(skin.headerIndex.get());
    }

    static void placeholderChanged(CharmListViewSkin skin, ObservableValue observable, Node oldValue, Node newValue) {
        skin.listView.setPlaceholder(newValue);
    }

    static void mousePressed(CharmListViewSkin skin, MouseEvent event) {
        skin.pressedScreenY = event.getScreenY();
    }

    /**
     * A release 10 px or more from the press is consumed and leaves pressedScreenY set, so the
     * following click is consumed too and then clears it. For example, a press at 200 and a
     * release at 212 swallow both events; a release at 205 passes and clears the press.
     */
    static void mouseEventFiltered(CharmListViewSkin skin, MouseEvent event) {
        if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED) || event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
            if (skin.pressedScreenY != -1 && Math.abs(event.getScreenY() - skin.pressedScreenY) >= 10) {
                event.consume();
                if (!event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                    return;
                }
            }
            skin.pressedScreenY = -1;
        }
    }
}
