/*
 * Chooses one NotchProvider for the running device and sends the static notch calls to it. A
 * single instance is built when the class loads, and its constructor picks the provider once:
 * first by SDK level, then by ROM checks tried in a fixed order. Callers use getNotchRect to read
 * the notch area. They call addNotchFlags before views are added, to extend the window into that
 * area.
 */
package com.ss.baselib.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.ss.baselib.notch.impl.NotchProviderApi28;
import com.ss.baselib.notch.impl.HuaweiNotchProvider;
import com.ss.baselib.screen.notch.impl.ThirdVendorNotchProvider;
import com.ss.baselib.notch.impl.OppoNotchProvider;
import com.ss.baselib.notch.util.RomVariantChecks;

public class NotchManager {
    private static final String TAG = "NotchManager";

    private static final NotchManager instance = new NotchManager();

    /**
     * Stays null below Android O, or on O and O_MR1 when no ROM check matches; getNotchRect then
     * returns an empty Rect, and addNotchFlags does nothing.
     */
    private NotchProvider provider = null;

    private NotchManager() {
        // 1.尝试使用AndroidP提供的新api（全局生效）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 9.0 全都沿用系统版本
            provider = new NotchProviderApi28();
         } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 2.尝试适配常用的厂家系统
            if (RomVariantChecks.isHuaweiRom()) {
                provider = new HuaweiNotchProvider();
            } else if (RomVariantChecks.isOppoRom()) {
                provider = new OppoNotchProvider();
            } else if (RomVariantChecks.isHuaweiCompatibleRom()) {
                provider = new HuaweiNotchProvider();
            } else if (RomVariantChecks.isThirdVendorRom()) {
                provider = new ThirdVendorNotchProvider();
            }
        }
    }

    /**
     * 获取刘海屏信息
     * @param activity
     * @return 刘海屏在窗口上的坐标，如果不是全面屏，则返回空Rect
     */
    public static Rect getNotchRect(Activity activity) {
        Rect rect = new Rect();
        if (instance.provider != null && instance.provider.hasNotch(activity)) {
            try {
                // Replaces the empty Rect with the provider's result, which can be null
                // (OppoNotchProvider returns null when its property is empty); null gives an
                // empty Rect again below.
                rect = instance.provider.getNotchRect(activity);
            } catch (Exception e) {
                // Provider failures are logged, not rethrown; the assignment never happened, so
                // rect is still the empty Rect.
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return rect == null ? new Rect() : rect;
    }

    /**
     * 窗口延伸到刘海屏(在Activity或Fragment塞View之前调用)
     * @param activity
     */
    public static void addNotchFlags(Activity activity) {
        if (instance.provider != null) {
            instance.provider.addNotchFlags(activity);
        }
    }

}
