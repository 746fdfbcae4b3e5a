/*
 * Implements NotchProvider for MIUI through reflection and system resources. addNotchFlags calls
 * Window.addExtraFlags with FLAG_NOTCH_SUPPORT, getNotchRect sizes the notch from the android
 * package's notch_width and notch_height dimensions, and hasNotch reads ro.miui.notch through
 * android.os.SystemProperties. Reflection failures are swallowed, so on other ROMs addNotchFlags
 * does nothing and hasNotch returns false.
 */
package com.ss.baselib.screen.notch.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;

import java.lang.reflect.Method;

import com.ss.baselib.notch.NotchProvider;
import com.ss.baselib.notch.util.NotchUtils;

/**
 * 小米刘海屏接口 (MIUI)
 *
 */
@TargetApi(Build.VERSION_CODES.O)
public class ThirdVendorNotchProvider implements NotchProvider {

    /**
     * MIUI extra window flags: use the notch area in portrait and in landscape.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00000100 | 0x00000200 | 0x00000400;

    @Override
    public void addNotchFlags(Activity activity) {
        // Silent no-op where the MIUI method is absent.
        try {
            Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
            addExtraFlags.invoke(activity.getWindow(), FLAG_NOTCH_SUPPORT);
        } catch (Throwable e) {
        }
    }

    @Override
    public Rect getNotchRect(Activity activity) throws Exception {
        Resources r = activity.getResources();
        // getIdentifier returns 0 for a missing dimension, and getDimensionPixelSize then throws
        // Resources.NotFoundException. getNotchRect passes that on through its throws clause.
        int width = r.getDimensionPixelSize(r.getIdentifier("notch_width", "dimen", "android"));
        int height = r.getDimensionPixelSize(r.getIdentifier("notch_height", "dimen", "android"));
        return NotchUtils.buildNotchRect(activity, width, height);
    }

    @Override
    public boolean hasNotch(Activity activity) {
        // 读取系统属性 ro.miui.notch, 1 表示有刘海
        boolean ret = false;
        try {
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            Method getInt = aClass.getMethod("getInt", String.class, int.class);
            ret = (int) getInt.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
        }
        return ret;
    }
}
