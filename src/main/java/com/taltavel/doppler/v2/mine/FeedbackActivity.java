/*
 * Lets the user submit feedback. Text that fails isValidStr is stopped before any request.
 * Otherwise the signed-in user's phone and the text are posted through a TaskWebAsync. The reply
 * is parsed without a data class, since only code and msg are read. Code 0 closes the page after a
 * toast; any other code shows the reply's message.
 */
package com.taltavel.doppler.v2.mine;

import android.view.View;
import android.widget.EditText;

import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseApplication;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.tools.ToolsDataValidate;
import com.brarivik.paxz.web.WebHttpRequest;
import com.taltavel.doppler.bean.WebTXResult;
import com.taltavel.doppler.util.WebHttpTxAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * The 意见反馈 page: 提交 sends the text with the user's phone to /srm/mobile/feedback.
 */
public class FeedbackActivity extends TxPageActivity {
    private static final String TASK_FEEDBACK = "TASK_FEEDBACK";
    private EditText contentET;

    @Override
    public void initTitle() {
        title = "意见反馈";
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_tx_feedback;
    }

    @Override
    public void setListener() {
        super.setListener();
        // Runs from onCreate after setContentView(contentLayout()), so the feedback layout's views
        // already exist here.
        contentET = findViewById(R.id.tx_feedback_text);
        findViewById(R.id.tx_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so whatever the box holds then is what is sent.
                submit(contentET.getText().toString());
            }
        });
    }

    private void submit(String content) {
        if (!ToolsDataValidate.isValidStr(content)) {
            showToast("请输入反馈内容");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", BaseApplication.instance.obtainUser().getMobilePhone());
        map.put("content", content);
        TaskWebAsync task = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/srm/mobile/feedback", TASK_FEEDBACK, map);
        task.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebAsync task) {
            }

            @Override
            public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> taskParams) {
                // analyseBaseRespData never returns null; a null body gives code -1 with a
                // message, so onTaskFinished always has a WebTXResult to read.
                return WebHttpTxAnalyse.analyseBaseRespData(WebHttpRequest.sendTXPostWebRequest(url, taskParams), null);
            }

            @Override
            public void onTaskFinished(TaskWebAsync task, Object result) {
                WebTXResult endResult = (WebTXResult) result;
                // Only code 0 counts as success; the -1 left by a failed request or parse goes to
                // the else branch with its message.
                if (endResult.code == 0) {
                    showToast("提交成功");
                    finish();
                } else {
                    showToast(endResult.msg);
                }
            }

            @Override
            public void onTaskCancel(TaskWebAsync task) {
            }
        });
        task.execute(0);
    }
}
