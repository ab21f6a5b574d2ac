/*
 * Asks the blood-pressure endpoint for a user's records of one period and lists them; tapping a
 * record opens its result page in the web screen. Unlike the blood-oxygen list, it sends both
 * dayType and dateType, checks transStates for SUCC instead of a numeric code, and keeps the
 * server's order.
 */
package com.brarivik.paxz.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.brarivik.paxz.adapter.AdapterXyRecord;
import com.brarivik.paxz.base.BaseArrayAdapter;
import com.brarivik.paxz.model.ModelUserXyRecord;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.view.xy.ActivityXyRecordDetail;
import com.brarivik.paxz.web.WebHttpRequest;

import java.util.List;
import java.util.Map;

/**
 * 血压记录列表：用户一个时段(dateType：d天、w周、mon月)的血压记录，点击一行打开该记录的结果页
 */
public class FragmentXyRecordList extends BaseRecordListFragment implements AdapterView.OnItemClickListener {

    public String dateType = null;
    public String dayType = null;

    @Override
    String putTypeParams(Map<String, String> params) {
        params.put("dayType", dayType);
        params.put("dateType", dateType);
        return "/mobile/user/xy/record/queryMobileUserXyRecordListByTimes.do";
    }

    @Override
    BaseArrayAdapter newAdapter(List<Object> array) {
        return new AdapterXyRecord(getActivity(), array);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dateType", dateType);
        outState.putString("dayType", dayType);
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        super.recoverData(savedInstanceState);
        if (savedInstanceState != null) {
            dateType = savedInstanceState.getString("dateType");
            dayType = savedInstanceState.getString("dayType");
        }
    }

    @Override
    public void setListener() {
        // Replaces the base class's empty setListener; recordLV exists by now because initView
        // runs first.
        recordLV.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds and type checks skip rows outside the list or rows holding another type,
        // before the cast.
        if (position < recordArray.size() && recordArray.get(position) instanceof ModelUserXyRecord) {
            ModelUserXyRecord userXyRecord = (ModelUserXyRecord) recordArray.get(position);
            // The url uses obtainUserId(), the host's user, not the userId field the list was
            // loaded for.
            String url = ActivityXyRecordDetail.resultUrl(userXyRecord.getId(), obtainUserId());
            // 102 is the request code the result comes back under.
            enterWebForResult(url, 102);
        }
    }

    @Override
    public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> params) {
        ModelWebResp webResp = JSON.parseObject(WebHttpRequest.sendPostWebRequest(url, params), ModelWebResp.class);
        if (webResp == null || !"SUCC".equals(webResp.getTransStates())) {
            return null;
        }
        // resultObject is serialized and parsed again to get typed records.
        return JSON.parseArray(JSON.toJSONString(webResp.getResultObject()), ModelUserXyRecord.class);
    }
}
