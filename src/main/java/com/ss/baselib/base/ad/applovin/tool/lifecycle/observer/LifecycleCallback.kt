package com.ss.baselib.base.ad.applovin.tool.lifecycle.observer

/**
 * Called once an app-open ad step is over, whether an ad was shown or not.
 */
interface LifecycleCallback {
    fun onDone()
}
