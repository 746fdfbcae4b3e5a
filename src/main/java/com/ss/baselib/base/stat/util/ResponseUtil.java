/*
 * Decrypts server responses with DESUtils and, in the config getters, parses the decrypted text as
 * JSON with one shared Gson instance into ad-config maps, shot-config maps or a TenjinConfig. Each
 * config getter returns null when decryption yields null, so callers must null-check the result.
 */
package com.ss.baselib.base.stat.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.baselib.feature.attribution.config.TenjinConfig;
import com.ss.baselib.base.netConfig.AdConfigDTO;
import com.ss.baselib.base.netConfig.ShotConfigDTO;
import com.ss.baselib.base.stat.bean.ResponseDTO;
import com.ss.baselib.base.stat.retrofit.ss.DESUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class ResponseUtil {

  /**
   * A Gson instance can be reused for many parses, so one static instance serves every getter
   * here.
   */
  private static Gson gson = new Gson();

  public static String decryptResponse(String result) {
    return DESUtils.decrypt(result);
  }

  public static boolean isResponseSucc(ResponseDTO dto) {
    if (!dto.isSuccess()) {
      return false;
    }

    return true;
  }

  public static String getRawContent(String result) {
    return DESUtils.decrypt(result);
  }

  public static HashMap<String, List<AdConfigDTO>> getAdConfig(String result) {
    String decrypt = DESUtils.decrypt(result);
    if (decrypt != null) {
      // The anonymous TypeToken subclass keeps the full generic type at runtime, which Gson needs
      // to build lists of AdConfigDTO instead of untyped maps.
      Type type = new TypeToken<HashMap<String, List<AdConfigDTO>>>(){}.getType();
      return gson.fromJson(decrypt, type);
    }
    return null;
  }

  public static HashMap<String, List<ShotConfigDTO>> getShotConfig(String result) {
    String decrypt = DESUtils.decrypt(result);
    if (decrypt != null) {
      Type type = new TypeToken<HashMap<String, List<ShotConfigDTO>>>(){}.getType();
      return gson.fromJson(decrypt, type);
    }
    return null;
  }

  public static TenjinConfig getTenjinConfig(String result) {
    String decrypt = DESUtils.decrypt(result);
    if (decrypt != null) {
      Type type = new TypeToken<TenjinConfig>(){}.getType();
      return gson.fromJson(decrypt, type);
    }
    return null;
  }
}
