/*
 * Carries one single-lead ECG record as reported by the server, with plain accessors and no logic.
 * Every field is a reference type, so a value never set reads as null rather than 0. Unboxing
 * getId or getMeasureTime into an int then throws, so check for null first.
 */
package com.brarivik.paxz.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户单导心电记录（uploadMobileUserXzRecord.do / queryMobileUserXzRecordDetail.do 返回的 resultObject）
 */
public class ModelUserXzRecord implements Serializable {

    private Integer id;
    private String measureFileMd5;
    /**
     * A mutable java.util.Date; the getter hands back this same instance, so changing it changes
     * the record.
     */
    private Date measureStartTime;
    /** 测量时长（秒） */
    private Integer measureTime;
    /**
     * Average, maximum and minimum heart rate are kept as the strings received and must be parsed
     * before any arithmetic.
     */
    private String avgXlResult;
    private String maxXlResult;
    private String minXlResult;
    /** WAIT_DIAGNOSE / HAS_DIAGNOSE */
    private String measureDoctorState;
    /** 房颤片段数 */
    private String afSeries;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getMeasureFileMd5() { return measureFileMd5; }
    public void setMeasureFileMd5(String measureFileMd5) { this.measureFileMd5 = measureFileMd5; }
    public Date getMeasureStartTime() { return measureStartTime; }
    public void setMeasureStartTime(Date measureStartTime) { this.measureStartTime = measureStartTime; }
    public Integer getMeasureTime() { return measureTime; }
    public void setMeasureTime(Integer measureTime) { this.measureTime = measureTime; }
    public String getAvgXlResult() { return avgXlResult; }
    public void setAvgXlResult(String avgXlResult) { this.avgXlResult = avgXlResult; }
    public String getMaxXlResult() { return maxXlResult; }
    public void setMaxXlResult(String maxXlResult) { this.maxXlResult = maxXlResult; }
    public String getMinXlResult() { return minXlResult; }
    public void setMinXlResult(String minXlResult) { this.minXlResult = minXlResult; }
    public String getMeasureDoctorState() { return measureDoctorState; }
    public void setMeasureDoctorState(String measureDoctorState) { this.measureDoctorState = measureDoctorState; }
    public String getAfSeries() { return afSeries; }
    public void setAfSeries(String afSeries) { this.afSeries = afSeries; }
}
