package com.ss.baselib.base.stat.retrofit.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tries a request up to maxTries times in all while it fails with an IOException (no answer). An
 * HTTP answer, whatever its status, goes back to the caller as it is.
 */
public class RetryInterceptor implements Interceptor {
    private final int maxTries;

    public RetryInterceptor(Builder builder) {
        this.maxTries = builder.maxTries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        for (int tries = 1; ; tries++) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                if (tries >= maxTries) {
                    throw e;
                }
            }
        }
    }

    public static class Builder {
        private int maxTries = 3;
    }
}
