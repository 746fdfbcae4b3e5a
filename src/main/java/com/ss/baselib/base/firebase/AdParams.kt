package com.ss.baselib.base.firebase

/**
 * Provides name value pairs that can be used to collect Ad attribution data.
 *
 * <br>
 *
 * <br>Regarding App Data, these are mostly values you can find in your app's package
 * info or simple application behavior data.<br></br>
 *
 * <br>
 *
 * <br>Regarding Attribution Data, these are used to collect data about attribution
 * of users to advertising campaigns.
</br></br></br></br></br> */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class AdParams {
    /**
     * SOURCE retention drops the annotation after compilation, and only these constants reach
     * runtime. They are used as Firebase user-property names, so renaming one reports under a new
     * property.
     */
    companion object {

        /* Some simple app info */
        const val appVersionKey = "app_version"

        const val countryKey = "country"

        /* Processing the ad attribution */
        const val mediaSourceKey = "media_source"

        const val adCampaignKey = "ad_campaign"

        const val adCreativeKey = "ad_creative"

        const val adCampaignIdKey = "ad_campaign_id"

        const val adSiteIdKey = "ad_site_id"

        const val adSetKey = "ad_set"

        const val agentCodeKey = "agent_code"

        const val isFirstInstallKey = "is_first_install"

        const val firstDateKey = "first_date"
    }
}
