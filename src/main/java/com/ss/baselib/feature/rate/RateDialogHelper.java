package com.ss.baselib.feature.rate;

import android.app.Activity;
import android.app.AlertDialog;

import com.ss.baselib.base.listener.RateDialogListener;

/**
 * Asks the player to rate the game and tells the listener the choice.
 */
public class RateDialogHelper {

    public static void showRateDialog(Activity activity, RateDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Enjoying the game?")
                .setMessage("Would you like to rate us?")
                // Only the two buttons close it, so the listener always hears an answer.
                .setCancelable(false)
                .setPositiveButton("Rate", (dialog, which) -> answer(listener, true))
                .setNegativeButton("Not now", (dialog, which) -> answer(listener, false))
                .show();
    }

    public static void launch(Activity activity, RateDialogListener listener) {
        showRateDialog(activity, listener);
    }

    private static void answer(RateDialogListener listener, boolean rate) {
        if (listener != null) {
            listener.finish(rate);
        }
    }
}
