// Stand-in for the backend's ECG record detail and for the cloud's ECG analysis (outside this code: the
// seed provides it), part of StubServer.
package com.brarivik.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

/**
 * ECG record detail. Reads the ECG records (collection xzRecords: id, userId, measureFileMd5,
 * measureStartTime, measureEndTime, [measureDoctorState]) and the seed's xzAnalyses, the cloud's
 * analysis of a record: recordRemoteName (the record's measureFileMd5), avgXlResult, maxXlResult,
 * minXlResult, diagnosis_result, af_diagnosis_detail, xl_diagnosis_result, normal_series, af_series,
 * noisy_series, others_series, pdfurl (a path on this server, e.g. /ks3/bucket/key, or a full URL).
 * The seed's ks3Files {bucket, key, path (a file, absolute or from the working directory)} are put
 * into the object store (Ks3Routes) at start: the analysis' filtered files and reports.
 */
public class XzDetailRoutes {
    static final String[] RATES = {"avgXlResult", "maxXlResult", "minXlResult"};
    static final String[] DIAGNOSIS = {"diagnosis_result", "af_diagnosis_detail", "xl_diagnosis_result",
            "normal_series", "af_series", "noisy_series", "others_series"};

    public static void register(StubServer server) {
        server.route("/mobile/user/xz/record/queryMobileUserXzRecordDetail.do", request -> detail(server, request));
        server.route("/srm/record/record_detail", request -> diagnosis(server, request));
        server.route("/mobile/user/xz/record/selectFilePath.do", request -> filePath(server, request));
        for (JSONObject file : server.find("ks3Files", f -> true)) {
            try {
                Ks3Routes.put(server, file.getString("bucket"), file.getString("key"), Files.readAllBytes(Paths.get(file.getString("path"))));
            } catch (IOException e) {
                throw new IllegalArgumentException("ks3Files: " + file.getString("path"), e);
            }
        }
    }

    static JSONObject analysis(StubServer server, String recordRemoteName) {
        return server.first("xzAnalyses", a -> StubServer.same(a.get("recordRemoteName"), recordRemoteName));
    }

    /** The user's record with its measureTime (s) from its start and end and the rates and AF count of its analysis. */
    static JSONObject detail(StubServer server, StubServer.Request request) {
        JSONObject record = server.byId("xzRecords", request.param("id"));
        if (record == null || !StubServer.same(record.get("userId"), request.param("userId"))) {
            return StubServer.doResp(false, "未找到该心电记录", null);
        }
        JSONObject view = new JSONObject(true);
        view.putAll(record);
        Date start = StubServer.date(record.get("measureStartTime")), end = StubServer.date(record.get("measureEndTime"));
        if (start != null && end != null) {
            view.put("measureTime", (end.getTime() - start.getTime()) / 1000);
        }
        JSONObject analysis = analysis(server, record.getString("measureFileMd5"));
        if (analysis != null) {
            for (String key : RATES) {
                if (view.get(key) == null) view.put(key, analysis.get(key));
            }
            view.put("afSeries", String.valueOf(analysis.getIntValue("af_series")));
        } else if (view.get("afSeries") == null) {
            view.put("afSeries", "0");
        }
        return StubServer.doResp(true, "", view);
    }

    /** The analysis of the record stored under record_remote_name; code 1 when there is none. */
    static JSONObject diagnosis(StubServer server, StubServer.Request request) {
        JSONObject analysis = analysis(server, request.param("record_remote_name"));
        if (analysis == null) {
            return StubServer.codeResp(1, "未找到该记录的分析结果", null);
        }
        JSONObject data = new JSONObject(true);
        for (String key : DIAGNOSIS) {
            data.put(key, analysis.get(key));
        }
        String pdf = analysis.getString("pdfurl");
        data.put("pdfurl", pdf != null && pdf.startsWith("/") ? "http://127.0.0.1:" + server.getPort() + pdf : pdf);
        return StubServer.codeResp(0, "success", data);
    }

    /** The address of the stored object fileName in bucket; not "SUCC" when the store holds none. */
    static JSONObject filePath(StubServer server, StubServer.Request request) {
        String bucket = request.param("bucket"), key = request.param("fileName");
        if (bucket == null || key == null || Ks3Routes.get(server, bucket, key) == null) {
            return StubServer.doResp(false, "文件不存在", null);
        }
        return StubServer.doResp(true, "", "http://127.0.0.1:" + server.getPort() + "/ks3/" + bucket + "/" + key);
    }
}
