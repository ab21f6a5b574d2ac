package com.brarivik.paxz.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarivik.paxz.R;
import com.brarivik.paxz.adapter.AdapterXyRecord;
import com.brarivik.paxz.base.BaseFragment;
import com.brarivik.paxz.model.ModelUserXyRecord;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血压记录列表：用户一个时段(dateType：d天、w周、mon月)的血压记录，点击一行打开该记录的结果页
 */
public class FragmentXyRecordList extends BaseFragment implements AdapterView.OnItemClickListener,
        TaskWebAsync.OnWebAsyncTaskListener {

    public String userId = null;
    public String dateType = null;
    public String dayType = null;

    private ListView xyRecordLV = null;
    private TextView emptyTV = null;
    private AdapterXyRecord xyRecordAdapter = null;
    private List<Object> xyRecordArray = new ArrayList<>();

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
        outState.putString("dateType", dateType);
        outState.putString("dayType", dayType);
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
            dateType = savedInstanceState.getString("dateType");
            dayType = savedInstanceState.getString("dayType");
        }
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView(View view) {
        xyRecordLV = view.findViewById(R.id.lv_record_list);
        emptyTV = view.findViewById(R.id.tv_record_list_empty);
    }

    @Override
    public void setListener() {
        xyRecordLV.setOnItemClickListener(this);
    }

    @Override
    public void loadContent() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("dayType", dayType);
        params.put("dateType", dateType);
        TaskWebAsync task = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xy/record/queryMobileUserXyRecordListByTimes.do", "", params);
        task.setOnTaskListener(this);
        task.execute(0);
    }

    @Override
    public void hideKeyBoard() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < xyRecordArray.size() && xyRecordArray.get(position) instanceof ModelUserXyRecord) {
            ModelUserXyRecord userXyRecord = (ModelUserXyRecord) xyRecordArray.get(position);
            String url = WebHttpRequest.HTTP_BASE_URL +
                    "/mobile/user/xy/record/queryMobileUserFriendXyRecordResultMV.do" +
                    "?recordId=" + userXyRecord.getId() + "&seeUserId=" + obtainUserId();
            enterWebForResult(url, 102);
        }
    }

    @Override
    public void onTaskStart(TaskWebAsync task) {
    }

    @Override
    public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> params) {
        ModelWebResp webResp = JSON.parseObject(WebHttpRequest.sendPostWebRequest(url, params), ModelWebResp.class);
        if (webResp == null || !"SUCC".equals(webResp.getTransStates())) {
            return null;
        }
        return JSON.parseArray(JSON.toJSONString(webResp.getResultObject()), ModelUserXyRecord.class);
    }

    @Override
    public void onTaskFinished(TaskWebAsync task, Object result) {
        if (result == null || getActivity() == null) {
            return;
        }
        xyRecordArray.clear();
        addObjectArrayToList(xyRecordArray, (List<?>) result);
        emptyTV.setVisibility(xyRecordArray.isEmpty() ? View.VISIBLE : View.GONE);
        if (xyRecordAdapter == null) {
            xyRecordAdapter = new AdapterXyRecord(getActivity(), xyRecordArray);
            xyRecordLV.setAdapter(xyRecordAdapter);
        } else {
            xyRecordAdapter.refreshData(xyRecordArray);
        }
    }

    @Override
    public void onTaskCancel(TaskWebAsync task) {
    }
}
