/*
 * Loads the records of one report, identified by reportId, from a web endpoint and shows the
 * report's start and end dates above a list of the records. Tapping a record opens a detail web
 * page for it. Two task tags share the same URL and parameters: the query tag drives the load-fail
 * layout's loading and fail states, and the refresh tag drives the pull-to-refresh header. Each
 * TaskWebAsync reports through onTaskStart, onTaskExecute and onTaskFinished, and the finish
 * callback routes by tag to a completion method. Both completion methods rebuild xyRecordArray and
 * pass it to the adapter.
 */
package com.brarivik.paxz.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.adapter.AdapterXyRecord;
import com.brarivik.paxz.base.BaseLazyFragment;
import com.brarivik.paxz.model.ModelUserXyRecord;
import com.brarivik.paxz.model.ModelUserXyReport;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.tools.ToolsTimeFormat;
import com.brarivik.paxz.view.xy.ActivityXyRecordDetail;
import com.brarivik.paxz.web.WebHttpAnalyse;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUDialogEnsure;
import com.brarivik.paxz.widget.HaiWaiUEmptyLayout;
import com.brarivik.paxz.widget.HaiWaiULoadFailLayout;
import com.brarivik.paxz.widget.HaiWaiULoadingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentXyReportRecordList extends BaseLazyFragment implements View.OnClickListener,
        TaskWebAsync.OnWebAsyncTaskListener, HaiWaiULoadFailLayout.OnReloadListener,
        HaiWaiULoadingListView.OnRefreshListener,
        HaiWaiUEmptyLayout.OnSeeOtherListener, HaiWaiUDialogEnsure.OnDialogEnsureListener,
        AdapterView.OnItemClickListener {
    public static final String TAG = FragmentXyReportRecordList.class.getSimpleName();
    /**
     * Must be set before the fragment is created, or restored from saved state under the key
     * "reportId". It is sent as the "reportId" parameter of both requests.
     */
    public String reportId = null;

    private TextView startDateTV = null;
    private TextView endDateTV = null;
    private HaiWaiULoadingListView xyRecordLV = null;
    private HaiWaiULoadFailLayout loadFailLayout = null;
    private HaiWaiUEmptyLayout emptyLayout = null;
    private AdapterXyRecord xyRecordAdapter = null;
    /**
     * Holds only the ModelUserXyRecord entries of the last successful report. It is cleared and
     * refilled on each such response. The same list instance goes to the adapter when it is built
     * and on each refreshData call.
     */
    private List<Object> xyRecordArray = new ArrayList<>();
    /**
     * Every task callback compares the task's tag with these two strings to pick the query or
     * refresh path.
     */
    public final String TASK_TAG_QUERY_XY_RECORD = "TASK_TAG_QUERY_XY_RECORD";
    public final String TASK_TAG_REFRESH_XY_RECORD = "TASK_TAG_REFRESH_XY_RECORD";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a non-null root, inflate attaches the layout to parentVG and returns parentVG, so
        // view is that container.
        View view = inflater.inflate(R.layout.fragment_xy_report_record_list, parentVG);

        // recoverData must run before loadContent, because the query sends reportId. Without one
        // the fragment is closing and sends nothing.
        recoverData(savedInstanceState);
        // A null reportId means recoverData has already shown a toast and started closing. The
        // bare view is returned without finding views, binding listeners or loading.
        if (reportId == null) {
            return view;
        }
        initView(view);
        setListener();
        loadContent();

        // The flag is set only after the views are bound. lazyLoad still also needs the base
        // class's isVisible before it queries.
        isViewPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Restored in recoverData, which lets a recreated fragment send the same report id.
            outState.putString("reportId", this.reportId);
        }
    }

    @Override
    public void initView(View view) {
        xyRecordLV = view.findViewById(R.id.fragment_xy_report_record_list_lv);
        loadFailLayout = view.findViewById(R.id.fragment_xy_report_record_list_load_fail_layout);
        emptyLayout = view.findViewById(R.id.fragment_xy_report_record_list_empty_layout);
        startDateTV = view.findViewById(R.id.fragment_xy_report_record_list_start_date_tv);
        endDateTV = view.findViewById(R.id.fragment_xy_report_record_list_end_date_tv);
    }

    @Override
    public void setListener() {
        loadFailLayout.setOnReloadListener(this);
        emptyLayout.setOnSeeOtherListener(this);
        xyRecordLV.setOnRefreshListener(this);
        xyRecordLV.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadContent() {
        // Sets the empty tip, the no-network text and a 0.8 dp divider converted to pixels, then
        // starts the first query with the loading state.
        emptyLayout.setOnSeeOtherListener(this);
        emptyLayout.setTipImageRes(R.mipmap.icon_no_data);
        emptyLayout.setTipContent("暂无血压记录");
        loadFailLayout.setNoNetText("请检查网络状态");
        xyRecordLV.setDividerHeight(ToolsContext.dip2px(getActivity(), 0.8f));

        queryXyRecord();
    }

    @Override
    public void lazyLoad() {
        if (!isVisible || !isViewPrepared) {
            return;
        }

        // hasLoadData is set before querying, so later visibility changes never send this lazy
        // query again.
        if (hasLoadData) {
            return;
        }

        hasLoadData = true;
        queryXyRecord();
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored state replaces any reportId set before creation. When there is no saved
            // state and no id, the user sees a toast and the fragment closes.
            this.reportId = savedInstanceState.getString("reportId");
        } else {
            if (reportId == null) {
                showToast("缺少报告信息");
                closeCurrentFragmentUseDefaultAnim();
            }
        }
    }

    @Override
    public void onSeeOther(View v) {
        // Only the empty layout's own id triggers a re-query, which goes through the full loading
        // state.
        switch (v.getId()) {
            case R.id.fragment_xy_report_record_list_empty_layout:
                queryXyRecord();
                break;
        }
    }

    @Override
    public void onDialogEnsure(HaiWaiUDialogEnsure dialog) {

    }

    @Override
    public void onReload(View v) {
        switch (v.getId()) {
            case R.id.fragment_xy_report_record_list_load_fail_layout:
                queryXyRecord();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check keeps get inside the list. Entries that are not ModelUserXyRecord are
        // ignored.
        if (position < xyRecordArray.size()) {
            Object dataObject = xyRecordArray.get(position);
            if (dataObject instanceof ModelUserXyRecord) {
                ModelUserXyRecord userXyRecord = (ModelUserXyRecord) dataObject;

                // The detail URL is built from the record id and the current user id and opened
                // with request code 102.
                String url = ActivityXyRecordDetail.resultUrl(userXyRecord.getId(), obtainUserId());
                enterWebForResult(url, 102);
            }
        }
    }

    @Override
    public void onHeaderRefresh(HaiWaiULoadingListView listView) {
        // Only this list's id starts a refresh. The refresh uses the header and never the
        // full-screen loading layout.
        switch (listView.getId()) {
            case R.id.fragment_xy_report_record_list_lv:
                refreshXyRecord();
                break;
        }
    }

    @Override
    public void onFooterRefresh(HaiWaiULoadingListView listView) {
        // There are no cases, so pulling the footer does nothing.
        switch (listView.getId()) {
        }
    }

    //——————————————————————————————————————————————————————————————————————————————————————————————
    //  功能：请求查询血压报告记录列表数据
    //——————————————————————————————————————————————————————————————————————————————————————————————

    public void queryXyRecord() {
        // Sends the same endpoint and parameters as refreshXyRecord. Only the tag differs, and the
        // tag makes onTaskStart show the loading state.
        Map<String, String> parameterArray = new HashMap<>();
        parameterArray.put("reportId", reportId);
        parameterArray.put("userId", obtainUserId());

        TaskWebAsync taskWebAsync = new TaskWebAsync(
                WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xy/report/queryMobileUserXyReportRecord.do",
                TASK_TAG_QUERY_XY_RECORD, parameterArray);
        taskWebAsync.setOnTaskListener(this);
        taskWebAsync.execute(0);
    }

    private void queryXyRecordComplete(Object resultObject) {
        try {
            // The loading state is cleared before the response is checked; a non-SUCC or
            // unreadable response switches to the fail layout below.
            loadFailLayout.loadingSuccess();
            // A null or unexpected result throws here, and the catch shows the fail layout.
            ModelWebResp webResp = (ModelWebResp) resultObject;
            // Every parsed response shows its message, whether it succeeded or not.
            showToast(webResp.getResultMessage());
            if ("SUCC".equals(webResp.getTransStates())) {
                // If the result is SUCC but not a report, the list keeps its previous contents,
                // and the empty check and adapter update below run on them.
                if (webResp.getResultObject() instanceof ModelUserXyReport) {
                    ModelUserXyReport xyReport = (ModelUserXyReport) webResp.getResultObject();
                    xyRecordArray.clear();
                    List<ModelUserXyRecord> xyRecordList = xyReport.getXyRecordList();
                    addObjectArrayToList(xyRecordArray, xyRecordList);
                    startDateTV.setText(ToolsTimeFormat.convertDateToString(
                            "yyyy年MM月dd日", xyReport.getStartDate()));
                    endDateTV.setText(ToolsTimeFormat.convertDateToString(
                            "yyyy年MM月dd日", xyReport.getEndDate()));
                }

                // An empty or missing record list shows the empty layout over the list. Any
                // records hide it.
                if (xyRecordArray.size() <= 0) {
                    emptyLayout.show();
                } else {
                    emptyLayout.hide();
                }

                // An exception here lands in the catch and switches to the fail layout.
                updateXyRecordAdapter();
            } else {
                loadFailLayout.loadingFail();
            }
        } catch (Exception e) {
            loadFailLayout.loadingFail();
        }
    }

    //——————————————————————————————————————————————————————————————————————————————————————————————
    //  功能：请求刷新血压报告记录列表数据
    //——————————————————————————————————————————————————————————————————————————————————————————————

    private void refreshXyRecord() {
        Map<String, String> parameterArray = new HashMap<>();
        parameterArray.put("reportId", reportId);
        parameterArray.put("userId", obtainUserId());

        TaskWebAsync taskWebAsync = new TaskWebAsync(
                WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xy/report/queryMobileUserXyReportRecord.do",
                TASK_TAG_REFRESH_XY_RECORD, parameterArray);
        taskWebAsync.setOnTaskListener(this);
        taskWebAsync.execute(0);
    }

    /**
     * Differs from queryXyRecordComplete in three ways. The header is closed instead of the
     * loading state. A non-SUCC response leaves the list and layouts as they were. A failure only
     * shows the no-network toast.
     */
    private void refreshXyRecordComplete(Object resultObject) {
        try {
            xyRecordLV.headerRefreshComplete();
            ModelWebResp webResp = (ModelWebResp) resultObject;
            showToast(webResp.getResultMessage());
            if ("SUCC".equals(webResp.getTransStates())) {
                if (webResp.getResultObject() instanceof ModelUserXyReport) {
                    ModelUserXyReport xyReport = (ModelUserXyReport) webResp.getResultObject();
                    xyRecordArray.clear();
                    List<ModelUserXyRecord> xyRecordList = xyReport.getXyRecordList();
                    addObjectArrayToList(xyRecordArray, xyRecordList);
                    startDateTV.setText(ToolsTimeFormat.convertDateToString(
                            "yyyy年MM月dd日", xyReport.getStartDate()));
                    endDateTV.setText(ToolsTimeFormat.convertDateToString(
                            "yyyy年MM月dd日", xyReport.getEndDate()));
                }

                if (xyRecordArray.size() <= 0) {
                    emptyLayout.show();
                } else {
                    emptyLayout.hide();
                }

                updateXyRecordAdapter();
            }
        } catch (Exception e) {
            showToast(getResources().getString(R.string.loading_no_net_tip));
        }
    }

    /**
     * The adapter is created on the first successful response and attached to the list. Later
     * responses reuse it through refreshData with the same list.
     */
    private void updateXyRecordAdapter() throws Exception {
        if (xyRecordAdapter == null) {
            xyRecordAdapter = new AdapterXyRecord(getActivity(), xyRecordArray);
            xyRecordLV.setAdapter(xyRecordAdapter);
        } else {
            xyRecordAdapter.refreshData(xyRecordArray);
        }
    }

    //——————————————————————————————————————————————————————————————————————————————————————————————
    //  功能：处理异步任务执行过程中的状态回调信息
    //——————————————————————————————————————————————————————————————————————————————————————————————

    @Override
    public void onTaskStart(TaskWebAsync taskWebAsync) {
        // Only the full query shows the loading layout. A refresh already shows the list header.
        if (TASK_TAG_QUERY_XY_RECORD.equals(taskWebAsync.getTag())) {
            loadFailLayout.loadingBegin();
        }
    }

    @Override
    public Object onTaskExecute(TaskWebAsync taskWebAsync, String url, Map<String, String> parameterArray) {
        if (TASK_TAG_QUERY_XY_RECORD.equals(taskWebAsync.getTag())) {
            // Posts the parameters to the URL and turns the response into the result object that
            // onTaskFinished receives.
            return WebHttpAnalyse.analyseQueryUserXyReportRecordRespData(
                    WebHttpRequest.sendPostWebRequest(url, parameterArray));
        } else if (TASK_TAG_REFRESH_XY_RECORD.equals(taskWebAsync.getTag())) {
            Object resultObject = WebHttpAnalyse.analyseQueryUserXyReportRecordRespData(
                    WebHttpRequest.sendPostWebRequest(url, parameterArray));

            try {
                // Delays the refresh result by 800 ms after the response is parsed, so the header
                // stays shown at least that long. An interrupt just ends the wait early.
                Thread.sleep(800);
            } catch (InterruptedException e) {
            }

            return resultObject;
        } else {
            // An unknown tag yields null, and onTaskFinished ignores it.
            return null;
        }
    }

    @Override
    public void onTaskCancel(TaskWebAsync taskWebAsync) {

    }

    @Override
    public void onTaskFinished(TaskWebAsync taskWebAsync, Object resultObject) {
        if (TASK_TAG_QUERY_XY_RECORD.equals(taskWebAsync.getTag())) {
            // Hands the parsed result to the completion method for the same tag. Any other tag is
            // dropped.
            queryXyRecordComplete(resultObject);
        } else if (TASK_TAG_REFRESH_XY_RECORD.equals(taskWebAsync.getTag())) {
            refreshXyRecordComplete(resultObject);
        }
    }

}
