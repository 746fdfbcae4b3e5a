/*
 * Sends one remote-config request to the stat server with ClientIdentity's header value. When
 * ServerCallback hands it data, it logs the response's raw content.
 */
package com.ss.baselib.feature.remote.config;

import com.ss.baselib.base.stat.TagConst;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.ServerCallback;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.stat.util.ResponseUtil;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.core.http.ClientIdentity;

/**
 * Fetches the server's remote config at start. Nothing in the app reads it yet, so it is only
 * logged.
 */
public class ConfigLoader {
    /**
     * An eagerly built singleton. load() keeps no state, so calling it again just sends another
     * request.
     */
    private static final ConfigLoader instance = new ConfigLoader();

    public static ConfigLoader getInstance() {
        return instance;
    }

    public void load() {
        // enqueue is asynchronous, so load() returns before any answer arrives.
        BaseRetrofit.getStatisticsRetrofit().create(StatService.class)
                .remoteConfig(ClientIdentity.current()).enqueue(new ServerCallback(TagConst.CONFIG, "remoteConfig") {
            @Override
            protected void onData(String data) {
                LogUtil.d(TagConst.CONFIG, "remoteConfig: " + ResponseUtil.getRawContent(data));
            }
        });
    }
}
