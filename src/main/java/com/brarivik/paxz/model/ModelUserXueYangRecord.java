/*
 * Adds a month string to the inherited oxygen reading fields so records can be grouped by month.
 */
package com.brarivik.paxz.model;

/**
 * 血氧记录，date为列表分组用的月份(yyyy-MM)
 */
public class ModelUserXueYangRecord extends XueyangChartData {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
