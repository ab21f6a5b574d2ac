/*
 * Holds a patient's fields and turns last_menstrual_date into weeks and days of pregnancy,
 * counting whole calendar days only.
 */
package com.taltavel.doppler.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A patient's basic information; last_menstrual_date ("yyyy-MM-dd") dates the pregnancy.
 */
public class TxInformationBean {
    public int patient_id;
    public String patient_name;
    public String patient_phone;
    public String hospital_name;
    public String last_menstrual_date;

    /** The week and day of pregnancy reached today, e.g. "12周3天" (empty without a valid date). */
    public YZ getYz() {
        YZ yz = new YZ();
        try {
            Date start = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(last_menstrual_date);
            Calendar today = Calendar.getInstance();
            Calendar from = Calendar.getInstance();
            from.setTime(start);
            // Both dates are rebuilt as UTC midnights of their local calendar day, so the
            // difference is a whole number of days, unaffected by the time of day or a
            // daylight-saving shift.
            long days = (utcDay(today) - utcDay(from)) / 86400000L;
            // A future date gives negative days and leaves strYZ empty, as does a null or
            // unparsable date caught below.
            if (days >= 0) {
                // For example, 87 days gives 87/7 = 12 weeks and 87%7 = 3 days, so "12周3天".
                yz.strYZ = days / 7 + "周" + days % 7 + "天";
            }
        } catch (Exception e) {
        }
        return yz;
    }

    private static long utcDay(Calendar c) {
        Calendar u = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        u.clear();
        u.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return u.getTimeInMillis();
    }

    public static class YZ {
        public String strYZ = "";
    }
}
