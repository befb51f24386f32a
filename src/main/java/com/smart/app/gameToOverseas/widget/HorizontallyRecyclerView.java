/*
 * A RecyclerView with no added behaviour; the two-argument constructor lets a layout inflate it.
 */
package com.smart.app.gameToOverseas.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The home screen's list of rows.
 */
public class HorizontallyRecyclerView extends RecyclerView {

    public HorizontallyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
