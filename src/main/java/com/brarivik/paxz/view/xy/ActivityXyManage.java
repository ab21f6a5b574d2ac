/*
 * Hosts the blood-pressure measurement and its overlays, with onCreate running recoverData,
 * initView, setListener and loadContent in that fixed order, so recordBtn exists before its
 * listener is attached and before any count result can arrive. The measurement fragment is added
 * only when the fragment manager has none under its tag, and a lifecycle callback closes the
 * activity once that fragment detaches for any reason other than the activity itself finishing or
 * being recreated. The records, guide and mall overlays are added under fixed string tags that
 * onKeyDown looks up to close them. The record count goes through TaskWebAsync: onTaskExecute
 * posts and parses, and onTaskFinished writes the number onto recordBtn.
 */
package com.brarivik.paxz.view.xy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.view.FragmentEntityMall;
import com.brarivik.paxz.view.FragmentFunctionTipGuide;
import com.brarivik.paxz.view.FragmentXyMeasureAuto;
import com.brarivik.paxz.view.FragmentXyRecord;
import com.brarivik.paxz.web.WebHttpAnalyse;
import com.brarivik.paxz.web.WebHttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The blood-pressure screen: FragmentXyMeasureAuto in the content container (closing it closes the
 * screen), its overlays (guide, mall, records) above it, and the records button with the user's
 * record count.
 */
public class ActivityXyManage extends BaseActivity implements View.OnClickListener, TaskWebAsync.OnWebAsyncTaskListener {

    /**
     * Tag handed to the count-query task; the task callbacks in this class never read it.
     */
    public final String TASK_TAG_QUERY_XY_RECORD_COUNT = "TASK_TAG_QUERY_XY_RECORD_COUNT";
    /**
     * Assigned in initView; onClick, setListener and onTaskFinished all use it, so initView has to
     * run before them.
     */
    private Button recordBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy_manage);
        // recoverData does nothing here, but the order still matters: setListener needs recordBtn
        // from initView, and loadContent starts the query whose result lands on recordBtn.
        recoverData(savedInstanceState);
        initView();
        setListener();
        loadContent();
    }

    @Override
    public void initTitle() {
        title = "血压测量";
    }

    @Override
    public void initView() {
        recordBtn = findViewById(R.id.activity_xy_manage_record_btn);
    }

    @Override
    public void setListener() {
        recordBtn.setOnClickListener(this);
        // Registered with recursive set to false, so only fragments added directly to this
        // activity's manager are reported, not fragments nested inside them.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                // The measurement fragment closed itself (its back button): the screen closes with it.
                if(f instanceof FragmentXyMeasureAuto && !isFinishing() && !isChangingConfigurations()) {
                    closeCurrentActivity(null);
                }
            }
        }, false);
    }

    @Override
    public void loadContent() {
        // After recreation the framework restores the measurement fragment itself; adding it again
        // would stack a second one in the container.
        if(findFragmentByTag(FragmentXyMeasureAuto.TAG) == null) {
            addFragment(new FragmentXyMeasureAuto(), FragmentXyMeasureAuto.TAG, R.id.activity_xy_manage_content, null);
        }
        // Runs on every loadContent, so the count is fetched again on each onCreate, rotations
        // included.
        queryXyRecordCount();
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.activity_xy_manage_record_btn) {
            FragmentXyRecord fragment = new FragmentXyRecord();
            fragment.userId = obtainUserId();
            // The tag must match the one onKeyDown searches, or back would skip this overlay and
            // go straight to the measurement fragment.
            addFragment(fragment, "FragmentXyRecord", R.id.activity_xy_manage_content, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the top overlay first (mall, guide, records); else the measurement fragment,
        // which refuses while measuring or searching.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The array order is the priority, not the order of opening: with guide and records
            // both open, back removes guide first.
            for(String tag : new String[]{"FragmentEntityMall", "FragmentFunctionTipGuide", "FragmentXyRecord"}) {
                if(findFragmentByTag(tag) != null) {
                    // Returning right after one removal means one back press closes at most one
                    // overlay.
                    removeFragment(findFragmentByTag(tag), null);
                    return true;
                }
            }
            // When this fragment does close, its detach triggers the lifecycle callback registered
            // in setListener, which closes the activity.
            Fragment measure = findFragmentByTag(FragmentXyMeasureAuto.TAG);
            if(measure instanceof FragmentXyMeasureAuto) {
                ((FragmentXyMeasureAuto) measure).closeCurrentFragmentUseDefaultAnim();
            }
            else {
                // No measurement fragment is present, so there is nothing to refuse and the screen
                // closes directly.
                closeCurrentActivity(null);
            }
            return true;
        }
        // Only the back key is consumed here; every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public void showXyMeasureGuideFragment() {
        FragmentFunctionTipGuide fragment = new FragmentFunctionTipGuide();
        // The guide shows these three images in this order.
        fragment.guideImgArray = new int[]{R.mipmap.bg_xy_measure_001, R.mipmap.bg_xy_measure_002, R.mipmap.bg_xy_measure_003};
        addFragment(fragment, "FragmentFunctionTipGuide", R.id.activity_xy_manage_content, null);
    }

    public void showXyMallFragment() {
        addFragment(new FragmentEntityMall(), "FragmentEntityMall", R.id.activity_xy_manage_content, null);
    }

    /** Asks the backend for the user's record count and shows it on the records button. */
    public void queryXyRecordCount() {
        Map<String, String> params = new HashMap<String, String>();
        // userId is the only parameter sent; a null id is dropped from the form body by
        // sendPostWebRequest.
        params.put("userId", obtainUserId());
        String url = WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xy/record/queryMobileUserXyRecordCount.do";
        TaskWebAsync task = new TaskWebAsync(url, TASK_TAG_QUERY_XY_RECORD_COUNT, params);
        task.setOnTaskListener(this);
        // The result arrives later through onTaskFinished, not as a return value here.
        task.execute(0);
    }

    @Override
    public void onTaskStart(TaskWebAsync task) {
    }

    @Override
    public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> params) {
        // analyseBaseRespData turns a null body (failed post) or unreadable text into a FAIL
        // response, so this never returns null.
        return WebHttpAnalyse.analyseBaseRespData(WebHttpRequest.sendPostWebRequest(url, params));
    }

    @Override
    public void onTaskFinished(TaskWebAsync task, Object obj) {
        // The cast holds because onTaskExecute always returns a ModelWebResp.
        ModelWebResp resp = (ModelWebResp) obj;
        // Any failure or non-numeric result leaves the button text as it was. Example:
        // resultObject 7 formats the string resource with 7; a Long or BigDecimal also passes, and
        // intValue truncates 7.9 to 7.
        if("SUCC".equals(resp.getTransStates()) && resp.getResultObject() instanceof Number) {
            recordBtn.setText(getString(R.string.activity_xy_manage_records, ((Number) resp.getResultObject()).intValue()));
        }
    }

    @Override
    public void onTaskCancel(TaskWebAsync task) {
    }
}
