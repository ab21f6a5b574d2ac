/*
 * Shows a list of records, with a text that appears when the list is empty. setList may run before
 * or after the view exists. Before, the list is only stored and onCreateView builds the adapter
 * over it; after, the adapter is refreshed at once.
 */
package com.taltavel.doppler.v2.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarivik.lxhk.R;
import com.taltavel.doppler.bean.TxListBean;

import java.util.ArrayList;

/**
 * One page of the history: the records handed in, kept when they arrive before the view exists.
 */
public class HistoryListFragment extends Fragment {
    private ArrayList<TxListBean.ListData> list;
    private HistoryListAdapter adapter;
    private TextView emptyTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tx_history_list, container, false);
        emptyTV = view.findViewById(R.id.tx_list_text);
        emptyTV.setText("暂无监测记录");
        // list is still null here if setList has not run yet; showList then shows the empty text.
        adapter = new HistoryListAdapter(getContext(), list);
        ((ListView) view.findViewById(R.id.tx_list)).setAdapter(adapter);
        showList();
        return view;
    }

    public void setList(ArrayList<TxListBean.ListData> list) {
        this.list = list;
        // adapter is null until onCreateView runs, and showList needs emptyTV, so nothing on
        // screen is touched before then.
        if (adapter != null) {
            adapter.refreshData(list);
            showList();
        }
    }

    private void showList() {
        // Null and empty lists are treated alike.
        emptyTV.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
