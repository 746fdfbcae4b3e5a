package com.ss.baselib.base.billingrepo.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

// 基本商品信息 + [canPurchase] 商品是否可以购买
@Entity
data class AugmentedSkuDetails(
    val canPurchase: Boolean,
    @PrimaryKey
    val sku: String,
    val type: String?,
    val price: String?,
    val title: String?,
    val description: String?,
    val originalJson: String?
)
