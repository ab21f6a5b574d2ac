// Stand-in for the backend's blood-pressure measurement endpoints (meter check, record upload, record count), part of StubServer.
package com.brarivik.stubserver;

import com.alibaba.fastjson.JSONObject;


/**
 * Blood-pressure measurement. Seed collection xyDevices {name, [mac], [type]}: the meters the
 * backend knows (a mac or type given there must match too). Uploaded records go into xyRecords.
 */
public class XyMeasureRoutes {
    public static void register(StubServer server) {
        server.route("/mobile/btDevice/validateMobileDevice.do", request -> validateDevice(server, request));
        server.route("/mobile/user/xy/record/uploadMobileUserXyRecord.do", request -> upload(server, request));
        server.route("/mobile/user/xy/record/queryMobileUserXyRecordCount.do", request -> count(server, request));
    }

    /** "SUCC" when the seed knows a meter of that name (and mac and type, where it gives them). */
    static JSONObject validateDevice(StubServer server, StubServer.Request request) {
        String name = request.param("name"), mac = request.param("mac"), type = request.param("type");
        JSONObject known = server.first("xyDevices", device -> StubServer.same(device.get("name"), name)
                && (device.get("mac") == null || String.valueOf(device.get("mac")).equalsIgnoreCase(String.valueOf(mac)))
                && (device.get("type") == null || StubServer.same(device.get("type"), type)));
        if (known == null) {
            return StubServer.doResp(false, "该设备不是本平台的血压计，无法测量", null);
        }
        return StubServer.doResp(true, "设备验证成功", null);
    }

    /** Stores the reading for the user; answers the record with its new id and standard name. */
    static JSONObject upload(StubServer server, StubServer.Request request) {
        String userId = request.param("userId");
        JSONObject record = new JSONObject(true);
        record.put("userId", userId);
        try {
            for (String key : new String[]{"ssyResult", "szyResult", "xlResult"}) {
                record.put(key, String.valueOf(Integer.parseInt(request.param(key))));
            }
        } catch (NumberFormatException e) {
            return StubServer.doResp(false, "血压数据有误，上传失败", null);
        }
        if (userId == null || userId.isEmpty() || StubServer.date(request.param("measureTime")) == null) {
            return StubServer.doResp(false, "缺少用户或测量时间，上传失败", null);
        }
        record.put("measureTime", request.param("measureTime"));
        record.put("measureWay", request.param("measureWay"));
        record.put("measureDevice", request.param("measureDevice"));
        JSONObject stored = server.insert("xyRecords", XyRoutes.view(record));
        return StubServer.doResp(true, "上传成功", stored);
    }

    /** The number of the user's records. */
    static JSONObject count(StubServer server, StubServer.Request request) {
        String userId = request.param("userId");
        return StubServer.doResp(true, "", server.find("xyRecords", r -> StubServer.same(r.get("userId"), userId)).size());
    }
}
