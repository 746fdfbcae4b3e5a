/*
 * Declares the stat server's endpoints for Retrofit. Each method returns a Call<ResponseDTO> that
 * has not run yet; the caller must enqueue or execute it. POST bodies are converted to JSON by the
 * converter the Retrofit instance was built with. The paths have no leading slash, so Retrofit
 * resolves them under the base URL's own path.
 */
package com.ss.baselib.base.stat.retrofit.service;

import com.ss.baselib.base.stat.bean.ResponseDTO;
import com.ss.baselib.base.stat.bean.Stat;
import com.ss.baselib.base.stat.cache.StatBatch;
import com.ss.baselib.billing.OrderDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The stat server. "mobile" is the identity header (ClientIdentity); where an answer has a payload,
 * ResponseDTO.data is DES-encrypted.
 */
public interface StatService {

    /**
     * Sends one event per request. statisticMulti below sends many events in a single StatBatch.
     */
    @POST("stat/event")
    Call<ResponseDTO> statistic(@Header("mobile") String mobileMsg, @Body Stat stat);

    @POST("stat/batch")
    Call<ResponseDTO> statisticMulti(@Header("mobile") String identity, @Body StatBatch batch);

    @POST("order/upload")
    Call<ResponseDTO> uploadOrder(@Header("mobile") String identity, @Body OrderDto order);

    @GET("config/ad")
    Call<ResponseDTO> adConfig(@Header("mobile") String identity);

    @GET("config/shot")
    Call<ResponseDTO> shotConfig(@Header("mobile") String identity);

    @GET("config/remote")
    Call<ResponseDTO> remoteConfig(@Header("mobile") String identity);

    @GET("attribution")
    Call<ResponseDTO> attribution(@Header("mobile") String identity);

    @POST("email")
    Call<ResponseDTO> email(@Header("mobile") String identity, @Body Map<String, String> body);

    @POST("feedback")
    Call<ResponseDTO> feedback(@Header("mobile") String identity, @Body Map<String, String> body);

    /**
     * This is the only endpoint sent without the "mobile" identity header.
     */
    @GET("time")
    Call<ResponseDTO> time();
}
