/*
 * Extends the monthly oxygen record with a result code string, which is stored as received and
 * never checked against the known codes.
 */
package com.brarivik.paxz.model;

/**
 * 血氧记录列表的一行；bloodoxygenresult为结论代码：1正常、2偏低、3低
 */
public class XueyangRecordListItem extends ModelUserXueYangRecord {
    private String bloodoxygenresult;

    public String getBloodoxygenresult() {
        return bloodoxygenresult;
    }

    public void setBloodoxygenresult(String bloodoxygenresult) {
        this.bloodoxygenresult = bloodoxygenresult;
    }
}
