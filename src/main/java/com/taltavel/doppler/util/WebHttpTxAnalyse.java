package com.taltavel.doppler.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltavel.doppler.bean.WebTXResult;

/**
 * Parses the {code, msg, data} responses of the fetal-heart/analysis backend.
 */
public class WebHttpTxAnalyse {

    /**
     * Never returns null: a null or unreadable body gives code -1 and a message saying why;
     * data is parsed into clazz (null when absent or not an object).
     */
    public static WebTXResult analyseBaseRespData(String json, Class<?> clazz) {
        WebTXResult result = new WebTXResult();
        if (json == null) {
            result.msg = "网络请求失败";
            return result;
        }
        try {
            JSONObject obj = JSON.parseObject(json);
            result.code = obj.getIntValue("code");
            result.msg = obj.getString("msg");
            Object data = obj.get("data");
            if (data instanceof JSONObject && clazz != null) {
                result.result = ((JSONObject) data).toJavaObject(clazz);
            }
        } catch (Exception e) {
            result.code = -1;
            result.msg = "数据解析失败";
        }
        return result;
    }
}
