/*
 * Styles an activity's system bars and converts dp values to pixels. setupWindow does the work,
 * and setStatusBarColor and setStatusBar pass their arguments to it unchanged. Any of the three
 * can be used wherever bar colours are set.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

/**
 * Window colours and dp sizes.
 */
public class WindowHelper {

    /**
     * Sets the status and navigation bar colours; -1 keeps the theme's colour. A light status bar
     * gets dark icons.
     */
    public static void setupWindow(Activity activity, int statusColor, int navColor, boolean lightStatusBar) {
        Window window = activity.getWindow();
        if (statusColor != -1) {
            window.setStatusBarColor(statusColor);
        }
        if (navColor != -1) {
            window.setNavigationBarColor(navColor);
        }
        View decor = window.getDecorView();
        // The current system UI flags are read first, so only the light-status-bar bit is set or
        // cleared and every other flag keeps its value.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarColor(Activity activity, int statusColor, int navColor, boolean lightStatusBar) {
        setupWindow(activity, statusColor, navColor, lightStatusBar);
    }

    public static void setStatusBar(Activity activity, int statusColor, int navColor, boolean lightStatusBar) {
        setupWindow(activity, statusColor, navColor, lightStatusBar);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. At mdpi 1dp is 1px, so 10.4dp gives 10. At density 2,
        // 10.4dp is 20.8px and gives 21.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
