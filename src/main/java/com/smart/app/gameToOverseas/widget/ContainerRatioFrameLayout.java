/*
 * Sizes a FrameLayout to a fixed width-to-height proportion, read at construction from a "W:H" or
 * "W" string. onMeasure replaces one of the incoming measure specs with an exact size worked out
 * from the other, then hands both to FrameLayout, so children are measured against the corrected
 * bounds. Touch dispatch passes through unchanged. Along the way the view records where each
 * gesture went down and whether the finger has left the touch slop.
 */
package com.smart.app.gameToOverseas.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.app.gameToOverseas.R;
import log.Logger;

/**
 * 按宽高比（如 "16:9"）测量尺寸的容器。
 */
public final class ContainerRatioFrameLayout extends FrameLayout {

    /**
     * Distance in pixels that the finger must travel from the down point before dispatchTouchEvent
     * sets moved.
     */
    private final float touchSlop;
    private String positionId = "";

    public ContainerRatioFrameLayout(Context context) {
        this(context, null);
    }

    private float widthRatio;
    private float heightRatio;

    public ContainerRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The ratio comes from the frameRatio attribute. If it is absent or empty,
        // both parts stay 0 and onMeasure measures normally.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartInfoRatioFrameLayout);
        String ratioStr = a.getString(R.styleable.SmartInfoRatioFrameLayout_frameRatio);
        if (!TextUtils.isEmpty(ratioStr)) {
            // "16:9" splits into two parts, giving 16 and 9. "2" gives one part, read as 2:1. Text
            // that is not a number makes Float.parseFloat throw, and three or more parts are
            // rejected.
            String[] split = ratioStr.split(":");
            switch (split.length) {
                case 1:
                    widthRatio = Float.parseFloat(split[0]);
                    heightRatio = 1.0f;
                    break;
                case 2:
                    widthRatio = Float.parseFloat(split[0]);
                    heightRatio = Float.parseFloat(split[1]);
                    break;
                default:
                    throw new IllegalArgumentException("are you ok?");
            }
        }
        // The TypedArray goes back to the framework once the one attribute has been read.
        a.recycle();
    }

    public ContainerRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ContainerRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private float downX;
    private float downY;
    private boolean moved;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each ACTION_DOWN clears the flag, so it only describes the current gesture.
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop
                        || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
        }
        // Every event still goes to super, so the bookkeeping above never changes which child
        // receives it.
        return super.dispatchTouchEvent(ev);
    }


    public float getHeightRatio() {
        return heightRatio;
    }

    public float getSizeRatio() {
        // Width over height: 16:9 gives about 1.78. onMeasure only calls this after checking that
        // both parts are nonzero.
        return widthRatio / heightRatio;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    @Override
    protected void onAttachedToWindow() {
        // Attach and detach are only logged under a debug tag, and no layout state changes.
        Logger.debug("jiating", "RatioFrameLayout..onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug("jiating", "RatioFrameLayout..onDetachedFromWindow");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (widthRatio != 0 && heightRatio != 0) {
            float sizeRatio = getSizeRatio();
            ViewGroup.LayoutParams params = getLayoutParams();
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Both sides exact, 16:9: for 1080×800, 1080 / 1.78 = 607.5 fits under 800, so the
            // height becomes exactly 607 (the cast truncates). For 1080×500 it does not fit, so
            // the width becomes 500 × 1.78 ≈ 888. If neither fits, both specs stay as given.
            if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT
                    && params.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && widthMode == MeasureSpec.EXACTLY
                    && heightMode == MeasureSpec.EXACTLY) {

                // 比较两种模式下的高宽，哪个放得下，就选哪个
                float selectHeight = (float) widthSize / sizeRatio;
                if (selectHeight <= heightSize) {
                    heightMeasureSpec = MeasureSpec
                            .makeMeasureSpec((int) selectHeight, MeasureSpec.EXACTLY);
                } else {
                    float selectWidth = heightSize * sizeRatio;
                    if (selectWidth <= widthSize) {
                        widthMeasureSpec = MeasureSpec
                                .makeMeasureSpec((int) selectWidth, MeasureSpec.EXACTLY);
                    }
                }
            }
            // 宽固定，高wrap_content时
            else if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT
                    && widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // Only the width is fixed, so the height follows from it and the parent's height
                // limit is dropped: 720 wide at 16:9 gives 405.
                float height = (float) widthSize / sizeRatio;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
            } else if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                // 高固定，宽wrap_content时
                float width = (float) heightSize * sizeRatio;
                // The mirror case: 405 high at 16:9 gives a width of 720.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
            }
        }

        // FrameLayout measures the children and sets this view's size from the possibly replaced
        // specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }
}
