/*
 * String constants used as LogUtil tags: the first group names ad networks and SDKs, and the group
 * after the Chinese comment names app features.
 */
package com.ss.baselib.base.stat;

public class TagConst {
    public static final String Base_Lib = "base_lib";
    public static final String PLATFORM = "adPlatform";
    public static final String TENJIN = "tenjin";
    public static final String SHOT = "shot";
    public static final String TOPON = "topon";
    public static final String TOPON_BANNER = "topon_banner";
    public static final String TOPON_INTER = "topon_inter";
    public static final String TOPON_REWARD = "topon_reward";
    public static final String ADMOB = "admob";
    public static final String FB = "fb";
    public static final String ADMOB_OPEN = "admob_open";
    public static final String APPLOVIN = "applovin_sdk";
    public static final String APPLOVIN_BANNER = "applovin_banner";
    public static final String APPLOVIN_INTER = "applovin_inter";
    public static final String APPLOVIN_REWARD = "applovin_reward";
    public static final String APPLOVIN_OPEN = "applovin_open";
    public static final String BIGO = "bigo_sdk";
    /**
     * These three tags carry an "applovin_" prefix in their values, unlike BIGO itself.
     */
    public static final String BIGO_INTER = "applovin_bigo_inter";
    public static final String BIGO_REWARD = "applovin_bigo_reward";
    public static final String BIGO_OPEN = "applovin_bigo_open";
    public static final String POLLFISH = "pollfish";
    /**
     * The tag StatisticsManager uses for all of its upload and update logging.
     */
    public static final String STATISTICS = "statistics";

    //功能标签
    public static final String FIREBASE = "firebase";
    public static final String CONFIG = "config";
    public static final String USER_IP = "user_ip";
    public static final String USER = "user_kinfe";
    public static final String FEED_BACK = "feed_back";
    public static final String CASHOUT = "cash_out";
    public static final String NET_TIME = "net_time";
    public static final String OFFERWALL = "offerwall";
    public static final String EMAIL = "email";
}
