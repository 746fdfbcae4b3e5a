/*
 * Screen-geometry helpers shared by the notch providers: building a centered notch Rect, reading
 * orientation and real screen size, reading system bar heights from framework dimens, and
 * measuring the content view. Every method reads the current state from the given Context or
 * Activity each time it is called, and nothing is cached, so results follow rotation and relayout.
 */
package com.ss.baselib.notch.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 刘海屏工具类
 *
 */
public class NotchUtils {

    /**
     * 构造刘海屏所在区域
     */
    public static Rect buildNotchRect(Context context, int notchWidth, int notchHeight) {
        int screenW;
        int screenH;

        // Uses the real display size including system decorations, so the notch is centered
        // against the full screen and not just the app area.
        int[] screenSize = getScreenSize(context);
        screenW = screenSize[0];
        screenH = screenSize[1];

        int notchTop;
        int notchLeft;
        int notchRight;
        int notchBottom;

        // Portrait centers the notch on the top edge: screenW 1080, width 400 and height 80 give
        // Rect(340, 0, 740, 80). Landscape centers it on the left edge, with the width running
        // vertically: screenH 1080 gives Rect(0, 340, 80, 740). An odd difference rounds down by
        // integer division.
        if (isPortrait(context)) {
            notchTop = 0;
            notchLeft = (screenW - notchWidth) / 2;
            notchRight = notchLeft + notchWidth;
            notchBottom = notchHeight;
        } else {
            notchTop = (screenH - notchWidth) / 2;
            notchLeft = 0;
            notchRight = notchHeight;
            notchBottom = notchTop + notchWidth;
        }
        return new Rect(notchLeft, notchTop, notchRight, notchBottom);
    }

    /**
     * 获取窗口的 content 视图
     */
    public static View getContentView(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * 获取当前可视区域
     */
    public static Rect getVisibleFrame(Activity activity) {
        View contentView = getContentView(activity);
        Rect frame = new Rect();
        // Fills frame with the part of the display not covered by system decorations such as the
        // status bar, in screen coordinates.
        contentView.getWindowVisibleDisplayFrame(frame);
        return frame;
    }

    /**
     * 获取窗口内容区域高度
     */
    public static int getContentHeight(Activity activity) {
        // Returns 0 until the content view has been laid out.
        return getContentView(activity).getHeight();
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Context context) {
        return getDimenResource(context, "navigation_bar_height");
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        return getDimenResource(context, "status_bar_height");
    }

    /**
     * 获取系统dimen.xml资源尺寸
     *
     * @param name 资源名称
     * @return 尺寸，单位：px
     */
    private static int getDimenResource(Context context, String name) {
        Resources r = context.getResources();

        // for android resources
        int id = r.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the framework has no dimen of that name, so the method then
        // reports 0 px.
        if (id > 0) {
            return r.getDimensionPixelSize(id);
        }

        return 0;
    }

    /**
     * 获取手机方向是否竖屏
     */
    public static boolean isPortrait(Context context) {
        // Any orientation other than portrait, including undefined, is handled as landscape by
        // callers such as buildNotchRect.
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * 获取屏幕实际尺寸
     *
     * @param context ctx
     * @return 宽度、高度int数组
     */
    public static int[] getScreenSize(Context context) {
        int width;
        int height;
        int[] size = new int[2];

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics can leave out areas used by system decorations such as the navigation bar, so
        // these values serve only as the fallback.
        display.getMetrics(dm);

        width = dm.widthPixels;
        height = dm.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // 通过反射调用 getRealSize 获取包含系统装饰的实际尺寸
                Class<?> c = Display.class;

                // getRealSize is called by reflection; if it throws, the width and height from the
                // metrics above are kept.
                Method mGetRawW = c.getMethod("getRealSize", Point.class);
                Point newPoint = new Point();
                mGetRawW.invoke(display, newPoint);
                width = newPoint.x;
                height = newPoint.y;
            } catch (Throwable ignored) {
            }
        }

        // Index 0 holds the width and index 1 the height, and both follow the current rotation.
        size[0] = width;
        size[1] = height;

        return size;
    }
}
