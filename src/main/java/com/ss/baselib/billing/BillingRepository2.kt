package com.ss.baselib.billing

import android.app.Activity
import android.app.Application

import androidx.lifecycle.LiveData

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.b
import com.android.billingclient.api.b0
import com.android.billingclient.api.d_2
import com.android.billingclient.api.f
import com.android.billingclient.api.g_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.i_2
import com.android.billingclient.api.j
import com.android.billingclient.api.r
import com.android.billingclient.api.y
import com.android.billingclient.api.z
import com.ss.baselib.BaseLibApp
import com.ss.baselib.R
import com.ss.baselib.base.billingrepo.localdb.AugmentedSkuDetails
import com.ss.baselib.base.billingrepo.localdb.LocalBillingDb
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.base.util.ToastUtils
import com.ss.baselib.config.BillingConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

/**
 * Singleton that mirrors purchase state into the local database and shared preferences.
 * startDataSourceConnections must run before any call that reads playStoreBillingClient without an
 * isInitialized check (queryPurchases, connectToPlayBillingService, endDataSourceConnections),
 * because reading the lateinit field earlier throws.
 */
class BillingRepository2 private constructor(private val application: Application) : y, g_2 {

    companion object {
        const val TAG = "BillingRepository"

        @Volatile
        private var instance: BillingRepository2? = null

        fun getInstance(): BillingRepository2 {
            // Double-checked locking: the @Volatile field lets the unlocked first read see a fully
            // built instance, and the second check inside the lock stops two threads from each
            // creating one.
            return instance ?: synchronized(this) {
                instance ?: BillingRepository2(BaseLibApp.app()).also { instance = it }
            }
        }
    }

    private lateinit var playStoreBillingClient: d_2
    private lateinit var localCacheBillingClient: LocalBillingDb

    val purchasesLiveData: LiveData<List<AugmentedSkuDetails>> by lazy {
        // These lazy getters may run before startDataSourceConnections, so they open the database
        // themselves instead of relying on it.
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getDatabase(application)
        }
        localCacheBillingClient.dao.subscriptions
    }

    val localPurchases: List<AugmentedSkuDetails> by lazy {
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getDatabase(application)
        }
        localCacheBillingClient.dao.inApps
    }

    var purchaseListener: BillingCallback? = null

    /**
     * Reset by launchPurchase and counted up by onBillingServiceDisconnected to set the retry
     * delay.
     */
    private var reconnectAttempts = 0.0

    private val productDetailsCache: MutableMap<String, r> =
        mutableMapOf()

    private fun disburseConsumableEntitlements(purchase: Purchase): Job {
        return CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            //1.消耗迫术成功，则赋予权益
            for (sku in purchase.f()) {
                LogUtil.d(TAG, "disburse Consumable Item" + sku)
                purchaseListener?.onError(sku)
            }
        }
    }


    private fun disburseNonConsumableEntitlement(purchase: Purchase): Job {
        return CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // 权益处理
            LogUtil.d(TAG, "disburse NonConsumable Item:" + purchase.f())
            for (sku in purchase.f()) {
                //1.2 更新付费记录
                localCacheBillingClient.dao.upsertCanPurchase(sku, false)
                //1.3 更新付费记录
                com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager.getInstance().putBoolean(sku, true)
                purchaseListener?.onError(sku)
            }
        }
    }



    private fun processPurchases(purchasesList: List<Purchase>?,isOtherWay:Boolean,isInapp:Boolean) {
        LogUtil.d(TAG, "processPurchases: isInapp:$isInapp")
        // Starts as every non-consumable SKU. Each one found owned below is removed, so whatever
        // is left after the loop counts as not owned. A SKU is removed only when it passes the
        // readiness and signature checks and its cached details report "inapp". One skipped by
        // those checks stays in the set.
        var noLeg = SkuRegistry.noConsumableSkus
        if (purchasesList.isNullOrEmpty()) {
            LogUtil.d(TAG, "processPurchases: with no purchases")
        } else {
            LogUtil.d(TAG, "processPurchases: ${purchasesList.size} purchase(s)")
            for (purchase in purchasesList) {
                // 1 = purchased, 2 = pending
                val isAcknowledgedNeeded =
                    purchase.g() == 1 ||
                            purchase.g() == 2
                LogUtil.d(TAG, "processPurchases: product：${purchase.f()[0]}")
                // Needs the product details to be cached first. This is why b() starts purchase
                // queries only from the product-details callbacks.
                val isSigned = isProductReady(purchase.f()[0])
                if (isAcknowledgedNeeded && isSigned) {
                    // 验证收据
                    val isOk = isSignatureValid(purchase)
                    if (!isOk) {
                        LogUtil.d(TAG, "processPurchases. Signature is not valid for: $purchase")
                        continue
                    }
                    // 2.1 检查每个产品的 productdetail 是否存在
                    // 一次性商品，需要消耗
                    val productDetail = productDetailsCache[purchase.f()[0]]
                    when (productDetail?.e()) {
                        "subs" -> {
                            // 订阅商品不在此处理
                        }
                        "inapp" -> {
                            //存在消耗型产品
                            if (SkuRegistry.consumableSkus.contains(purchase.f()[0])) {
                                // The consumable is consumed first. It is granted only in
                                // onConsumeResponse, after the result reports 0.
                                val consumeParams = j.b()
                                    .b(purchase.i())
                                    .a()
                                playStoreBillingClient.b(consumeParams) { billingResult, purchaseToken ->
                                    onConsumeResponse(purchase, isOtherWay, billingResult, purchaseToken)
                                }
                            }
                            //里面含有非消耗性产品
                            else {
                                noLeg = noLeg.minus(purchase.f()[0])
                                LogUtil.d(
                                    TAG,
                                    "processPurchases: minus:${purchase.f()[0]} release:${noLeg}"
                                )
                            }
                        }
                    }
                    //2.2 确认收据权益是否发放
                    val isConsumable = purchase.f()[0]
                    // A non-consumable is acknowledged once. When it is already acknowledged, it
                    // is granted again only on the query path and only while its preference flag
                    // is false, so a repeated query does not grant it twice.
                    if (SkuRegistry.noConsumableSkus.contains(isConsumable)) {
                        // 非消费品的消费  确认消费
                        if (!purchase.m() && purchase.g() == 1) {
                            LogUtil.d(
                                TAG,
                                "acknowledgeNonConsumablePurchasesAsync ${purchase.f()[0]}"
                            )
                            val acknowledgePurchaseParams =
                                b.b()
                                    .b(purchase.i()).a()
                            playStoreBillingClient.a(acknowledgePurchaseParams) { billingResult ->
                                onAcknowledgeResponse(purchase, billingResult)
                            }
                        }
                        // 已经确认，但是权益可能未发放
                        else if (purchase.m() && purchase.g() == 1) {
                            //1.1 查询时校验权益是否已发放
                            if (isOtherWay) {
                                LogUtil.d(TAG, "processPurchases NonConsumable Item:$isConsumable")
                                val hasPurchased = SharedPreferencesDataManager.getInstance().getBoolean(isConsumable,false)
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
                                " purchaseState: ${purchase.g()}" +
                                " isSkuReady: ${isProductReady(purchase.f()[0])}"
                    )
                }
            }
        }

        // Only a query of "inapp" purchases may revoke. Live updates from d() pass isOtherWay
        // false, so a SKU missing from them is never reset. Each leftover SKU is marked
        // purchasable again and its flag is cleared, the inverse of
        // disburseNonConsumableEntitlement.
        if (isOtherWay && isInapp){
            LogUtil.d(TAG, "processPurchases: isQuery isInapp：$noLeg")
            for (sku in noLeg){
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    LogUtil.d(TAG, "NO Purchase NonConsumable Item:$sku")
                    //1.1 更新付费记录
                    localCacheBillingClient.dao.upsertCanPurchase(sku, true)
                    //1.2 更新付费记录
                    com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager.getInstance().putBoolean(sku, false)
                }
            }
        }else{
            LogUtil.d(TAG, "processPurchases: isNot Query or isNotInapp ：$noLeg")
        }
    }

    /**
     * 消耗接口调用的监听
     */
    private fun onConsumeResponse(
        purchase: Purchase,
        consumeQuery: Boolean,
        billingResult: i_2,
        purchaseToken: String
    ) {
        // consumeQuery carries isOtherWay. A consumable found by a query is reported but not
        // granted again; only one from a live update is granted (see acknowledgePurchase).
        when (billingResult.b()) {
            0 -> {
                LogUtil.d(TAG, "Handling consumables : OK :" + purchase.f()[0])
                //支付成功
                acknowledgePurchase(purchase, purchaseToken, consumeQuery)

            }
            else -> {
                LogUtil.d(
                    TAG,
                    "Handling consumables : Error during consumption attempt -> ${billingResult.a()}" + " + " + purchase.f()[0]
                )
            }
        }
        // Recorded for every result code, success or not.
        StatisticsManager.setStatWithInfo(
            "consume_result",
            purchase.f().toString(),
            purchase.c(),
            billingResult.b()
                .toString()
        )
    }

    private fun onAcknowledgeResponse(purchase: Purchase, billingResult: i_2) {
        when (billingResult.b()) {
            0 -> {
                BillingRepository.peekInstance().reportPurchase(purchase)
                disburseNonConsumableEntitlement(purchase)
            }
            // For result 3 the entitlement is still granted when m() is already true. Otherwise
            // nothing happens here, and the next query finds the purchase unacknowledged and tries
            // again.
            3 -> {
                // Billing API was not available even when purchase(s) appeared pending or purchased.
                if (purchase.m()){
                    LogUtil.d(TAG, "acknowledgeNonConsumablePurchasesAsync BILLING_UNAVAILABLE but isAcknowledged")
                    disburseNonConsumableEntitlement(purchase)
                }
            }
            else -> {
                LogUtil.d(
                    TAG,
                    "acknowledgeNonConsumablePurchasesAsync response is " +
                            "${billingResult.a()}"
                )
            }
        }
        StatisticsManager.setStatWithInfo(
            "acknowledge_result",
            purchase.f().toString(),
            purchase.c(),
            billingResult.b()
                .toString()
        )
    }

    /**
     * callBack always runs: after the response, even a failed one, or at once when the client is
     * not ready. Callers must cope with a cache that is still empty.
     */
    private fun queryProductDetails(token: List<String>, productType: String, callBack: () -> Unit) {
        if (::playStoreBillingClient.isInitialized && playStoreBillingClient.f()) {
            val skuDetailsParamsList = mutableListOf<z.b>()
            for (productId in token) {
                val productList = z.b.a()
                    .b(productId)
                    .c(productType)
                    .a()
                skuDetailsParamsList.add(productList)
            }
            val queryProductDetailsParams =
                z.a()
                    .b(skuDetailsParamsList)
                    .a()
            playStoreBillingClient.j(queryProductDetailsParams) { billingResult, productDetailsList ->
                onProductDetailsResponse(callBack, billingResult, productDetailsList)
            }
        } else {
            LogUtil.d(TAG, "queryProductDetails. Google billing service is not ready yet.")
            callBack.invoke()
        }

    }

    private fun onProductDetailsResponse(
        callBack: () -> Unit,
        billingResult: i_2,
        productDetailsList: MutableList<r>
    ) {
        if (billingResult.isResultOk()) {
            //保存
            for (productDetails in productDetailsList) {
                LogUtil.d(
                    TAG,
                    "queryProductDetails:" + "productId" + ":" + productDetails.d() + " " + "type:" + productDetails.e()
                )
                // Keyed by d(). A later response replaces an earlier entry with the same key.
                productDetailsCache[productDetails.d()] = productDetails
            }
        }
        callBack.invoke()
    }

    /**
     * done runs synchronously on a cache hit and asynchronously after a query. It gets null when
     * the client is not ready, after a reconnect has been started.
     */
    private fun launchBillingFlow(
        sku: String,
        productType: String,
        done: (r?) -> Unit = NoOpProductDetailsCallback) {
        if (::playStoreBillingClient.isInitialized && playStoreBillingClient.f()) {
            val productDetails= productDetailsCache[sku]
            if (productDetails != null) {
                LogUtil.d(TAG, "launchBillingFlow productDetailsCached to get details for sku: $sku")
                done.invoke(productDetails)
            } else {
                val productList = mutableListOf<z.b>()
                val productParams = z.b.a()
                    .b(sku.toString())
                    .c(productType)
                    .a()
                productList.add(productParams)
                // 准备查询参数
                val params = z.a()
                    .b(productList)
                    .a()
                // 请求异步查询产品信息
                playStoreBillingClient.j(params) { billingResult, productDetailsList ->
                    onLaunchProductDetailsResponse(sku, done, billingResult, productDetailsList)
                }
            }
        } else {
            LogUtil.d(
                TAG,
                "buy. Google billing service is not ready yet.(mBillingClient is not ready yet - 001)"
            )
            BillingConnector.startConnection()
            done.invoke(null)
        }

    }

    private fun onLaunchProductDetailsResponse(sku: String, done: (r?) -> Unit, billingResult: i_2, productDetailsList: MutableList<r>) {
        if (billingResult.isResultOk()) {
            LogUtil.d(
                TAG,
                "launchBillingFlow queryProductDetailsAsync.succ to get details for sku: $sku"
            )
            // Only the first entry is used. An empty list gives null, which launchPurchase
            // ignores.
            done.invoke(productDetailsList.getOrNull(0))
        } else {
            LogUtil.d(TAG, "launchBillingFlow. Failed to get details for sku: $sku")
            done.invoke(null)
        }
    }

    fun launchPurchase(activity: Activity, sku: String) {
        // A purchase started by the user resets the backoff, so a later disconnect retries from
        // the shortest delay.
        reconnectAttempts = 0.0
        if (!AppUtils.isDebuggable(BaseLibApp.appContext())) {
            StatisticsManager.setStatWithInfo("billing_launch", sku)
        }
        LogUtil.d(TAG, "launchBillingFlowNew")
        // Any SKU not in inappSkus is treated as a subscription.
        val productType = if (SkuRegistry.inappSkus.contains(sku)){
            "inapp"
        }else{
            "subs"
        }
        launchBillingFlow(sku, productType) { productDetails ->
            if (productDetails != null) {
                // 产品详情不为空，可以发起支付
                val productDetailsParamsList = mutableListOf<h_2.b>()
                val builder = h_2.b.a()
                    .c(productDetails)
                if (productType == "subs") {
                    // 订阅需设置第一个优惠的 offerToken
                    builder.b(productDetails.f()!![0].c())
                }
                productDetailsParamsList.add(builder.a())
                val billingFlowParams = h_2.a()
                    .e(productDetailsParamsList)
                    .a()
                // 支付流程开始
                playStoreBillingClient.g(activity, billingFlowParams)
            }
        }
    }

    fun acknowledgePurchase(purchase: Purchase, purchaseToken: String, acknowledge: Boolean) {
        BillingRepository.peekInstance().reportPurchase(purchase)
        // acknowledge is true on the query path, where the purchase is only reported.
        if (!acknowledge){
            disburseConsumableEntitlements(purchase)
        }
    }

    /**
     * Only "inapp" purchases are queried. Passing true, true turns on both the re-grant check and
     * the reset of non-consumables that are not owned.
     */
    suspend fun queryPurchases() {
        val queryProductPurchaseParams = b0.a()
            .b("inapp").a()
        val result = playStoreBillingClient.f(queryProductPurchaseParams)
        processPurchases(result.f(), true,true)
    }

    fun startDataSourceConnections() {
        LogUtil.d(TAG, "startDataSourceConnections")
        instantiateAndConnectToPlayBillingService()
        localCacheBillingClient = LocalBillingDb.getDatabase(application)
    }

    override fun b(billingResult: i_2) {
        when (billingResult.b()) {
            0 -> {
                LogUtil.d(TAG, "onBillingSetupFinished successfully")
                // Each details query starts queryPurchases from its own callback, so purchases are
                // processed twice after every successful setup. The first run may happen before
                // the other type's details are cached, and purchases whose details are missing are
                // skipped in that run.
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
                LogUtil.d(TAG, billingResult.a())
            }
            else -> {
                LogUtil.d(TAG, billingResult.a())
            }
        }
        StatisticsManager.setStatWithInfo(
            "connect_finished", billingResult.b()
                .toString()
        )
    }

    /**
     * Every code is recorded after the switch, including ones with no branch. Code 7 processes
     * purchases like code 0, and purchases may be null there, which processPurchases accepts.
     */
    override fun d(billingResult: i_2, purchases: MutableList<Purchase>?) {
        LogUtil.i(TAG, billingResult.a())
        when (billingResult.b()) {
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
                    purchases.forEach { purchase ->
                        StatisticsManager.setStatWithInfo(
                            "purchases_success",
                            purchase.f()
                                .toString(),
                            null,
                            purchase.c(),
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
                purchaseListener?.onConnected()
            }
            6 -> {
                // General error
                ToastUtils.showBottomShortToast(R.string.network_error)
            }
            7 -> {
                // Item already owned
                processPurchases(purchases,false,true)
            }
        }
        StatisticsManager.setStatWithInfo(
            "purchases_updated", billingResult.b()
                .toString()
        )
    }

    fun endDataSourceConnections() {
        playStoreBillingClient.c()
        LogUtil.d(TAG, "endDataSourceConnections")
    }

    fun getCachedPurchase(sku: String): AugmentedSkuDetails? {
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getDatabase(application)
        }
        return localCacheBillingClient.dao.getBySku(sku)
    }

    override fun onBillingServiceDisconnected() {
        LogUtil.d(TAG, "onBillingServiceDisconnected")
        // Attempts 1 to 5 wait 2, 4, 8, 16 and 32 seconds before reconnecting. From the sixth
        // attempt on, no retry is scheduled until launchPurchase resets the counter.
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
            StatisticsManager.setStatWithInfo("billing_disconnect_expection")
        }
    }

    fun isBillingClientReady(): Boolean {
        if (::playStoreBillingClient.isInitialized && playStoreBillingClient.f())
            return true
        return false
    }

    private fun connectToPlayBillingService(): Boolean {
        LogUtil.d(TAG, "connectToPlayBillingService")
        // Returns true only when a new connection was started. Nothing is done while f() already
        // reports ready.
        if (!playStoreBillingClient.f()) {
            playStoreBillingClient.q(this)
            return true
        }
        return false
    }

    private fun instantiateAndConnectToPlayBillingService() {
        // The listener and connection callbacks are both this object, so d() and b() receive every
        // update from this client.
        playStoreBillingClient = d_2.i(application.applicationContext)
            .b()
            .c(this)
            .a()
        connectToPlayBillingService()
    }

    private fun i_2.isResultOk(): Boolean {
        return b() == 0
    }

    private fun isProductReady(sku: String): Boolean {
        return productDetailsCache.containsKey(sku) && productDetailsCache[sku] != null
    }


    private val NoOpProductDetailsCallback = { _: r? -> }

    private fun isSignatureValid(purchase: Purchase): Boolean {
        val encodedPublicKey =
            AppUtils.getAppMetaDataString(AppUtils.getAppContext(), BillingConfig.BASE_64_ENCODED_PUBLIC_KEY)
        // The key is read from app metadata on every call.
        return SignatureVerifier.verifyPurchase(encodedPublicKey, purchase.d(), purchase.k())
    }
}
