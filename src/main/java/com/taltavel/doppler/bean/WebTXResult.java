package com.taltavel.doppler.bean;

/**
 * A {code, msg, data} response of the fetal-heart/analysis backend; result holds data parsed
 * into the class the caller asked for. A code other than 0 means the request failed.
 */
public class WebTXResult {
    public int code = -1;
    public String msg;
    public Object result;
}
