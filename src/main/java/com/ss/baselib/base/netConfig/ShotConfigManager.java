/*
 * Fetches the shot config from the server and flattens every group of key/value pairs into one
 * map. That map is swapped in whole, so readers see either the old map or the new one. A few keys
 * are also written to SharedPreferences, where other classes read them, so their last values
 * persist across starts. The other keys live only in memory and read as empty or false until the
 * reply arrives.
 */
package com.ss.baselib.base.netConfig;

import android.text.TextUtils;

import com.ss.baselib.base.stat.TagConst;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.ServerCallback;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.stat.util.ResponseUtil;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.core.http.ClientIdentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's shot config: key/value pairs kept in memory, and the keys that other classes read
 * from preferences saved there.
 */
public class ShotConfigManager {
    private static final ShotConfigManager instance = new ShotConfigManager();

    /** Keys saved as strings; each is read under the same name from preferences. */
    private static final String[] SAVED_KEYS = {
            "shot_level_config", "shot_ad_prob_config", "shot_agent_code", "bigo_host_ru"
    };
    private static final String CASHOUT_TIPS = "shot_cashout_tips";
    private static final String SHARE_LINK = "share_link";
    private static final String BONUS_SHOW = "bonus_show";

    /**
     * Replaced, never changed in place; volatile lets reading threads see the new map.
     */
    private volatile Map<String, String> values = new HashMap<>();

    public static ShotConfigManager getInstance() {
        return instance;
    }

    public void getShotConfigs() {
        BaseRetrofit.getStatisticsRetrofit().create(StatService.class)
                .shotConfig(ClientIdentity.current()).enqueue(new ServerCallback(TagConst.SHOT, "shotConfig") {
            @Override
            protected void onData(String data) {
                HashMap<String, List<ShotConfigDTO>> config = ResponseUtil.getShotConfig(data);
                // A reply that cannot be parsed leaves both the map and the preferences untouched.
                if (config == null) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                for (List<ShotConfigDTO> list : config.values()) {
                    for (ShotConfigDTO item : list) {
                        // When two groups hold the same key, the group iterated last wins, and
                        // HashMap gives no fixed order.
                        map.put(item.key, item.value);
                    }
                }
                values = map;
                LogUtil.d(TagConst.SHOT, "shotConfig: " + map);
                for (String key : SAVED_KEYS) {
                    // A key missing from the reply keeps its previously saved value rather than
                    // being cleared.
                    if (map.get(key) != null) {
                        SharedPreferencesDataManager.getInstance().putString(key, map.get(key));
                    }
                }
                if (map.get(CASHOUT_TIPS) != null) {
                    // Saved as a boolean: "true" in any letter case gives true, any other text
                    // gives false.
                    SharedPreferencesDataManager.getInstance().putBoolean(CASHOUT_TIPS, Boolean.parseBoolean(map.get(CASHOUT_TIPS)));
                }
            }
        });
    }

    public String getShareLink() {
        return getKeyConfiguredValue(SHARE_LINK);
    }

    /**
     * The configured value, or "" when the config has not arrived or does not hold the key.
     */
    public String getKeyConfiguredValue(String key) {
        String value = values.get(key);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public boolean isBonusShow() {
        // A missing key gives false, since parseBoolean(null) is false.
        return Boolean.parseBoolean(values.get(BONUS_SHOW));
    }
}
