/*
 * Implements NotchProvider with the Android P DisplayCutout API. addNotchFlags lets the window lay
 * out into short-edge cutouts. hasNotch and getNotchRect read the cutout from the decor view's
 * root window insets, so both need an attached window; before that, hasNotch answers false.
 */
package com.ss.baselib.notch.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ss.baselib.notch.NotchProvider;

/**
 * Android P 及以上系统的刘海屏接口 (DisplayCutout)
 *
 */
@TargetApi(Build.VERSION_CODES.P)
public class NotchProviderApi28 implements NotchProvider {

    @Override
    public void addNotchFlags(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // SHORT_EDGES allows content into a cutout on the short edges in both orientations. The
        // setAttributes call that follows is what applies the change to the window.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(layoutParams);
    }

    /**
     * The first cutout area, in window coordinates.
     */
    @Override
    public Rect getNotchRect(Activity activity) throws Exception {
        // With no cutout, or before the window is attached, this throws instead of returning. A
        // true answer from hasNotch rules out both cases.
        return new Rect(getCutout(activity).getBoundingRects().get(0));
    }

    @Override
    public boolean hasNotch(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * Null until the window is attached, or when the display has no cutout.
     */
    private static DisplayCutout getCutout(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
