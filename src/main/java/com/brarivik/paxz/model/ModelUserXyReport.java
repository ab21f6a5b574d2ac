/*
 * Pairs a report id and its period with the blood-pressure records it covers. The getters return
 * the stored references, so changes made to a returned list or Date show up in the report. Nothing
 * here checks that the records fall within the period or that startDate comes before endDate.
 */
package com.brarivik.paxz.model;

import java.util.Date;
import java.util.List;

/**
 * A blood-pressure report: its period and the user's records measured in it.
 */
public class ModelUserXyReport {
    private String id;
    private Date startDate;
    private Date endDate;
    private List<ModelUserXyRecord> xyRecordList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<ModelUserXyRecord> getXyRecordList() {
        return xyRecordList;
    }

    public void setXyRecordList(List<ModelUserXyRecord> xyRecordList) {
        this.xyRecordList = xyRecordList;
    }
}
