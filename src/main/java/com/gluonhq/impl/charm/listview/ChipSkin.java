/*
 * Skin for a chip, laid out left to right as an optional avatar image, a label bound to the chip's
 * text and an optional delete cross inside a container. The constructor builds the children from
 * the chip's current graphic and deletable values. Registered listeners then add or remove the
 * avatar and the container when those properties change. layoutChildren and the size methods test
 * the same two values, so placement and size match the children present. Min and max sizes both
 * equal the pref size, so a parent layout can neither stretch nor shrink the chip.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.Avatar;
import com.gluonhq.charm.glisten.control.Chip;

import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

public class ChipSkin extends SkinBase<Chip> {

	/**
	 * The container wraps the delete icon and is the node added or removed as deletable changes;
	 * it carries the cross-container style class.
	 */
	final StackPane container = new StackPane();
	private final Label deleteIcon = new Label();
	private final Label label = new Label();
	/**
	 * Created even when there is no graphic, so the graphic listener only has to set the image and
	 * reattach it.
	 */
	Avatar avatar = new Avatar();

	public ChipSkin(final Chip chip) {
		super(chip);

		label.textProperty().bind(chip.textProperty());

		container.getChildren().add(deleteIcon);
		
		// Each child's position is set explicitly in layoutChildren, so the order in the children
		// list only affects painting order.
		if (chip.getGraphic() != null){
			avatar.setImage(chip.getGraphic());
			getChildren().add(avatar);
		}
		getChildren().add(label);
		if(chip.isDeletable())
			getChildren().add(container);

		container.getStyleClass().add("cross-container");	
		deleteIcon.getStyleClass().add("cross");

		// A press on the cross fires the chip's onDeleteAction with the chip as source; with no
		// handler set, the press does nothing. The skin never removes the chip itself.
		deleteIcon.setOnMousePressed((MouseEvent t) -> {
			EventHandler<ActionEvent> handler = chip.getOnDeleteAction();
			if (handler != null)
				handler.handle(new ActionEvent(getSkinnable(),null));
		});
		
		registerChangeListener(chip.deletableProperty(), ov -> {
			if(chip.isDeletable()){
				getChildren().add(container);
			}else{
				getChildren().remove(container);
			}
			
		});
		
		
		// The contains check keeps the avatar from being added twice when one image replaces
		// another.
		registerChangeListener(chip.graphicProperty(), ov -> {
			Image graphic = chip.getGraphic();
			if(graphic!=null){
				avatar.setImage(graphic);
				if(!getChildren().contains(avatar))
				getChildren().add(avatar);
			}else{
				getChildren().remove(avatar);
			}	
		});

	}

	@Override
	protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
		Chip chip = getSkinnable();
		
		double topY;
		double leftX = contentX;
		
		// The avatar sits at the content origin, and the label starts after it only when a graphic
		// is set, matching when the avatar is a child.
		if (chip.getGraphic() != null) {
			avatar.setLayoutX(contentX);
			avatar.setLayoutY(contentY);
			leftX += snapPosition(avatar.prefWidth(-1));
		}

		label.setLayoutX(leftX);
		// The label is vertically centred. With contentHeight 32 and a label pref height of 16,
		// topY is contentY + 8.
		topY = contentY + (contentHeight - label.prefHeight(-1))/2;
		label.setLayoutY(snapPosition(topY));
		label.resize(snapSize(label.prefWidth(-1)), snapSize(label.prefHeight(-1)));
		leftX += snapPosition(label.prefWidth(-1));

		// The cross container starts right after the label, centred the same way. The icon and the
		// container are both sized to their pref sizes.
		if(chip.isDeletable()){
			container.setLayoutX(leftX);
			topY = contentY + (contentHeight - container.prefHeight(-1))/2;
			container.setLayoutY(snapPosition(topY));
			deleteIcon.resize(snapSize(deleteIcon.prefWidth(-1)), snapSize(deleteIcon.prefHeight(-1)));
			container.resize(snapSize(container.prefWidth(-1)), snapSize(container.prefHeight(-1)));
		}

	}

	@Override
	protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		// Min size reuses the pref size, so the chip cannot be squeezed below its content.
		final double minWidth = computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
		return minWidth;
	}

	@Override
	protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		final double minHeight = computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
		return minHeight;
	}

	@Override
	protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		// The width is the sum of the parts present plus the left and right insets. With insets of
		// 8, an avatar of 24, a label of 40 and a cross of 16, the result is 96.
		double w = 0f;

		final Chip chip = getSkinnable();

		if ((!chip.isDeletable() && chip.getGraphic() == null)) {
			w = leftInset + label.prefWidth(-1) + rightInset;
		} else if (chip.isDeletable() && chip.getGraphic() == null) {
			w = leftInset + label.prefWidth(-1) + container.prefWidth(-1) + rightInset;
		} else if (!chip.isDeletable()) {
			w = leftInset + avatar.prefWidth(-1) + label.prefWidth(-1) + rightInset;
		} else{
			w = leftInset + avatar.prefWidth(-1) + label.prefWidth(-1) + container.prefWidth(-1) + rightInset;
		}

		return w;
	}

	@Override
	protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		// The height is the tallest part present plus the top and bottom insets. With a label of
		// 16 and an avatar of 24, the result is 24 plus the insets.
		double h = 0f;

		final Chip chip = getSkinnable();

		h = label.prefHeight(-1);
		double childHeight = 0f;

		if ((chip.isDeletable() && chip.getGraphic() == null)) {
			childHeight = container.prefHeight(-1);
			h = Math.max(childHeight, h);
		}
		else if((chip.isDeletable() && chip.getGraphic() != null)){
			childHeight = container.prefHeight(-1);
			h = Math.max(childHeight, h);
			childHeight = avatar.prefHeight(-1);
			h = Math.max(childHeight, h);
		}	
		else if (chip.getGraphic() != null) {
			childHeight = avatar.prefHeight(-1);
			h = Math.max(childHeight, h);
		}
		h = topInset + h + bottomInset;

		return h;
	}

	@Override
	protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		final double maxWidth = computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);

		return maxWidth;
	}

	@Override
	protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset,
			double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
		// Adds no CSS properties of its own and returns the class-level metadata from SkinBase.
		return getClassCssMetaData();
	}

}
