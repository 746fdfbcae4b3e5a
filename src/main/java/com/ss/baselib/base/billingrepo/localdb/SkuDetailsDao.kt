/*
 * Reads and writes cached product rows keyed by sku, optionally filtered by billing type, and
 * merges fresh SkuDetails into them without losing a row's canPurchase flag. Both upsert methods
 * read the current row and then write inside one transaction, so the check and the write see the
 * same state. Because insert replaces on conflict, writing an existing sku overwrites the whole
 * row.
 */
package com.ss.baselib.base.billingrepo.localdb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails

@Dao
interface SkuDetailsDao {

    // ******************************* User/Query section ********************************          用户查询部分

    @Query("SELECT * FROM AugmentedSkuDetails")
    fun getAll(): List<AugmentedSkuDetails>

    /**
     * Only subscription rows, returned as LiveData so observers receive a new list after the table
     * changes.
     */
    @Query("SELECT * FROM AugmentedSkuDetails WHERE type = '${BillingClient.SkuType.SUBS}'")
    fun getSubscriptions(): LiveData<List<AugmentedSkuDetails>>

    @Query("SELECT * FROM AugmentedSkuDetails WHERE type = '${BillingClient.SkuType.INAPP}'")
    fun getInApps(): List<AugmentedSkuDetails>

    @Query("SELECT * FROM AugmentedSkuDetails WHERE sku = :sku")
    fun getBySku(sku: String): AugmentedSkuDetails?

    // ******************************* Update section ************************************         更新插入场景

    @Transaction
    fun upsertSkuDetails(skuDetails: SkuDetails): SkuDetails {

        // 已有记录时沿用其 canPurchase，否则默认为 true
        val canPurchase = getBySku(skuDetails.sku)?.canPurchase ?: true

        // Drops the first 12 characters of the toString() text and stores the rest as
        // originalJson; a shorter string would throw StringIndexOutOfBoundsException.
        val originalJson = skuDetails.toString().substring(12)

        // The whole row is rewritten, so every stored field is replaced by the fresh details
        // except canPurchase, which is carried over.
        insert(
            AugmentedSkuDetails(
                canPurchase,
                skuDetails.sku,
                skuDetails.type,
                skuDetails.price,
                skuDetails.title,
                skuDetails.description,
                originalJson
            )
        )
        return skuDetails
    }

    @Transaction
    fun upsertCanPurchase(sku: String, canPurchase: Boolean) {
        getBySku(sku)?.run{ // run() 函数接受的是一个闭包，内部自身的上下文代表的就是这个闭包参数对象。
            // updateCanPurchase returns Unit, never null, so the elvis branch below runs only when
            // no row exists for sku.
            updateCanPurchase(sku, canPurchase)
        }?:run {
            // A missing row is created holding only sku and canPurchase; a later upsertSkuDetails
            // fills the other fields and keeps this flag.
            insert(
                AugmentedSkuDetails(
                    canPurchase,
                    sku,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            )
        }
    }


    /**
     * Updates canPurchase for a particular sku entry.                                   更新特定 sku 条目的 canPurchase
     */
    @Query("UPDATE AugmentedSkuDetails SET canPurchase = :canPurchase WHERE sku = :sku") //懂了，是根据sku查了
    fun updateCanPurchase(sku: String, canPurchase: Boolean)


    /**
     *  将新商品的信息插入数据库
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(skuDetails: AugmentedSkuDetails)
}
