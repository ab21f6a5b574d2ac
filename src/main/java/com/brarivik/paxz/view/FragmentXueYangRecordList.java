/*
 * Asks the blood-oxygen endpoint for a user's records of one period and lists them newest first.
 * putTypeParams adds the period, onTaskExecute parses the reply, and the base fragment displays
 * the result.
 */
package com.brarivik.paxz.view;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.brarivik.paxz.adapter.AdapterXueYangRecord;
import com.brarivik.paxz.base.BaseArrayAdapter;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.model.XueyangRecordListItem;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 血氧记录列表：用户一个时段(dataType：d天、w周、mon月)的血氧记录，最新的在前
 */
public class FragmentXueYangRecordList extends BaseRecordListFragment {

    public String dataType = null;

    @Override
    String putTypeParams(Map<String, String> params) {
        // The field dataType is sent under the key dateType.
        params.put("dateType", dataType);
        return "/mobile/bloodOxygen/msg/queryBloodOxygenByTimes.do";
    }

    @Override
    BaseArrayAdapter newAdapter(List<Object> array) {
        return new AdapterXueYangRecord(getActivity(), array);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dataType", dataType);
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        // super runs first, so userId is restored along with dataType before the request is made.
        super.recoverData(savedInstanceState);
        if (savedInstanceState != null) {
            dataType = savedInstanceState.getString("dataType");
        }
    }

    @Override
    public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> params) {
        ModelWebResp webResp = JSON.parseObject(WebHttpRequest.sendPostWebRequest(url, params), ModelWebResp.class);
        // A missing reply or a non-zero code returns null, which leaves the list on screen
        // unchanged.
        if (webResp == null || webResp.getCode() != 0) {
            return null;
        }
        // 接口按时间先后返回，列表中最新的在前
        List<XueyangRecordListItem> items = JSON.parseArray(JSON.toJSONString(webResp.getData()), XueyangRecordListItem.class);
        if (items != null) {
            // For example, items dated t1, t2 and t3 come out as t3, t2 and t1.
            Collections.reverse(items);
        }
        return items;
    }
}
