package com.ss.baselib.billing

/**
 * Listener given to BillingManager.startConnection and passed on to
 * BillingRepository.setPurchaseListener.
 */
interface BillingCallback {
    fun onDisburseEntitlements(sku: String)
    fun onUserCancel()
}
