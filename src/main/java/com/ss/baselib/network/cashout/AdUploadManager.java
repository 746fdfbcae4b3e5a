package com.ss.baselib.network.cashout;

import com.ss.baselib.base.cashout.bean.UploadAdParam;
import com.ss.baselib.base.stat.bean.ResponseDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The cash-out server's ad upload, relative to CashOutClient's base URL.
 */
public interface AdUploadManager {

    @POST("ad/upload")
    Call<ResponseDTO> uploadAd(@Header("mobile") String identity, @Body UploadAdParam uploadAdParam);
}
