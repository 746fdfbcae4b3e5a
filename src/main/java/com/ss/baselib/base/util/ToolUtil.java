package com.ss.baselib.base.util;

import com.ss.baselib.base.stat.bean.ResponseDTO;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.stat.util.ResponseUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToolUtil {
    private static final String TAG = "ToolUtil";

    /**
     * Asks the stat server for its clock. On success the server time and the local time of that
     * moment are stored together, so UnityTool.getNetTimeStamp() can run the server clock on from
     * the local one. On failure the previous pair stays.
     */
    public static void getNetTime() {
        StatService service = BaseRetrofit.getStatisticsRetrofit().create(StatService.class);
        service.time().enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                ResponseDTO dto = response.body();
                if (dto == null || !ResponseUtil.isResponseSucc(dto)) {
                    LogUtil.e(TAG, "net time failed, http " + response.code());
                    return;
                }
                String netTime = ResponseUtil.decryptResponse(dto.getData());
                try {
                    long netTimestamp = Long.parseLong(netTime.trim());
                    SharedPreferencesDataManager.getInstance().putLong("key_net_timestamp", netTimestamp);
                    SharedPreferencesDataManager.getInstance().putLong("key_local_timestamp", System.currentTimeMillis());
                    LogUtil.d(TAG, "net time: " + netTimestamp);
                } catch (NullPointerException | NumberFormatException e) {
                    LogUtil.e(TAG, "net time unreadable: " + netTime);
                }
            }

            @Override
            public void onFailure(Call<ResponseDTO> call, Throwable t) {
                LogUtil.e(TAG, "net time failed: " + t);
            }
        });
    }
}
