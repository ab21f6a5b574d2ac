package com.taltavel.doppler.v2.mine;

import android.view.View;

import com.taltavel.doppler.v2.history.HistoryListAdapter;

import java.util.ArrayList;

/**
 * 消息通知: the diagnosed records the patient has not looked at yet (extra "list"), or a line
 * saying there are none.
 */
public class MessageActivity extends TxPageActivity {
    @Override
    public void initTitle() {
        title = "消息通知";
    }

    @Override
    public void loadContent() {
        ArrayList<?> list = (ArrayList<?>) getIntent().getSerializableExtra("list");
        if (list == null || list.isEmpty()) {
            textTV.setText("暂无消息通知");
            return;
        }
        textTV.setVisibility(View.GONE);
        listView.setAdapter(new HistoryListAdapter(this, list));
    }
}
