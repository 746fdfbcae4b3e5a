package com.ss.baselib.base.stat.bean;

/**
 * The answer of the stat and cash-out servers: {"code":20000,"msg":"ok","data":"..."}. Where there
 * is a payload, data is DESUtils-encrypted text.
 */
public class ResponseDTO {
    private int code;
    private String msg;
    private String data;

    public boolean isSuccess() {
        return code == 20000;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
