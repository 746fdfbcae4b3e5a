/*
 * Posts ad-upload records to a payout server through one shared Retrofit client and logs the
 * outcome. The singleton is created on first access to orCreateInstance, and its constructor
 * builds the shared Retrofit. uploadAd then creates the AdUploadManager service from it and
 * enqueues the call asynchronously. UploadAdCallback only logs a transport failure, a non-200
 * status or a body whose isSuccess is false, so no result reaches the caller.
 */
package com.ss.baselib.network.cashout

import com.ss.baselib.base.cashout.bean.UploadAdParam
import com.ss.baselib.base.stat.bean.ResponseDTO
import com.ss.baselib.base.stat.retrofit.interceptor.RetryInterceptor
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.core.http.ClientIdentity
import com.ss.baselib.core.http.converter.factory.CustomConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.net.Proxy
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

class CashOutClient private constructor() {
    init {
        retrofit = createRetrofit()
    }

    companion object {
        private val primaryUrl = "http://203.0.113.10:8083"
        private val cashOutUrl = "https://payout.example"

        @Volatile
        private var retrofit: Retrofit? = null
        @Volatile
        private var instance: CashOutClient? = null

        @JvmStatic
        val orCreateInstance: CashOutClient
            get() {
                if (instance == null) {
                    synchronized(CashOutClient::class.java) {
                        if (instance == null) {
                            instance = CashOutClient()
                        }
                    }
                }
                return instance!!
            }

        /**
         * One Retrofit is built and shared by every instance. Requests resolve against the
         * "CashOutServerUrl" setting, or cashOutUrl when it is not set.
         */
        fun createRetrofit(): Retrofit {
            // 如果已经创建过了，就直接返回，不用再创建
            if (retrofit == null) {
                synchronized(CashOutClient::class.java) {
                    if (retrofit == null) {
                        // The logging interceptor is left at its default level, which logs
                        // nothing.
                        val loggingInterceptor = HttpLoggingInterceptor()
                        // 设置OkHttp的OkHttpClient构建者
                        val clientBuilder = OkHttpClient.Builder()
                            .addInterceptor(RetryInterceptor(RetryInterceptor.Builder()))//拦截器
                            .addInterceptor(loggingInterceptor)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .proxy(Proxy.NO_PROXY)

                        // The base URL is read once here, so changing the metadata later does not
                        // affect the client that has already been built.
                        retrofit = Retrofit.Builder()
                            .baseUrl(AppUtils.getAppMetaDataString(AppUtils.getAppContext(), "CashOutServerUrl").ifEmpty { cashOutUrl })
                            .client(clientBuilder.build())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(CustomConverterFactory.create())
                            .build()
                    }
                }
            }
            return retrofit!!
        }
    }

    fun uploadAd(uploadAdParam: UploadAdParam) {
        try {
            // Any exception while creating the service or enqueueing is swallowed and the upload
            // is dropped; network errors after enqueue go to UploadAdCallback.onFailure instead.
            retrofit!!.create(AdUploadManager::class.java)
                .uploadAd(ClientIdentity.current(), uploadAdParam).enqueue(UploadAdCallback(uploadAdParam))
        } catch (e: Exception) {

        }
    }

    /**
     * 上传广告数据回调
     */
    class UploadAdCallback(private val uploadAdParam: UploadAdParam) : Callback<ResponseDTO> {
        override fun onFailure(call: Call<ResponseDTO>, t: Throwable) {
            LogUtil.d("cash_out","onResponse phare failure:$t")
        }

        override fun onResponse(call: Call<ResponseDTO>, response: Response<ResponseDTO>) {
            // Any status other than exactly 200, including other 2xx codes, is only logged, and
            // the body is not read.
            if (response.code() != 200) {
                LogUtil.d("cash_out","uploadAd onResponse failure")
                return
            }

            LogUtil.d("cash_out","uploadAd onResponse success:${uploadAdParam.adType}")
            val responseDTO = response.body()!!
            // A 200 reply can still report failure in its body; that case is logged with its code
            // and is not retried.
            if (!responseDTO.isSuccess){
                LogUtil.d("cash_out","uploadAd onResponse phare failure:${responseDTO.code}")
            }
        }

    }

}
