/*
 * A centered spinner image that rotates one full turn per second while this layout is visibly
 * shown. The constructor builds the image and its repeating animator once. onVisibilityAggregated
 * then starts or cancels that one animator as the visibility reported by the system changes.
 */
package com.smart.app.gameToOverseas.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smart.app.game.gameHall.R;

public class LoadingBgView extends FrameLayout {

    private boolean active = false;
    private final ImageView spinner;
    private Animator spinAnimator;

    public LoadingBgView(Context context) {
        this(context, null);
    }

    public LoadingBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LoadingBgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        spinner = new ImageView(context);
        spinner.setImageResource(R.drawable.lwsv_loading);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(spinner, lp);

        // Rotation runs 0 to 360 over 1000 ms and restarts from 0 each cycle. The linear
        // interpolator keeps the speed constant, with no pause where one turn meets the next.
        ObjectAnimator animator = ObjectAnimator.ofFloat(spinner, "rotation", 0.0F, 360.0F).setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        this.spinAnimator = animator;
    }

    /**
     * Spins while the view is shown, and stops when it is hidden or detached.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // The flag follows the latest aggregated visibility, and the animator is started or
        // cancelled to match.
        active = isVisible;
        if (active) {
            spinAnimator.start();
        } else {
            spinAnimator.cancel();
        }
    }
}
