// Stand-in for the backend's blood-pressure endpoints (reports and records), part of StubServer.
package com.brarivik.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * Blood-pressure area. Seed collections: xyReports {id, userId, startDate, endDate} and
 * xyRecords {id, userId, ssyResult, szyResult, xlResult, measureTime, [xyStandardName],
 * [measureWay], [measureDevice]}.
 */
public class XyRoutes {
    public static void register(StubServer server) {
        server.route("/mobile/user/xy/report/queryMobileUserXyReportRecord.do", request -> queryReport(server, request));
        server.route("/mobile/user/xy/record/queryMobileUserFriendXyRecordResultMV.do", request -> recordPage(server, request));
    }

    /** The user's report with the records the user measured between its start and end date, newest first. */
    static JSONObject queryReport(StubServer server, StubServer.Request request) {
        String userId = request.param("userId");
        JSONObject report = server.byId("xyReports", request.param("reportId"));
        if (report == null || !StubServer.same(report.get("userId"), userId)) {
            return StubServer.doResp(false, "未找到该血压报告", null);
        }
        Date start = StubServer.date(report.get("startDate"));
        Date end = StubServer.date(report.get("endDate"));
        if (end != null && String.valueOf(report.get("endDate")).trim().length() <= 10) {
            end = new Date(end.getTime() + 24 * 3600 * 1000L - 1);
        }
        final Date from = start, to = end;
        List<JSONObject> records = server.find("xyRecords", record -> {
            Date time = StubServer.date(record.get("measureTime"));
            return StubServer.same(record.get("userId"), userId) && time != null
                    && (from == null || !time.before(from)) && (to == null || !time.after(to));
        });
        records.sort(StubServer.byDate("measureTime").reversed());
        JSONObject result = new JSONObject(true);
        result.put("id", report.get("id"));
        result.put("userId", report.get("userId"));
        result.put("startDate", report.get("startDate"));
        result.put("endDate", report.get("endDate"));
        result.put("xyRecordList", records.stream().map(XyRoutes::view).toArray());
        return StubServer.doResp(true, "共" + records.size() + "条血压记录", result);
    }

    /** The record's values as a plain HTML page. */
    static String recordPage(StubServer server, StubServer.Request request) {
        JSONObject record = server.byId("xyRecords", request.param("recordId"));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>血压记录</title></head><body>");
        if (record == null) {
            page.append("<p>未找到该血压记录</p>");
        } else {
            JSONObject view = view(record);
            page.append("<h3>").append(view.getString("xyStandardName")).append("</h3>")
                    .append("<p>收缩压 <span id=\"ssy\">").append(view.get("ssyResult")).append("</span> mmHg</p>")
                    .append("<p>舒张压 <span id=\"szy\">").append(view.get("szyResult")).append("</span> mmHg</p>")
                    .append("<p>心率 <span id=\"xl\">").append(view.get("xlResult")).append("</span> bpm</p>")
                    .append("<p>测量时间 <span id=\"time\">").append(view.get("measureTime")).append("</span></p>");
        }
        return page.append("</body></html>").toString();
    }

    /** A copy of the record with its standard name, computed from its values when the seed gives none. */
    public static JSONObject view(JSONObject record) {
        JSONObject view = new JSONObject(true);
        view.putAll(record);
        if (view.get("xyStandardName") == null) {
            view.put("xyStandardName", standardName(view.getIntValue("ssyResult"), view.getIntValue("szyResult")));
        }
        return view;
    }

    /** Grade of a reading: systolic / diastolic in mmHg. */
    public static String standardName(int ssy, int szy) {
        if (ssy < 90 || szy < 60) {
            return "低血压";
        } else if (ssy >= 140 || szy >= 90) {
            return "高血压";
        } else if (ssy >= 120 || szy >= 80) {
            return "正常高值";
        }
        return "正常";
    }
}
