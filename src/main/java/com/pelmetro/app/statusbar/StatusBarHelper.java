/*
 * Measures, once per Activity, how far content drawn under the system bars must stay from the top,
 * right and bottom edges, and exposes the result as an immutable StatusBarInsets. The constructor
 * reads the status bar height, the theme's action bar size and, only when the navigation bar is
 * translucent, the navigation bar's size and side. A later rotation is not reflected until a new
 * helper is built.
 */
package com.pelmetro.app.statusbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

import com.pelmetro.app.utils.StatusBarUtils;

/**
 * 内容画到状态栏(及半透明导航栏)下面时，顶部和右、下需要留出的距离
 */
public class StatusBarHelper {

    private final StatusBarInsets insets;

    public StatusBarHelper(Activity activity) {
        Resources res = activity.getResources();
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
        TypedValue tv = new TypedValue();
        // If the theme has no actionBarSize, the action bar part is 0, and getTopInset(true) then
        // equals the status bar height.
        int actionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
                ? TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics()) : 0;
        int right = 0, bottom = 0;
        // 只有半透明导航栏时内容才会在导航栏下面
        if (Build.VERSION.SDK_INT >= 19 && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0 && res.getBoolean(id)) {
                Configuration config = res.getConfiguration();
                // Screens whose smallest width is at least 600dp, and any screen in portrait, keep
                // the navigation bar at the bottom; otherwise it sits on the right. For example, a
                // 360dp-wide screen turned to landscape gets a right inset of navigation_bar_width
                // and a bottom inset of 0.
                if (config.smallestScreenWidthDp >= 600 || config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bottom = getDimen(res, config.orientation == Configuration.ORIENTATION_PORTRAIT
                            ? "navigation_bar_height" : "navigation_bar_height_landscape");
                } else {
                    right = getDimen(res, "navigation_bar_width");
                }
            }
        }
        insets = new StatusBarInsets(statusBarHeight, actionBarHeight, right, bottom);
    }

    private static int getDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // A system dimension that does not exist yields 0 instead of failing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public StatusBarInsets getInsets() {
        return insets;
    }

    public static class StatusBarInsets {
        private final int statusBarHeight;
        private final int actionBarHeight;
        private final int right;
        private final int bottom;

        StatusBarInsets(int statusBarHeight, int actionBarHeight, int right, int bottom) {
            this.statusBarHeight = statusBarHeight;
            this.actionBarHeight = actionBarHeight;
            this.right = right;
            this.bottom = bottom;
        }

        /** 状态栏高度，withActionBar 时再加上 ActionBar 高度 */
        public int getTopInset(boolean withActionBar) {
            // With a 72px status bar and a 168px action bar, this returns 240 for true and 72 for
            // false.
            return statusBarHeight + (withActionBar ? actionBarHeight : 0);
        }

        public int getRightInset() {
            return right;
        }

        public int getBottomInset() {
            return bottom;
        }
    }
}
