/*
 * Binds each fetal-heart record to a row showing its time and a 正常 or 异常 label, with the label's
 * colour chosen by the same test.
 */
package com.taltavel.doppler.v2.history;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseArrayAdapter;
import com.taltavel.doppler.bean.TxListBean;

import java.util.List;

/**
 * Rows of fetal-heart records: the time and 正常 (data_record_result 0) or 异常.
 */
public class HistoryListAdapter extends BaseArrayAdapter {

    public HistoryListAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; the time, text and colour are all set below, so
            // nothing from its earlier record remains.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tx_history, parentVG);
        }
        // Elements must be TxListBean.ListData; any other type fails this cast.
        TxListBean.ListData data = (TxListBean.ListData) array.get(position);
        ((TextView) convertView.findViewById(R.id.tx_item_time)).setText(data.data_record_time);
        TextView resultTV = convertView.findViewById(R.id.tx_item_result);
        // Any nonzero result, e.g. 1 or -1, counts as abnormal.
        boolean normal = data.data_record_result == 0;
        resultTV.setText(normal ? "正常" : "异常");
        resultTV.setTextColor(ContextCompat.getColor(context, normal ? R.color.tx_normal : R.color.tx_abnormal));
        return convertView;
    }
}
