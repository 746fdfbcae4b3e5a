package com.ss.baselib.base.netConfig;

/**
 * One ad switch of the server's ad config: whether ads may show at this entrance.
 */
public class AdConfigDTO {
    public String entrance;
    public boolean open;
}
