/*
 * Turns response bodies into ModelWebResp in two stages: analyseBaseRespData parses the envelope,
 * and analyseTypedRespData, used by every public typed parser, then re-parses a JSON-object
 * resultObject into the model class it is given. The public typed methods differ only in that
 * class. failResp builds the fallback envelope with code -1 that both stages return on failure.
 */
package com.brarivik.paxz.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brarivik.paxz.model.ModelUserXyRecord;
import com.brarivik.paxz.model.ModelUserXyReport;
import com.brarivik.paxz.model.ModelUserXzRecord;
import com.brarivik.paxz.model.ModelWebResp;

/**
 * Parses the backend's responses. Every parser returns a ModelWebResp, never null: a missing or
 * unreadable body gives transStates "FAIL". The typed parsers replace a JSON resultObject by
 * their model and keep any other value (e.g. a string) as the server sent it.
 */
public class WebHttpAnalyse {
    /**
     * The transStates value that failResp puts into every fallback response.
     */
    public static final String STATES_FAIL = "FAIL";

    public static ModelWebResp analyseBaseRespData(String json) {
        ModelWebResp resp = null;
        try {
            // A null body, which is what sendPostWebRequest returns on failure, or malformed text
            // both end in failResp through the null check or the catch.
            resp = JSON.parseObject(json, ModelWebResp.class);
        } catch (Exception e) {
        }
        return resp != null ? resp : failResp();
    }

    public static ModelWebResp analyseQueryUserXyReportRecordRespData(String json) {
        return analyseTypedRespData(json, ModelUserXyReport.class);
    }

    public static ModelWebResp analyseUploadUserXyRecordRespData(String json) {
        return analyseTypedRespData(json, ModelUserXyRecord.class);
    }

    public static ModelWebResp analyseUploadUserXzRecordRespData(String json) {
        return analyseTypedRespData(json, ModelUserXzRecord.class);
    }

    public static ModelWebResp analyseQueryUserXzRecordDetailRespData(String json) {
        return analyseTypedRespData(json, ModelUserXzRecord.class);
    }

    private static ModelWebResp analyseTypedRespData(String json, Class<?> modelClass) {
        ModelWebResp resp = analyseBaseRespData(json);
        // Strings, numbers, arrays and null are not JSONObject, so they pass through unchanged.
        if (resp.getResultObject() instanceof JSONObject) {
            try {
                // The object is written back to text so that fastjson can bind it into modelClass.
                resp.setResultObject(JSON.parseObject(
                        ((JSONObject) resp.getResultObject()).toJSONString(), modelClass));
            } catch (Exception e) {
                // A result that cannot be bound throws away the whole response, so even a SUCC
                // state comes back as FAIL.
                return failResp();
            }
        }
        return resp;
    }

    private static ModelWebResp failResp() {
        ModelWebResp resp = new ModelWebResp();
        resp.setTransStates(STATES_FAIL);
        resp.setResultMessage("网络请求失败，请稍后重试");
        resp.setCode(-1);
        // msg is filled with the same text as resultMessage, so readers of either field get the
        // failure message.
        resp.setMsg(resp.getResultMessage());
        return resp;
    }
}
