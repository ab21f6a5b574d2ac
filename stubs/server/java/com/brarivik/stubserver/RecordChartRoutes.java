// Stand-in for the backend's record chart endpoints (blood-pressure and blood-oxygen statistics, charts and
// period lists), part of StubServer.
package com.brarivik.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Periods (dateType): d the last day, w the last 7 days, mon the last 30 days, counted back from the
 * user's newest record; records come oldest first. Blood pressure reads the xyRecords collection
 * (see XyRoutes); blood oxygen reads xueyangRecords {id, userId, blooddata, bpm, uploadtime,
 * [bloodoxygenresult]} (the app uploads none).
 */
public class RecordChartRoutes {
    private static final long DAY = 24 * 3600 * 1000L;

    public static void register(StubServer server) {
        server.route("/mobile/user/xy/record/queryMobileUserXyRecordStatistics.do", request -> xyStatistics(server, request));
        server.route("/mobile/user/xy/record/queryMobileUserXyRecordCountGraphByTimes.do", request -> xyChart(server, request));
        server.route("/mobile/user/xy/record/queryMobileUserXyRecordListByTimes.do", request -> StubServer.doResp(true, "",
                reversed(period(server, "xyRecords", "measureTime", request)).stream().map(XyRoutes::view).toArray()));
        server.route("/mobile/bloodOxygen/msg/queryBloodOxygenDisplay.do", request -> xueyangStatistics(server, request));
        server.route("/mobile/bloodOxygen/msg/queryBloodOxygenByTimes.do", request -> StubServer.codeResp(0, "",
                period(server, "xueyangRecords", "uploadtime", request).stream().map(RecordChartRoutes::xueyangView).toArray()));
    }

    /** The user's records of the request's period (all of them without a dateType), oldest first. */
    static List<JSONObject> period(StubServer server, String name, String timeKey, StubServer.Request request) {
        List<JSONObject> records = server.find(name, record -> StubServer.same(record.get("userId"), request.param("userId"))
                && StubServer.date(record.get(timeKey)) != null);
        records.sort(StubServer.byDate(timeKey));
        String dateType = request.param("dateType");
        int days = "d".equals(dateType) ? 1 : "w".equals(dateType) ? 7 : "mon".equals(dateType) ? 30 : 0;
        if (days > 0 && !records.isEmpty()) {
            long from = StubServer.date(records.get(records.size() - 1).get(timeKey)).getTime() - days * DAY;
            records.removeIf(record -> StubServer.date(record.get(timeKey)).getTime() <= from);
        }
        return records;
    }

    static List<JSONObject> reversed(List<JSONObject> records) {
        Collections.reverse(records);
        return records;
    }

    static double number(JSONObject record, String key) {
        return Double.parseDouble(String.valueOf(record.get(key)));
    }

    static String time(Object value, String pattern) {
        return new SimpleDateFormat(pattern).format(StubServer.date(value));
    }

    /** Highest, lowest and rounded average of each reading over all the user's records; not "SUCC" without records. */
    static JSONObject xyStatistics(StubServer server, StubServer.Request request) {
        List<JSONObject> records = period(server, "xyRecords", "measureTime", request);
        if (records.isEmpty()) {
            return StubServer.doResp(false, "暂无血压记录", null);
        }
        JSONObject result = new JSONObject(true);
        for (String key : new String[]{"ssy", "szy", "xl"}) {
            List<Double> values = records.stream().map(r -> number(r, key + "Result")).collect(Collectors.toList());
            result.put(key + "MaxResult", String.valueOf(Math.round(values.stream().mapToDouble(v -> v).max().getAsDouble())));
            result.put(key + "MinResult", String.valueOf(Math.round(values.stream().mapToDouble(v -> v).min().getAsDouble())));
            result.put(key + "AvgResult", String.valueOf(Math.round(values.stream().mapToDouble(v -> v).average().getAsDouble())));
        }
        return StubServer.doResp(true, "", result);
    }

    /** One point per record of the period, labelled with its time. */
    static JSONObject xyChart(StubServer server, StubServer.Request request) {
        JSONArray dates = new JSONArray(), szy = new JSONArray(), ssy = new JSONArray(), xl = new JSONArray();
        for (JSONObject record : period(server, "xyRecords", "measureTime", request)) {
            dates.add(time(record.get("measureTime"), "MM-dd HH:mm"));
            szy.add(number(record, "szyResult"));
            ssy.add(number(record, "ssyResult"));
            xl.add(number(record, "xlResult"));
        }
        JSONObject result = new JSONObject(true);
        result.put("dateArray", dates);
        result.put("szyArray", szy);
        result.put("ssyArray", ssy);
        result.put("xlArray", xl);
        return StubServer.doResp(true, "", result);
    }

    /** A record as the app reads it: its grade (1 正常 from 95 %, 2 偏低 from 90 %, 3 低) unless the seed gives one. */
    static JSONObject xueyangView(JSONObject record) {
        JSONObject view = new JSONObject(true);
        double blood = number(record, "blooddata");
        view.put("id", record.get("id"));
        view.put("blooddata", String.valueOf(record.get("blooddata")));
        view.put("bpm", String.valueOf(record.get("bpm")));
        view.put("uploadtime", time(record.get("uploadtime"), "yyyy-MM-dd HH:mm"));
        view.put("date", time(record.get("uploadtime"), "yyyy-MM"));
        Object grade = record.get("bloodoxygenresult");
        view.put("bloodoxygenresult", grade != null ? String.valueOf(grade) : blood >= 95 ? "1" : blood >= 90 ? "2" : "3");
        return view;
    }

    /** Highest and lowest record by oxygen value and the rounded averages, all null without records. */
    static JSONObject xueyangStatistics(StubServer server, StubServer.Request request) {
        List<JSONObject> records = period(server, "xueyangRecords", "uploadtime", request);
        JSONObject stats = new JSONObject(true);
        if (!records.isEmpty()) {
            Comparator<JSONObject> byBlood = Comparator.comparingDouble(r -> number(r, "blooddata"));
            stats.put("highestRecord", xueyangView(records.stream().max(byBlood).get()));
            stats.put("minimumRecord", xueyangView(records.stream().min(byBlood).get()));
            JSONObject average = new JSONObject(true);
            average.put("blooddata", Math.round(records.stream().mapToDouble(r -> number(r, "blooddata")).average().getAsDouble()));
            average.put("bpm", Math.round(records.stream().mapToDouble(r -> number(r, "bpm")).average().getAsDouble()));
            stats.put("average", average);
        }
        JSONObject data = new JSONObject(true);
        data.put("data", stats);
        return StubServer.codeResp(0, "", data);
    }
}
