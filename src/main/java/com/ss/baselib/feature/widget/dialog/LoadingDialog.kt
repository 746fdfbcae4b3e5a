package com.ss.baselib.feature.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * A spinner shown while an ad is still loading. onCancel runs when the user cancels it
 * (back key or a touch outside); a dismiss() by the code does not call it.
 */
class LoadingDialog(activity: Activity, onCancel: () -> Unit) : Dialog(activity) {
    init {
        setContentView(ProgressBar(activity))
        setOnCancelListener { onCancel() }
    }
}
