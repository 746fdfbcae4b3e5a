package com.ss.baselib.base.util;

import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.ServerCallback;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.stat.util.ResponseUtil;

public class ToolUtil {
    private static final String TAG = "ToolUtil";

    /**
     * Asks the stat server for its clock. On success the server time and the local time of that
     * moment are stored together, so UnityTool.getNetTimeStamp() can run the server clock on from
     * the local one. On failure the previous pair stays.
     */
    public static void getNetTime() {
        StatService service = BaseRetrofit.getStatisticsRetrofit().create(StatService.class);
        service.time().enqueue(new ServerCallback(TAG, "net time") {
            @Override
            protected void onData(String data) {
                String netTime = ResponseUtil.decryptResponse(data);
                try {
                    long netTimestamp = Long.parseLong(netTime.trim());
                    SharedPreferencesDataManager.getInstance().putLong("key_net_timestamp", netTimestamp);
                    SharedPreferencesDataManager.getInstance().putLong("key_local_timestamp", System.currentTimeMillis());
                    LogUtil.d(TAG, "net time: " + netTimestamp);
                } catch (NullPointerException | NumberFormatException e) {
                    LogUtil.e(TAG, "net time unreadable: " + netTime);
                }
            }
        });
    }
}
