/*
 * A Gson bean of device and install details that callers fill through setters. Gson writes each
 * field under its @SerializedName, or under the Java field name where there is none. Only country
 * can be read back in code; the other fields leave the object only as JSON. With a plain Gson,
 * unset strings are left out of the JSON, while unset numbers go out as 0 and unset booleans as
 * false.
 */
package com.ss.baselib.base.stat.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Device and install info. It travels as the "mobile" header, DES-encrypted JSON, with every
 * request to the stat server (see ClientIdentity).
 */
public class Mobile {
    /**
     * The six attribution fields from here to ad_site_id stay absent from the JSON until a setter
     * fills them.
     */
    @SerializedName("ad_campaign")
    private String adCampaign;
    @SerializedName("media_source")
    private String mediaSource;
    @SerializedName("ad_campaign_id")
    private String adCampaignId;
    @SerializedName("ad_creative_id")
    private String adCreativeId;
    @SerializedName("ad_set")
    private String adSet;
    @SerializedName("ad_site_id")
    private String adSiteId;
    /**
     * An int, so a value never set goes out as 0, the same as a first-day install would.
     */
    @SerializedName("install_days")
    private int installDays;
    @SerializedName("net_type")
    private String netType;
    /**
     * A long that is sent as a plain number, with no date formatting applied.
     */
    @SerializedName("first_date")
    private long firstDate;
    @SerializedName("app_version")
    private int appVersion;
    /**
     * Sent next to app_version, as a separate key that needs its own setter.
     */
    @SerializedName("app_raw_version")
    private int appRawVersion;
    @SerializedName("app_version_name")
    private String appVersionName;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("mobile_id")
    private String mobileId;
    private String macMd5;
    private String imeiMd5;
    private String gaid;
    private String tenjinAnalyticsId;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("phone_model")
    private String phoneModel;
    /**
     * A double, so Gson may write it with a fraction, e.g. 6.1.
     */
    @SerializedName("screen_inch")
    private double screenInch;
    @SerializedName("screen_wh")
    private String screenWH;
    private int dpi;
    /**
     * The key is is_upgrade_user, not the field name, and it reads false until set.
     */
    @SerializedName("is_upgrade_user")
    private boolean upgradeUser;
    /**
     * The one field with a getter; it and the next three go out under their own names.
     */
    private String country;
    private String lang;
    private String userToken;
    private String userId;

    public void setAdCampaign(String adCampaign) {
        this.adCampaign = adCampaign;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setAdCampaignId(String adCampaignId) {
        this.adCampaignId = adCampaignId;
    }

    public void setAdCreativeId(String adCreativeId) {
        this.adCreativeId = adCreativeId;
    }

    public void setAdSet(String adSet) {
        this.adSet = adSet;
    }

    public void setAdSiteId(String adSiteId) {
        this.adSiteId = adSiteId;
    }

    public void setInstallDays(int installDays) {
        this.installDays = installDays;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setFirstDate(long firstDate) {
        this.firstDate = firstDate;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppRawVersion(int appRawVersion) {
        this.appRawVersion = appRawVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setMacMd5(String macMd5) {
        this.macMd5 = macMd5;
    }

    public void setImeiMd5(String imeiMd5) {
        this.imeiMd5 = imeiMd5;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setTenjinAnalyticsId(String tenjinAnalyticsId) {
        this.tenjinAnalyticsId = tenjinAnalyticsId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setScreenInch(double screenInch) {
        this.screenInch = screenInch;
    }

    public void setScreenWH(String screenWH) {
        this.screenWH = screenWH;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setUpgradeUser(boolean upgradeUser) {
        this.upgradeUser = upgradeUser;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and prefixes its output, e.g. Mobile{"dpi":0,...}, with
        // no space between.
        return "Mobile" + new Gson().toJson(this);
    }
}
