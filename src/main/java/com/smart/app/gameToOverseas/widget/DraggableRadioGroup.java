/*
 * Draws a horizontal track with four evenly spaced tick marks, a label above each tick, and a
 * round slider that marks the chosen option. onLayout computes each option's tick position, hit
 * areas and slider offset, and fills the line array that dispatchDraw paints. onTouchEvent selects
 * an option on a tap. When the press starts on the option already selected, the slider can be
 * dragged instead, and it snaps to the nearest tick on release. setSelectIndexInternal does all
 * slider moves and label recoloring, and touches are refused while its animation runs.
 */
package com.smart.app.gameToOverseas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.app.game.gameHall.R;

import java.util.ArrayList;

import util.WindowHelper;
import log.Logger;

/**
 * 带可拖动滑块的单选组。
 */
public class DraggableRadioGroup extends FrameLayout {
    public interface OnSelectChangedListener {
    }

    /**
     * Per-option geometry, filled in by onLayout. pointF is the tick's point on the track,
     * clickRectF a square around it and tvRectF the label bounds. tickMarkTranslationX is the
     * slider offset that centers the slider on this tick.
     */
    public static class RadioOption {

        PointF pointF = new PointF();
        RectF clickRectF = new RectF();
        RectF tvRectF = new RectF();
        String text;
        int textSize;
        float tickMarkTranslationX;
        int index;
        TextView textView;

        public RadioOption(int index, String text, int textSize) {
            this.text = text;
            this.index = index;
            this.textSize = textSize;
        }

        public boolean hitTest(float x, float y) {

            // A press counts as hitting the option if it lands either near the tick or on its
            // label.
            return clickRectF.contains(x, y) || tvRectF.contains(x, y);
        }

        @Override
        public String toString() {
            return "RadioButton{" +
                    "pointF=" + pointF +
                    ", clickRectF=" + clickRectF +
                    ", tvRectF=" + tvRectF +
                    ", text='" + text + '\'' +
                    ", textSize=" + textSize +
                    ", tickMarkTranslationX=" + tickMarkTranslationX +
                    ", index=" + index +
                    '}';
        }
    }

    /**
     * Length of the track between the outer ticks, set in onLayout. It also bounds slider dragging
     * and the nearest-tick search.
     */
    private float trackWidth;
    private float tickLength;
    private float labelOffset;

    private Paint linePaint;
    private final float[] linePoints;
    private final ArrayList<Float> linePointList;

    /**
     * 按下时命中的选项
     */
    private RadioOption downButton;
    private boolean animating = false;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are painted before the children, so the slider and labels appear over the
        // track.
        canvas.drawLines(linePoints, linePaint);
        super.dispatchDraw(canvas);
    }

    /**
     * Each group has its own options, with their own labels and positions.
     */
    private final RadioOption[] options = new RadioOption[]{
            new RadioOption(0, "小", 14),
            new RadioOption(1,"标准", 18),
            new RadioOption(2,"大", 22),
            new RadioOption(3,"超大", 26),
    };

    private int horizontalPadding;
    private int touchSlop;

    private float downX;
    private ImageView slider;
    /**
     * -1 means nothing is selected yet. getRadioButton returns null for it, so the first selection
     * has no previous label to recolor.
     */
    private int selectIndex = -1;
    private float lineRatio = 0.25f;

    public DraggableRadioGroup(Context context) {
        this(context, null);
    }

    public DraggableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp on each side keeps the outer ticks, and the labels and slider centered on them,
        // inside the view.
        horizontalPadding = WindowHelper.dpToPx(context,40);
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.gray1));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        tickLength = WindowHelper.dpToPx(context,5);
        labelOffset = WindowHelper.dpToPx(context,10);

        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();

        slider = new ImageView(context);
        slider.setImageResource(R.drawable.lwsv_ic_slider);
        int sliderSize = WindowHelper.dpToPx(context,19);
        // The slider is added before the labels, so labels drawn later sit above it in child
        // order.
        addView(slider, new LayoutParams(sliderSize, sliderSize));

        for (int i = 0; i < options.length; ++i) {
            RadioOption option = options[i];
            option.textView = new TextView(context);
            option.textView.setTextColor(context.getResources().getColor(R.color.gray1));
            option.textView.setText(option.text);
            option.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.textSize);
            addView(option.textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        // The line array holds four coordinates per segment: one baseline plus one per tick, so (4
        // + 1) × 4 = 20 floats, matching what onLayout adds to linePointList.
        linePoints = new float[(options.length + 1) * 4];
        linePointList = new ArrayList<>((options.length + 1) * 4);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
    }

    /**
     * 返回坐标命中的选项，未命中时返回 null
     */
    private RadioOption findDownRadioButton(float x, float y) {
        // Options are checked in array order and the first match wins, so overlapping hit areas
        // favour the lower index.
        for (int i = 0; i < options.length; ++i) {
            RadioOption rb = options[i];
            Logger.debug("DraggableRadioGroup", "findDownRadioButton x:" + x +"y:" +  y + ",  " +  rb);
            if (rb.hitTest(x, y)) {
                return rb;
            }
        }
        return null;
    }


    /**
     * 寻找最接近 tx 的选项
     */
    private RadioOption findNearestRadioButton(float tx) {
        // minD starts at trackWidth, which no clamped slider position can exceed. The strict <
        // keeps the earlier option on a tie: with ticks at 0, 100, 200 and 300 and tx = 150, the
        // distances are 150, 50, 50 and 150, so index 1 is chosen.
        RadioOption nearest = options[0];
        float minD = trackWidth;
        for (int i = 0; i < options.length; ++i) {
            RadioOption b = options[i];
            Logger.debug("DraggableRadioGroup", "findNearestRadioButton b:" + b + ", tx:" + tx);
            float d = Math.abs(tx - b.tickMarkTranslationX);
            if (d < minD) {
                minD = d;
                nearest = b;
            }
        }
        return nearest;
    }

    private RadioOption getRadioButton(int index) {
        if (index >= 0 && index < options.length) {
            return options[index];
        }
        return null;
    }

    private boolean isSelectedButton(RadioOption button) {
        return button != null && button.index == selectIndex;
    }

    private void endAnimation() {
        animating = false;
    }

    private void setSelectIndexInternal(RadioOption option, boolean animation) {
        float tx = slider.getTranslationX();
        Logger.debug("DraggableRadioGroup", "setSelectIndexInternal " + option +", mSelectIndex:" + selectIndex + ", curTx:" + tx);

        // The slider only moves when it is off the target tick, so choosing the current option at
        // rest changes nothing visible.
        if (tx != option.tickMarkTranslationX) {
            if (animation) {
                // animating stays true until endAnimation runs at the end of the animation, and
                // onTouchEvent refuses events until then.
                animating = true;
                slider.animate()
                        .translationX(option.tickMarkTranslationX)
                        .setDuration(200)
                        .withEndAction(this::endAnimation)
                        .start();
            } else {
                slider.setTranslationX(option.tickMarkTranslationX);
            }
        }

        // Labels are recolored only on a real change: the previous one gray, the new one red.
        if (selectIndex != option.index) {
            RadioOption lastRb = getRadioButton(selectIndex);
            if (lastRb != null) {
                lastRb.textView.setTextColor(Color.GRAY);
            }
            option.textView.setTextColor(Color.RED);
            selectIndex = option.index;
        }
    }

    private boolean dragging = false;

    private void moveSlider(MotionEvent event) {
        // The finger's offset is added to the pressed option's tick, not to the slider's current
        // position, then clamped to the track. Pressing on tick 100 and moving 250 to the right
        // gives 350, which is clamped to 300.
        float dx = Math.round(event.getX()) - downX;
        float tx = downButton.tickMarkTranslationX;
        tx +=  dx;
        tx = Math.min(Math.max(.0f, tx), trackWidth);
        slider.setTranslationX(tx);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a DOWN during the animation means the rest of that gesture is not
        // delivered to this view.
        if (animating) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                // downButton is null when the press misses every option, and MOVE and UP then do
                // nothing.
                downButton = findDownRadioButton(x, y);
                downX = x;
                Logger.debug("DraggableRadioGroup", "onTouchEvent mDownRadioBtn:" + downButton);
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if (dragging) {
                    // 拖动滑块
                    moveSlider(event);
                } else if (isSelectedButton(downButton) && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    // 拖动滑块
                    moveSlider(event);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:{
                downButton = null;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (downButton != null) {
                    // A press on the selected option, dragged or just tapped, snaps the slider to
                    // whichever tick is nearest its current position.
                    if (isSelectedButton(downButton)) {
                        // 重新选择滑块
                        RadioOption minDRb = findNearestRadioButton(slider.getTranslationX());
                        Logger.debug("DraggableRadioGroup", "onTouchEvent nearestRb:" + minDRb);
                        setSelectIndexInternal(minDRb, true);
                    } else if (downButton.hitTest(x, y)) {
                        setSelectIndexInternal(downButton, true);
                    }
                }
                downButton = null;
                dragging = false;
                break;
            }
        }
        // Always true, so every event of the gesture keeps arriving here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int w = getWidth();
        int h = getHeight();
        // Example: a width of 500 with padding 100 gives trackWidth 300 and dx 100. The ticks then
        // sit at x 100, 200, 300 and 400, with slider offsets 0, 100, 200 and 300.
        trackWidth = w - horizontalPadding * 2;
        float dx = trackWidth / (float) (options.length - 1);
        float x = horizontalPadding;
        // With lineRatio 0.25 the track sits at three quarters of the height, leaving room above
        // it for the labels.
        float y = (1.0f - lineRatio) * h;

        linePointList.clear();

        linePointList.add(x);
        linePointList.add(y);
        // The right end of the baseline, equal to x + trackWidth.
        linePointList.add(x + w - 2 * horizontalPadding);
        linePointList.add(y);

        for (int i = 0; i < options.length; i++) {
            RadioOption rb = options[i];
            float l1 = x + i * dx;
            float y1 = y;
            float l2 = l1;
            float y2 = y - tickLength;

            rb.pointF.x = l1;
            rb.pointF.y = y;

            float tmp = dx / 3.f;
            // Each square has a half-width of dx/3, about 33 for dx 100, so neighbouring squares
            // do not overlap.
            rb.clickRectF.set(l1 - tmp, y - tmp, l1 + tmp, y + tmp);
            rb.tickMarkTranslationX = i * dx;

            linePointList.add(l1);
            linePointList.add(y1);
            linePointList.add(l2);
            linePointList.add(y2);

            /*
            布局选项标签
             */
            TextView tv = rb.textView;
            // Each label is centered on its tick, with its bottom tickLength + labelOffset above
            // the track. Sizes come from FrameLayout's measuring, because this onLayout places
            // every child itself.
            int l = (int)(l1 - tv.getMeasuredWidth() * .5f);
            int t = (int)(y1 - tickLength - labelOffset - tv.getMeasuredHeight());
            int r = l + tv.getMeasuredWidth();
            int b = t + tv.getMeasuredHeight();
            rb.tvRectF.set(l, t, r, b);
            tv.layout(l, t, r, b);
        }

        /*
        拖动滑块
         */
        int l0 = (int)(horizontalPadding - slider.getMeasuredWidth() * .5f);
        int t0 = (int)(y - slider.getMeasuredHeight() * .5f);
        int r0 = l0 + slider.getMeasuredWidth();
        int b0 = t0 + slider.getMeasuredHeight();
        slider.layout(l0, t0, r0, b0);

        RadioOption selectButton = getRadioButton(selectIndex);
        if (selectButton !=null) {
            // Reapplied after every layout, because a selection made before the first layout saw
            // offsets that were still 0.
            slider.setTranslationX(selectButton.tickMarkTranslationX);
        }

        for (int i = 0; i < linePointList.size(); i++) {
            // The list is copied into the float array that drawLines reads.
            linePoints[i] = linePointList.get(i).floatValue();
        }

    }


    public void setSelectIndex(int index) {
        Logger.debug("DraggableRadioGroup", "setSelectIndex:"+ index);
        RadioOption rb = getRadioButton(index);
        if (rb != null) {
            // Out-of-range indexes are ignored. A valid one moves the slider straight there,
            // without animation.
            setSelectIndexInternal(rb, false);
        }
    }
}
