package com.ss.baselib.base.ad.applovin.tool.bigo

import com.ss.baselib.base.ad.applovin.tool.AppLovinInterstitialAd
import com.ss.baselib.base.ad.applovin.tool.ApplovinRewardAd
import com.ss.baselib.base.util.LogUtil
import sg.bigo.ads.api.AdBid

/**
 * Tells the Bigo bid how ApplovinAdUtil's revenue comparison ended, with AppLovin's revenue as the
 * other price. ApplovinAdUtil rebuilds or releases the losing tool itself right after.
 */
object AdRevenueSwitcher {
    private const val TAG = "bigo_bid"
    private const val OTHER_BIDDER = "applovin"

    /** Bigo's loss reason "lower than the highest price". */
    private const val LOSS_LOWER_THAN_HIGHEST_PRICE = 101

    fun preferApplovin(bigo: BigoInterAdTool, applovin: AppLovinInterstitialAd) {
        notifyLoss(bigo.bid, applovin.revenue)
    }

    fun preferApplovin(bigo: BigoRewardAdTool, applovin: ApplovinRewardAd) {
        notifyLoss(bigo.bid, applovin.revenue)
    }

    fun preferBigo(bigo: BigoInterAdTool, applovin: AppLovinInterstitialAd) {
        notifyWin(bigo.bid, applovin.revenue)
    }

    fun preferBigo(bigo: BigoRewardAdTool, applovin: ApplovinRewardAd) {
        notifyWin(bigo.bid, applovin.revenue)
    }

    /** Bid prices are eCPMs, AppLovin's revenue is per impression. */
    private fun notifyWin(bid: AdBid?, applovinRevenue: Double) {
        LogUtil.d(TAG, "bigo wins, applovin revenue:$applovinRevenue")
        bid?.notifyWin(applovinRevenue * 1000, OTHER_BIDDER)
    }

    private fun notifyLoss(bid: AdBid?, applovinRevenue: Double) {
        LogUtil.d(TAG, "applovin wins, revenue:$applovinRevenue")
        bid?.notifyLoss(applovinRevenue * 1000, OTHER_BIDDER, LOSS_LOWER_THAN_HIGHEST_PRICE)
    }
}
