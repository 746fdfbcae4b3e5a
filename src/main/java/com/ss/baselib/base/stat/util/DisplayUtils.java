/*
 * Reads screen size and density from the context's DisplayMetrics, both to report them and to
 * convert dp values to pixels.
 */
package com.ss.baselib.base.stat.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * Screen diagonal in inches, one decimal place.
     */
    public static double getScreenInch(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by physical dots per inch gives inches per side. For example, 1080 px at
        // 400 xdpi is 2.7 in and 2340 px at 400 ydpi is 5.85 in; the diagonal is sqrt(7.29 +
        // 34.2225) ≈ 6.44, and the line below rounds it to 6.4.
        double width = dm.widthPixels / (double) dm.xdpi;
        double height = dm.heightPixels / (double) dm.ydpi;
        return Math.round(Math.sqrt(width * width + height * height) * 10) / 10.0;
    }

    /**
     * Width and height in pixels, as "1080x2340".
     */
    public static String screenWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int dpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
