/*
 * Holds one analytics event together with the device, install and attribution context sent with
 * it. Gson turns it into a JSON body, using the @SerializedName name where one is given and the
 * Java field name otherwise. Callers fill it through the setters. clone copies a filled instance
 * so that per-event fields can be changed on the copy, and toString prints the same JSON for logs.
 */
package com.ss.baselib.base.stat.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One event, sent as the body of stat/event. The JSON names follow CacheStat and StatBatch, which
 * carry the same fields in a batch. eventDuration, operationType, currCount, transCount, adGroup
 * and os are never set, so they go out as their defaults.
 */
public class Stat implements Cloneable {
    private String event;
    private String entrance;
    private String location;
    private String remark;
    private String remark2;
    private String plan;
    /**
     * For annotated fields the JSON key is the annotation value, so renaming the Java field leaves
     * the body unchanged. Editing the annotation string changes the key the server receives.
     */
    @SerializedName("ad_network")
    private String adNetwork;
    /**
     * A primitive double is always serialized, so an event that never calls setRevenue still sends
     * "revenue":0.0. A zero value and an unset value look the same on the wire.
     */
    private double revenue;
    @SerializedName("log_time")
    private long logTime;
    @SerializedName("event_duration")
    private long eventDuration;
    @SerializedName("operation_type")
    private int operationType;
    /**
     * Gson's default settings leave null fields out of the JSON. The never-set Strings currCount,
     * transCount and adGroup, and the Integer os, are therefore absent from the body, while
     * eventDuration and operationType are sent as 0.
     */
    @SerializedName("curr_count")
    private String currCount;
    @SerializedName("trans_count")
    private String transCount;
    @SerializedName("install_days")
    private int installDays;
    @SerializedName("install_days_nature")
    private int installDaysNature;
    @SerializedName("net_type")
    private String netType;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("app_version")
    private int appVersion;
    @SerializedName("app_raw_version")
    private int appRawVersion;
    @SerializedName("app_version_name")
    private String appVersionName;
    @SerializedName("mobile_id")
    private String mobileId;
    @SerializedName("media_source")
    private String mediaSource;
    @SerializedName("ad_campaign")
    private String adCampaign;
    @SerializedName("ad_group")
    private String adGroup;
    @SerializedName("ad_set")
    private String adSet;
    @SerializedName("ad_campaign_id")
    private String adCampaignId;
    @SerializedName("ad_creative_id")
    private String adCreativeId;
    @SerializedName("ad_site_id")
    private String adSiteId;
    /**
     * A primitive boolean, so "is_first_install":false goes out whenever setFirstInstall is not
     * called.
     */
    @SerializedName("is_first_install")
    private boolean firstInstall;
    /**
     * This field is boxed, unlike the other numeric fields, so its default is null rather than 0.
     */
    private Integer os;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("phone_model")
    private String phoneModel;
    @SerializedName("screen_inch")
    private double screenInch;
    @SerializedName("screen_wh")
    private String screenWH;
    private int dpi;
    @SerializedName("is_upgrade_user")
    private boolean upgradeUser;
    private String country;
    private String lang;
    @SerializedName("first_date")
    private long firstDate;
    @SerializedName("agent_code")
    private String agentCode;
    /**
     * This field has a setter but no getter. Its JSON key is the camelCase field name, unlike the
     * snake_case keys around it. Until the setter is called the field is null and is left out of
     * the body.
     */
    private String tenjinAnalyticsId;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public long getEventDuration() {
        return eventDuration;
    }

    public int getOperationType() {
        return operationType;
    }

    public String getCurrCount() {
        return currCount;
    }

    public String getTransCount() {
        return transCount;
    }

    public int getInstallDays() {
        return installDays;
    }

    public void setInstallDays(int installDays) {
        this.installDays = installDays;
    }

    public int getInstallDaysNature() {
        return installDaysNature;
    }

    public void setInstallDaysNature(int installDaysNature) {
        this.installDaysNature = installDaysNature;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppRawVersion() {
        return appRawVersion;
    }

    public void setAppRawVersion(int appRawVersion) {
        this.appRawVersion = appRawVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getAdCampaign() {
        return adCampaign;
    }

    public void setAdCampaign(String adCampaign) {
        this.adCampaign = adCampaign;
    }

    public String getAdGroup() {
        return adGroup;
    }

    public String getAdSet() {
        return adSet;
    }

    public void setAdSet(String adSet) {
        this.adSet = adSet;
    }

    public String getAdCampaignId() {
        return adCampaignId;
    }

    public void setAdCampaignId(String adCampaignId) {
        this.adCampaignId = adCampaignId;
    }

    public String getAdCreativeId() {
        return adCreativeId;
    }

    public void setAdCreativeId(String adCreativeId) {
        this.adCreativeId = adCreativeId;
    }

    public String getAdSiteId() {
        return adSiteId;
    }

    public void setAdSiteId(String adSiteId) {
        this.adSiteId = adSiteId;
    }

    public boolean getFirstInstall() {
        return firstInstall;
    }

    public void setFirstInstall(boolean firstInstall) {
        this.firstInstall = firstInstall;
    }

    /**
     * Returns null because os is an Integer that is never assigned. Unboxing the result into an
     * int throws a NullPointerException.
     */
    public Integer getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public double getScreenInch() {
        return screenInch;
    }

    public void setScreenInch(double screenInch) {
        this.screenInch = screenInch;
    }

    public String getScreenWH() {
        return screenWH;
    }

    public void setScreenWH(String screenWH) {
        this.screenWH = screenWH;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public boolean getUpgradeUser() {
        return upgradeUser;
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

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public long getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(long firstDate) {
        this.firstDate = firstDate;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public void setTenjinAnalyticsId(String tenjinAnalyticsId) {
        this.tenjinAnalyticsId = tenjinAnalyticsId;
    }

    /**
     * Every field is a primitive or a String, so a shallow copy is a full copy.
     */
    @Override
    public Stat clone() {
        try {
            // Object.clone copies every field into a new Stat. Setters called on the copy
            // therefore leave the source unchanged, and one filled instance can be copied for
            // several events.
            return (Stat) super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws CloneNotSupportedException only for classes that do not
            // implement Cloneable. Stat implements it, so this branch cannot be reached, and the
            // AssertionError would signal that this had stopped being true.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Builds a new default Gson on every call. The output is the text "Stat" followed directly
        // by the JSON, for example Stat{"event":"open","revenue":0.0,...}. Null fields are left
        // out, as they are in the request body.
        return "Stat" + new Gson().toJson(this);
    }
}
