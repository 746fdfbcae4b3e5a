/*
 * Runs the Play Billing flow and mirrors its results locally and to a statistics server.
 * startDataSourceConnections builds the client and connects; a successful setup caches product
 * details for the in-app and subscription SKUs, and each details callback queries owned in-app
 * purchases into processPurchases. Live purchases reach processPurchases through
 * onPurchasesUpdated. Consumables are consumed and then granted through onConsumeResponse and
 * acknowledgePurchase; non-consumables are acknowledged, then granted in onAcknowledgeResponse,
 * which stores ownership in the database and shared preferences. Each reported order is staged in
 * shared preferences before upload and removed only after the server confirms it.
 */
package com.ss.baselib.billing

import android.app.Activity
import android.app.Application

import androidx.lifecycle.LiveData

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.baselib.BaseLibApp
import com.ss.baselib.R
import com.ss.baselib.base.billingrepo.localdb.AugmentedSkuDetails
import com.ss.baselib.base.billingrepo.localdb.LocalBillingDb
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.bean.ResponseDTO
import com.ss.baselib.base.stat.retrofit.BaseRetrofit
import com.ss.baselib.base.stat.retrofit.service.StatService
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.base.util.ToastUtils
import com.ss.baselib.config.BillingConfig
import com.ss.baselib.core.http.ClientIdentity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

/**
 * 支付库
 *
 * Singleton that mirrors purchase state into the local database and shared preferences.
 * startDataSourceConnections must run before any call that reads playStoreBillingClient without an
 * isInitialized check (queryPurchases, connectToPlayBillingService, endDataSourceConnections),
 * because reading the lateinit field earlier throws.
 */
class BillingRepository private constructor(private val application: Application) : PurchasesUpdatedListener, BillingClientStateListener {

    companion object {
        const val TAG = "BillingRepository"
        private const val KEY_STAGING_ORDER = "key_staging_order"

        /**
         * Double-checked locking: the volatile read lets later callers skip the lock, and the
         * second null check inside the lock keeps two threads from each building an instance.
         */
        @Volatile
        private var sInstance: BillingRepository? = null
        /**
         * Lives in the companion but is assigned in the instance init, so it is set on the first
         * access of instance and then read by uploadOrder.
         */
        private lateinit var mStatRetrofit: Retrofit
        private val gson = Gson()

        /**
         * 实例
         */
        @JvmStatic
        val instance: BillingRepository
            get() {
                if (sInstance == null) {
                    synchronized(
                        BillingRepository::class.java
                    ) {
                        if (sInstance == null) {
                            sInstance =
                                BillingRepository(BaseLibApp.getApp())
                        }
                    }
                }
                return sInstance!!
            }
    }


    init {
        mStatRetrofit = BaseRetrofit.getStatisticsRetrofit()
    }


    //*********************************************************************************************
    //Order
    //*********************************************************************************************

    private fun toOrderDto(purchase: Purchase): OrderDto {
        // product is the first product id, or null when the list is empty; the order type is 1
        // when that first id is a subscription SKU and 2 otherwise, so an in-app order gives 2.
        val products = purchase.products
        var product: String?

        if (products.size > 0) {
            product = products[0]
        } else {
            product = null
        }
        //订单信息
        LogUtil.d("BillingRepository", "getOrderDTO product:$product")
        return OrderDto(
            product, purchase.orderId,
            purchase.purchaseTime, if (SkuRegistry.subsSkus.contains(purchase.products[0])) 1 else 2,
            purchase.purchaseToken
        )
    }


    /**
     * Returns a fresh mutable list parsed from the staged JSON; with nothing stored, the default
     * [] yields an empty list. Callers change it and write the whole list back.
     */
    private fun getStagingOrders(): MutableList<OrderDto> {
        //type的作用是保存泛型信息
        val type = object : TypeToken<List<OrderDto>>() {}.type


        val json = SharedPreferencesDataManager.getInstance().getString(
            KEY_STAGING_ORDER,
            "[]"
        )

        return gson.fromJson<MutableList<OrderDto>>(json, type)


    }

    /**
     * Matches on orderId only and removes just the first match; the whole list is then rewritten,
     * unchanged if nothing matched.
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
     * Appends without looking for an existing entry, so the same orderId can be staged twice; each
     * successful upload then removes one copy.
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
        uploadOrder(orderDTO)
    }


    /**
     * uploadStaged is true only for orders already in the staging list, so they are not appended
     * again. In debuggable builds nothing is staged or sent.
     */
    fun uploadOrder(
        orderDTO: OrderDto,
        uploadStaged: Boolean = false
    ) {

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
        // Enqueued asynchronously; the order stays staged unless the reply is HTTP 200 with a body
        // whose isSuccess is true, so rejected uploads are sent again by uploadStagingOrders.
        call.enqueue(object : Callback<ResponseDTO?> {
            override fun onResponse(
                call: Call<ResponseDTO?>,
                response: Response<ResponseDTO?>
            ) {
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

            // A network failure leaves the order staged and logs nothing.
            override fun onFailure(
                call: Call<ResponseDTO?>, t: Throwable
            ) {
            }
        })
    }

    /**
     * Iterates one snapshot of the staged list; each successful upload removes its order by
     * rereading and rewriting the stored list, not this snapshot.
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
            uploadOrder(orderDTO, true)
        }
    }

    /**
     * Set by instantiateAndConnectToPlayBillingService; every startDataSourceConnections call
     * replaces it with a new client.
     */
    private lateinit var playStoreBillingClient: BillingClient
    /**
     * Set by startDataSourceConnections, or by the getters below when they run first.
     */
    private lateinit var localCacheBillingClient: LocalBillingDb

    /**
     * Computed once on first read, opening the database if needed; later reads return the same
     * LiveData.
     */
    val purchasesLiveData: LiveData<List<AugmentedSkuDetails>> by lazy {
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getDatabase(application)
        }
        localCacheBillingClient.dao().getSubscriptions()
    }

    /**
     * Evaluated once on first read, so it keeps the result of getInApps from that moment and later
     * database writes do not refresh it.
     */
    val localPurchases: List<AugmentedSkuDetails> by lazy {
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getDatabase(application)
        }
        localCacheBillingClient.dao().getInApps()
    }

    /**
     * Set by BillingManager.startConnection; when null, grants still update local records but no
     * one is called.
     */
    var purchaseListener: BillingCallback? = null

    /**
     * A Double so it can go straight into pow and min; reset by launchPurchase and increased on
     * each disconnect.
     */
    private var reconnectAttempts = 0.0

    /**
     * Filled only by onProductDetailsResponse; details fetched for a single purchase flow in
     * onLaunchProductDetailsResponse are not stored here.
     */
    private val productDetailsCache: MutableMap<String, ProductDetails> =
        mutableMapOf()

    /**
     * Grants every product in the purchase without any local record and calls the listener on an
     * IO thread.
     */
    private fun disburseConsumableEntitlements(purchase: Purchase): Job {
        return CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            //1.消耗迫术成功，则赋予权益
            for (sku in purchase.products) {
                LogUtil.d(TAG, "disburse Consumable Item" + sku)
                purchaseListener?.onDisburseEntitlements(sku)
            }
        }
    }


    /**
     * For each product it marks the SKU not purchasable in the database, sets its preference flag
     * to true, then calls the listener on an IO thread; needs localCacheBillingClient to be set
     * already.
     */
    private fun disburseNonConsumableEntitlement(purchase: Purchase): Job {
        return CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // 权益处理
            LogUtil.d(TAG, "disburse NonConsumable Item:" + purchase.products)
            for (sku in purchase.products) {
                //1.2 更新付费记录
                localCacheBillingClient.dao().upsertCanPurchase(sku, false)
                //1.3 更新付费记录
                SharedPreferencesDataManager.getInstance().putBoolean(sku, true)
                purchaseListener?.onDisburseEntitlements(sku)
            }
        }
    }



    /**
     * notOwnedSkus starts as every non-consumable SKU and loses each one found in a signed, cached
     * in-app purchase, purchased or pending. Example: with non-consumables [a, b] and a query
     * returning a signed, purchased a, notOwnedSkus ends as [b], and b is reset at the end.
     */
    private fun processPurchases(purchasesList: List<Purchase>?,isQuery:Boolean,isInapp:Boolean) {
        LogUtil.d(TAG, "processPurchases: isInapp:$isInapp")
        var notOwnedSkus: List<String> = SkuRegistry.noConsumableSkus
        if (purchasesList.isNullOrEmpty()) {
            LogUtil.d(TAG, "processPurchases: with no purchases")
        } else {
            LogUtil.d(TAG, "processPurchases: ${purchasesList.size} purchase(s)")
            for (purchase in purchasesList) {
                // 1 = purchased, 2 = pending
                val isAcknowledgedNeeded =
                    purchase.purchaseState == 1 ||
                            purchase.purchaseState == 2
                LogUtil.d(TAG, "processPurchases: product：${purchase.products[0]}")
                // Needs the product details to be cached first. This is why onBillingSetupFinished
                // starts purchase queries only from the product-details callbacks.
                val isSkuReady = isProductReady(purchase.products[0])
                // Purchases that are neither purchased nor pending, or whose first product has no
                // cached details, are only logged; a non-consumable skipped here stays in
                // notOwnedSkus and is reset by a query.
                if (isAcknowledgedNeeded && isSkuReady) {
                    // 验证收据
                    val isOk = isSignatureValid(purchase)
                    // A bad signature skips the purchase entirely: it is neither consumed,
                    // acknowledged nor counted as owned.
                    if (!isOk) {
                        LogUtil.d(TAG, "processPurchases. Signature is not valid for: $purchase")
                        continue
                    }
                    // 2.1 检查每个产品的 productdetail 是否存在
                    // 一次性商品，需要消耗
                    val productDetail = productDetailsCache[purchase.products[0]]
                    // Uses the cached product type: subscriptions pass through, in-app consumables
                    // are consumed, and other in-app products count as owned.
                    when (productDetail?.productType) {
                        "subs" -> {
                            // 订阅商品不在此处理
                        }
                        "inapp" -> {
                            //存在消耗型产品
                            if (SkuRegistry.consumableSkus.contains(purchase.products[0])) {
                                val consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                                // Consumption is asynchronous; granting happens later in
                                // onConsumeResponse, which gets isQuery to decide whether to
                                // grant.
                                playStoreBillingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                                    onConsumeResponse(purchase, isQuery, billingResult, purchaseToken)
                                }
                            }
                            //里面含有非消耗性产品
                            else {
                                // Pending purchases reach this line too, so a query does not reset
                                // a non-consumable whose payment is still pending.
                                notOwnedSkus = notOwnedSkus.minus(purchase.products[0])
                                LogUtil.d(
                                    TAG,
                                    "processPurchases: minus:${purchase.products[0]} release:${notOwnedSkus}"
                                )
                            }
                        }
                    }
                    //2.2 确认收据权益是否发放
                    val productId = purchase.products[0]
                    // Applies to every non-consumable. A pending purchase (state 2) matches
                    // neither branch, and an already acknowledged purchase from a live update is
                    // not granted here.
                    if (SkuRegistry.noConsumableSkus.contains(productId)) {
                        // 非消费品的消费  确认消费
                        if (!purchase.isAcknowledged && purchase.purchaseState == 1) {
                            LogUtil.d(
                                TAG,
                                "acknowledgeNonConsumablePurchasesAsync ${purchase.products[0]}"
                            )
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken).build()
                            // Granting waits for this asynchronous acknowledgement;
                            // onAcknowledgeResponse reports the order and grants it on success.
                            playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                                onAcknowledgeResponse(purchase, billingResult)
                            }
                        }
                        // 已经确认，但是权益可能未发放
                        else if (purchase.isAcknowledged && purchase.purchaseState == 1) {
                            //1.1 查询时校验权益是否已发放
                            if (isQuery) {
                                LogUtil.d(TAG, "processPurchases NonConsumable Item:$productId")
                                // The flag written by disburseNonConsumableEntitlement stops
                                // repeated queries from granting the same product again.
                                val hasPurchased = SharedPreferencesDataManager.getInstance().getBoolean(productId,false)
                                if (!hasPurchased) {
                                    disburseNonConsumableEntitlement(purchase)
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.d(
                        TAG,
                        "processPurchases failed. purchase: $purchase" +
                                " purchaseState: ${purchase.purchaseState}" +
                                " isSkuReady: ${isProductReady(purchase.products[0])}"
                    )
                }
            }
        }

        // Only a query of "inapp" purchases may revoke. Live updates from onPurchasesUpdated pass isQuery
        // false, so a SKU missing from them is never reset. Each leftover SKU is marked
        // purchasable again and its flag is cleared, the inverse of
        // disburseNonConsumableEntitlement.
        if (isQuery && isInapp){
            LogUtil.d(TAG, "processPurchases: isQuery isInapp：$notOwnedSkus")
            for (sku in notOwnedSkus){
                // Each reset runs in its own IO coroutine, so resets finish after this method
                // returns and in no fixed order.
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    LogUtil.d(TAG, "NO Purchase NonConsumable Item:$sku")
                    //1.1 更新付费记录
                    localCacheBillingClient.dao().upsertCanPurchase(sku, true)
                    //1.2 更新付费记录
                    SharedPreferencesDataManager.getInstance().putBoolean(sku, false)
                }
            }
        }else{
            LogUtil.d(TAG, "processPurchases: isNot Query or isNotInapp ：$notOwnedSkus")
        }
    }

    /**
     * 消耗接口调用的监听
     */
    private fun onConsumeResponse(
        purchase: Purchase,
        isQuery: Boolean,
        billingResult: BillingResult,
        purchaseToken: String
    ) {
        // A consumable found by a query is reported but not granted again; only one from a live
        // update is granted (see acknowledgePurchase).
        when (billingResult.responseCode) {
            // 0 is the OK code also tested by isResultOk; any other result leaves the purchase
            // unconsumed, so a later query with cached details tries consuming it again.
            0 -> {
                LogUtil.d(TAG, "Handling consumables : OK :" + purchase.products[0])
                //支付成功
                acknowledgePurchase(purchase, purchaseToken, isQuery)

            }
            else -> {
                LogUtil.d(
                    TAG,
                    "Handling consumables : Error during consumption attempt -> ${billingResult.debugMessage}" + " + " + purchase.products[0]
                )
            }
        }
        // Recorded for every consume result, success or failure, with the response code as text.
        StatisticsManager.setStatWithInfo(
            "consume_result",
            purchase.products.toString(),
            purchase.orderId,
            billingResult.responseCode
                .toString()
        )
    }

    /**
     * On OK the order is reported first and then the grant coroutine starts; no other branch
     * reports the order.
     */
    private fun onAcknowledgeResponse(purchase: Purchase, billingResult: BillingResult) {
        when (billingResult.responseCode) {
            0 -> {
                reportPurchase(purchase)
                disburseNonConsumableEntitlement(purchase)
            }
            // For result 3 the entitlement is still granted when isAcknowledged is already true. Otherwise
            // nothing happens here, and the next query finds the purchase unacknowledged and tries
            // again.
            3 -> {
                // Billing API was not available even when purchase(s) appeared pending or purchased.
                if (purchase.isAcknowledged){
                    LogUtil.d(TAG, "acknowledgeNonConsumablePurchasesAsync BILLING_UNAVAILABLE but isAcknowledged")
                    disburseNonConsumableEntitlement(purchase)
                }
            }
            else -> {
                LogUtil.d(
                    TAG,
                    "acknowledgeNonConsumablePurchasesAsync response is " +
                            "${billingResult.debugMessage}"
                )
            }
        }
        // Recorded for every acknowledgement result, failures included.
        StatisticsManager.setStatWithInfo(
            "acknowledge_result",
            purchase.products.toString(),
            purchase.orderId,
            billingResult.responseCode
                .toString()
        )
    }

    /**
     * Asks for all ids in one request with a single product type. If the client is not ready,
     * callBack runs at once with nothing cached, so a following processPurchases treats every
     * purchase as not ready.
     */
    private fun queryProductDetails(productIds: List<String>, productType: String, callBack: () -> Unit) {
        if (::playStoreBillingClient.isInitialized && playStoreBillingClient.isReady) {
            val skuDetailsParamsList = mutableListOf<QueryProductDetailsParams.Product>()
            for (productId in productIds) {
                val productList = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
                skuDetailsParamsList.add(productList)
            }
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(skuDetailsParamsList)
                    .build()
            playStoreBillingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                onProductDetailsResponse(callBack, billingResult, productDetailsList)
            }
        } else {
            LogUtil.d(TAG, "queryProductDetails. Google billing service is not ready yet.")
            callBack.invoke()
        }

    }

    private fun onProductDetailsResponse(
        callBack: () -> Unit,
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        // Details are cached only on OK, but callBack runs either way, so the purchase query after
        // setup happens even when the details request fails.
        if (billingResult.isResultOk()) {
            //保存
            for (productDetails in productDetailsList) {
                LogUtil.d(
                    TAG,
                    "queryProductDetails:" + "productId" + ":" + productDetails.productId + " " + "type:" + productDetails.productType
                )
                // Keyed by productId. A later response replaces an earlier entry with the same key.
                productDetailsCache[productDetails.productId] = productDetails
            }
        }
        callBack.invoke()
    }

    /**
     * Hands cached details to done without a request, otherwise queries just this sku. When the
     * client is not ready it restarts the connection, which builds a new client, and calls done
     * with null, so no purchase flow opens on that attempt.
     */
    private fun launchBillingFlow(
        sku: String,
        productType: String,
        done: (ProductDetails?) -> Unit = NoOpProductDetailsCallback) {
        if (::playStoreBillingClient.isInitialized && playStoreBillingClient.isReady) {
            val productDetails= productDetailsCache[sku]
            if (productDetails != null) {
                LogUtil.d(TAG, "launchBillingFlow productDetailsCached to get details for sku: $sku")
                done.invoke(productDetails)
            } else {
                val productList = mutableListOf<QueryProductDetailsParams.Product>()
                val productParams = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(productType)
                    .build()
                productList.add(productParams)
                // 准备查询参数
                val params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build()
                // 请求异步查询产品信息
                playStoreBillingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
                    onLaunchProductDetailsResponse(sku, done, billingResult, productDetailsList)
                }
            }
        } else {
            LogUtil.d(
                TAG,
                "buy. Google billing service is not ready yet.(mBillingClient is not ready yet - 001)"
            )
            BillingManager.startConnection()
            done.invoke(null)
        }

    }

    /**
     * Passes the first returned details, or null for an empty list or a failed request; the result
     * is not cached.
     */
    private fun onLaunchProductDetailsResponse(sku: String, done: (ProductDetails?) -> Unit, billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        if (billingResult.isResultOk()) {
            LogUtil.d(
                TAG,
                "launchBillingFlow queryProductDetailsAsync.succ to get details for sku: $sku"
            )
            done.invoke(productDetailsList.getOrNull(0))
        } else {
            LogUtil.d(TAG, "launchBillingFlow. Failed to get details for sku: $sku")
            done.invoke(null)
        }
    }

    /**
     * Resetting reconnectAttempts lets disconnect retries start again from the shortest delay
     * after each purchase attempt. The outcome of the flow arrives later in onPurchasesUpdated.
     */
    fun launchPurchase(activity: Activity, sku: String) {
        reconnectAttempts = 0.0
        if (!AppUtils.isDebuggable(BaseLibApp.getAppContext())) {
            StatisticsManager.setStatWithInfo("billing_launch", sku)
        }
        LogUtil.d(TAG, "launchBillingFlowNew")
        // A sku missing from inappSkus is treated as a subscription, even if it is listed nowhere.
        val productType = if (SkuRegistry.inappSkus.contains(sku)){
            "inapp"
        }else{
            "subs"
        }
        launchBillingFlow(sku, productType) { productDetails ->
            if (productDetails != null) {
                // 产品详情不为空，可以发起支付
                val productDetailsParamsList = mutableListOf<BillingFlowParams.ProductDetailsParams>()
                val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                // Subscriptions need an offer token; the first offer in the details is the one
                // used.
                if (productType == "subs") {
                    // 订阅需设置第一个优惠的 offerToken
                    builder.setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
                }
                productDetailsParamsList.add(builder.build())
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                // 支付流程开始
                playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    fun acknowledgePurchase(purchase: Purchase, purchaseToken: String, isQuery: Boolean) {
        // Runs after a successful consume and sends no acknowledgement request itself; it stages
        // and uploads the order.
        reportPurchase(purchase)
        // isQuery is true on the query path, where the purchase is only reported.
        if (!isQuery){
            disburseConsumableEntitlements(purchase)
        }
    }

    /**
     * Queries in-app purchases only, through the suspending queryPurchasesAsync extension, and
     * processes them as a query, which may reset non-consumables not found. Subscriptions are not
     * queried here.
     */
    suspend fun queryPurchases() {
        val queryProductPurchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType("inapp").build()
        val result = playStoreBillingClient.queryPurchasesAsync(queryProductPurchaseParams)
        processPurchases(result.purchasesList, true,true)
    }

    /**
     * Each call builds and connects a new billing client before opening the database.
     */
    fun startDataSourceConnections() {
        LogUtil.d(TAG, "startDataSourceConnections")
        instantiateAndConnectToPlayBillingService()
        localCacheBillingClient = LocalBillingDb.getDatabase(application)
    }

    /**
     * Both detail queries end by launching queryPurchases, so one successful setup processes the
     * in-app purchases twice, each time with whatever details are cached by then. GlobalScope runs
     * them on the default dispatcher, off the main thread.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            0 -> {
                LogUtil.d(TAG, "onBillingSetupFinished successfully")
                queryProductDetails(SkuRegistry.inappSkus, "inapp") {
                    GlobalScope.launch {
                        queryPurchases()
                    }
                }
                queryProductDetails(SkuRegistry.subsSkus, "subs") {
                    GlobalScope.launch {
                        queryPurchases()
                    }
                }
            }
            3 -> {
                // Billing unavailable
                LogUtil.d(TAG, billingResult.debugMessage)
            }
            else -> {
                LogUtil.d(TAG, billingResult.debugMessage)
            }
        }
        // Recorded for every setup result, not only success.
        StatisticsManager.setStatWithInfo(
            "connect_finished", billingResult.responseCode
                .toString()
        )
    }

    /**
     * Results of launched purchase flows arrive here. OK and item-already-owned both pass isQuery
     * false, so nothing is reset; codes without a branch only log and record statistics. purchases
     * may be null, which processPurchases treats as empty.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        LogUtil.i(TAG, billingResult.debugMessage)
        when (billingResult.responseCode) {
            -3 -> {
                // Service timeout
                ToastUtils.showBottomShortToast(R.string.network_error)
            }
            -1 -> {
                // Service disconnected, reconnect
                connectToPlayBillingService()
            }
            0 -> {
                LogUtil.i(TAG, "onPurchasesUpdated purchases: + $purchases")
                purchases?.let {
                    // One statistics event per purchase, each carrying the total number of
                    // purchases in this update.
                    purchases.forEach { purchase ->
                        StatisticsManager.setStatWithInfo(
                            "purchases_success",
                            purchase.products
                                .toString(),
                            null,
                            purchase.orderId,
                            purchases.size.toString(),
                            null
                        )
                    }
                }
                processPurchases(purchases,false,true)
            }
            1 -> {
                // Handle an error caused by a user cancelling the purchase flow.
                LogUtil.d(TAG, "onUserCancel")
                // Only the listener is told; no purchase is processed.
                purchaseListener?.onUserCancel()
            }
            6 -> {
                // General error
                ToastUtils.showBottomShortToast(R.string.network_error)
            }
            // Processing the owned purchase lets an unacknowledged non-consumable be acknowledged
            // or a consumable be consumed again.
            7 -> {
                // Item already owned
                processPurchases(purchases,false,true)
            }
        }
        // Recorded for every update result, including cancellations.
        StatisticsManager.setStatWithInfo(
            "purchases_updated", billingResult.responseCode
                .toString()
        )
    }

    fun endDataSourceConnections() {
        // Reads the lateinit client directly; BillingManager.endConnection calls this only after
        // isBillingClientReady.
        playStoreBillingClient.endConnection()
        LogUtil.d(TAG, "endDataSourceConnections")
    }

    /**
     * Opens the database first if nothing has set it, so it can be called before
     * startDataSourceConnections.
     */
    fun getCachedPurchase(sku: String): AugmentedSkuDetails? {
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getDatabase(application)
        }
        return localCacheBillingClient.dao().getBySku(sku)
    }

    /**
     * Delays follow 2^attempt seconds: disconnects 1 to 5 wait 2, 4, 8, 16 and 32 seconds; from
     * the sixth on no retry is scheduled until launchPurchase resets the counter, so the cap of 6
     * in min never applies to a scheduled retry.
     */
    override fun onBillingServiceDisconnected() {
        LogUtil.d(TAG, "onBillingServiceDisconnected")
        reconnectAttempts++
        try {
            // Exponential backoff, capped at 2^6 seconds
            var delay = TimeUnit.SECONDS.toMillis(
                2.0.pow(min(6.0, reconnectAttempts)).toLong()
            )
            if (reconnectAttempts <= 5.0) {
                TaskManager.execThreadPoolTaskDelay(Runnable {
                    connectToPlayBillingService()
                }, delay)
            }
        } catch (e: java.lang.Exception) {
            // An exception while scheduling is only recorded as a statistics event.
            StatisticsManager.setStatWithInfo("billing_disconnect_expection")
        }
    }

    /**
     * The isInitialized check makes it return false instead of throwing before any client has been
     * built.
     */
    fun isBillingClientReady(): Boolean {
        if (::playStoreBillingClient.isInitialized && playStoreBillingClient.isReady)
            return true
        return false
    }

    private fun connectToPlayBillingService(): Boolean {
        LogUtil.d(TAG, "connectToPlayBillingService")
        // Returns true only when a new connection was started. Nothing is done while isReady already
        // reports ready.
        if (!playStoreBillingClient.isReady) {
            // Connection results come back to onBillingSetupFinished or
            // onBillingServiceDisconnected on this object.
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    private fun instantiateAndConnectToPlayBillingService() {
        // The listener and connection callbacks are both this object, so onPurchasesUpdated and
        // onBillingSetupFinished receive every update from this client.
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // enablePendingPurchases lets pending purchases (state 2) be delivered, which
        // processPurchases keeps from being reset or granted.
        connectToPlayBillingService()
    }

    private fun BillingResult.isResultOk(): Boolean {
        return responseCode == 0
    }

    /**
     * True only after onProductDetailsResponse has stored details for this id; ids fetched only
     * for a purchase flow stay false.
     */
    private fun isProductReady(sku: String): Boolean {
        return productDetailsCache.containsKey(sku) && productDetailsCache[sku] != null
    }


    /**
     * Default done for launchBillingFlow; it ignores the details.
     */
    private val NoOpProductDetailsCallback = { _: ProductDetails? -> }

    /**
     * Reads the encoded public key from app metadata under the name in
     * BillingConfig.encodePublicKey and checks the purchase's original JSON against its signature
     * with it.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        val encodedPublicKey =
            AppUtils.getAppMetaDataString(AppUtils.getAppContext(), BillingConfig.encodePublicKey)
        return SignatureVerifier.verifyPurchase(encodedPublicKey, purchase.originalJson, purchase.signature)
    }
}
