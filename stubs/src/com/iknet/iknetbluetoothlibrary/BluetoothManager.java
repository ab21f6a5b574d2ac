// Stand-in for the iknet meter SDK's BluetoothManager (the vendor library is not to be had).
// It connects to a Bluetooth 4.0 meter over GATT, turns on the notifications of its characteristics and
// reads the project's plain meter frames from them: an ASCII line "P<cuff pressure>" while measuring
// and "R<systolic>,<diastolic>,<heart rate>" at the end. The listener is called on the main thread.
package com.iknet.iknetbluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BluetoothManager {

    public interface OnBTMeasureListener {
        void onFoundFinish(List<BluetoothDevice> devices);
        void onConnected(boolean flag, BluetoothDevice device);
        void onPower(String deviceBatteryLife);
        void onRunning(String num);
        void onMeasureError();
        void onMeasureResult(MeasurementResult result);
        void onDisconnected(BluetoothDevice device);
    }

    private static BluetoothManager instance = null;

    private Context context;
    private Handler mainHandler;
    private BluetoothGatt gatt = null;
    private BluetoothDevice device = null;
    private OnBTMeasureListener listener = null;
    private final StringBuilder line = new StringBuilder();

    public static synchronized BluetoothManager getInstance(Context context) {
        if(instance == null) {
            instance = new BluetoothManager();
        }
        // The latest context and main looper are kept (the app may have been started again).
        instance.context = context.getApplicationContext();
        instance.mainHandler = new Handler(Looper.getMainLooper());
        return instance;
    }

    public synchronized void connectToBT(BluetoothDevice btDevice, OnBTMeasureListener l) {
        stopBTAffair();
        device = btDevice;
        listener = l;
        line.setLength(0);
        gatt = btDevice.connectGatt(context, false, callback);
    }

    /** Ends the session: closes the link and tells the listener once. */
    public synchronized void stopBTAffair() {
        BluetoothGatt g = gatt;
        if(g == null) {
            return;
        }
        gatt = null;
        g.disconnect();
        g.close();
        final BluetoothDevice d = device;
        final OnBTMeasureListener l = listener;
        mainHandler.post(() -> { if(l != null) l.onDisconnected(d); });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if(g != gatt) {
                return;
            }
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                post(l -> l.onConnected(true, device));
                g.discoverServices();
            }
            else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                stopBTAffair();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for(BluetoothGattService service : g.getServices()) {
                for(BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(c, true);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            if(g == gatt) {
                read(value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if(g == gatt) {
                read(c.getValue());
            }
        }
    };

    private synchronized void read(byte[] bytes) {
        if(bytes == null) {
            return;
        }
        for(byte b : bytes) {
            if(b == '\n' || b == '\r') {
                if(line.length() > 0) {
                    readFrame(line.toString().trim());
                }
                line.setLength(0);
            }
            else {
                line.append((char) (b & 0xff));
            }
        }
    }

    private void readFrame(String frame) {
        try {
            if(frame.startsWith("P")) {
                final String pressure = String.valueOf(Integer.parseInt(frame.substring(1).trim()));
                post(l -> l.onRunning(pressure));
                return;
            }
            if(frame.startsWith("R")) {
                String[] v = frame.substring(1).split(",");
                if(v.length == 3) {
                    final MeasurementResult result = new MeasurementResult(Integer.parseInt(v[0].trim()),
                            Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()), device.getName());
                    post(l -> l.onMeasureResult(result));
                    return;
                }
            }
        }
        catch(NumberFormatException e) {
        }
        post(OnBTMeasureListener::onMeasureError);
    }

    private interface Call { void on(OnBTMeasureListener l); }

    private void post(final Call call) {
        final OnBTMeasureListener l = listener;
        final BluetoothGatt g = gatt;
        mainHandler.post(() -> { if(l != null && g == gatt) call.on(l); });
    }
}
