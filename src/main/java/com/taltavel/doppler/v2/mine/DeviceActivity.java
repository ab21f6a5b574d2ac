package com.taltavel.doppler.v2.mine;

import com.alibaba.fastjson.JSONObject;
import com.brarivik.paxz.base.BaseApplication;
import com.brarivik.paxz.model.ModelUser;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;
import com.taltavel.doppler.bean.TxInformationBean;
import com.taltavel.doppler.bean.WebTXResult;
import com.taltavel.doppler.util.TestDataUtil;
import com.taltavel.doppler.util.WebHttpTxAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的设备: the fetal-heart device bound to the patient, from /srm/mobile/deviceInfo (dis_type 0).
 */
public class DeviceActivity extends TxPageActivity {
    private static final String TASK_GET_DEVICE = "TASK_GET_DEVICE";

    @Override
    public void initTitle() {
        title = "我的设备";
    }

    @Override
    public void loadContent() {
        ModelUser user = BaseApplication.instance.getUser_2();
        TxInformationBean bean = user == null ? null : TestDataUtil.getBascInfo(user.getMobilePhone());
        if (bean == null) {
            textTV.setText("暂无绑定设备");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("patient_id", "" + bean.patient_id);
        map.put("dis_type", "0");
        TaskWebAsync task = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/srm/mobile/deviceInfo", TASK_GET_DEVICE, map);
        task.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebAsync task) {
                textTV.setText("加载中...");
            }

            @Override
            public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> taskParams) {
                return WebHttpTxAnalyse.analyseBaseRespData(WebHttpRequest.sendTXPostWebRequest(url, taskParams), JSONObject.class);
            }

            @Override
            public void onTaskFinished(TaskWebAsync task, Object result) {
                WebTXResult endResult = (WebTXResult) result;
                JSONObject device = (JSONObject) endResult.result;
                if (endResult.code == 0 && device != null) {
                    textTV.setText("设备名称：" + device.getString("device_name") + "\n设备编号："
                            + device.getString("device_sn") + "\n绑定时间：" + device.getString("bind_time"));
                } else {
                    textTV.setText(endResult.msg);
                }
            }

            @Override
            public void onTaskCancel(TaskWebAsync task) {
            }
        });
        task.execute(0);
    }
}
