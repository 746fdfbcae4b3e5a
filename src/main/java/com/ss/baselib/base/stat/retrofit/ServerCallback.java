package com.ss.baselib.base.stat.retrofit;

import com.ss.baselib.base.stat.bean.ResponseDTO;
import com.ss.baselib.base.stat.util.ResponseUtil;
import com.ss.baselib.base.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to one request to the stat / config server. A successful answer hands its data (still
 * encrypted) to onData; a failed answer, or none, is logged under the tag and handed to onFail.
 */
public abstract class ServerCallback implements Callback<ResponseDTO> {
    private final String tag;
    private final String what;

    protected ServerCallback(String tag, String what) {
        this.tag = tag;
        this.what = what;
    }

    protected abstract void onData(String data);

    protected void onFail(String msg) {
    }

    @Override
    public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
        ResponseDTO dto = response.body();
        if (dto == null || !ResponseUtil.isResponseSucc(dto)) {
            String msg = dto == null ? "http " + response.code() : dto.getMsg();
            LogUtil.e(tag, what + " fail: " + msg);
            onFail(msg);
            return;
        }
        onData(dto.getData());
    }

    @Override
    public void onFailure(Call<ResponseDTO> call, Throwable t) {
        LogUtil.e(tag, what + " fail: " + t);
        onFail(String.valueOf(t.getMessage()));
    }
}
