/*
 * Fills list rows with blood-oxygen records: getView binds status, reading, pulse and upload time
 * for each XueyangRecordListItem, and the two section methods map between a row and its date so a
 * date index can jump to the first row of that date.
 */
package com.brarivik.paxz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseArrayAdapter;
import com.brarivik.paxz.model.ModelUserXueYangRecord;
import com.brarivik.paxz.model.XueyangRecordListItem;

import java.util.List;

/**
 * Row adapter for XueyangRecordListItem entries. Each row's views are looked up once and kept in
 * an ItemXueYangRecord holder stored as the view tag, so recycled rows skip findViewById.
 */
public class AdapterXueYangRecord extends BaseArrayAdapter {

    public AdapterXueYangRecord(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemXueYangRecord holder;
        if (convertView == null) {
            holder = new ItemXueYangRecord();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_xueyang_record, parentVG);
            holder.statusTV = convertView.findViewById(R.id.tv_status);
            holder.xueyangResultTV = convertView.findViewById(R.id.tv_xueyang_info);
            holder.bpmResultTV = convertView.findViewById(R.id.tv_bpm_info);
            holder.timeTV = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ItemXueYangRecord) convertView.getTag();
        }
        // Elements of any other type, or a null array, leave the row's views untouched, which on a
        // recycled row means the previous record's text stays visible.
        if (array != null && array.get(position) instanceof XueyangRecordListItem) {
            XueyangRecordListItem model = (XueyangRecordListItem) array.get(position);
            // Result codes "1", "2" and "3" pick three status labels; any other value, null
            // included, falls through to the same label as "1".
            if("1".equals(model.getBloodoxygenresult())){
                holder.statusTV.setText("正常");
            } else if ("2".equals(model.getBloodoxygenresult())){
                holder.statusTV.setText("偏低");
            } else if ("3".equals(model.getBloodoxygenresult())){
                holder.statusTV.setText("低");
            } else {
                holder.statusTV.setText("正常");
            }
            holder.xueyangResultTV.setText(model.getBlooddata());
            holder.bpmResultTV.setText(model.getBpm());
            holder.timeTV.setText(model.getUploadtime());
        }
        return convertView;
    }

    /**
     * Returns the date of the element at position, or an empty string when the array is null or
     * the lookup or cast throws; a record without a date gives null.
     */
    public String getSectionForPosition(int position) {
        String value = "";
        try {
            if (array != null) {
                value = ((ModelUserXueYangRecord)array.get(position)).getDate();
            }
        } catch (Exception e) {
            value = "";
        }

        return value;
    }

    /**
     * Scans from the start and returns the first index whose date equals momth, e.g. dates [A, A,
     * B] with "B" give 2; returns -1 when nothing matches, the array is null, or an element fails
     * the cast, which ends the scan.
     */
    public int getPositionForSection(String momth) {
        try {
            if (array != null) {
                int size = getCount();
                for (int i = 0; i < size; i ++) {
                    String value = ((ModelUserXueYangRecord)array.get(i)).getDate();
                    if (value != null && value.equals(momth)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {

        }

        return -1;
    }

    static class ItemXueYangRecord {
        TextView statusTV;
        TextView xueyangResultTV;
        TextView bpmResultTV;
        TextView timeTV;
    }

}
