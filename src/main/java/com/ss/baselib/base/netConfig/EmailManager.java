package com.ss.baselib.base.netConfig;

import com.ss.baselib.base.stat.TagConst;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.ServerCallback;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.core.http.ClientIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game's email text to the server and tells the game's listener how it went.
 */
public class EmailManager {
    private static final EmailManager instance = new EmailManager();

    /**
     * Implemented by the game. Called once per email, when the server has answered or could not
     * be reached.
     */
    public interface EmailResponseListener {
        void onSuccess();

        void onFailure(String msg);
    }

    public static EmailManager getInstance() {
        return instance;
    }

    public void email(String extra, EmailResponseListener listener) {
        BaseRetrofit.getStatisticsRetrofit().create(StatService.class)
                .email(ClientIdentity.current(), body(extra)).enqueue(answer(TagConst.EMAIL, "email", listener));
    }

    static Map<String, String> body(String extra) {
        Map<String, String> body = new HashMap<>();
        body.put("extra", extra);
        return body;
    }

    /**
     * Tells the listener, if any, whether the server took the text (email or feedback).
     */
    static ServerCallback answer(String tag, String what, EmailResponseListener listener) {
        return new ServerCallback(tag, what) {
            @Override
            protected void onData(String data) {
                LogUtil.d(tag, what + " succ");
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            protected void onFail(String msg) {
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }
        };
    }
}
