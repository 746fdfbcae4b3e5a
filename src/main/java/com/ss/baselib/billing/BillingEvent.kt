/*
 * Names statistics events; the same strings appear as literals in BillingRepository's
 * StatisticsManager calls.
 */
package com.ss.baselib.billing

object BillingEvent {
    const val CONNECT_FINISHED = "connect_finished"
    const val PURCHASES_UPDATED = "purchases_updated"
    const val PURCHASES_SUCCESS = "purchases_success"
    const val ACKNOWLEDGE_RESULT = "acknowledge_result"
    const val CONSUME_RESULT = "consume_result"
}
