/*
 * Backs a list view with a list that can be replaced. getCount and getItem treat a null list as
 * empty, item ids are the positions, and refreshData swaps in a new list.
 */
package com.brarivik.paxz.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of objects; subclasses inflate rows unattached (parentVG is null).
 */
public abstract class BaseArrayAdapter extends BaseAdapter {

    protected Context context;
    protected List<?> array;
    protected ViewGroup parentVG = null;

    public BaseArrayAdapter(Context context, List<?> array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.size();
    }

    @Override
    public Object getItem(int position) {
        return array == null ? null : array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refreshData(List<?> array) {
        this.array = array;
        // Without notifyDataSetChanged the view would keep showing rows from the old list.
        notifyDataSetChanged();
    }
}
