/*
 * Loads a user's record list from the server and shows it. Subclasses supply the request path,
 * extra parameters, row adapter and parsing of the reply. onCreateView restores state, finds the
 * views and starts the request, in that order. The subclass's onTaskExecute turns the reply into a
 * list, and onTaskFinished puts it on screen. recordArray stays the same list object, refilled on
 * each load, and both the adapter and the subclasses read it.
 */
package com.brarivik.paxz.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseArrayAdapter;
import com.brarivik.paxz.base.BaseFragment;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's records of one period in a list (fragment_record_list), loaded from the path that
 * putTypeParams gives; the empty text shows when there are none.
 */
abstract class BaseRecordListFragment extends BaseFragment implements TaskWebAsync.OnWebAsyncTaskListener {

    /**
     * Sent as the userId parameter, and kept across re-creation through the saved state.
     */
    public String userId = null;

    protected ListView recordLV = null;
    private TextView emptyTV = null;
    private BaseArrayAdapter recordAdapter = null;
    protected List<Object> recordArray = new ArrayList<>();

    /** Puts the period parameters into params and returns the request path. */
    abstract String putTypeParams(Map<String, String> params);

    abstract BaseArrayAdapter newAdapter(List<Object> array);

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
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
        }
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView(View view) {
        recordLV = view.findViewById(R.id.lv_record_list);
        emptyTV = view.findViewById(R.id.tv_record_list_empty);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void loadContent() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The path is appended to the base address. For example, the blood-oxygen subclass adds
        // dateType and yields HTTP_PYTHON_BASE +
        // "/mobile/bloodOxygen/msg/queryBloodOxygenByTimes.do".
        TaskWebAsync task = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + putTypeParams(params), "", params);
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
    public void onTaskFinished(TaskWebAsync task, Object result) {
        // A null result means the request or the parse failed, and the list on screen is left as
        // it was. A detached fragment is skipped as well, because building the adapter needs its
        // activity.
        if (result == null || getActivity() == null) {
            return;
        }
        recordArray.clear();
        // The cast requires onTaskExecute to return a List or null.
        addObjectArrayToList(recordArray, (List<?>) result);
        emptyTV.setVisibility(recordArray.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter is made once, on the first result, and is refreshed after that.
        if (recordAdapter == null) {
            recordAdapter = newAdapter(recordArray);
            recordLV.setAdapter(recordAdapter);
        } else {
            recordAdapter.refreshData(recordArray);
        }
    }

    @Override
    public void onTaskCancel(TaskWebAsync task) {
    }
}
