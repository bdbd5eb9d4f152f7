/*
 * Puts Glisten controls and Charm skins on a live JavaFX scene and checks what each skin builds,
 * how it follows property changes, and how it handles clicks and typed keys. Skin parts are found
 * by CSS style-class lookups. Each test builds its controls, shows them with showInView, then
 * reads or changes scene state through onFx. Layout, CSS, animations and the CSS graphic complete
 * after the call that starts them, so those results are waited for with waitUntil rather than
 * asserted at once. The toolkit is started once, before any test of the class runs.
 */
package com.gluonhq.charm.glisten;

import com.gluonhq.FxTestSupport;
import com.gluonhq.charm.glisten.control.Avatar;
import com.gluonhq.charm.glisten.control.Chip;
import com.gluonhq.charm.glisten.control.NavigationDrawer;
import com.gluonhq.charm.glisten.control.ProgressBar;
import com.gluonhq.charm.glisten.control.ProgressIndicator;
import com.gluonhq.charm.glisten.control.TextField;
import com.gluonhq.charm.glisten.control.ToggleButtonGroup;
import com.gluonhq.impl.charm.connect.view.glisten.GlistenAuthenticationView;
import com.gluonhq.impl.charm.listview.CharmButtonSkin;
import com.gluonhq.impl.charm.listview.CharmToggleButtonSkin;
import com.gluonhq.impl.charm.listview.HeaderDialog;
import com.gluonhq.impl.charm.listview.ToggleSwitchSkin;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Line;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.gluonhq.FxTestSupport.click;
import static com.gluonhq.FxTestSupport.onFx;
import static com.gluonhq.FxTestSupport.showInView;
import static com.gluonhq.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 13 to 20: the controls on screen, each through its default skin.
 */
public class ControlsTest {

    /**
     * Kept as an external URL string so the same text can go into a CSS url(...) and into new
     * Image; the chip test compares the Avatar's image URL with it. If the resource is missing,
     * getResource returns null and class initialization fails with a NullPointerException, so
     * every test in the class fails.
     */
    private static final String IMAGE_URL = GlistenAuthenticationView.class.getResource("password.png").toExternalForm();

    @BeforeAll
    static void startToolkit() {
        // JUnit runs this once for the class, and @BeforeAll needs the method to be static.
        FxTestSupport.startToolkit();
    }

    private static Bounds sceneBounds(Node node) throws Exception {
        // Converts layout bounds to scene coordinates inside onFx so the positions are read after
        // layout. Only the header dialog test uses it, to compare the vertical order of two nodes.
        return onFx(() -> node.localToScene(node.getLayoutBounds()));
    }

    @Test
    void chipShowsTextAvatarAndFiresDelete() throws Exception {
        // Only this chip gets true as its second argument, and it is the one whose .cross node is
        // clicked below. The styled chip is built without it.
        Chip chip = new Chip("Tag", true);
        Chip styled = new Chip("Styled");
        // The graphic of this chip comes only from the -fx-graphic CSS property, so it appears
        // after a CSS pass rather than at once; hence the waitUntil below.
        styled.setStyle("-fx-graphic: url(\"" + IMAGE_URL + "\");");
        List<String> deleted = new ArrayList<>();
        // Records the text of the event's source, so the final assertion checks both that exactly
        // one delete event fired and that it came from this chip.
        chip.setOnDeleteAction(e -> deleted.add(((Chip) e.getSource()).getText()));
        showInView(new VBox(chip, styled));

        assertEquals("Tag", onFx(() -> ((Label) chip.lookup(".label")).getText()));
        Image image = new Image(IMAGE_URL);
        onFx(() -> chip.setGraphic(image));
        // A graphic given as an Image must reach an Avatar inside the skin as the same instance,
        // not as a copy.
        assertSame(image, onFx(() -> ((Avatar) chip.lookup(".avatar")).getImage()));
        waitUntil("CSS graphic applied", () -> styled.getGraphic() != null && styled.lookup(".avatar") != null);
        assertEquals(IMAGE_URL, onFx(() -> ((Avatar) styled.lookup(".avatar")).getImage().getUrl()));
        // prefHeight(-1) asks for the height with no width constraint; a chip must be at least as
        // tall as its avatar.
        assertTrue(onFx(() -> styled.prefHeight(-1) >= styled.lookup(".avatar").prefHeight(-1)), "a chip is as high as its avatar");

        Node cross = onFx(() -> chip.lookup(".cross"));
        // Waits for a nonzero width so the click has a laid-out node to land on.
        waitUntil("delete button laid out", () -> cross.getLayoutBounds().getWidth() > 0);
        click(cross);
        assertEquals(List.of("Tag"), deleted);
    }

    @Test
    void navigationDrawerSelectsClickedItemAndFiresHeader() throws Exception {
        NavigationDrawer.Item inbox = new NavigationDrawer.Item("Inbox");
        NavigationDrawer.Item sent = new NavigationDrawer.Item("Sent");
        NavigationDrawer.Header header = new NavigationDrawer.Header("Ada", "ada@example.com");
        // One header, one footer and two items. The selection rules below need at least two items.
        NavigationDrawer drawer = new NavigationDrawer(header, new NavigationDrawer.Footer("v1"),
                FXCollections.observableArrayList(inbox, sent));
        List<String> actions = new ArrayList<>();
        header.setOnAction(e -> actions.add("header"));
        showInView(drawer);
        // Items get their size in a later layout pass, so the height of the last item shows that
        // the drawer is laid out.
        waitUntil("drawer laid out", () -> sent.getLayoutBounds().getHeight() > 0);
        assertEquals("ada@example.com", onFx(() -> ((Label) header.lookup(".subtitle")).getText()));
        // The descendant selector reaches the title label inside the footer, not the one in the
        // header.
        assertEquals("v1", onFx(() -> ((Label) drawer.lookup(".footer .title")).getText()));

        click(inbox);
        // Clicking a second item must move the selection. The assertions below check that it is
        // single: only the last clicked item stays selected.
        click(sent);
        assertSame(sent, drawer.getSelectedItem());
        assertTrue(sent.isSelected());
        assertFalse(inbox.isSelected());
        // The header fires its own onAction when clicked, separately from item selection.
        click(header);
        assertEquals(List.of("header"), actions);
    }

    @Test
    void progressBarFollowsProgressAnimatesAndTakesColor() throws Exception {
        ProgressBar bar = new ProgressBar();
        bar.setProgress(0.25);
        bar.setPrefWidth(200);
        // The -fx-color style is expected to become the stroke of the fill line, which is checked
        // later against Color.RED.
        bar.setStyle("-fx-color: red;");
        ProgressBar indeterminate = new ProgressBar();
        indeterminate.setPrefWidth(200);
        showInView(new VBox(bar, indeterminate));
        Line track = (Line) onFx(() -> bar.lookup(".track"));
        Line fill = (Line) onFx(() -> bar.lookup(".bar"));
        // The skin draws the track and the fill as Line shapes, and endX stays 0 until layout, so
        // a positive endX means the lines have been placed.
        waitUntil("bar laid out", () -> track.getEndX() > 0);
        double trackLength = track.getEndX() - track.getStartX();
        // The fill length is progress times track length, within 2 pixels; a 200-pixel track gives
        // about 50 pixels at 0.25.
        assertEquals(0.25 * trackLength, fill.getEndX() - fill.getStartX(), 2);

        onFx(() -> bar.setProgress(0.75));
        // Checked right after setProgress, with no wait, so the skin must move the fill as soon as
        // the property changes rather than on a later pulse.
        assertEquals(0.75 * trackLength, fill.getEndX() - fill.getStartX(), 2);
        assertEquals(Color.RED, fill.getStroke());

        Line moving = (Line) onFx(() -> indeterminate.lookup(".bar"));
        double start = onFx(moving::getStartX);
        // With no progress set the bar is indeterminate, and its .bar line must move over time.
        waitUntil("indeterminate bar moves", () -> moving.getStartX() != start);

        // The indeterminate bar draws a second .bar line; the element at index 1 of lookupAll is
        // treated as that one.
        Line second = onFx(() -> (Line) indeterminate.lookupAll(".bar").toArray()[1]);
        waitUntil("second bar drawn", () -> second.getEndX() > 0);
        onFx(() -> indeterminate.setProgress(0.05));
        // Leaving the indeterminate state must stop the motion. The first line's length must equal
        // the new progress, for example 10 pixels at 0.05 on a 200-pixel track, and the second
        // line must collapse to zero length. Both bars have the same preferred width, so the track
        // length of the first bar applies here.
        waitUntil("only the progress shown", () -> Math.abs(moving.getEndX() - moving.getStartX() - 0.05 * trackLength) < 2
                && second.getEndX() == second.getStartX());
    }

    @Test
    void progressIndicatorArcFollowsProgressSpinsAndTakesRadius() throws Exception {
        ProgressIndicator determinate = new ProgressIndicator();
        determinate.setProgress(0.5);
        ProgressIndicator spinning = new ProgressIndicator();
        showInView(new HBox(determinate, spinning));
        Arc arc = (Arc) onFx(() -> determinate.lookup(".spinner"));
        // Arc lengths are negative, meaning clockwise, at -360 times progress: 0.5 gives -180.
        waitUntil("arc shows half the progress", () -> arc.getLength() == -180);
        onFx(() -> determinate.setProgress(0.25));
        // 0.25 gives -90, and it is checked at once, so the arc follows progress without waiting
        // for layout.
        assertEquals(-90, arc.getLength());

        Arc spinner = (Arc) onFx(() -> spinning.lookup(".spinner"));
        double angle = onFx(spinner::getStartAngle);
        // The indicator with no progress must keep changing its start angle.
        waitUntil("spins", () -> spinner.getStartAngle() != angle);

        onFx(() -> determinate.radiusProperty().set(30));
        assertEquals(30, arc.getRadiusX());
        // The arc radius follows the radius property at once, but the control's width, at least
        // the 60-pixel diameter, arrives only after layout.
        waitUntil("resized", () -> determinate.getWidth() >= 60);
    }

    @Test
    void textFieldFloatsTextAndCountsToMaxLength() throws Exception {
        TextField field = new TextField();
        field.floatTextProperty().set("Name");
        field.maxLengthProperty().set(5);
        // A button comes first so the field does not start out focused; the move of the float
        // label is then caused by the requestFocus call.
        showInView(new VBox(new Button("elsewhere"), field));
        // The Glisten field wraps a JavaFX TextField carrying the text-field style class, and key
        // events go to that inner control.
        javafx.scene.control.TextField inner = (javafx.scene.control.TextField) onFx(() -> field.lookup(".text-field"));
        Label floatLabel = (Label) onFx(() -> field.lookup(".float"));
        Label counter = (Label) onFx(() -> field.lookup(".counter"));

        onFx(inner::requestFocus);
        // When focused, the float text moves up, which gives it a negative translateY.
        waitUntil("float text moved up", () -> floatLabel.getTranslateY() < 0);

        onFx(() -> {
            for (char c : "Lovelace".toCharArray()) {
                // Typed one KEY_TYPED event per character, eight characters against a maximum of
                // 5.
                inner.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
        });
        assertEquals("Lovelace", field.getText());
        // Input beyond maxLength is not cut off: the counter shows typed/maximum as 8/5, and the
        // field gets the overflow pseudo-class.
        assertEquals("8/5", counter.getText());
        assertTrue(field.getPseudoClassStates().contains(PseudoClass.getPseudoClass("overflow")));
    }

    @Test
    void toggleButtonGroupSelectsByType() throws Exception {
        ToggleButton a = new ToggleButton("A");
        ToggleButton b = new ToggleButton("B");
        ToggleButton c = new ToggleButton("C");
        ToggleButtonGroup group = new ToggleButtonGroup(a, b, c);
        showInView(group);

        click(a);
        click(b);
        // The default selection is single, so clicking b deselects a.
        assertEquals(List.of(false, true, false), List.of(a.isSelected(), b.isSelected(), c.isSelected()));

        onFx(() -> group.getToggles().remove(c));
        // Removing a toggle also removes its button from the group's .container box.
        assertFalse(onFx(() -> ((HBox) group.lookup(".container")).getChildren().contains(c)));
        onFx(() -> c.setSelected(true));
        // Selecting a removed toggle must no longer deselect the others, so b stays selected.
        assertTrue(b.isSelected(), "a removed toggle no longer takes part");

        onFx(() -> group.setSelectionType(SelectionMode.MULTIPLE));
        click(a);
        // In MULTIPLE mode a click adds to the selection instead of replacing it.
        assertEquals(List.of(true, true), List.of(a.isSelected(), b.isSelected()));

        onFx(() -> {
            group.setSelectionType(SelectionMode.SINGLE);
            // setAll with the same toggles reports a replace change. The group must handle it so
            // that a later removal still detaches a.
            group.getToggles().setAll(a, b); // a replace that keeps both toggles
            group.getToggles().remove(a);
            a.setSelected(false);
            // a is already selected from the MULTIPLE step, so it is cleared and set again to
            // produce a fresh selection change. b staying selected shows that a no longer takes
            // part.
            a.setSelected(true);
        });
        assertTrue(b.isSelected(), "a toggle removed after a replace no longer takes part");
    }

    @Test
    void buttonSkinsRippleAndToggleSwitchToggles() throws Exception {
        Button button = new Button("Press");
        // The Charm skins are set explicitly on plain JavaFX controls so these skins, and not the
        // default ones, are exercised.
        button.setSkin(new CharmButtonSkin(button));
        ToggleButton toggle = new ToggleButton("Toggle");
        toggle.setSkin(new CharmToggleButtonSkin(toggle));
        ToggleButton toggleSwitch = new ToggleButton();
        toggleSwitch.setSkin(new ToggleSwitchSkin(toggleSwitch));
        List<String> fired = new ArrayList<>();
        button.setOnAction(e -> fired.add("pressed"));
        showInView(new VBox(button, toggle, toggleSwitch));

        click(button);
        assertEquals(List.of("pressed"), fired);
        // A press adds a node with the ripple style class to the skin.
        assertTrue(onFx(() -> button.lookup(".ripple") != null), "the press shows a ripple");
        click(toggle);
        assertTrue(toggle.isSelected());
        assertTrue(onFx(() -> toggle.lookup(".ripple") != null));

        Node thumb = onFx(() -> toggleSwitch.lookup(".thumb"));
        Node track = onFx(() -> toggleSwitch.lookup(".track"));
        // Both widths are needed to compute the end position of the thumb.
        waitUntil("switch laid out", () -> thumb.getLayoutBounds().getWidth() > 0 && track.getLayoutBounds().getWidth() > 0);
        click(thumb);
        assertTrue(toggleSwitch.isSelected());
        // The thumb travels the track width minus its own width; for example, a 40-pixel track and
        // a 20-pixel thumb give 20 pixels.
        double end = track.getLayoutBounds().getWidth() - thumb.getLayoutBounds().getWidth();
        // The move is animated, so this waits until the thumb is within 1 pixel of the end.
        waitUntil("thumb moved to the end of the track", () -> Math.abs(thumb.getTranslateX() - end) < 1);
        click(thumb);
        assertFalse(toggleSwitch.isSelected());
        waitUntil("thumb moved back", () -> thumb.getTranslateX() == 0);
        click(track, 0.75);
        // The fraction argument places the click along the track: a click on the right half
        // selects the switch, and one on the left half deselects it, whatever the current state.
        assertTrue(toggleSwitch.isSelected(), "the track's right half switches on");
        click(track, 0.25);
        assertFalse(toggleSwitch.isSelected(), "the track's left half switches off");
    }

    @Test
    void headerDialogShowsHeaderOverContent() throws Exception {
        Label header = new Label("Title");
        Label content = new Label("Body");
        HeaderDialog dialog = new HeaderDialog(header, content);
        showInView(dialog);
        // The dialog adds the header style class to the header node it is given.
        assertTrue(header.getStyleClass().contains("header"));
        // In scene coordinates the bottom of the header must not be below the top of the content.
        assertTrue(sceneBounds(header).getMaxY() <= sceneBounds(content).getMinY());
        // The content must be a direct child of the dialog, not wrapped in another node.
        assertSame(dialog, content.getParent());
    }
}
