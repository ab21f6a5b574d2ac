package com.taltavel.doppler.v2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarivik.lxhk.R;

/**
 * The 胎心 tab (title 设备搜索): a 搜索 button and the names of the devices found.
 */
public class HeartFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tx_heart, container, false);
    }
}
