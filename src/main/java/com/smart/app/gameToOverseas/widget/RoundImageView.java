/*
 * Rounds the view's corners with an outline instead of a custom draw.
 */
package com.smart.app.gameToOverseas.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import util.WindowHelper;

/**
 * An ImageView clipped to a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp is converted to px once, with this context's density.
        final int radius = WindowHelper.dpToPx(context, 8);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's size at the moment the outline is asked for, so it follows
                // resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
