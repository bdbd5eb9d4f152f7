/*
 * Skin for a dropdown button: a container showing the selected item's text and an arrow region,
 * which opens a menu popup when pressed. The control's item list is mirrored into an internal
 * Menu. Each item gets an action handler that makes it the control's selected item. The handlers
 * map keeps each handler per item, so removing the item can detach exactly that handler. A
 * listener on the selected item refreshes the label. Sizes follow the container, and max size
 * equals pref size.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.DropdownButton;
import com.gluonhq.charm.glisten.layout.layer.MenuPopupView;

import java.util.HashMap;

import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class DropdownButtonSkin extends SkinBase<DropdownButton> {

	final Menu menu;
	final MenuPopupView popup;
	final HBox container;
	private final Label selectedLabel = new Label();
	private final Region arrow = new Region();
	/**
	 * Holds each item's action handler so that removeEventHandler receives the same instance that
	 * was added.
	 */
	final HashMap<MenuItem, EventHandler<ActionEvent>> handlers = new HashMap<MenuItem, EventHandler<ActionEvent>>();

	public DropdownButtonSkin(DropdownButton db) {
		super(db);
		container = new HBox();
		menu = new Menu();
		popup = new MenuPopupView(container, menu);
		container.getStyleClass().add("container");
		arrow.getStyleClass().add("arrow");

		// Mirrors the items already present; later additions and removals arrive through the list
		// listener below.
		addMenuItems();

		// One Change can hold several sub-changes, and next() steps through each. For a
		// replacement both branches run, additions first.
		db.getItems().addListener((ListChangeListener.Change<? extends MenuItem> c) -> {
			while (c.next()) {
				if (c.wasAdded()) {
					menu.getItems().addAll(c.getAddedSubList());
					for (MenuItem mi : c.getAddedSubList()) {
						EventHandler<ActionEvent> eh = new EventHandler<ActionEvent>() {

							@Override
							public void handle(ActionEvent t) {
								getSkinnable().setSelectedItem(mi);
							}
						};
						mi.addEventHandler(ActionEvent.ACTION, eh);
						handlers.put(mi, eh);
					}
				}
				if (c.wasRemoved()) {
					menu.getItems().removeAll(c.getRemoved());
					for (MenuItem mi : c.getRemoved()) {
						// Looks up the handler stored when the item was added and detaches it.
						EventHandler<ActionEvent> eh = handlers.get(mi);
						mi.removeEventHandler(ActionEvent.ACTION, eh);
						handlers.remove(mi);
					}
				}
			}
		});

		container.setAlignment(Pos.CENTER);
		container.getChildren().addAll(selectedLabel, arrow);
		getChildren().add(container);

		// Shows the current selection; the listener below only reacts to later changes.
		if (db.getSelectedItem() != null) {
			showSelectedItem(db.getSelectedItem());
		}

		db.selectedItemProperty().addListener((ObservableValue<? extends MenuItem> observable, MenuItem oldItem, MenuItem newItem) -> {
			showSelectedItem(db.getSelectedItem());
		});

		// The popup width is set from the container's current width on every press, so the menu
		// matches the button as it is drawn at that moment.
		container.setOnMousePressed((MouseEvent t) -> {
			popup.setPrefWidth(container.getBoundsInLocal().getWidth());
			popup.show();
		});
	}
	
	private void addMenuItems() {
		for (final MenuItem mi : getSkinnable().getItems()) {
			menu.getItems().add(mi);
			EventHandler<ActionEvent> eh = new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent t) {
					getSkinnable().setSelectedItem(mi);
				}

			};
			mi.addEventHandler(ActionEvent.ACTION, eh);
			handlers.put(mi, eh);
		}
	}

	final void showSelectedItem(MenuItem selectedItem) {
		// A null selection shows empty text.
		selectedLabel.setText(selectedItem == null ? "" : selectedItem.getText());
	}

	@Override
	protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		// The width is the container's pref width plus the horizontal insets; the height is
		// computed the same way with the vertical insets.
		double prefWidth = container.prefWidth(height);
		double w = leftInset + prefWidth + rightInset;
		return w;
	}

	@Override
	protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		double prefHeight = container.prefHeight(width);
		return topInset + prefHeight + bottomInset;
	}

	@Override
	protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

}
