package com.ss.baselib.feature.attribution.config

/**
 * This install's attribution as the server answers it (a Gson target). analyticsId is the
 * attribution provider's id for this install; it goes into every event.
 */
class TenjinConfig(
    val adNetwork: String? = null,
    val campaignName: String? = null,
    val campaignId: String? = null,
    val siteId: String? = null,
    val creativeId: String? = null,
    val analyticsId: String? = null,
)
