package com.smart.app.gameToOverseas.floatmenu.menu;

/**
 * The float ball menu's size in px.
 */
public class MenuSize {

    public final int width;
    public final int height;

    public MenuSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
