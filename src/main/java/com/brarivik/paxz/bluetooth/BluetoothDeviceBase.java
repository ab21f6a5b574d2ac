/*
 * Holds a Bluetooth device's name and address and has two forms of serialization. fastjson builds
 * instances through the annotated constructor, and the Parcelable methods write and read the two
 * strings in a fixed order.
 */
package com.brarivik.paxz.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * A Bluetooth device by name and address: passed in Intents (Parcelable) and kept as JSON by
 * ToolsContext.setDataList / getDataList.
 */
public class BluetoothDeviceBase implements Parcelable {

    private String deviceName;
    private String deviceAddress;

    @JSONCreator
    public BluetoothDeviceBase(@JSONField(name = "deviceName") String deviceName, @JSONField(name = "deviceAddress") String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceAddress);
    }

    public static final Creator<BluetoothDeviceBase> CREATOR = new Creator<BluetoothDeviceBase>() {
        @Override
        public BluetoothDeviceBase createFromParcel(Parcel in) {
            // Reads the name first and then the address, the same order writeToParcel used;
            // changing one side without the other would swap the two fields.
            return new BluetoothDeviceBase(in.readString(), in.readString());
        }

        @Override
        public BluetoothDeviceBase[] newArray(int size) {
            return new BluetoothDeviceBase[size];
        }
    };
}
