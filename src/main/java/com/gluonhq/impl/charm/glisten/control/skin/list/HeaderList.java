package com.gluonhq.impl.charm.glisten.control.skin.list;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableListBase;

/**
 * The rows of a {@code CharmListView}: its sorted items, with a header entry before each run of
 * items that have the same key. The header entry is the run's first item; the positions of
 * the headers are kept in a BitSet. Without a headers function, the rows are the items alone.
 * The list follows the changes of its source.
 *
 * @param <T> the type of the items
 * @param <K> the type of the header keys
 */
public class HeaderList<T, K> extends ObservableListBase<T> {

    private final ObservableList<T> source;
    private final Function<? super T, K> headersFunction;
    private final List<T> rows = new ArrayList<>();
    private final BitSet headerIndices = new BitSet();

    public HeaderList(ObservableList<T> source, Function<? super T, K> headersFunction) {
        this.source = source;
        this.headersFunction = headersFunction;
        rebuild();
        // Every source change rebuilds all rows. Listeners see it as the removal of all old rows
        // followed by the addition of all new ones.
        source.addListener((ListChangeListener<T>) change -> {
            // The copy must be taken before rebuild(), which clears rows in place, because the
            // remove event has to carry the old rows.
            final List<T> oldRows = new ArrayList<>(rows);
            rebuild();
            beginChange();
            // Empty ranges are left out, so an empty list before or after the change reports only
            // the other half.
            if (!oldRows.isEmpty()) {
                nextRemove(0, oldRows);
            }
            if (!rows.isEmpty()) {
                nextAdd(0, rows.size());
            }
            endChange();
        });
    }

    /**
     * Returns the positions of the header entries.
     *
     * @return the header positions
     */
    public BitSet getHeaderIndices() {
        // The same BitSet is returned every time, and each rebuild clears and refills it.
        return headerIndices;
    }

    private void rebuild() {
        rows.clear();
        headerIndices.clear();
        // Runs are found by adjacency only. Keys A, B, A give three headers, and the items are not
        // sorted here.
        K previousKey = null;
        for (T item : source) {
            if (headersFunction != null) {
                final K key = headersFunction.apply(item);
                // The first item always opens a header, even when its key is null. Keys A, A, B
                // give rows a1, a1, a2, b1, b1 with headers at {0, 3}.
                if (rows.isEmpty() || !Objects.equals(key, previousKey)) {
                    headerIndices.set(rows.size());
                    rows.add(item);
                }
                previousKey = key;
            }
            rows.add(item);
        }
    }

    @Override
    public T get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
