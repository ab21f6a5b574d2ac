package com.taltavel.doppler.util;

import com.alibaba.fastjson.JSON;
import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseApplication;
import com.taltavel.doppler.bean.TxInformationBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The patients' basic information shipped with the app as res/raw/tx_basic_info.json.
 */
public class TestDataUtil {
    /** The basic information of the patient with that phone, or null for a phone the file does not hold. */
    public static TxInformationBean getBascInfo(String phone) {
        if (phone == null) {
            return null;
        }
        try {
            InputStream in = BaseApplication.instance.getResources().openRawResource(R.raw.tx_basic_info);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            List<TxInformationBean> list = JSON.parseArray(out.toString("UTF-8"), TxInformationBean.class);
            for (TxInformationBean bean : list) {
                if (phone.equals(bean.patient_phone)) {
                    return bean;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
