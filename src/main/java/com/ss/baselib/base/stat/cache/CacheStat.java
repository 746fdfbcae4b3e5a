/*
 * Holds one cached statistics event as a row that LitePal can store and load, and that Gson can
 * turn into JSON. Each event field is a plain private member with a getter and a setter. The
 * @SerializedName keys set only the JSON names and do not change the LitePal column names, which
 * come from the Java field names. Fields with no annotation, such as remark, msg, location, plan
 * and event, keep their Java names in JSON.
 */
package com.ss.baselib.base.stat.cache;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

/**
 * Extending LitePalSupport gives each instance save() and a base object id, so a filled-in record
 * can be written straight to the local database.
 */
public class CacheStat extends LitePalSupport {

    /**
     * Starts as an empty string rather than null; kcalCount, stepCount, operationType and event
     * also have explicit initial values, so a record built without those setters still carries a
     * value for them.
     */
    @SerializedName("ad_network")
    // 广告网络
    private String adNetwork      = "";
    // 额外信息
    private String remark;
    // 额外信息
    private String remark2;
    // 消息
    private String msg;
    // 位置
    private String location;
    // 各种事件的前置场景
    private String entrance;
    // 各种广告的cpi price
    @SerializedName("cpi_price")
    private String cpiPrice;
    // 当前数量
    @SerializedName("curr_count")
    private String currCount;
    // 转换次数
    @SerializedName("trans_count")
    private String transCount;
    // 计划
    private String plan;
    // 事件的持续时长
    @SerializedName("event_duration")
    private long   eventDuration;
    // 是否成功(true: 成功，false: 失败)
    @SerializedName("event_success")
    private boolean eventSuccess;
    // 时间戳
    @SerializedName("log_time")
    private long   logTime;
    // 错误码
    @SerializedName("error_code")
    private int    errorCode;
    /**
     * Counts default to 0 when never set. The other numeric fields also read 0 and the boolean
     * reads false through Java defaults, while unset String fields without an initializer stay
     * null.
     */
    @SerializedName("kcal_count")
    private int    kcalCount        = 0;
    @SerializedName("step_count")
    private int    stepCount        = 0;
    @SerializedName("operation_type")
    // 操作类型
    private int    operationType    = 0;
    // 收益金额
    @SerializedName("revenue")
    private double revenue;
    // 安装天数
    @SerializedName("install_days")
    private int    installDays;
    /**
     * Stored and serialized separately from installDays; the two are set by independent setters
     * and nothing here keeps them in step.
     */
    @SerializedName("install_days_nature")
    private int    installDaysNature;
    /**
     * Network type kept as free text; no format is checked here.
     */
    @SerializedName("net_type")
    private String netType;
    /**
     * The event name; it keeps its initial empty value unless setEvent is called, and setEvent
     * accepts null.
     */
    private String event            = "";

    public String getAdNetwork() {
        return adNetwork;
    }

    /**
     * Returns LitePal's row id unchanged, without adding any behaviour of its own.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    public String getCpiPrice() {
        return cpiPrice;
    }

    public String getCurrCount() {
        return currCount;
    }

    public String getEntrance() {
        return entrance;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getEvent() {
        return event;
    }

    public long getEventDuration() {
        return eventDuration;
    }

    public int getInstallDays() {
        return installDays;
    }

    public int getInstallDaysNature() {
        return installDaysNature;
    }

    public int getKcalCount() {
        return kcalCount;
    }

    public String getLocation() {
        return location;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getNetType() {
        return netType;
    }

    public int getOperationType() {
        return operationType;
    }

    public String getPlan() {
        return plan;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemark2() {
        return remark2;
    }

    public double getRevenue() {
        return revenue;
    }

    public int getStepCount() {
        return stepCount;
    }

    public String getTransCount() {
        return transCount;
    }

    public boolean isEventSuccess() {
        return eventSuccess;
    }

    /**
     * Setters store the value as given, with no trimming or null check, so passing null replaces
     * the empty-string default.
     */
    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void setCpiPrice(String cpiPrice) {
        this.cpiPrice = cpiPrice;
    }

    public void setCurrCount(String currCount) {
        this.currCount = currCount;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventDuration(long eventDuration) {
        this.eventDuration = eventDuration;
    }

    public void setEventSuccess(boolean eventSuccess) {
        this.eventSuccess = eventSuccess;
    }

    public void setInstallDays(int installDays) {
        this.installDays = installDays;
    }

    public void setInstallDaysNature(int installDaysNature) {
        this.installDaysNature = installDaysNature;
    }

    public void setKcalCount(int kcalCount) {
        this.kcalCount = kcalCount;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setTransCount(String transCount) {
        this.transCount = transCount;
    }
}
