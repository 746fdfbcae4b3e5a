package com.ss.baselib.base.netConfig;

/**
 * One key/value pair of the server's shot config.
 */
public class ShotConfigDTO {
    public String key;
    public String value;
}
