package com.taltavel.doppler.v2.mine;

import com.alibaba.fastjson.JSONObject;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;
import com.taltavel.doppler.bean.WebTXResult;
import com.taltavel.doppler.util.WebHttpTxAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * The 服务条款 page: the terms from /srm/mobile/terms.
 */
public class ItemActivity extends TxPageActivity {
    private static final String TASK_GET_TERMS = "TASK_GET_TERMS";

    @Override
    public void initTitle() {
        title = "服务条款";
    }

    @Override
    public void loadContent() {
        TaskWebAsync task = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/srm/mobile/terms", TASK_GET_TERMS, new HashMap<String, String>());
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
                JSONObject terms = (JSONObject) endResult.result;
                if (endResult.code == 0 && terms != null) {
                    textTV.setText(terms.getString("content"));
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
