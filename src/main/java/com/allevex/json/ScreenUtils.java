/*
 * Reads the screen height and sets window flags for a transparent status bar with content laid out
 * behind it, or for hiding the bar. The before/after and adjust helpers only forward to
 * applyImmersiveMode or showSystemBars.
 */
package com.allevex.json;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕尺寸与沉浸式界面
 */
public class ScreenUtils {
    /** 屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 沉浸模式：布局延伸到透明的状态栏下，setContentView之前调用 */
    public static void applyImmersiveMode(Activity activity) {
        // The status bar colour can only be set from API 21, so older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // This flag lets the window draw the bar background, which setStatusBarColor needs in
            // order to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** 显示状态栏与底部导航栏 */
    public static void showSystemBars(Activity activity) {
        // Only FLAG_FULLSCREEN is cleared; the layout flags set by applyImmersiveMode stay.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** 全屏：隐藏状态栏 */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** setContentView之后：沉浸模式 */
    public static void adjustForScreen(Activity activity) {
        applyImmersiveMode(activity);
    }

    public static void beforeSetContentView(Activity activity) {
        applyImmersiveMode(activity);
    }

    public static void afterSetContentView(Activity activity) {
        showSystemBars(activity);
    }
}
