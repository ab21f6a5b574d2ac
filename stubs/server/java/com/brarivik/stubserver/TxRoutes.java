// Stand-in for the backend's fetal-heart endpoints (monitoring history, bound device, feedback, terms), part of StubServer.
package com.brarivik.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Fetal-heart area. Seed collections: txRecords {id, patient_id, dis_type, data_record_result
 * (0 normal), diagnosis_status (1 diagnosed), patient_check_status (0 not looked at yet),
 * data_record_time}, txDevices {patient_id, dis_type, device_name, device_sn, bind_time}, txFeedbacks
 * {id, phone, content} (what users send) and txTerms {content} (the first is the terms).
 */
public class TxRoutes {
    public static void register(StubServer server) {
        server.route("/srm/mobile/history", request -> history(server, request));
        server.route("/srm/mobile/deviceInfo", request -> deviceInfo(server, request));
        server.route("/srm/mobile/feedback", request -> {
            JSONObject item = new JSONObject(true);
            item.put("phone", request.param("phone"));
            item.put("content", request.param("content"));
            return StubServer.codeResp(0, "success", server.insert("txFeedbacks", item));
        });
        server.route("/srm/mobile/terms", request -> {
            JSONObject terms = server.first("txTerms", t -> true);
            return terms == null ? StubServer.codeResp(1, "暂无服务条款", null) : StubServer.codeResp(0, "success", terms);
        });
    }

    /** The patient's records of that kind, newest first. */
    public static JSONObject history(StubServer server, StubServer.Request request) {
        List<JSONObject> records = server.find("txRecords", record -> StubServer.same(record.get("patient_id"), request.param("patient_id"))
                && StubServer.same(record.get("dis_type"), request.param("dis_type")));
        records.sort(StubServer.byDate("data_record_time").reversed());
        JSONObject data = new JSONObject(true);
        data.put("data_record_list", records);
        return StubServer.codeResp(0, "success", data);
    }

    /** The device of that kind bound to the patient (by phone: the ECG recorder, XzRoutes). */
    static JSONObject deviceInfo(StubServer server, StubServer.Request request) {
        if (request.param("phone") != null) {
            return XzRoutes.deviceInfo(server, request);
        }
        JSONObject device = server.first("txDevices", d -> StubServer.same(d.get("patient_id"), request.param("patient_id"))
                && StubServer.same(d.get("dis_type"), request.param("dis_type")));
        return device == null ? StubServer.codeResp(1, "暂无绑定设备", null) : StubServer.codeResp(0, "success", device);
    }
}
