package com.smart.app.gameToOverseas.floatmenu.floatball;

import android.graphics.drawable.Drawable;

/**
 * The ball's look and place: its size in px, its picture, and its distance in px from the top of
 * its corner (the left top one).
 */
public class FloatBall {

    public enum Anchor {
        LEFT_TOP
    }

    private final int size;
    private final Drawable icon;
    private final int offset;
    private boolean draggable = false;

    public FloatBall(int size, Drawable icon, Anchor anchor, int offset) {
        this.size = size;
        this.icon = icon;
        this.offset = offset;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public int getSize() {
        return size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
