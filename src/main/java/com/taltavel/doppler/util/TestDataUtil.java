package com.taltavel.doppler.util;

import com.alibaba.fastjson.JSON;
import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseApplication;
import com.brarivik.paxz.model.ModelUser;
import com.brarivik.paxz.tools.ToolsFileOperation;
import com.taltavel.doppler.bean.TxInformationBean;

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
            List<TxInformationBean> list = JSON.parseArray(ToolsFileOperation.readText(in), TxInformationBean.class);
            for (TxInformationBean bean : list) {
                if (phone.equals(bean.patient_phone)) {
                    return bean;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** The basic information of that user (by the user's phone), or null with no user. */
    public static TxInformationBean getBascInfo(ModelUser user) {
        return user == null ? null : getBascInfo(user.getMobilePhone());
    }
}
