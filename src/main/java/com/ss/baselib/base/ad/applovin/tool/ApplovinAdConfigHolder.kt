/*
 * Declares private fields for an ad unit: network, placement, load time, the open entrance copied
 * at construction, and a 300000 ms timeout. The class has no methods that touch them.
 */
package com.ss.baselib.base.ad.applovin.tool

import com.ss.baselib.base.ad.applovin.ApplovinConfig

class ApplovinAdConfigHolder(adUnitId: String) {
  private var adNetwork: String? = null
  private var thirdPartyPlacementId: String? = null
  private var loadTime: Long = 0
  private var entrance: String = ApplovinConfig.getOpenEntrance()
  private var timeout: Long = 5 * 60000

}
