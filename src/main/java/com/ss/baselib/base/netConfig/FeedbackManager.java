package com.ss.baselib.base.netConfig;

import com.ss.baselib.base.stat.TagConst;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.core.http.ClientIdentity;

/**
 * Sends the game's feedback text to the server and tells the game's listener how it went.
 */
public class FeedbackManager {
    private static final FeedbackManager instance = new FeedbackManager();

    /**
     * Implemented by the game. Called once per feedback, when the server has answered or could not
     * be reached.
     */
    public interface FeedbackListener extends EmailManager.EmailResponseListener {
    }

    public static FeedbackManager getInstance() {
        return instance;
    }

    public void feedback(String extra, FeedbackListener listener) {
        BaseRetrofit.getStatisticsRetrofit().create(StatService.class)
                .feedback(ClientIdentity.current(), EmailManager.body(extra))
                .enqueue(EmailManager.answer(TagConst.FEED_BACK, "feedback", listener));
    }
}
