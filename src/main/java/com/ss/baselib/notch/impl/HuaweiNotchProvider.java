/*
 * Handles the notch on Huawei ROMs by reflection on Huawei framework classes. addNotchFlags and
 * clearNotchFlags set or clear FLAG_NOTCH_SUPPORT through LayoutParamsEx and then push the
 * window's params again. hasNotch asks HwNotchSizeUtil whether a notch exists, and getNotchRect
 * reads its width and height and places them with NotchUtils.buildNotchRect. NotchManager calls
 * getNotchRect only after hasNotch has returned true.
 */
package com.ss.baselib.notch.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import com.ss.baselib.notch.NotchProvider;
import com.ss.baselib.notch.util.NotchUtils;

/**
 * 华为刘海屏接口
 *
 *
 */
@TargetApi(Build.VERSION_CODES.O)
public class HuaweiNotchProvider implements NotchProvider {

    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    @Override
    public void addNotchFlags(Activity activity) {
        // Any failure is swallowed, including a Huawei class that cannot be found, so the call
        // then simply has no effect.
        try {
            final Window window = activity.getWindow();

            WindowManager.LayoutParams layoutParams = window.getAttributes();

            Class<?> aClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor<?> constructor = aClass.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = constructor.newInstance(layoutParams);
            Method addHwFlags = aClass.getMethod("addHwFlags", int.class);
            addHwFlags.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);

            // Re-submits the decor view's layout params to the WindowManager so that the window is
            // laid out again with the changed flags.
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Throwable e) {
        }
    }

    /**
     * Undoes addNotchFlags with the same steps but calls clearHwFlags; being static, it is called
     * directly rather than through NotchManager.
     */
    public static void clearNotchFlags(Activity activity) {
        try {
            final Window window = activity.getWindow();

            WindowManager.LayoutParams layoutParams = window.getAttributes();

            Class<?> aClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor<?> constructor = aClass.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = constructor.newInstance(layoutParams);
            Method clearHwFlags = aClass.getMethod("clearHwFlags", int.class);
            clearHwFlags.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);

            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Throwable e) {
        }
    }

    @Override
    public Rect getNotchRect(Activity activity) throws Exception {
        // Unlike hasNotch, this method does not catch reflection failures; they reach
        // NotchManager, which logs them.
        ClassLoader classLoader = activity.getClassLoader();
        Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
        Method get = hwNotchSizeUtil.getMethod("getNotchSize");
        // getNotchSize is invoked as a static method, so the Class object passed as receiver is
        // ignored; sizes[0] is taken as the notch width and sizes[1] as its height.
        int[] sizes = (int[]) get.invoke(hwNotchSizeUtil);

        return NotchUtils.buildNotchRect(activity, sizes[0], sizes[1]);
    }

    @Override
    public boolean hasNotch(Activity activity) {
        // Defaults to false, so any reflection failure reports that there is no notch.
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Throwable e) {
        }

        return ret;
    }

}
