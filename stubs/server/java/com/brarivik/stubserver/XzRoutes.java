// Stand-in for the backend's single-lead ECG endpoints (device lookup, records, collection end),
// part of StubServer.
package com.brarivik.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * ECG area. Seed collections: users {id, phone}, devices and deviceBinds (DeviceRoutes; a bind
 * also counts its ended collections: collectCount, lastCollectTime) and xzRecords {id, userId,
 * measureWay, measureDevice, measureFileMd5, measureStartTime, measureEndTime, measureTime (s),
 * measureDoctorState, [measureFile]}. The cloud files go to the object store (Ks3Routes).
 */
public class XzRoutes {
    public static void register(StubServer server) {
        server.route("/mobile/user/xz/record/uploadMobileUserXzRecord.do", request -> uploadRecord(server, request));
        server.route("/mobile/user/xz/record/updateMobileUserXzRecordMeasureFile.do", request -> updateMeasureFile(server, request));
        server.route("/mobile/user/collect_complete", request -> collectComplete(server, request));
    }

    /** /srm/mobile/deviceInfo by phone (TxRoutes): the device of kind dis_type (1: the recorder, type DDXDJLY) last bound to that user. */
    static JSONObject deviceInfo(StubServer server, StubServer.Request request) {
        JSONObject user = server.first("users", u -> StubServer.same(u.get("phone"), request.param("phone")));
        if (user == null) {
            return StubServer.codeResp(1, "用户不存在", null);
        }
        String type = "1".equals(request.param("dis_type")) ? "DDXDJLY" : request.param("dis_type");
        List<JSONObject> binds = server.find("deviceBinds", b -> StubServer.same(b.get("userId"), user.getString("id")));
        for (int i = binds.size() - 1; i >= 0; i--) {
            JSONObject bind = binds.get(i);
            JSONObject device = server.first("devices", d -> StubServer.same(d.get("name"), bind.getString("deviceName"))
                    && (d.get("type") == null || StubServer.same(d.get("type"), type)));
            if (device != null) {
                JSONObject data = new JSONObject(true);
                data.put("device_bind_id", bind.get("id"));
                data.put("device_id", device.get("id"));
                data.put("device_bluetooth_name", device.get("name"));
                return StubServer.codeResp(0, "success", data);
            }
        }
        return StubServer.codeResp(2, "未绑定该类设备", null);
    }

    static JSONObject uploadRecord(StubServer server, StubServer.Request request) {
        Date start = StubServer.date(request.param("measureStartTime"));
        Date end = StubServer.date(request.param("measureEndTime"));
        if (request.param("userId") == null || start == null || end == null || end.before(start)) {
            return StubServer.doResp(false, "心电记录信息不完整", null);
        }
        JSONObject record = new JSONObject(true);
        for (String key : new String[]{"userId", "measureWay", "measureDevice", "measureFileMd5", "measureStartTime", "measureEndTime"}) {
            record.put(key, request.param(key));
        }
        record.put("measureTime", (end.getTime() - start.getTime()) / 1000);
        record.put("measureDoctorState", "WAIT_DIAGNOSE");
        return StubServer.doResp(true, "上传成功", server.insert("xzRecords", record));
    }

    static JSONObject updateMeasureFile(StubServer server, StubServer.Request request) {
        JSONObject record = server.byId("xzRecords", request.param("id"));
        if (record == null || !StubServer.same(record.get("userId"), request.param("userId"))) {
            return StubServer.doResp(false, "未找到该心电记录", null);
        }
        record.put("measureFile", request.param("measureFile"));
        return StubServer.doResp(true, "更新成功", record);
    }

    /** Marks the end of a collection on the binding: its count and the time of the last one. */
    static JSONObject collectComplete(StubServer server, StubServer.Request request) {
        JSONObject bind = server.byId("deviceBinds", request.param("device_bind_id"));
        if (bind == null) {
            return StubServer.codeResp(1, "未找到设备绑定", null);
        }
        bind.put("collectCount", bind.getIntValue("collectCount") + 1);
        bind.put("lastCollectTime", StubServer.format(new Date()));
        return StubServer.codeResp(0, "success", bind);
    }
}
