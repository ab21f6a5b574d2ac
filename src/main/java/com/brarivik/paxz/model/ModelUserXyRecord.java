package com.brarivik.paxz.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One blood-pressure record. The readings are numeric strings (szy diastolic, ssy systolic, xl
 * heart rate). Without a measureTimeStr or date from the server, both are formatted from
 * measureTime ("yyyy-MM-dd HH:mm", and the month "yyyy-MM" as the list's section key).
 */
public class ModelUserXyRecord {
    private String id;
    private String szyResult;
    private String ssyResult;
    private String xlResult;
    private String xyStandardName;
    private Date measureTime;
    private String measureTimeStr;
    private String date;

    private String format(String pattern) {
        return measureTime == null ? null : new SimpleDateFormat(pattern).format(measureTime);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSzyResult() {
        return szyResult;
    }

    public void setSzyResult(String szyResult) {
        this.szyResult = szyResult;
    }

    public String getSsyResult() {
        return ssyResult;
    }

    public void setSsyResult(String ssyResult) {
        this.ssyResult = ssyResult;
    }

    public String getXlResult() {
        return xlResult;
    }

    public void setXlResult(String xlResult) {
        this.xlResult = xlResult;
    }

    public String getXyStandardName() {
        return xyStandardName;
    }

    public void setXyStandardName(String xyStandardName) {
        this.xyStandardName = xyStandardName;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public String getMeasureTimeStr() {
        return measureTimeStr != null ? measureTimeStr : format("yyyy-MM-dd HH:mm");
    }

    public void setMeasureTimeStr(String measureTimeStr) {
        this.measureTimeStr = measureTimeStr;
    }

    public String getDate() {
        return date != null ? date : format("yyyy-MM");
    }

    public void setDate(String date) {
        this.date = date;
    }
}
