package com.ss.baselib.base.netConfig;

import com.ss.baselib.base.ad.applovin.ApplovinAdUtil;
import com.ss.baselib.base.stat.TagConst;
import com.ss.baselib.base.util.LogUtil;

/**
 * Picks the ad platform for this user at start: Bigo for Russian users, AppLovin MAX otherwise.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void adPlatformSelect() {
        // isRuUser stores the choice in ApplovinAdUtil (needBigoAd).
        boolean bigo = ApplovinAdUtil.INSTANCE.isRuUser();
        LogUtil.d(TagConst.PLATFORM, "adPlatformSelect: " + (bigo ? "bigo" : "max"));
    }
}
