package com.brarivik.paxz.model;

/**
 * One backend response. The *.do endpoints fill transStates ("SUCC" on success), resultMessage
 * and resultObject; the others fill CommonModel's code (0 on success), msg and data. Parsed
 * with fastjson, so resultObject and data hold a JSONObject or JSONArray until a typed parser
 * replaces them.
 */
public class ModelWebResp extends CommonModel<Object> {
    private String transStates;
    private String resultMessage;
    private Object resultObject;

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

    @Override
    public String toString() {
        return "ModelWebResp{transStates=" + transStates + ", resultMessage=" + resultMessage
                + ", resultObject=" + resultObject + ", code=" + getCode() + ", msg=" + getMsg()
                + ", data=" + getData() + "}";
    }
}
