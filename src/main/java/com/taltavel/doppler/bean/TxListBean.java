package com.taltavel.doppler.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data of /srm/mobile/history: the patient's fetal-heart monitoring records.
 */
public class TxListBean {
    public ArrayList<ListData> data_record_list;

    public static class ListData implements Serializable {
        /** 0 normal, any other value abnormal. */
        public int data_record_result;
        /** 1 when a doctor has diagnosed the record. */
        public int diagnosis_status;
        /** 0 while the patient has not looked at the diagnosis. */
        public int patient_check_status;
        public String data_record_time;
    }
}
