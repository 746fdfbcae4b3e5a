package com.ss.baselib.base.stat.retrofit;

import com.ss.baselib.base.util.AppUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseRetrofit {

    /**
     * A Retrofit on the "StatServerUrl" setting. It has no RetryInterceptor: StatisticsManager
     * tries an event up to 3 times itself, and a second layer would multiply the attempts.
     */
    public static Retrofit getStatisticsRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(AppUtils.getAppMetaDataString(AppUtils.getAppContext(), "StatServerUrl"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
