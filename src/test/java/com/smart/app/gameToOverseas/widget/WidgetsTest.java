/*
 * Robolectric tests for the app's custom widgets. Each test puts a widget on a freshly set-up
 * Activity, runs the main looper so layout and posted work finish, and then checks the result.
 * Some tests call measure() directly and compare sizes. Others send synthetic touch sequences
 * through the content root and check translations, label colours, visibility or recorded clicks.
 * The helpers share two pieces of state: the activity, rebuilt before every test, and the clicks
 * list that click listeners fill.
 */
package com.smart.app.gameToOverseas.widget;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.app.game.gameHall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's own widgets, laid out on an activity's screen and touched there. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;
    /**
     * JUnit builds a new test instance for every test method, so this list starts empty in each
     * test. Listeners passed as clicks::add record the view that was clicked.
     */
    private final List<View> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so content views are
        // attached to a window and receive layout and touch.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a one-attribute set so a widget's constructor can read a custom attribute such as a
     * ratio string.
     */
    private static AttributeSet attribute(int id, String value) {
        return Robolectric.buildAttributeSet().addAttribute(id, value).build();
    }

    private static void idle(long millis) {
        // Runs queued main-looper tasks while advancing the fake clock, so requested layouts,
        // posted clicks and animations take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> T show(T view, int width, int height) {
        activity.setContentView(view, new LayoutParams(width, height));
        // Without this idle the layout pass hasn't run yet and getWidth() or getLeft() would still
        // read 0.
        idle(10);
        return view;
    }

    /** Touches the screen at the x, y pairs: down at the first, moves, up at the last. */
    private void gesture(float... xy) {
        // Events enter at the content frame, so coordinates are relative to its top-left and
        // travel down the hierarchy like real touches.
        View screen = activity.findViewById(android.R.id.content);
        for (int i = 0; i < xy.length; i += 2) {
            // For example, gesture(50,50, 70,60, 90,60, 90,60) sends DOWN(50,50), MOVE(70,60),
            // MOVE(90,60), UP(90,60). Two pairs give a DOWN and an UP; a single pair would send
            // only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The event time is the array index in milliseconds, so times rise through the gesture
            // and the whole gesture spans only a few milliseconds.
            MotionEvent event = MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        // The long idle lets posted click callbacks and any settling animation finish before the
        // test asserts.
        idle(1000);
    }

    private static String measure(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        // Returns "WxH" so a single assertEquals checks both dimensions.
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    private ContainerRatioFrameLayout ratioFrame(String ratio) {
        ContainerRatioFrameLayout frame =
                new ContainerRatioFrameLayout(activity, attribute(R.attr.frameRatio, ratio));
        // measure() is called on this frame with no parent, so it is given layout params directly.
        frame.setLayoutParams(new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        return frame;
    }

    @Test
    public void ratioFrameMeasuresToItsRatio() {
        ContainerRatioFrameLayout frame = ratioFrame("16:9");
        // For 16:9 the expected result is the largest box within the specs that keeps the ratio,
        // with fractions dropped. 500×16/9 = 888.9 gives 888, 1600×9/16 = 900, 1080×9/16 = 607.5
        // gives 607, and 900×16/9 = 1600.
        assertEquals("888x500", measure(frame, exactly(1000), exactly(500)));
        assertEquals("1600x900", measure(frame, exactly(1600), exactly(1000)));
        assertEquals("1080x607", measure(frame, exactly(1080), atMost(2000)));
        assertEquals("1600x900", measure(frame, atMost(2000), exactly(900)));
    }

    @Test
    public void ratioFrameReadsWidthAloneAndRefusesThreeParts() {
        // A single number is expected to act as width over height, so "2" turns 300 wide into 150
        // high. A three-part ratio is expected to fail in the constructor.
        assertEquals("300x150", measure(ratioFrame("2"), exactly(300), atMost(1000)));
        assertThrows(IllegalArgumentException.class, () -> ratioFrame("4:3:1"));
    }

    @Test
    public void ratioImageSizesOneSideFromTheOtherAndRelaysOutOnSetRatio() {
        RatioImageView image = new RatioImageView(activity, attribute(R.attr.ratio, "0.5"));
        show(image, 300, WRAP_CONTENT);
        // With ratio 0.5 the height is expected to be width × ratio, so 300 × 0.5 = 150.
        assertEquals(150, image.getHeight());
        // FrameLayout params are used because setContentView places the image inside a
        // FrameLayout.
        image.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, 60));
        idle(10);
        // With a fixed height of 60 and wrapped width, the width is expected to be 60 / 0.5 = 120.
        // After setRatio(0.25) it is expected to be 60 / 0.25 = 240, once the idle lets the
        // relayout run.
        assertEquals(120, image.getWidth());
        image.setRatio(0.25f);
        idle(10);
        assertEquals(240, image.getWidth());
    }

    private DraggableFrameLayout draggable(boolean clickableChild) {
        DraggableFrameLayout layout = new DraggableFrameLayout(activity, null);
        View child = new View(activity);
        if (clickableChild) {
            child.setOnClickListener(clicks::add);
        }
        layout.addView(child, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        return show(layout, 100, 100);
    }

    @Test
    public void draggableFollowsDragWhetherOrNotChildTakesTouch() {
        for (boolean clickableChild : new boolean[]{false, true}) {
            DraggableFrameLayout layout = draggable(clickableChild);
            gesture(50, 50, 70, 60, 90, 60, 90, 60);
            // The translation is expected to follow the finger from DOWN(50,50) to UP(90,60),
            // giving 40 and 10, whether or not the child consumes touches.
            assertEquals(40f, layout.getTranslationX(), 0f);
            assertEquals(10f, layout.getTranslationY(), 0f);
        }
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void draggableLetsTapThroughToClickableChild() {
        DraggableFrameLayout layout = draggable(true);
        // A movement of 2 and 1 pixels is expected to stay a tap: it reaches the child's listener
        // and leaves the layout in place.
        gesture(50, 50, 52, 51);
        assertEquals(1, clicks.size());
        assertEquals(0f, layout.getTranslationX(), 0f);
    }

    /** The selected labels (red) and the slider's offset, e.g. "大@80.0". */
    private static String selected(DraggableRadioGroup group) {
        StringBuilder red = new StringBuilder();
        // Child 0 is the slider, whose translationX is reported, so only children from index 1 are
        // labels. A label counts as selected when its text colour is red.
        for (int i = 1; i < group.getChildCount(); i++) {
            TextView label = (TextView) group.getChildAt(i);
            if (label.getCurrentTextColor() == Color.RED) {
                red.append(label.getText());
            }
        }
        return red + "@" + group.getChildAt(0).getTranslationX();
    }

    @Test
    public void radioGroupSelectsByTapOnTickOrLabelAndBySetSelectIndex() {
        DraggableRadioGroup group = show(new DraggableRadioGroup(activity), 200, 100);
        group.setSelectIndex(1);
        group.setSelectIndex(4);
        group.setSelectIndex(-1);
        // The offsets seen in these tests are 0, 40, 80 and 120 for the four labels. Indices 4 and
        // -1 are expected to leave index 1 selected.
        assertEquals("标准@40.0", selected(group));
        gesture(160, 75, 160, 75);
        assertEquals("超大@120.0", selected(group));
        View small = group.getChildAt(1);
        // Tapping the centre of the first label's bounds is expected to select it just as a tap on
        // its tick does.
        float x = (small.getLeft() + small.getRight()) / 2f;
        float y = (small.getTop() + small.getBottom()) / 2f;
        gesture(x, y, x, y);
        assertEquals("小@0.0", selected(group));
    }

    @Test
    public void radioGroupSnapsDraggedSliderToNearestTick() {
        DraggableRadioGroup group = show(new DraggableRadioGroup(activity), 200, 100);
        group.setSelectIndex(0);
        // The finger moves 75 px, from x=40 to x=115. The closest of the offsets 0, 40, 80 and 120
        // is 80, so the slider is expected to land on 大.
        gesture(40, 75, 60, 75, 115, 75, 115, 75);
        assertEquals("大@80.0", selected(group));
    }

    @Test
    public void twoRadioGroupsKeepTheirOwnLabels() {
        LinearLayout screen = show(new LinearLayout(activity), 200, 200);
        DraggableRadioGroup first = new DraggableRadioGroup(activity);
        DraggableRadioGroup second = new DraggableRadioGroup(activity);
        screen.addView(first, 200, 100);
        screen.addView(second, 200, 100);
        idle(10);
        first.setSelectIndex(2);
        assertEquals("大@80.0", selected(first));
        // Selecting in the first group must not recolour or move anything in the second, so
        // selection state is expected to be per instance.
        assertEquals("@0.0", selected(second));
    }

    @Test
    public void blockInputLayoutKeepsTouchesFromViewsBehind() {
        FrameLayout screen = new FrameLayout(activity);
        View behind = new View(activity);
        behind.setOnClickListener(clicks::add);
        screen.addView(behind, 100, 100);
        // Added after the view behind, the blocker sits on top and gets the touch first. It is
        // expected to consume the touch so the click behind never fires.
        screen.addView(new BlockInputLinearLayout(activity), 100, 100);
        show(screen, 100, 100);
        gesture(50, 50, 50, 50);
        assertTrue(clicks.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadingViewSpinsOnlyWhileShown() {
        LoadingBgView loading = show(new LoadingBgView(activity), 100, 100);
        View spinner = loading.getChildAt(0);
        idle(250);
        float rotation = spinner.getRotation();
        assertTrue(rotation > 0);
        loading.setVisibility(View.GONE);
        idle(250);
        // After 250 ms the spinner must have turned. Once the view is GONE, another 250 ms must
        // leave the rotation exactly as it was.
        assertEquals(rotation, spinner.getRotation(), 0f);
    }

    /** The page when visible, then its visible parts by id name. */
    private String shown(ErrorPageView page) {
        StringBuilder shown = new StringBuilder(page.getVisibility() == View.VISIBLE ? "page" : "");
        for (int id : new int[]{R.id.loading_progress, R.id.loading_or_fail_tv, R.id.refresh}) {
            // findViewById's result is used unchecked, so the page must contain all three ids.
            if (page.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        return shown.toString();
    }

    @Test
    public void errorPageShowsLoadingThenErrorWithRefresh() {
        ErrorPageView page = show(new ErrorPageView(activity, null), 300, 300);
        page.showLoadingPage();
        assertEquals("page loading_progress", shown(page));
        page.showLoadErrorPage(clicks::add, "No network");
        assertEquals("page loading_or_fail_tv refresh", shown(page));
        TextView message = page.findViewById(R.id.loading_or_fail_tv);
        assertEquals("No network", message.getText().toString());
        // The listener passed to showLoadErrorPage is expected to be wired to the refresh view.
        page.findViewById(R.id.refresh).performClick();
        assertEquals(1, clicks.size());
    }

    @Test
    public void errorPageHidesOnlyTheLoadingPage() {
        ErrorPageView page = show(new ErrorPageView(activity, null), 300, 300);
        page.showLoadingPage();
        // With a null listener the refresh view is expected to stay hidden. hideLoadingPage is
        // then expected to leave an error page showing but hide a page that only shows loading.
        page.showLoadErrorPage(null, "Failed");
        page.hideLoadingPage();
        assertEquals("page loading_or_fail_tv", shown(page));
        page.showLoadingPage();
        page.hideLoadingPage();
        assertEquals(View.GONE, page.getVisibility());
    }
}
