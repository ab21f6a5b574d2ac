package com.brarivik.paxz.bluetooth;

/** The single-lead ECG recorder found by BTDeviceListActivity. */
public class BluetoothDeviceSHWC extends BluetoothDeviceBase {

    public BluetoothDeviceSHWC(String deviceName, String deviceAddress) {
        super(deviceName, deviceAddress);
    }
}
