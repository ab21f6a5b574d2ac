package com.brarivik.paxz.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarivik.paxz.R;
import com.brarivik.paxz.adapter.AdapterXueYangRecord;
import com.brarivik.paxz.base.BaseFragment;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.model.XueyangRecordListItem;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血氧记录列表：用户一个时段(dataType：d天、w周、mon月)的血氧记录，最新的在前
 */
public class FragmentXueYangRecordList extends BaseFragment implements TaskWebAsync.OnWebAsyncTaskListener {

    public String userId = null;
    public String dataType = null;

    private ListView xueyangRecordLV = null;
    private TextView emptyTV = null;
    private AdapterXueYangRecord xueyangRecordAdapter = null;
    private List<Object> xueyangRecordArray = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_record_list, parentVG);
        recoverData(savedInstanceState);
        initView(view);
        setListener();
        loadContent();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putString("dataType", dataType);
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
            dataType = savedInstanceState.getString("dataType");
        }
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView(View view) {
        xueyangRecordLV = view.findViewById(R.id.lv_record_list);
        emptyTV = view.findViewById(R.id.tv_record_list_empty);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void loadContent() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("dateType", dataType);
        TaskWebAsync task = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/bloodOxygen/msg/queryBloodOxygenByTimes.do", "", params);
        task.setOnTaskListener(this);
        task.execute(0);
    }

    @Override
    public void hideKeyBoard() {
    }

    @Override
    public void onTaskStart(TaskWebAsync task) {
    }

    @Override
    public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> params) {
        ModelWebResp webResp = JSON.parseObject(WebHttpRequest.sendPostWebRequest(url, params), ModelWebResp.class);
        if (webResp == null || webResp.getCode() != 0) {
            return null;
        }
        // 接口按时间先后返回，列表中最新的在前
        List<XueyangRecordListItem> items = JSON.parseArray(JSON.toJSONString(webResp.getData()), XueyangRecordListItem.class);
        if (items != null) {
            Collections.reverse(items);
        }
        return items;
    }

    @Override
    public void onTaskFinished(TaskWebAsync task, Object result) {
        if (result == null || getActivity() == null) {
            return;
        }
        xueyangRecordArray.clear();
        addObjectArrayToList(xueyangRecordArray, (List<?>) result);
        emptyTV.setVisibility(xueyangRecordArray.isEmpty() ? View.VISIBLE : View.GONE);
        if (xueyangRecordAdapter == null) {
            xueyangRecordAdapter = new AdapterXueYangRecord(getActivity(), xueyangRecordArray);
            xueyangRecordLV.setAdapter(xueyangRecordAdapter);
        } else {
            xueyangRecordAdapter.refreshData(xueyangRecordArray);
        }
    }

    @Override
    public void onTaskCancel(TaskWebAsync task) {
    }
}
