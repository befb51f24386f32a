/*
 * Everything that reaches onTouchEvent is claimed here, so taps and drags that no child handles go
 * no further. Children still get the first chance at each event, and layout stays that of
 * LinearLayout.
 */
package com.smart.app.gameToOverseas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 消费所有触摸事件，阻止其继续传递。
 */
public class BlockInputLinearLayout extends LinearLayout {

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN makes this view the target of the rest of that gesture.
        return true;
    }

    public BlockInputLinearLayout(Context context) {
        super(context);
    }

    public BlockInputLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockInputLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
