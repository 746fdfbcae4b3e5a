package com.ss.baselib.base.netConfig;

import com.ss.baselib.base.stat.TagConst;
import com.ss.baselib.base.stat.bean.ResponseDTO;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.stat.util.ResponseUtil;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.core.http.ClientIdentity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the game's feedback text to the server and tells the game's listener how it went.
 */
public class FeedbackManager {
    private static final FeedbackManager instance = new FeedbackManager();

    /**
     * Implemented by the game. Called once per feedback, when the server has answered or could not
     * be reached.
     */
    public interface FeedbackListener {
        void onSuccess();

        void onFailure(String msg);
    }

    public static FeedbackManager getInstance() {
        return instance;
    }

    public void feedback(String extra, FeedbackListener listener) {
        Map<String, String> body = new HashMap<>();
        body.put("extra", extra);
        BaseRetrofit.getStatisticsRetrofit().create(StatService.class)
                .feedback(ClientIdentity.current(), body).enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                ResponseDTO dto = response.body();
                if (dto != null && ResponseUtil.isResponseSucc(dto)) {
                    LogUtil.d(TagConst.FEED_BACK, "feedback succ");
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    String msg = dto == null ? "http " + response.code() : dto.getMsg();
                    LogUtil.e(TagConst.FEED_BACK, "feedback fail: " + msg);
                    if (listener != null) {
                        listener.onFailure(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseDTO> call, Throwable t) {
                LogUtil.e(TagConst.FEED_BACK, "feedback fail: " + t);
                if (listener != null) {
                    listener.onFailure(String.valueOf(t.getMessage()));
                }
            }
        });
    }
}
