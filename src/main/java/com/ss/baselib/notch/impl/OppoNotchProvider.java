/*
 * Reports the notch on OPPO ROMs using a system feature flag and a system property that holds the
 * notch's two corners. hasNotch checks the feature. getNotchRect reads the property and parses it
 * into a Rect, swapping the axes in landscape. addNotchFlags is empty, so NotchManager adds no
 * window flag on these ROMs.
 */
package com.ss.baselib.notch.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

import com.ss.baselib.notch.NotchProvider;
import com.ss.baselib.notch.util.NotchUtils;

/**
 * OPPO全面屏接口
 *
 */
@TargetApi(Build.VERSION_CODES.O)
public class OppoNotchProvider implements NotchProvider {

    @Override
    @Deprecated
    public void addNotchFlags(Activity activity) {
    }

    @Override
    public Rect getNotchRect(Activity activity) throws Exception {

        /**
         * 读取系统属性 ro.oppo.screen.heteromorphism 获取OPPO刘海屏的坐标
         */
        String property = readHeteromorphismProperty();

        if (!TextUtils.isEmpty(property)) {
            /*
            * 属性值的规则（）：
            * 例如：
            * 靠左：
            * ro.oppo.screen.heteromorphism 95,0:1060,281
            *                               子字符串1:子字符串2
            *               例如：
            *                     子字符串1：
            *                               95       刘海屏的宽度起始坐标 x = 95
            *                               0        刘海屏的宽度起始坐标 y = 0
            *                     子字符串2:
            *                                1060       刘海屏的宽度初值  x = 1060 ( 1060 - 95 = 965 即刘海屏的宽度为965)
            *                                281        刘海屏的高度初值  y = 281  ( 281 - 0 = 281 即刘海屏的高度为 281)
            * */
            String[] split = property.split(":");
            // A property without ':' or ',' makes these index reads throw, and a non-numeric part
            // makes parseInt throw; either exception reaches the catch in NotchManager.
            String start = split[0];
            String end = split[1];

            String[] s = start.split(",");
            String[] e = end.split(",");

            boolean isPortrait = NotchUtils.isPortrait(activity);

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            // With 95,0:1060,281, portrait gives Rect(95, 0, 1060, 281); landscape swaps each pair
            // and gives Rect(0, 95, 281, 1060), which puts the notch along the left edge.
            if(isPortrait) {
                left = Integer.parseInt(s[0]);
                top = Integer.parseInt(s[1]);
                right = Integer.parseInt(e[0]);
                bottom = Integer.parseInt(e[1]);
            } else {
                // 横屏和竖屏的相反
                left = Integer.parseInt(s[1]);
                top = Integer.parseInt(s[0]);
                right = Integer.parseInt(e[1]);
                bottom = Integer.parseInt(e[0]);
            }

            return new Rect(left,top,right,bottom);
        }

        return null;
    }

    /**
     * Reads the property through android.os.SystemProperties.get by reflection; on any failure it
     * returns the initial empty string, which getNotchRect treats as no data and answers with
     * null.
     */
    private static String readHeteromorphismProperty() {
        String ret = "";
        try {
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            Method get = aClass.getMethod("get",String.class);
            // get is static, so the object passed as receiver to invoke is ignored.
            ret = (String) get.invoke(aClass.newInstance(),"ro.oppo.screen.heteromorphism");
        } catch (Throwable e) {

        }
        return ret;
    }

    @Override
    public boolean hasNotch(Activity activity) {
        // False unless the package manager reports the OPPO screen feature; a thrown error also
        // gives false.
        boolean ret = false;
        try {
            PackageManager packageManager = activity.getPackageManager();
            ret = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {

        }
        return ret;
    }

}
