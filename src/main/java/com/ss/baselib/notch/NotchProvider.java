/*
 * Contract each vendor strategy fulfils: add window flags, report whether a notch exists, and
 * locate it.
 */
package com.ss.baselib.notch;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 刘海屏接口
 *
 */
public interface NotchProvider {

    void addNotchFlags(Activity activity);

    Rect getNotchRect(Activity activity) throws Exception;

    boolean hasNotch(Activity activity);
}
