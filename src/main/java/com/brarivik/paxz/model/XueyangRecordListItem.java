package com.brarivik.paxz.model;

/**
 * 血氧记录列表的一行；bloodoxygenresult为结论代码：1正常、2偏低、3低
 */
public class XueyangRecordListItem extends ModelUserXueYangRecord {
    private String bloodoxygenresult;
    private String blooddata;
    private String bpm;
    private String uploadtime;

    public String getBloodoxygenresult() {
        return bloodoxygenresult;
    }

    public void setBloodoxygenresult(String bloodoxygenresult) {
        this.bloodoxygenresult = bloodoxygenresult;
    }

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
