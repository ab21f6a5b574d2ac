/*
 * Lists the devices found by a Bluetooth scan, started from the search button once Bluetooth
 * permission is granted. Each search takes the shared BluetoothEngine, installs this fragment's
 * listener and starts discovery. If Bluetooth is off, the call only asks to turn it on and returns
 * without starting discovery. The listener callbacks fill deviceList and switch the button between
 * its idle and searching states. onDestroyView detaches the listener and stops discovery.
 */
package com.taltavel.doppler.v2;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brarivik.lxhk.R;
import com.brarivik.paxz.adapter.BTDeviceListAdapter;
import com.brarivik.paxz.bluetooth.BluetoothDeviceBase;
import com.brarivik.paxz.bluetooth.BluetoothDeviceSHWC;
import com.brarivik.paxz.bluetooth.BluetoothEngine;
import com.brarivik.paxz.tools.permission.UtilsWithPermission;

import java.util.ArrayList;
import java.util.Set;

/**
 * The 胎心 tab (title 设备搜索): 搜索 scans with the Bluetooth engine and lists the names of the
 * devices found.
 */
public class HeartFragment extends Fragment {
    private Button searchBtn;
    private BTDeviceListAdapter adapter;
    /**
     * Filled and cleared in place by the listener callbacks; each change is followed by
     * notifyDataSetChanged on the adapter built over it.
     */
    private final ArrayList<BluetoothDeviceBase> deviceList = new ArrayList<>();
    private BluetoothEngine btEngine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tx_heart, container, false);
        searchBtn = view.findViewById(R.id.tx_heart_search);
        RecyclerView devicesRV = view.findViewById(R.id.tx_heart_devices);
        devicesRV.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BTDeviceListAdapter(R.layout.item_bt_device, deviceList);
        devicesRV.setAdapter(adapter);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsWithPermission.getBlueToothPermission(new UtilsWithPermission.PermissionListener() {
                    @Override
                    public void onPermissionOk() {
                        search();
                    }
                });
            }
        });
        return view;
    }

    private void search() {
        // The permission callback can arrive after the view is gone; in that case no scan starts
        // and no listener is installed.
        if (getView() == null) {
            return;
        }
        // The engine is shared with the other screens, so its listener, type and query are set anew.
        btEngine = BluetoothEngine.getInstance(new Handler(Looper.getMainLooper()));
        btEngine.setOnBtEngineListener(new BluetoothEngine.OnBluetoothEngineListener() {
            @Override
            public void onStartDiscoveryBt() {
                // A new scan starts from an empty list. The button stays disabled until discovery
                // stops, so this screen cannot start overlapping scans.
                deviceList.clear();
                adapter.notifyDataSetChanged();
                searchBtn.setEnabled(false);
                searchBtn.setText("搜索中...");
            }

            @Override
            public void onStopDiscoveryBt(Set<BluetoothDevice> mDevices) {
                searchBtn.setEnabled(true);
                searchBtn.setText(R.string.tx_search);
                // The device set passed in is not read; the "not found" toast depends only on what
                // onFoundTargetBt added during this scan.
                if (deviceList.isEmpty()) {
                    Toast.makeText(getContext(), R.string.device_undetected, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBtNotSupport(String error) {
                Toast.makeText(getContext(), "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFoundTargetBt(String deviceName, String deviceAddress) {
                deviceList.add(new BluetoothDeviceSHWC(deviceName, deviceAddress));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onConnectingBt(long currentTimeMillis) {
            }

            @Override
            public void onStartConnectBt() {
            }

            @Override
            public void onStopConnectBt() {
            }
        });
        // Any named device is listed.
        btEngine.setType("DDXDJLY");
        btEngine.setQueryBtDeviceID(null, null);
        btEngine.init();
        if (!btEngine.isBtEnable()) {
            btEngine.openBt();
            return;
        }
        btEngine.startDiscoveryDevice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (btEngine != null) {
            // The listener is cleared before discovery stops, so callbacks raised while stopping
            // no longer reach this fragment's views.
            btEngine.setOnBtEngineListener(null);
            btEngine.stopDiscoveryDevice();
        }
    }
}
