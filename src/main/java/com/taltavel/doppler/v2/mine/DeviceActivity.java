/*
 * Shows the patient's bound device. The patient_id comes from the bundled basic information
 * matched by the signed-in user's phone. The answer's device_name, device_sn and bind_time then
 * fill the text.
 */
package com.taltavel.doppler.v2.mine;

import com.alibaba.fastjson.JSONObject;
import com.brarivik.paxz.base.BaseApplication;
import com.taltavel.doppler.bean.TxInformationBean;
import com.taltavel.doppler.util.TestDataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的设备: the fetal-heart device bound to the patient, from /srm/mobile/deviceInfo (dis_type 0).
 */
public class DeviceActivity extends TxPageActivity {
    @Override
    public void initTitle() {
        title = "我的设备";
    }

    @Override
    public void loadContent() {
        TxInformationBean bean = TestDataUtil.getBascInfo(BaseApplication.instance.obtainUser());
        // Without a matching patient there is no id to ask with, so no request is sent.
        if (bean == null) {
            textTV.setText("暂无绑定设备");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The int id is sent as its decimal string, since the params map holds only strings.
        map.put("patient_id", "" + bean.patient_id);
        map.put("dis_type", "0");
        loadText("/srm/mobile/deviceInfo", map);
    }

    @Override
    protected String showData(JSONObject device) {
        return "设备名称：" + device.getString("device_name") + "\n设备编号：" + device.getString("device_sn")
                + "\n绑定时间：" + device.getString("bind_time");
    }
}
