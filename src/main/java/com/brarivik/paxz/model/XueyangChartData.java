/*
 * One oxygen chart point: saturation, pulse rate and upload time, all stored as strings with no
 * parsing or validation. The monthly record extends this class, and the statistics reuse it for
 * their highest and lowest readings.
 */
package com.brarivik.paxz.model;

/**
 * 血氧图表中的一点：血氧值(%)、脉率(bpm)与上传时间；血氧记录与统计的最高、最低记录也是这些字段
 */
public class XueyangChartData {
    private String blooddata;
    private String bpm;
    private String uploadtime;

    public String getBlooddata() {
        return blooddata;
    }

    public void setBlooddata(String blooddata) {
        this.blooddata = blooddata;
    }

    public String getBpm() {
        return bpm;
    }

    public void setBpm(String bpm) {
        this.bpm = bpm;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }
}
