package com.ss.baselib.base.stat.util;

import android.content.Context;
import android.text.TextUtils;

public class PackageUtil {
    private static String sCurProcessName;

    /**
     * Looks up this process's name and tells whether it is the app's main process (named after
     * the package).
     */
    public static boolean checkAndInitProcessInfo(Context context) {
        sCurProcessName = StatAppUtil.getProcessName(context);
        return TextUtils.equals(sCurProcessName, context.getPackageName());
    }

    public static String getCurProcessName() {
        return sCurProcessName;
    }
}
