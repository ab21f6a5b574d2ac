package com.taltavel.doppler.v2.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.taltavel.doppler.bean.WebTXResult;
import com.taltavel.doppler.util.WebHttpTxAnalyse;

import java.util.Map;

/**
 * A page of the 我的 tab: the title bar with back, a list and a text (or the layout of contentLayout);
 * subclasses set title in initTitle and fill the page in loadContent.
 */
public abstract class TxPageActivity extends BaseActivity {
    protected ListView listView;
    protected TextView textTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentLayout());
        initView();
        setListener();
        loadContent();
    }

    protected int contentLayout() {
        return R.layout.activity_tx_sub;
    }

    @Override
    public void initView() {
        appTitleView = findViewById(R.id.paxz_app_title);
        appTitleView.setTitleText(title);
        listView = findViewById(R.id.tx_list);
        textTV = findViewById(R.id.tx_list_text);
    }

    @Override
    public void setListener() {
        appTitleView.setOnTitleViewClick(new HaiWaiUAppTitleView.OnTitleViewClick() {
            @Override
            public void onLeftBtnClick(View v) {
                finish();
            }

            @Override
            public void onRightBtnClick(View v) {

            }
        });
    }

    @Override
    public void loadContent() {

    }

    /**
     * Posts params to the backend's path and shows in the text what showData makes of the answer's
     * data, or the answer's message when it failed or carries no data.
     */
    protected void loadText(String path, Map<String, String> params) {
        TaskWebAsync task = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + path, path, params);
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
                JSONObject data = (JSONObject) endResult.result;
                textTV.setText(endResult.code == 0 && data != null ? showData(data) : endResult.msg);
            }

            @Override
            public void onTaskCancel(TaskWebAsync task) {
            }
        });
        task.execute(0);
    }

    /** The text loadText shows for the answer's data. */
    protected String showData(JSONObject data) {
        return data.getString("content");
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {

    }
}
