/*
 * Thin facade over the BillingRepository singleton: it connects and disconnects, reports ownership
 * from the preference flag the repository writes, and starts purchases in a new main-thread
 * coroutine.
 */
package com.ss.baselib.billing

import android.app.Activity
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 支付管理
 */
object BillingManager {


    fun isSupported(): Boolean {
        return true
    }


    /**
     * 启动billing连接
     */
    fun startConnection(billingCallback: BillingCallback? = null) {
        BillingRepository.instance.startDataSourceConnections()
        // A null callback keeps any listener set earlier, while the connection is rebuilt either
        // way.
        if (billingCallback != null) {
            BillingRepository.instance.purchaseListener = billingCallback
        }
    }

    /**
     * 结束连接
     */
    fun endConnection() {
        if (BillingRepository.instance.isBillingClientReady()) {
            BillingRepository.instance.endDataSourceConnections()
        }
    }


    /**
     * Sku是否购买
     */
    fun isSkuPurchased(sku: String): Boolean {
        // Reads the flag set true when a non-consumable is granted and false when a purchase query
        // finds it not owned; unknown SKUs give false.
        return SharedPreferencesDataManager.getInstance().getBoolean(sku, false)
    }

    /**
     * 发起购买
     */
    fun launchBillingFlowNew(sku: String, activity: Activity): Job {
        // Each call makes its own scope; the returned Job is the only handle for cancelling it.
        return CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            BillingRepository.instance.launchPurchase(activity, sku)
        }
    }

}
