package com.brarivik.paxz.bluetooth;

/** The YREU80IH blood-pressure meter (classic Bluetooth, frames read by BluetoothDeviceMeter). */
public class BluetoothDeviceYREU80IH extends BluetoothDeviceMeter {

    public BluetoothDeviceYREU80IH(String deviceName, String deviceAddress) {
        super(deviceName, deviceAddress);
    }
}
