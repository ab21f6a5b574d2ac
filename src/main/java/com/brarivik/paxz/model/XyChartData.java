/*
 * Only stores the four lists. Nothing enforces that they are non-null or of equal length, so code
 * that walks the labels and reads each value list at the same index must check sizes first. Values
 * are Double objects, so a null element fails when unboxed.
 */
package com.brarivik.paxz.model;

import java.util.List;

/**
 * 血压图表数据：dateArray为各点的时间标签，szyArray/ssyArray/xlArray按下标与之一一对应
 */
public class XyChartData {
    private List<String> dateArray;
    private List<Double> szyArray;
    private List<Double> ssyArray;
    private List<Double> xlArray;

    public List<String> getDateArray() {
        return dateArray;
    }

    public void setDateArray(List<String> dateArray) {
        this.dateArray = dateArray;
    }

    public List<Double> getSzyArray() {
        return szyArray;
    }

    public void setSzyArray(List<Double> szyArray) {
        this.szyArray = szyArray;
    }

    public List<Double> getSsyArray() {
        return ssyArray;
    }

    public void setSsyArray(List<Double> ssyArray) {
        this.ssyArray = ssyArray;
    }

    public List<Double> getXlArray() {
        return xlArray;
    }

    public void setXlArray(List<Double> xlArray) {
        this.xlArray = xlArray;
    }
}
