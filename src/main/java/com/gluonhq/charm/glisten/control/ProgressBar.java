package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.ProgressBarSkin;

import javafx.scene.control.Skin;

/**
 * The ProgressBar control is used to visually indicate the current progress of a particular operation.
 * The progressProperty defines the percentage that the ProgressBar control should render. If the 
 * ProgressBar progress is set to a number less than 0, it will be rendered in an indeterminate state. 
 * A numbers greater than 0 and less than or equal to 1 will render a proportional value filled determinate 
 * progress bar.
 * <p><b>Examples</b></p>
 * 
 * <pre><code>
 * ProgressBar inderterminateProgressBar = new ProgressBar();
 * // inderterminate progress bar
 * inderterminateProgressBar.setProgress(-1);
 * //determinate progress bar
 * ProgressBar determinateProgressBar = new ProgressBar();
 * determinateProgressBar.setProgress(0.5);
 * </code></pre>
 */
public class ProgressBar extends javafx.scene.control.ProgressIndicator {

    /**
     * Creates a new ProgressBar.
     */
    public ProgressBar() {
        // setAll drops the "progress-indicator" class added by the superclass, so only
        // progress-bar rules apply. The inherited default progress is indeterminate until
        // setProgress is called.
        getStyleClass().setAll("progress-bar");
    }

    /**
     * Uses its own skin instead of the ProgressIndicator skin.
     */
    @Override protected Skin<?> createDefaultSkin() {
        return new ProgressBarSkin(this);
    }
}
