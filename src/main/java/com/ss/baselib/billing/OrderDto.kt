package com.ss.baselib.billing

/**
 * One order sent to the server (order/upload) and kept staged as JSON until it is confirmed.
 * type: 1 = subscription, 2 = other.
 */
data class OrderDto(
    val productId: String?,
    val orderId: String?,
    val purchaseTime: Long,
    val type: Int,
    val purchaseToken: String?
)
