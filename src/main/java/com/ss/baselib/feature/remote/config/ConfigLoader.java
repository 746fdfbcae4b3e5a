package com.ss.baselib.feature.remote.config;

import com.ss.baselib.base.stat.TagConst;
import com.ss.baselib.base.stat.bean.ResponseDTO;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.stat.util.ResponseUtil;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.core.http.ClientIdentity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the server's remote config at start. Nothing in the app reads it yet, so it is only
 * logged.
 */
public class ConfigLoader {
    private static final ConfigLoader instance = new ConfigLoader();

    public static ConfigLoader getInstance() {
        return instance;
    }

    public void load() {
        BaseRetrofit.getStatisticsRetrofit().create(StatService.class)
                .remoteConfig(ClientIdentity.current()).enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                ResponseDTO dto = response.body();
                if (dto == null || !ResponseUtil.isResponseSucc(dto)) {
                    LogUtil.e(TagConst.CONFIG, "remoteConfig fail: " + response.code());
                    return;
                }
                LogUtil.d(TagConst.CONFIG, "remoteConfig: " + ResponseUtil.getRawContent(dto.getData()));
            }

            @Override
            public void onFailure(Call<ResponseDTO> call, Throwable t) {
                LogUtil.e(TagConst.CONFIG, "remoteConfig fail: " + t);
            }
        });
    }
}
