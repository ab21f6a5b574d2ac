/*
 * Wraps oxygen statistics in a nested Data object. Its highest and lowest entries reuse the
 * string-valued chart point, while the average holds ints. getData() and each nested getter can
 * return null, so check every level before reading a value.
 */
package com.brarivik.paxz.model;

/**
 * 血氧统计：data中为最高、最低记录(血氧值为文本)与平均值(血氧值为数值)，无记录时为空
 */
public class XueyangStatisticsData {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Only holds references, and any of the three may be null when the source left it out.
     */
    public static class Data {
        private XueyangChartData highestRecord;
        private XueyangChartData minimumRecord;
        private Average average;

        public XueyangChartData getHighestRecord() {
            return highestRecord;
        }

        public void setHighestRecord(XueyangChartData highestRecord) {
            this.highestRecord = highestRecord;
        }

        public XueyangChartData getMinimumRecord() {
            return minimumRecord;
        }

        public void setMinimumRecord(XueyangChartData minimumRecord) {
            this.minimumRecord = minimumRecord;
        }

        public Average getAverage() {
            return average;
        }

        public void setAverage(Average average) {
            this.average = average;
        }
    }

    /**
     * Averages are ints, so a missing value reads as 0 and cannot be told apart from a real zero.
     */
    public static class Average {
        private int blooddata;
        private int bpm;

        public int getBlooddata() {
            return blooddata;
        }

        public void setBlooddata(int blooddata) {
            this.blooddata = blooddata;
        }

        public int getBpm() {
            return bpm;
        }

        public void setBpm(int bpm) {
            this.bpm = bpm;
        }
    }
}
