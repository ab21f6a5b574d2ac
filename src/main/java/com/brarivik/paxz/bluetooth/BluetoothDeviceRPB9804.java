package com.brarivik.paxz.bluetooth;

/** The RPB9804 blood-pressure meter (classic Bluetooth, frames read by BluetoothDeviceMeter). */
public class BluetoothDeviceRPB9804 extends BluetoothDeviceMeter {

    public BluetoothDeviceRPB9804(String deviceName, String deviceAddress) {
        super(deviceName, deviceAddress);
    }
}
