package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.ChipSkin;
import com.sun.javafx.css.StyleManager;
import javafx.css.converter.StringConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.CssMetaData;
import javafx.css.PseudoClass;
import javafx.css.StyleOrigin;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.StyleableStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;

/**
 * The Chip class defines a discrete visual entity which represents an
 * action, response, or piece of information. Chips are a resolvable way for
 * people to enter information and should reflect meaningful information about
 * the entity they represent. It is composed of three fundamental parts:
 * <ul>
 * <li>a text identifier
 * <li>an optional image
 *  <li>a clickable deletable button
 * </ul>
 *
 * <p>
 * <b>Examples</b>
 * </p>
 * An input chip:
 * <pre>
 * {@code
 * Chip chip = new Chip();
 * chip.setText("foo");
 * chip.setGraphic(new Image(imageUrl));
 * chip.setDeletable(true);
 * }
 * </pre>
 * <img src="/com/gluonhq/charm/glisten/chip/chip.png">
 *
 * <p>
 * In Glisten, the use of Chips is supported in text input components through the use of the TokenField
 * </p>
 * @see TokenField
 */
public class Chip extends Control {
    
    /**
     * Keeps the :deletable pseudo-class in step with the value so that CSS can style deletable
     * chips.
     */
    private BooleanProperty deletable = new SimpleBooleanProperty(this, "deletable") {

        @Override protected final void invalidated() {
            pseudoClassStateChanged(deletablePseudoClass, get());
        }
    };

    /**
     *
     * @return the deletable property
     */
    public final BooleanProperty deletableProperty() {
        return deletable;
    }

    /**
     * Sets whether this chip is deletable.
     *
     * The default is false
     *
     * @param value true if the chip is deletable
     */
    public final void setDeletable(boolean value) {
        deletable.set(value);
    }

    /**
     *
     * @return true if this chip is deletable
     */
    public final boolean isDeletable() {
        return deletable.get();
    }

    private StringProperty text = new SimpleStringProperty(this, "text");

    /**
     * The text property.
     *
     * @return the text property
     */
    public final StringProperty textProperty() {
        return text;
    }

    /**
     * Sets the text used by the chip.
     *
     * @param value the text to use
     */
    public final void setText(String value) {
        text.setValue(value);
    }

    /**
     *
     * @return the text used by the chip.
     */
    public final String getText() {
        return text.getValue();
    }

    private final ObjectProperty<EventHandler<ActionEvent>> onDeleteAction = new SimpleObjectProperty<>(this, "onDeleteAction");

    /**
     * Sets the action to perform when the delete button is clicked
     *
     * @param value the action to perform
     */
    public final void setOnDeleteAction(EventHandler<ActionEvent> value) {
        onDeleteAction.set(value);
    }

    /**
     *
     * @return the action that is performed when the delete button is clicked
     */
    public final EventHandler<ActionEvent> getOnDeleteAction() {
        return onDeleteAction.get();
    }

    /**
     *
     * @return the delete button action
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onDeleteActionProperty() {
        return onDeleteAction;
    }

    /**
     * Exposed to CSS through graphicCssMetaData, whose styleable property is imageUrl rather than
     * this one. Any non-null image turns on the :has-graphic pseudo-class.
     */
    private final StyleableObjectProperty<Image> graphic = new StyleableObjectProperty<Image>() {
        @Override
        public CssMetaData getCssMetaData() {
            return graphicCssMetaData; 
        }
        @Override
        public Object getBean() {
            return Chip.this;
        }
        @Override
        public String getName() {
            return "graphic"; 
        }
        @Override
        protected void invalidated() {
            pseudoClassStateChanged(hasGraphicPseudoClass, get() != null);
        }
    };
    
    /**
     *
     * @return the image associated with this chip
     */
    public final StyleableObjectProperty<Image> graphicProperty() {
        return graphic;
    }
    /**
     * Sets the image to use with the chip
     *
     * @param value the image to use
     */
    public final void setGraphic(Image value) {
        graphic.setValue(value);
    }

    /**
     *
     * @return the image associated with the chip
     */
    public final Image getGraphic() {
        return graphic.getValue();
    }

    /**
     * Instantiates a chip with empty text and that is not deletable
     */
    public Chip() {
        this("", false);
    }

    /**
     * Instantiates a chip with the given text
     *
     * @param text the text to display in the chip
     */
    public Chip(String text) {
        this(text, false);
    }

    /**
     * Instantiates a chip
     *
     * @param text the text to display
     * @param deletable true if the chip is deletable
     */
    public Chip(String text, boolean deletable) {
        setText(text);
        // Default is false, so passing false changes nothing and :deletable stays off.
        setDeletable(deletable);
        
        // setAll leaves "chip" as the only style class.
        getStyleClass().setAll("chip");
    }
    
    @Override protected Skin<?> createDefaultSkin() {
        return new ChipSkin(this);
    }

    private static final PseudoClass deletablePseudoClass = PseudoClass.getPseudoClass("deletable");
    private static final PseudoClass hasGraphicPseudoClass = PseudoClass.getPseudoClass("has-graphic");
    
    /**
     * -fx-graphic carries an image URL as a String; it is applied through imageUrl, which turns it
     * into an Image.
     */
    private static final CssMetaData<Chip,String> graphicCssMetaData =
        new CssMetaData<Chip,String>("-fx-graphic",
                StringConverter.getInstance()) {

            @Override 
            public StyleableProperty getStyleableProperty(Chip chip) {
                return chip.imageUrl;
            }
            
            @Override
            public boolean isSettable(Chip chip) {
                // CSS may set the graphic only while it is null or not bound.
                return ((chip.graphic.get() == null || !chip.graphic.isBound()));
            }
        };
    
    /**
     * Bridges the CSS URL string and the graphic Image. It stores no URL of its own: get() reads
     * the URL of the current graphic.
     */
    private StyleableStringProperty imageUrl = new StyleableStringProperty() {
        private StyleOrigin currentOrigin = StyleOrigin.USER;
        
        @Override
        public void applyStyle(StyleOrigin newOrigin, String value) {
            // Holds the CSS origin while super.applyStyle runs invalidated, so the graphic is
            // styled with that same origin. It is then reset to USER so that later non-CSS changes
            // count as user changes.
            currentOrigin = newOrigin;
            if (graphic == null || !graphic.isBound()) {
                super.applyStyle(newOrigin, value);
            }
            currentOrigin = StyleOrigin.USER;
        }
        
        @Override
        protected void invalidated() {
            // Clear the graphic if imageUrl is set to null
            String newUrl = super.get();
            if (newUrl == null) {
                ((StyleableProperty)graphicProperty()).applyStyle(currentOrigin, null);
                return;
                
            } else {
                Image image = graphicProperty().get();
                // The graphic already shows this URL, so no reload.
                if (image != null && newUrl.equals(image.getUrl())) {
                    return;
                }                
            }
            // Image comes from the StyleManager cache. If it is null the current graphic is left
            // as it is.
            Image newImage = StyleManager.getInstance().getCachedImage(newUrl);
            if (newImage != null) {
                ((StyleableProperty)graphicProperty()).applyStyle(currentOrigin, newImage);
            }
        }
        
        @Override public String get() {
            Image image = getGraphic();
            if (image != null) {
               return image.getUrl();
            }
            return null;
        }
        
        // Reports the graphic's origin, so the CSS cascade sees how the image itself was set.
        @Override public StyleOrigin getStyleOrigin() {
            if (graphic != null) {
                return ((StyleableProperty)graphic).getStyleOrigin();
            }
            return null;
        }
        
        @Override public Object getBean() {
            return Chip.this;
        }
        
        @Override public String getName() {
            return "imageUrl";
        }
        
        @Override public CssMetaData<Chip, String> getCssMetaData() {
            return graphicCssMetaData;
        }
        
    };
    
    /**
     * Control's metadata plus the single -fx-graphic entry, built once and unmodifiable.
     */
    private static final List<CssMetaData<? extends Styleable, ?>> classCssMetaData;
    static {
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(Control.getClassCssMetaData());
        Collections.addAll(styleables, graphicCssMetaData);
        classCssMetaData = Collections.unmodifiableList(styleables);    
    }
    
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return classCssMetaData;
    }
    
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }

}
