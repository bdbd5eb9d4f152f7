/*
 * A glass-pane layer that shows any content in a scroll pane placed relative to an owner node. The
 * content is held by a ContentView whose content property is exposed here, and the layer's
 * preferred width is passed on to it. show() does nothing while the layer is already showing.
 * Otherwise it marks a pending reveal, and the next layoutChildren() while showing sizes the
 * scroll pane to its preferred size, places it using autoFix and verticalOffset, and starts the
 * fade-in once.
 */
package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.impl.charm.listview.ContentView;
import com.gluonhq.impl.charm.glisten.control.skin.util.popup.HeaderList;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;

public class PopupView extends Layer {

    final ContentView content;
    private final ScrollPane scrollPane;
    private final Node ownerNode;

    public PopupView(Node ownerNode) {
        this.ownerNode = ownerNode;
        content = new ContentView();
        this.scrollPane = content.getScrollPane();

        getChildren().add(scrollPane);

        // Without an application instance, the layer is built but not added to any glass pane.
        MobileApplication app = MobileApplication.getInstance();
        if (app != null) {
            app.getGlassPane().getLayers().add(this);
        }

        getStyleClass().setAll("popup-view");
        
        this.prefWidthProperty().addListener((observable, oldValue, newValue) ->
                content.setPrefWidth(newValue.doubleValue()));
    }
    
    public PopupView(Node ownerNode, Node content) {
        this(ownerNode);
        setContent(content);
    }
    
    /**
     * This returns the ContentView's own property, so binding to it acts directly on the
     * ContentView.
     */
    public final ObjectProperty<Node> contentProperty() {return content.contentProperty();}
    
    public final void setContent(Node value) {content.setContent(value);}
    
    public final Node getContent() {return content.getContent();}
    
    private final DoubleProperty verticalOffset = new SimpleDoubleProperty(0.0);

    public final void setVerticalOffset(double value) {
        verticalOffset.setValue(value);
    }

    public double getVerticalOffset() {
        return verticalOffset.getValue();
    }
    public DoubleProperty verticalOffsetProperty() {
        return verticalOffset;
    }

    /**
     * Whether the popup location is auto-fixed when it is positioned relative to the owner node.
     */
    
    public final void setAutoFix(boolean enable) {
        autoFixProperty().set(enable);
    }

    public final boolean isAutoFix() {return autoFixProperty().get() ;}

    public final BooleanProperty autoFixProperty() {return autoFix;}

    private final BooleanProperty  autoFix = new SimpleBooleanProperty(true);


    @Override
    public void show() {
        // This guard stops a repeated show() from re-arming the fade while the popup is visible.
        if (isShowing()) {
            return;
        }
        pendingReveal = true;
        scrollPane.setVisible(true);
        super.show();
    }

    @Override
    public void hide() {
        // layoutChildren returns early while hidden, so the flag set here carries over to the next
        // show.
        pendingReveal = true;
        super.hide();
    }

    @Override
    public void layoutChildren() {
        if (!isShowing()) {
            return;
        }
        final double prefWidth = scrollPane.prefWidth(-1);
        final double prefHeight = scrollPane.prefHeight(prefWidth);
        scrollPane.resize(prefWidth, prefHeight);
        // autoFix defaults to true and verticalOffset to 0.0. With those defaults, placement
        // matches MenuPopupView's fixed arguments.
        Point2D location = HeaderList.computeLocation(ownerNode, scrollPane, isAutoFix(), getVerticalOffset());
        scrollPane.relocate(location.getX(), location.getY());

        if (pendingReveal) {
            // The flag is cleared before fading, so fadeIn runs once per reveal even though layout
            // runs many times.
            pendingReveal = false;
            scrollPane.setOpacity(0.0);
            content.fadeIn();
        }
    }
    private boolean pendingReveal = false;
}
