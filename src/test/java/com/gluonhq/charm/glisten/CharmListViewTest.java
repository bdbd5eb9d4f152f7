/*
 * Checks how CharmListView lays out items under header rows and how it follows list changes, cell
 * factories, comparators, a placeholder and scrolling. rows reads the visible cells back from the
 * scene graph in index order. waitForRows polls until those texts equal the expected list, because
 * the view updates after each change rather than during it. Changes are made on the JavaFX thread
 * through onFx.
 */
package com.gluonhq.charm.glisten;

import com.gluonhq.FxTestSupport;
import com.gluonhq.charm.glisten.control.CharmListCell;
import com.gluonhq.charm.glisten.control.CharmListView;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.util.StringConverter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.gluonhq.FxTestSupport.onFx;
import static com.gluonhq.FxTestSupport.showInView;
import static com.gluonhq.FxTestSupport.waitUntil;

/**
 * Job 12: the rows of a CharmListView, grouped under headers.
 */
public class CharmListViewTest {

    @BeforeAll
    static void startToolkit() {
        FxTestSupport.startToolkit();
    }

    /** The texts of the rows shown, top to bottom; called on the JavaFX thread. */
    private static List<String> rows(CharmListView<?, ?> list) {
        // A cell whose bottom edge is not more than one pixel below the list's top counts as
        // scrolled out and is dropped.
        double top = list.localToScene(list.getLayoutBounds()).getMinY();
        return list.lookupAll(".list-cell").stream()
                .filter(node -> node instanceof ListCell && node.isVisible()
                        && node.localToScene(node.getLayoutBounds()).getMaxY() > top + 1)
                .map(node -> (ListCell<?>) node)
                .filter(cell -> !cell.isEmpty() && cell.getIndex() >= 0)
                .sorted(Comparator.comparingInt(ListCell::getIndex))
                .map(ListCell::getText)
                .collect(Collectors.toList());
    }

    private static void waitForRows(CharmListView<?, ?> list, List<String> expected) throws Exception {
        waitUntil("rows " + expected, () -> rows(list).equals(expected));
    }

    /** A custom cell showing its item behind a prefix. */
    private static final class PrefixCell extends CharmListCell<String> {
        private final String prefix;

        PrefixCell(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            // Used for header cells too, which receive an item rather than the key: with the
            // prefix # the D group shows # Date.
            setText(empty ? null : prefix + item);
        }
    }

    @Test
    void groupsOrdersAndFollowsItems() throws Exception {
        ObservableList<String> items = FXCollections.observableArrayList("Banana", "apple", "Cherry", "Avocado", "Blueberry");
        CharmListView<String, String> list = new CharmListView<>(items);
        // Groups by first letter upper-cased, so apple and Avocado share group A.
        list.setHeadersFunction(fruit -> fruit.substring(0, 1).toUpperCase());
        // Reverse natural order within a group puts lowercase before uppercase, because a is
        // greater than A, so apple comes before Avocado, while Blueberry comes before Banana.
        list.setComparator(Comparator.reverseOrder());
        // Headers are also reversed, giving C, B, A.
        list.setHeaderComparator(Comparator.reverseOrder());
        list.setConverter(new StringConverter<String>() {
            @Override
            public String toString(String key) {
                // Turns a header key into its row text, so C shows as Letter C; fromString drops
                // the seven characters of the prefix.
                return "Letter " + key;
            }

            @Override
            public String fromString(String text) {
                return text.substring(7);
            }
        });
        list.setPlaceholder(new Label("No fruit"));
        showInView(list);
        waitForRows(list, List.of("Letter C", "Cherry", "Letter B", "Blueberry", "Banana", "Letter A", "apple", "Avocado"));

        onFx(() -> {
            items.add("Date");
            items.remove("Banana");
        });
        // Adding Date makes a new group D at the top, and removing Banana leaves Blueberry alone
        // in group B.
        waitForRows(list, List.of("Letter D", "Date", "Letter C", "Cherry", "Letter B", "Blueberry", "Letter A", "apple", "Avocado"));

        onFx(() -> {
            list.setCellFactory(view -> new PrefixCell("- "));
            list.setHeaderCellFactory(view -> new PrefixCell("# "));
        });
        // With custom factories, header rows no longer show the converter's text but the first
        // item of their group behind the # prefix.
        waitForRows(list, List.of("# Date", "- Date", "# Cherry", "- Cherry", "# Blueberry", "- Blueberry", "# apple", "- apple", "- Avocado"));

        onFx(() -> list.setHeaderComparator(Comparator.naturalOrder()));
        // Natural header order puts A first, while items within each group stay reversed.
        waitForRows(list, List.of("# apple", "- apple", "- Avocado", "# Blueberry", "- Blueberry", "# Cherry", "- Cherry", "# Date", "- Date"));

        onFx(items::clear);
        // Clearing every item shows the placeholder and leaves no rows.
        waitUntil("placeholder shown", () -> list.lookup(".placeholder") != null && list.lookup(".placeholder").isVisible()
                && rows(list).isEmpty());
    }

    @Test
    void scrollsToItemsAndHeadersUnderAFloatingHeader() throws Exception {
        ObservableList<String> items = FXCollections.observableArrayList();
        for (int i = 0; i < 60; i++) {
            // Zero-padded numbers, for example Item 07, so substring(5, 6) gives the tens digit
            // and each of the six groups holds ten items.
            items.add(String.format("Item %02d", i));
        }
        CharmListView<String, String> list = new CharmListView<>(items);
        list.setHeadersFunction(item -> item.substring(5, 6));
        showInView(list);
        waitUntil("rows shown", () -> !rows(list).isEmpty());
        onFx(() -> list.setCellFactory(view -> new PrefixCell("- ")));
        // Header rows keep the default cell and show a bare digit, while every item row must carry
        // the prefix, which shows that the new factory reached the cells already on screen.
        waitUntil("a cell factory set while shown in every row", () -> rows(list).stream().allMatch(row -> row.matches("\\d|- Item \\d\\d")));

        onFx(() -> list.scrollTo("Item 25"));
        Label floating = (Label) onFx(() -> list.lookup(".floating-header"));
        // After scrolling, Item 24 and Item 25 are expected as the first two rows counted, with
        // the floating label visible over them showing their group, 2.
        waitUntil("item under the floating header of its group", () -> rows(list).subList(0, 2).equals(List.of("- Item 24", "- Item 25"))
                && floating.isVisible() && "2".equals(floating.getText()));

        onFx(() -> list.scrollToHeader("Item 35"));
        // Scrolling to the header of the group of Item 35 puts header 3 on top, followed by that
        // group's first item, Item 30.
        waitUntil("group 3 header on top", () -> rows(list).subList(0, 2).equals(List.of("3", "- Item 30")));
    }
}
