/*
 * Fills list rows with blood-pressure records: getView reuses a recycled row's tagged ItemXyRecord
 * holder or inflates a new row and caches its four text views, then writes the standard name, the
 * high and low readings, the pulse and the measure time for each ModelUserXyRecord. The section
 * methods map between a row and its date so a date index can jump to the first row of that date.
 */
package com.brarivik.paxz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseArrayAdapter;
import com.brarivik.paxz.model.ModelUserXyRecord;

import java.util.List;

public class AdapterXyRecord extends BaseArrayAdapter implements View.OnClickListener {
    private OnXyRecordAdapterListener onXyRecordAdapterListener = null;

    public AdapterXyRecord(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemXyRecord holder;
        if (convertView == null) {
            holder = new ItemXyRecord();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_xy_record, parentVG);
            holder.statusTV = convertView.findViewById(R.id.tv_status);
            holder.xyResultTV = convertView.findViewById(R.id.tv_xy_info);
            holder.xlResultTV = convertView.findViewById(R.id.tv_xl_info);
            holder.timeTV = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ItemXyRecord) convertView.getTag();
        }
        // Elements of another type, or a null array, leave a recycled row showing its previous
        // record.
        if (array != null && array.get(position) instanceof ModelUserXyRecord) {
            ModelUserXyRecord model = (ModelUserXyRecord) array.get(position);
            // Whole-number readings are shown as numbers; a missing or other reading as it came.
            String low = model.getSzyResult();
            String hight = model.getSsyResult();
            try {
                // Low is converted first, so if it parses but high does not, low shows normalised
                // and high as it came, e.g. "080" and "x" become "x / 80"; if low fails, neither
                // is converted.
                low = String.valueOf(Integer.valueOf(low));
                hight = String.valueOf(Integer.valueOf(hight));
            } catch (NumberFormatException e) {
            }
            // A missing standard name shows a placeholder label instead of null.
            String status = model.getXyStandardName() == null ? "暂无" : model.getXyStandardName();
            holder.statusTV.setText(status);
            // High comes first, e.g. 120 and 80 show as "120 / 80".
            String xyStr = hight + " / " + low;
            holder.xyResultTV.setText(xyStr);
            holder.xlResultTV.setText(model.getXlResult());
            holder.timeTV.setText(model.getMeasureTimeStr());
        }
        return convertView;
    }

    /**
     * Returns the element's date, or an empty string if the array is null or the lookup or cast
     * throws.
     */
    public String getSectionForPosition(int position) {
        String value = "";
        try {
            if (array != null) {
                value = ((ModelUserXyRecord)array.get(position)).getDate();
            }
        } catch (Exception e) {
            value = "";
        }

        return value;
    }

    /**
     * Linear scan for the first index with an equal date; returns -1 when none matches, the array
     * is null, or a cast fails mid-scan.
     */
    public int getPositionForSection(String momth) {
        try {
            if (array != null) {
                int size = getCount();
                for (int i = 0; i < size; i ++) {
                    String value = ((ModelUserXyRecord)array.get(i)).getDate();
                    if (value != null && value.equals(momth)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {

        }

        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            default:
                break;
        }
    }

    public interface OnXyRecordAdapterListener {

    }

    public void setOnXyRecordAdapterListener(OnXyRecordAdapterListener listener) {
        onXyRecordAdapterListener = listener;
    }

    static class ItemXyRecord {
        TextView statusTV;
        TextView xyResultTV;
        TextView xlResultTV;
        TextView timeTV;
    }

}
