package com.ss.baselib.base.util;

import android.view.Gravity;
import android.widget.Toast;

import com.ss.baselib.BaseLibApp;

public class ToastUtils {

    /**
     * Shows a short toast near the bottom; posted on the main looper, so any thread may call it.
     */
    public static void showBottomShortToast(int resId) {
        BaseLibApp.mainHandler.post(() -> {
            Toast toast = Toast.makeText(BaseLibApp.getAppContext(), resId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
            toast.show();
        });
    }
}
