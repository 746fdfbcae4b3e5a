package com.ss.baselib.billing

import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.baselib.BaseLibApp
import com.ss.baselib.core.http.ClientIdentity
import com.ss.baselib.base.stat.bean.ResponseDTO
import com.ss.baselib.base.stat.retrofit.BaseRetrofit
import com.ss.baselib.base.stat.retrofit.service.StatService
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * 支付库
 */
class BillingRepository private constructor() {

    companion object {
        private const val KEY_STAGING_ORDER = "key_staging_order"
        private var sInstance: BillingRepository? = null
        private lateinit var mStatRetrofit: Retrofit
        private val gson = Gson()

        /**
         * 实例
         */
        @JvmStatic
        val instance: BillingRepository
            get() {
                // The second null check inside the lock keeps two threads from both constructing
                // an instance.
                if (sInstance == null) {
                    synchronized(
                        BillingRepository::class.java
                    ) {
                        if (sInstance == null) {
                            sInstance =
                                BillingRepository()
                        }
                    }
                }
                return sInstance!!
            }
    }


    init {
        // mStatRetrofit lives in the companion but is set here, so it is ready before any instance
        // method runs.
        mStatRetrofit = BaseRetrofit.getStatisticsRetrofit()
    }


    //*********************************************************************************************
    //Order
    //*********************************************************************************************

    private fun toOrderDto(purchase: Purchase): OrderDto {
        val products = purchase.products
        var product: String?

        if (products.size > 0) {
            product = products[0]
        } else {
            product = null
        }
        //订单信息
        LogUtil.d("BillingRepository", "getOrderDTO product:$product")
        // The order type is 1 when the first product is a subscription sku and 2 otherwise.
        // Reading subsSkus loads it from metadata on first use.
        return OrderDto(
            product, purchase.orderId,
            purchase.purchaseTime, if (SkuRegistry.subsSkus.contains(purchase.products[0])) 1 else 2,
            purchase.purchaseToken
        )
    }


    private fun getStagingOrders(): MutableList<OrderDto> {
        //type的作用是保存泛型信息
        val type = object : TypeToken<List<OrderDto>>() {}.type


        // The staged orders are kept as one JSON array. The "[]" default gives an empty list when
        // nothing was saved yet.
        val json = SharedPreferencesDataManager.getInstance().getString(
            KEY_STAGING_ORDER,
            "[]"
        )

        // The TypeToken keeps the element type, so entries come back as OrderDto instead of maps.
        return gson.fromJson<MutableList<OrderDto>>(json, type)


    }

    /**
     * Only the first entry with a matching orderId is removed, then the whole list is written
     * back.
     */
    private fun removeStagingOrder(orderDTO: OrderDto) {
        //订单信息
        LogUtil.d("BillingRepository", "removeStagingOrder:$orderDTO")


        val orders = getStagingOrders()

        val iterator = orders.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().orderId == orderDTO.orderId) {
                iterator.remove()
                break
            }
        }

        //type的作用是保存泛型信息
        val type = object : TypeToken<List<OrderDto>>() {}.type
        SharedPreferencesDataManager.getInstance()
            .putString(KEY_STAGING_ORDER, gson.toJson(orders, type))

    }

    /**
     * No duplicate check is made; staging the same order twice keeps two entries.
     */
    private fun addStagingOrder(orderDTO: OrderDto) {
        //订单信息
        LogUtil.d("BillingRepository", "stageOrder:$orderDTO")

        val orders = getStagingOrders()
        //type的作用是保存泛型信息
        val type = object : TypeToken<List<OrderDto>>() {}.type
        orders.add(orderDTO)
        SharedPreferencesDataManager.getInstance()
            .putString(KEY_STAGING_ORDER, gson.toJson(orders, type))

    }

    fun reportPurchase(
        purchase: Purchase
    ) {
        val orderDTO = toOrderDto(purchase)
        //上报服务器
        uploadOrder2(orderDTO)
    }


    fun uploadOrder2(
        orderDTO: OrderDto,
        uploadStaged: Boolean = false
    ) {

        // Debuggable builds neither stage nor upload orders.
        if (AppUtils.isDebuggable(BaseLibApp.getAppContext())
        ) {
            return
        }
        //入库
        if (!uploadStaged) addStagingOrder(orderDTO)
        val statService = mStatRetrofit.create(
            StatService::class.java
        )
        val call =
            statService.uploadOrder(ClientIdentity.current(), orderDTO)
        call.enqueue(object : Callback<ResponseDTO?> {
            override fun onResponse(
                call: Call<ResponseDTO?>,
                response: Response<ResponseDTO?>
            ) {
                // A non-200 response or a body with isSuccess false leaves the order staged. Only
                // a confirmed success removes it.
                if (response.code() != 200) {
                    val error = "onResponse fail"

                    LogUtil.d("BillingRepository", error)
                } else {
                    LogUtil.d("shot", "onResponse success")
                    val dto: ResponseDTO = response.body()!!
                    if (dto.isSuccess) {
                        LogUtil.d(
                            "BillingRepository",
                            "onResponse phare success :" + 20000
                        )
                        removeStagingOrder(orderDTO)
                    } else {
                        val error = "onResponse phare failure:" + dto.code

                        LogUtil.d("BillingRepository", error)
                    }
                }
            }

            // A network failure also leaves the order staged for uploadStagingOrders to resend.
            override fun onFailure(
                call: Call<ResponseDTO?>, t: Throwable
            ) {
            }
        })
    }

    /**
     * Resends every staged order. Each one is removed only when its own upload succeeds.
     */
    fun uploadStagingOrders() {
        if (AppUtils.isDebuggable(BaseLibApp.getAppContext())
        ) {
            return
        }
        val orders = getStagingOrders()
        for (orderDTO in orders) {
            //订单信息
            LogUtil.d("BillingRepository", "uploadStagingOrder:$orderDTO")
            uploadOrder2(orderDTO, true)
        }
    }
}
