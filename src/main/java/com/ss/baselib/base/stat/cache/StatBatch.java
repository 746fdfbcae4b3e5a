/*
 * Describes one upload batch: app and device details, ad attribution fields and the list of cached
 * event records, laid out for Gson with snake_case JSON keys. It has no logic of its own; callers
 * fill it through setters and Gson reads the fields directly, so the @SerializedName strings, not
 * the getter names, decide the JSON shape. Several numeric and flag fields are boxed types, which
 * lets them be null, while firstDate and isFirstInstall are primitives that always carry a value.
 */
package com.ss.baselib.base.stat.cache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * No constructor is declared, so Gson and callers both use the default one, and the field
 * initializers below supply the starting values.
 */
public class StatBatch {

    // app的包名
    @SerializedName("package_name")
    private String packageName;
    // app版本
    @SerializedName("app_version")
    private Integer appVersion;
    /**
     * Kept next to appVersion as a second integer version field; the two are set independently and
     * nothing here relates them.
     */
    @SerializedName("app_raw_version")
    private Integer appRawVersion;
    @SerializedName("mobile_id")
    // 用户id
    private String mobileId;
    // 应用内版本
    @SerializedName("app_version_name")
    private String appVersionName;
    // 手机型号
    @SerializedName("phone_model")
    private String phoneModel;
    // 手机系统版本
    @SerializedName("os_version")
    private String osVersion;
    // 系统类型
    private Integer os;
    // 屏幕密度
    private Integer dpi;
    // 手机屏幕宽 * 高
    @SerializedName("screen_wh")
    private String screenWH;
    /**
     * Boxed Double, so an unset screen size is null rather than 0.0.
     */
    @SerializedName("screen_inch")
    private Double screenInch;
    // 媒体来源
    @SerializedName("media_source")
    private String mediaSource   = "";
    // 系列名称
    @SerializedName("ad_campaign")
    private String adCampaign    = "";
    // 系列id
    @SerializedName("ad_campaign_id")
    private String adCampaignId  = "";
    @SerializedName("ad_creative_id")
    // 素材id
    private String adCreativeId  = "";
    // 站点id
    @SerializedName("ad_site_id")
    private String adSiteId      = "";
    // 视频id
    @SerializedName("ad_creative_video_id")
    private String adCreativeVideoId;
    // 国家
    private String country;
    // 渠道
    @SerializedName("agent_code")
    private String agentCode;
    // 语言
    private String lang;
    // 首次使用时间
    @SerializedName("first_date")
    private long   firstDate;
    // 用户标签
    @SerializedName("user_tag")
    private String userTag;
    /**
     * Ad set and group names have no default and are null until set.
     */
    @SerializedName("ad_set")
    private String adSet;
    @SerializedName("ad_group")
    private String adGroup;
    /**
     * Defaults to true, so a batch reports a first install unless setFirstInstall(false) is
     * called.
     */
    @SerializedName("is_first_install")
    private boolean isFirstInstall = true;
    /**
     * The event records of this batch, each serialized with its own CacheStat keys as an element
     * of log_detail_list; no limit on the list size is applied here.
     */
    @SerializedName("log_detail_list")
    private List<CacheStat>logDetailList;
    /**
     * Boxed Boolean defaulting to false; setUpgradeUser can still set it to null, in which case
     * getUpgradeUser returns null and unboxing that result into a boolean would throw.
     */
    @SerializedName("is_upgrade_user")
    private Boolean isUpgradeUser  = false;

    public String getAdCampaign() {
        return adCampaign;
    }

    public String getAdCampaignId() {
        return adCampaignId;
    }

    public String getAdCreativeId() {
        return adCreativeId;
    }

    public String getAdCreativeVideoId() {
        return adCreativeVideoId;
    }

    public String getAdGroup() {
        return adGroup;
    }

    public String getAdSet() {
        return adSet;
    }

    public String getAdSiteId() {
        return adSiteId;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public Integer getAppRawVersion() {
        return appRawVersion;
    }

    public Integer getAppVersion() {
        return appVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getCountry() {
        return country;
    }

    public Integer getDpi() {
        return dpi;
    }

    public long getFirstDate() {
        return firstDate;
    }

    /**
     * Named without the is prefix; the JSON key is still is_first_install because Gson uses the
     * annotation, not the getter.
     */
    public boolean getFirstInstall() {
        return isFirstInstall;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this batch.
     */
    public List<CacheStat> getLogDetailList() {
        return logDetailList;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public String getMobileId() {
        return mobileId;
    }

    public Integer getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public Double getScreenInch() {
        return screenInch;
    }

    public String getScreenWH() {
        return screenWH;
    }

    public Boolean getUpgradeUser() {
        return isUpgradeUser;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setAdCampaign(String adCampaign) {
        this.adCampaign = adCampaign;
    }

    public void setAdCampaignId(String adCampaignId) {
        this.adCampaignId = adCampaignId;
    }

    public void setAdCreativeId(String adCreativeId) {
        this.adCreativeId = adCreativeId;
    }

    public void setAdCreativeVideoId(String adCreativeVideoId) {
        this.adCreativeVideoId = adCreativeVideoId;
    }

    public void setAdGroup(String adGroup) {
        this.adGroup = adGroup;
    }

    public void setAdSet(String adSet) {
        this.adSet = adSet;
    }

    public void setAdSiteId(String adSiteId) {
        this.adSiteId = adSiteId;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public void setAppRawVersion(Integer appRawVersion) {
        this.appRawVersion = appRawVersion;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    public void setFirstDate(long firstDate) {
        this.firstDate = firstDate;
    }

    public void setFirstInstall(boolean firstInstall) {
        isFirstInstall = firstInstall;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later changes to that list show
     * up in this batch.
     */
    public void setLogDetailList(List<CacheStat> logDetailList) {
        this.logDetailList = logDetailList;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setScreenInch(Double screenInch) {
        this.screenInch = screenInch;
    }

    public void setScreenWH(String screenWH) {
        this.screenWH = screenWH;
    }

    public void setUpgradeUser(Boolean upgradeUser) {
        isUpgradeUser = upgradeUser;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}
