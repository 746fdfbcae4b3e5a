/*
 * Exposes four SKU lists read from app metadata: each getter hands its backing list to
 * BillingConfig.loadSkusFromMeta, which fills it once per key, and the empty setters ignore
 * assignment, so a list changes only when the returned ArrayList itself is mutated.
 */
package com.ss.baselib.billing

import com.ss.baselib.config.BillingConfig

object SkuRegistry {
    const val CONSUMABLE_SKUS = "consumable_skus"
    const val NO_CONSUMABLE_SKUS = "no_consumable_skus"
    const val SUBS_SKUS = "subs_skus"
    const val INAPP_SKUS = "inapp_skus"

    @JvmStatic
    var consumableSkus: ArrayList<String> = arrayListOf()
        get() {
            return BillingConfig.loadSkusFromMeta(CONSUMABLE_SKUS, field)
        }
        set(value) {}

    @JvmStatic
    var noConsumableSkus: ArrayList<String> = arrayListOf()
        get() = BillingConfig.loadSkusFromMeta(NO_CONSUMABLE_SKUS, field)
        set(value) {}

    @JvmStatic
    var subsSkus: ArrayList<String> = arrayListOf()
        get() = BillingConfig.loadSkusFromMeta(SUBS_SKUS, field)
        set(value) {}

    @JvmStatic
    var inappSkus: ArrayList<String> = arrayListOf()
        get() = BillingConfig.loadSkusFromMeta(INAPP_SKUS, field)
        set(value) {}
}
