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

    public static class Data {
        private Record highestRecord;
        private Record minimumRecord;
        private Average average;

        public Record getHighestRecord() {
            return highestRecord;
        }

        public void setHighestRecord(Record highestRecord) {
            this.highestRecord = highestRecord;
        }

        public Record getMinimumRecord() {
            return minimumRecord;
        }

        public void setMinimumRecord(Record minimumRecord) {
            this.minimumRecord = minimumRecord;
        }

        public Average getAverage() {
            return average;
        }

        public void setAverage(Average average) {
            this.average = average;
        }
    }

    public static class Record {
        private String blooddata;
        private String bpm;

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
    }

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
