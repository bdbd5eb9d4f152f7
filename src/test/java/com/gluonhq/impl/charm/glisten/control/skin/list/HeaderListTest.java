/*
 * Checks HeaderList, a view of an ObservableList that puts a header entry before each run of
 * source items sharing a key, with getHeaderIndices marking those positions in a BitSet. The
 * header entry repeats the first item of its run, so a run of n items takes n+1 positions. The
 * cases are an empty source, one group, no key function, and a source change that splits a run.
 */
package com.gluonhq.impl.charm.glisten.control.skin.list;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of the header list: a header before each run of items with the same key.
 */
public class HeaderListTest {

    /**
     * charAt(0) throws on an empty string, so every source string here has at least one character.
     */
    private static final Function<String, Character> FIRST_LETTER = s -> s.charAt(0);

    private static BitSet bits(int... indices) {
        BitSet bits = new BitSet();
        for (int index : indices) {
            bits.set(index);
        }
        return bits;
    }

    @Test
    void emptyListAndOneGroup() {
        ObservableList<String> source = FXCollections.observableArrayList();
        HeaderList<String, Character> empty = new HeaderList<>(source, FIRST_LETTER);
        assertTrue(empty.isEmpty());
        assertTrue(empty.getHeaderIndices().isEmpty());

        HeaderList<String, Character> oneGroup = new HeaderList<>(FXCollections.observableArrayList("ant", "ape"), FIRST_LETTER);
        // Both items share the key a, so one header, a copy of the first item, sits at 0.
        assertEquals(List.of("ant", "ant", "ape"), oneGroup);
        assertEquals(bits(0), oneGroup.getHeaderIndices());

        // With a null key function no headers are added and the list equals its source.
        HeaderList<String, Character> noHeaders = new HeaderList<>(FXCollections.observableArrayList("ant", "bee"), null);
        assertEquals(List.of("ant", "bee"), noHeaders);
        assertTrue(noHeaders.getHeaderIndices().isEmpty());
    }

    @Test
    void changedKeyStartsAHeaderAndTheListFollowsItsSource() {
        ObservableList<String> source = FXCollections.observableArrayList("ant", "ape", "bee");
        HeaderList<String, Character> headers = new HeaderList<>(source, FIRST_LETTER);
        assertEquals(List.of("ant", "ant", "ape", "bee", "bee"), headers);
        // The a run takes positions 0 to 2, and the header of bee is at 3.
        assertEquals(bits(0, 3), headers.getHeaderIndices());

        List<String> seen = new ArrayList<>();
        // Each change adds the whole list as it stands, so seen matching headers below means one
        // change was fired, after the headers had been rebuilt.
        headers.addListener((ListChangeListener<String>) change -> seen.addAll(change.getList()));
        source.set(1, "cat");
        assertEquals(List.of("ant", "ant", "cat", "cat", "bee", "bee"), headers);
        // Replacing the second item with cat splits the runs into a, c and b of two positions
        // each, so headers sit at 0, 2 and 4.
        assertEquals(bits(0, 2, 4), headers.getHeaderIndices());
        assertEquals(headers, seen);
        source.clear();
        // Clearing the source empties both the list and the header bits.
        assertTrue(headers.isEmpty() && headers.getHeaderIndices().isEmpty());
    }
}
