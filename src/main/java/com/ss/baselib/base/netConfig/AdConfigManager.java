package com.ss.baselib.base.netConfig;

import com.ss.baselib.base.stat.TagConst;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.ServerCallback;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.stat.util.ResponseUtil;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.core.http.ClientIdentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad switches per entrance, fetched from the server at start and kept in memory.
 */
public class AdConfigManager {
    private static final AdConfigManager instance = new AdConfigManager();

    private volatile Map<String, Boolean> switches = new HashMap<>();

    public static AdConfigManager getInstance() {
        return instance;
    }

    public void adConfig() {
        BaseRetrofit.getStatisticsRetrofit().create(StatService.class)
                .adConfig(ClientIdentity.current()).enqueue(new ServerCallback(TagConst.CONFIG, "adConfig") {
            @Override
            protected void onData(String data) {
                HashMap<String, List<AdConfigDTO>> config = ResponseUtil.getAdConfig(data);
                if (config == null) {
                    return;
                }
                Map<String, Boolean> map = new HashMap<>();
                for (List<AdConfigDTO> list : config.values()) {
                    for (AdConfigDTO item : list) {
                        map.put(item.entrance, item.open);
                    }
                }
                switches = map;
                LogUtil.d(TagConst.CONFIG, "adConfig: " + map);
            }
        });
    }

    /**
     * Ads stay on until the server's config closes the entrance, so an entrance that the config
     * does not list, or any entrance before the config has arrived, is open.
     */
    public boolean isConfigOpen(String entrance) {
        Boolean open = switches.get(entrance);
        return open == null || open;
    }
}
