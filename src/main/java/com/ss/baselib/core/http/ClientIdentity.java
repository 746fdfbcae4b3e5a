package com.ss.baselib.core.http;

import com.google.gson.Gson;
import com.ss.baselib.base.stat.StatisticsManager;
import com.ss.baselib.base.stat.retrofit.ss.DESUtils;

/**
 * The "mobile" header of every request to the stat and cash-out servers: StatisticsManager's
 * device info as DES-encrypted JSON, the same text an event carries.
 */
public class ClientIdentity {

    public static String current() {
        return DESUtils.encrypt(new Gson().toJson(StatisticsManager.getInstance().getmMobile()));
    }
}
