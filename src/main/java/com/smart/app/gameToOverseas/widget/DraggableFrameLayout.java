/*
 * Lets the user drag this FrameLayout around by changing its translation, while taps still reach
 * its children. onInterceptTouchEvent watches each gesture and takes it over once the finger
 * passes the touch slop. After that, onTouchEvent moves the view by each raw-coordinate step. The
 * two methods share the down point, the last point and the dragging flag, and every DOWN, UP and
 * CANCEL resets the flag.
 */
package com.smart.app.gameToOverseas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可拖动的 FrameLayout，移动超过 touchSlop 后跟随手指平移。
 */
public class DraggableFrameLayout extends FrameLayout {
    private int touchSlop;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging = false;

    public DraggableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:{
                dragging = false;
                // Raw screen coordinates are used because the view's own coordinates shift as its
                // translation changes, which would distort the deltas.
                lastX = downX = ev.getRawX();
                lastY = downY = ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                float x = ev.getRawX();
                float y = ev.getRawY();
                float deltaX = x - downX;
                float deltaY = y - downY;
                // Once dragging turns true it stays true until UP or CANCEL. Returning it
                // therefore intercepts the rest of the gesture, and the child that had it receives
                // CANCEL.
                if (dragging || Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    dragging = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                break;
            }
        }

        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:{
                dragging = false;
                lastX = downX = event.getRawX();
                lastY = downY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX();
                float y = event.getRawY();
                // Each delta is taken from the previous event, so the translation grows step by
                // step. After an intercept, lastX still holds the down point, so the first step
                // covers the whole distance moved so far: 12 px for a 12 px move with an 8 px
                // slop.
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                lastX = x;
                lastY = y;
                // The slop is measured from the down point, not from the previous event.
                if (dragging || Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    setTranslationX(getTranslationX() + deltaX);
                    setTranslationY(getTranslationY() + deltaY);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                break;
            }
        }

        // ACTION_DOWN is taken so that a gesture no child takes still reaches this view and can
        // become a drag.
        return dragging || action == MotionEvent.ACTION_DOWN;
    }
}
