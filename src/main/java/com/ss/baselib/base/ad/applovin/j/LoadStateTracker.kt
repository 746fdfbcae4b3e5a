/*
 * Tracks two busy flags, one for loading and one for showing, each with a start timestamp and a
 * timeout. Setting a flag to true stamps the current time. Reading a flag after its timeout has
 * passed clears it, so a flag that never gets reset cannot block callers forever.
 */
package com.ss.baselib.base.ad.applovin.j

import com.ss.baselib.base.util.LogUtil

class LoadStateTracker {
    var loadingFlag = false
    var showLoadingFlag = false
    var loadStartTime: Long = 0
    /**
     * 120 * 1000 = 120000 ms (two minutes); showTimeout is 180000 ms (three minutes).
     */
    var loadTimeout: Long = 120 * 1000
    var showTimeout: Long = 180 * 1000
    var showStartTime: Long = 0
    var tag: String = "applovin_sdk"

    constructor(currTag: String) {
        tag = currTag
    }

    /**
     * This constructor overrides only loadTimeout; showTimeout keeps its 180000 ms default.
     */
    constructor(timeOut: Long = 120 * 1000L, currTag: String) {
        loadTimeout = timeOut
        tag = currTag
    }

    var isLoading: Boolean
        get() {
            // The absolute value means a clock that moved backwards still counts as elapsed time.
            // Example: started at 1000, now 122000, so 121000 > 120000 and the flag clears. The
            // timeout is checked only when the flag is read, not in the background.
            val elapsedTime = Math.abs(System.currentTimeMillis() - loadStartTime)
            if (elapsedTime > loadTimeout) {
                LogUtil.e(tag, "getIsLoading timeout reset isLoading")
                loadingFlag = false
            }
            return loadingFlag
        }
        set(value) {
            loadingFlag = value
            // Only a true value restamps the start time; setting false leaves the old timestamp in
            // place.
            if (value) {
                loadStartTime = System.currentTimeMillis()
            }
        }
    val isShowLoading: Boolean
        get() {
            val elapsedTime = Math.abs(System.currentTimeMillis() - showStartTime)
            if (elapsedTime > showTimeout) {
                LogUtil.e(tag, "getIsLoading timeout reset isLoading")
                showLoadingFlag = false
            }
            return showLoadingFlag
        }

    /**
     * Follows the same rule as the isLoading setter: a true value restamps showStartTime, a false
     * value only clears the flag.
     */
    fun setShowLoading(showLoading: Boolean) {
        showLoadingFlag = showLoading
        if (showLoading) {
            showStartTime = System.currentTimeMillis()
        }
    }

    /**
     * Clears both flags but leaves both timestamps as they are.
     */
    fun reset() {
        LogUtil.d(tag, "resetLoadShow")
        loadingFlag = false
        showLoadingFlag = false
    }
}
