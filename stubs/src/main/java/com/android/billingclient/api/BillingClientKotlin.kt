// Stand-in for Google Play Billing (billing-ktx): the suspend queryPurchasesAsync and its result.
// The answer is empty unless a test added a purchase of that type (BillingClient.addTestPurchase).
package com.android.billingclient.api

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult {
    return PurchasesResult(BillingClient.result(0, ""), BillingClient.purchases(params.productType))
}
