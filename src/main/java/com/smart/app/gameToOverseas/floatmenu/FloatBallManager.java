/*
 * Builds the ball's frame and the hidden menu row once in the constructor, then places both
 * directly in the activity's decor view. Callers add items, call build to make their icons, and
 * then call show. show attaches the views only once and places them through updateLayout. hide
 * closes the menu before hiding the ball.
 */
package com.smart.app.gameToOverseas.floatmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smart.app.gameToOverseas.floatmenu.floatball.FloatBall;
import com.smart.app.gameToOverseas.floatmenu.menu.FloatMenuItem;
import com.smart.app.gameToOverseas.floatmenu.menu.MenuSize;
import com.smart.app.gameToOverseas.widget.DraggableFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a FloatBall over the activity's window. Tapping the ball opens or closes a row of the menu
 * items' icons beside it; tapping an icon runs the item and closes the menu. The first tap on the
 * ball tells the callback to hide its guide.
 */
public class FloatBallManager {

    public interface Callback {
        void hideGuideMask();
    }

    private final Activity activity;
    private final FloatBall floatBall;
    private final MenuSize menuSize;
    private final List<FloatMenuItem> menuItems = new ArrayList<>();
    private final FrameLayout ballLayout;
    private final LinearLayout menuLayout;
    private Callback callback;

    public FloatBallManager(Activity activity, FloatBall floatBall) {
        this(activity, floatBall, null);
    }

    public FloatBallManager(Activity activity, FloatBall floatBall, MenuSize menuSize) {
        this.activity = activity;
        this.floatBall = floatBall;
        this.menuSize = menuSize;
        // A draggable ball sits in a DraggableFrameLayout; otherwise it sits in a plain
        // FrameLayout.
        ballLayout = floatBall.isDraggable() ? new DraggableFrameLayout(activity, null) : new FrameLayout(activity);
        ImageView ball = new ImageView(activity);
        ball.setImageDrawable(floatBall.getIcon());
        ball.setOnClickListener(v -> onBallClick());
        ballLayout.addView(ball, new FrameLayout.LayoutParams(floatBall.getSize(), floatBall.getSize()));
        menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setVisibility(View.GONE);
    }

    public FloatBallManager addMenuItem(FloatMenuItem item) {
        menuItems.add(item);
        return this;
    }

    /**
     * Makes the menu's icons from the items added so far.
     */
    public void build() {
        menuLayout.removeAllViews();
        for (FloatMenuItem item : menuItems) {
            ImageView icon = new ImageView(activity);
            icon.setImageDrawable(item.getIcon());
            icon.setOnClickListener(v -> {
                // The menu closes before the item runs, so an item that opens a screen leaves no
                // menu showing.
                dismissMenu();
                item.onClick();
            });
            // Width 0 with weight 1 splits the menu evenly; three icons in a 300 px menu are 100
            // px each.
            menuLayout.addView(icon, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void onBallClick() {
        // Runs on every tap of the ball, whether or not a menu opens.
        if (callback != null) {
            callback.hideGuideMask();
        }
        // Without a MenuSize the menu row is never added to the window, so there is nothing to
        // toggle.
        if (menuSize == null || menuItems.isEmpty()) {
            return;
        }
        menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A null parent means the views are not attached yet; later calls only make the ball
        // visible.
        if (ballLayout.getParent() == null) {
            decor.addView(ballLayout);
            if (menuSize != null) {
                decor.addView(menuLayout);
            }
            updateLayout();
        }
        ballLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        dismissMenu();
        ballLayout.setVisibility(View.GONE);
    }

    public void dismissMenu() {
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Places the ball at its corner and the menu to its right.
     */
    public void updateLayout() {
        int size = floatBall.getSize();
        FrameLayout.LayoutParams ballParams = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
        ballParams.topMargin = floatBall.getOffset();
        ballLayout.setLayoutParams(ballParams);
        if (menuSize != null) {
            FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(menuSize.width, menuSize.height, Gravity.LEFT | Gravity.TOP);
            // The menu begins where the ball ends, so for example a 120 px ball puts it 120 px
            // from the left.
            menuParams.leftMargin = size;
            // Centres the menu on the ball: ball 120, menu 80 and offset 200 give 200 + 20 = 220.
            // A taller menu rises above the ball.
            menuParams.topMargin = floatBall.getOffset() + (size - menuSize.height) / 2;
            menuLayout.setLayoutParams(menuParams);
        }
    }
}
