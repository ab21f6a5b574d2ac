package com.brarivik.paxz.model;

/**
 * One backend response. The *.do endpoints fill transStates ("SUCC" on success), resultMessage
 * and resultObject; the others fill code (0 on success), msg and data. Parsed with fastjson, so
 * resultObject and data hold a JSONObject or JSONArray until a typed parser replaces them.
 */
public class ModelWebResp {
    private String transStates;
    private String resultMessage;
    private Object resultObject;
    private int code;
    private String msg;
    private Object data;

    public String getTransStates() {
        return transStates;
    }

    public void setTransStates(String transStates) {
        this.transStates = transStates;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Object getResultObject() {
        return resultObject;
    }

    public void setResultObject(Object resultObject) {
        this.resultObject = resultObject;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ModelWebResp{transStates=" + transStates + ", resultMessage=" + resultMessage
                + ", resultObject=" + resultObject + ", code=" + code + ", msg=" + msg
                + ", data=" + data + "}";
    }
}
