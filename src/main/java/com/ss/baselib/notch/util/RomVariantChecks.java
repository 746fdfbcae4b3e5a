package com.ss.baselib.notch.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机厂家系统
 *
 */
public class RomVariantChecks {

    public static boolean isHuaweiRom() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppoRom() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Other makers' ROMs built on EMUI (e.g. Honor), which carry Huawei's notch API.
     */
    public static boolean isHuaweiCompatibleRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * Xiaomi MIUI, served by ThirdVendorNotchProvider.
     */
    public static boolean isThirdVendorRom() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Read through reflection; any failure gives the empty string.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            Method get = aClass.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }
}
