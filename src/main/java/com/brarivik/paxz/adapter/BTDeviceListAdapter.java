/*
 * Shows a list of Bluetooth devices through BaseQuickAdapter, which calls convert for each row to
 * write the item's device name into tv_name.
 */
package com.brarivik.paxz.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarivik.paxz.R;
import com.brarivik.paxz.bluetooth.BluetoothDeviceBase;

import java.util.List;

public class BTDeviceListAdapter extends BaseQuickAdapter<BluetoothDeviceBase, BaseViewHolder> {

    /**
     * The given layout must contain a text view with id tv_name.
     */
    public BTDeviceListAdapter(int layoutResId, @Nullable List<BluetoothDeviceBase> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDeviceBase item) {
        helper.setText(R.id.tv_name, item.getDeviceName());
    }

}
