package com.brarivik.paxz.bluetooth;

/** The BP88A blood-pressure meter (classic Bluetooth, frames read by BluetoothDeviceMeter). */
public class BluetoothDeviceBP88A extends BluetoothDeviceMeter {

    public BluetoothDeviceBP88A(String deviceName, String deviceAddress) {
        super(deviceName, deviceAddress);
    }
}
