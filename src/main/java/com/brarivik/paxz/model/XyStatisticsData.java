/*
 * Holds nine blood-pressure statistics as independent strings with plain accessors. It does no
 * computing, so each value is whatever was set, and any value left unset reads as null.
 */
package com.brarivik.paxz.model;

/**
 * 血压统计：用户血压记录中收缩压(ssy)、舒张压(szy)、心率(xl)各自的最高、最低与平均值
 */
public class XyStatisticsData {
    /**
     * The maxima are strings, so comparing them as text puts "99" after "120"; parse them for any
     * numeric use.
     */
    private String ssyMaxResult;
    private String szyMaxResult;
    private String xlMaxResult;
    private String ssyMinResult;
    private String szyMinResult;
    private String xlMinResult;
    /**
     * The averages are stored the same way, and nothing ties them to the maxima or minima, so min
     * ≤ avg ≤ max is not guaranteed here.
     */
    private String ssyAvgResult;
    private String szyAvgResult;
    private String xlAvgResult;

    public String getSsyMaxResult() {
        return ssyMaxResult;
    }

    public void setSsyMaxResult(String ssyMaxResult) {
        this.ssyMaxResult = ssyMaxResult;
    }

    public String getSzyMaxResult() {
        return szyMaxResult;
    }

    public void setSzyMaxResult(String szyMaxResult) {
        this.szyMaxResult = szyMaxResult;
    }

    public String getXlMaxResult() {
        return xlMaxResult;
    }

    public void setXlMaxResult(String xlMaxResult) {
        this.xlMaxResult = xlMaxResult;
    }

    public String getSsyMinResult() {
        return ssyMinResult;
    }

    public void setSsyMinResult(String ssyMinResult) {
        this.ssyMinResult = ssyMinResult;
    }

    public String getSzyMinResult() {
        return szyMinResult;
    }

    public void setSzyMinResult(String szyMinResult) {
        this.szyMinResult = szyMinResult;
    }

    public String getXlMinResult() {
        return xlMinResult;
    }

    public void setXlMinResult(String xlMinResult) {
        this.xlMinResult = xlMinResult;
    }

    public String getSsyAvgResult() {
        return ssyAvgResult;
    }

    public void setSsyAvgResult(String ssyAvgResult) {
        this.ssyAvgResult = ssyAvgResult;
    }

    public String getSzyAvgResult() {
        return szyAvgResult;
    }

    public void setSzyAvgResult(String szyAvgResult) {
        this.szyAvgResult = szyAvgResult;
    }

    public String getXlAvgResult() {
        return xlAvgResult;
    }

    public void setXlAvgResult(String xlAvgResult) {
        this.xlAvgResult = xlAvgResult;
    }
}
