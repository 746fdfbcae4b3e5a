/*
 * Watches connectivity broadcasts and starts the upload of cached stats when the network comes
 * back after being seen as unavailable. The companion keeps at most one registered instance, and
 * registerReceiver unregisters any earlier one first, so repeated calls do not stack receivers.
 */
package com.ss.baselib.base.stat.cache.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.ss.baselib.base.stat.cache.StatCacheHelper
import com.ss.baselib.base.util.AppUtils

class NetworkChangeReceiver : BroadcastReceiver() {


    private val TAG = "NetworkChangeReceiver"
    private var typeName = ""
    /**
     * Starts true, so a first broadcast that finds the network available triggers no upload.
     */
    private var lastStatus = true

    companion object {
        var networkChangeReceiver: NetworkChangeReceiver? = null

        fun registerReceiver(context: Context) {
            unRegisterReceiver(context)
            networkChangeReceiver = NetworkChangeReceiver()
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(networkChangeReceiver, filter)
        }

        /**
         * Errors from unregistering are printed and ignored, and the reference is cleared either
         * way.
         */
        fun unRegisterReceiver(context: Context) {
            if (networkChangeReceiver != null) {
                try {
                    context.unregisterReceiver(networkChangeReceiver)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                networkChangeReceiver = null
            }
        }
    }

    /**
     * Reads AppUtils.isNetworkAvailable instead of the intent. Example: a broadcast while offline
     * sets lastStatus to false, the next one while online sets it true and uploads once, and later
     * online broadcasts do nothing.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (AppUtils.isNetworkAvailable()) {
            if (!lastStatus) {
                lastStatus = true
                // 网络恢复后上传缓存日志
                StatCacheHelper.startUploadCacheStat("net normal")
            }
        } else
            lastStatus = false
    }
}
