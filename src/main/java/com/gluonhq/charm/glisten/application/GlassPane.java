package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * The pane laid over the whole application that holds its layers, each sized to the scene.
 */
public class GlassPane extends Pane {

    private final ObservableList<Layer> layers = FXCollections.observableArrayList();

    GlassPane() {
        // Clicks on empty areas pass through to the views below.
        setPickOnBounds(false);
        layers.addListener((ListChangeListener<Layer>) change -> {
            while (change.next()) {
                // The children mirror the layer list, removals before additions within each
                // change.
                getChildren().removeAll(change.getRemoved());
                getChildren().addAll(change.getAddedSubList());
            }
        });
    }

    /**
     * The layers of the application; a layer is seen while it shows.
     *
     * @return the layers
     */
    public ObservableList<Layer> getLayers() {
        return layers;
    }

    @Override
    protected void layoutChildren() {
        for (Node layer : getChildren()) {
            // Every layer, shown or not, is sized to the whole pane.
            layer.resizeRelocate(0, 0, getWidth(), getHeight());
        }
    }
}
