/*
 * Holds metadata key names and loads SKU lists from app metadata. loadSkusFromMeta fills a
 * caller's list once per key, remembered in cache, and parseSkuList turns a metadata string into
 * ids; SkuRegistry getters call it on every read. The init block reads all four SkuRegistry lists
 * so they load when this object is first used.
 */
package com.ss.baselib.config

import android.text.TextUtils
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.billing.SkuRegistry

object BillingConfig {
    private val TAG: String = "AppConfig"

    /**
     * 名称
     */
    val name: String
        get() {
            return TAG
        }

    /**
     * Same key strings as the constants in SkuRegistry.
     */
    val consumableSkus = "consumable_skus"
    val noConsumableSkus = "no_consumable_skus"
    val subsSkus = "subs_skus"
    val inappSkus = "inapp_skus"


    /**
     * 留存
     */
    val retention = "retention"

    /**
     * 新增用户第一天广告
     */
    val newUserDay1Ad = "newuser_day1_ad"


    /**
     * 新增用户第一天等级
     */
    val newUserDay1Level = "newuser_day1_level"

    /**
     * 全用户等级
     */
    val allUserLevel = "alluser_level"

    /**
     * 应用加密公钥
     */
    val encodePublicKey = "encode_public_key"

    //预热缓存标识避免重复预热
    var cache: HashMap<String, Boolean> = HashMap()

    init {
        // 预先加载各类商品列表
        SkuRegistry.consumableSkus
        SkuRegistry.noConsumableSkus
        SkuRegistry.subsSkus
        SkuRegistry.inappSkus
    }


    fun loadSkusFromMeta(key: String, value: ArrayList<String>): ArrayList<String> {
        // After the first load of a key the list passed in is returned untouched, so metadata is
        // read at most once per key.
        if (cache.containsKey(key)) {
            LogUtil.d(name, "key:$key cached value:$value")
            return value
        }
        val metaValue = AppUtils.getAppMetaDataString(
            AppUtils.getAppContext(), key
        )
        //添加元数据到缓存
        value.addAll(parseSkuList(metaValue))
        cache[key] = true
        LogUtil.d(name, "key:$key value:$metaValue")
        return value
    }

    fun parseSkuList(strings: String?): List<String> {

        // A null or empty metadata value gives an empty list.
        if (TextUtils.isEmpty(strings)) {
            return arrayListOf()
        }
        // Removes newlines and spaces, then splits on |: a | b becomes [a, b], while a trailing
        // bar, as in a|, adds an empty id.
        val idSpaces = strings!!.replace("\n", "")
            .replace(" ", "")
        LogUtil.d("BillingRepository", "idSpaces:$idSpaces")
        val idList = idSpaces.split("|")
        LogUtil.d("BillingRepository", "idList:$idList")
        return idList
    }


}
