package com.smart.app.gameToOverseas.floatmenu.menu;

import android.graphics.drawable.Drawable;

/**
 * One icon of the float ball's menu; onClick runs when it is tapped.
 */
public abstract class FloatMenuItem {

    private final Drawable icon;

    public FloatMenuItem(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public abstract void onClick();
}
