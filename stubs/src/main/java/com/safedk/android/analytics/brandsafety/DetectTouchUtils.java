// Stand-in for the SafeDK touch hook (com.safedk.android.analytics.brandsafety.DetectTouchUtils): a no-op.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public final class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
