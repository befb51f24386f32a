package com.smart.app.gameToOverseas.floatmenu.floatball;

import android.graphics.drawable.Drawable;

/**
 * The ball's look and place: its size in px, its picture, the corner it keeps to and its distance
 * in px from that corner's top.
 */
public class FloatBall {

    public enum Anchor {
        LEFT_TOP
    }

    private final int size;
    private final Drawable icon;
    private final Anchor anchor;
    private final int offset;
    private boolean draggable = false;

    public FloatBall(int size, Drawable icon, Anchor anchor, int offset) {
        this.size = size;
        this.icon = icon;
        this.anchor = anchor;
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
