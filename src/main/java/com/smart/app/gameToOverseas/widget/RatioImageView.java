/*
 * An image view, extending RoundImageView, whose height follows its width, or width its height, by
 * a factor read from the ratio attribute, which defaults to 1. Here ratio is height over width, so
 * 0.5 makes a 400-wide view 200 tall.
 */
package com.smart.app.gameToOverseas.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.smart.app.gameToOverseas.R;

public class RatioImageView extends RoundImageView {

    private float ratio = .0f;
    public int extraWidth = 0;
    public int extraHeight = 0;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        this.ratio = a.getFloat(R.styleable.RatioImageView_ratio, 1.f);
        a.recycle();
    }

    public void setRatio(float ratio) {
        // Layout is only requested when the value actually changes.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Fixed width and loose height: height = width × ratio, so 400 × 0.75 = 300.
        if (getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT && widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            float height = widthSize * ratio;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)height, MeasureSpec.EXACTLY);
        } else if (getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT && heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            // Fixed height and loose width: width = height ÷ ratio, so 300 ÷ 0.75 = 400. When both
            // sides or neither are exact, the specs pass through unchanged.
            float width = heightSize / ratio;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)width, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
