package com.brarivik.paxz.bluetooth;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothEngineTest {

    private final List<Object[]> messages = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Set<BluetoothDevice> lastFound;
    private BluetoothEngine engine;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        engine = BluetoothEngine.getInstance(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(new Object[]{msg.what, msg.obj});
            }
        });
        engine.setOnBtEngineListener(new BluetoothEngine.OnBluetoothEngineListener() {
            public void onStartDiscoveryBt() { events.add("startDiscovery"); }
            public void onStopDiscoveryBt(Set<BluetoothDevice> devices) { lastFound = devices; events.add("stopDiscovery"); }
            public void onBtNotSupport(String error) { events.add("notSupport"); }
            public void onFoundTargetBt(String name, String address) { events.add("target " + name); }
            public void onConnectingBt(long ms) { events.add("connecting"); }
            public void onStartConnectBt() { events.add("startConnect"); }
            public void onStopConnectBt() { events.add("stopConnect"); }
        });
    }

    @After
    public void tearDown() {
        engine.release();
    }

    private BluetoothDevice device(String address, String name, int type) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(d).setType(type);
        return d;
    }

    private void found(BluetoothDevice d) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The socket the engine opens (Robolectric gives every device the same one). */
    private OutputStream feeder(BluetoothDevice d) throws IOException {
        BluetoothSocket socket = d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        return shadowOf(socket).getInputStreamFeeder();
    }

    private void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void targetsMatchTheQueryByAddressOrNameAndMetersByName() {
        engine.setType("DDXDJLY");
        engine.init();
        engine.setQueryBtDeviceID("00:11:22:33:44:01", "ECG-7");
        engine.startDiscoveryDevice();
        assertTrue(engine.isBtDiscovery());
        found(device("00:11:22:33:44:01", "Other", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        found(device("00:11:22:33:44:02", "ECG-7", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        found(device("00:11:22:33:44:03", "Phone", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        found(device("00:11:22:33:44:04", null, BluetoothDevice.DEVICE_TYPE_CLASSIC));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[startDiscovery, target Other, target ECG-7, stopDiscovery]", events.toString());
        assertEquals(3, lastFound.size());
        assertFalse(engine.isBtDiscovery());

        // No query, meter type: only the meters' names are targets; the search ends at the first.
        events.clear();
        engine.setQueryBtDeviceID(null, null);
        engine.setType("");
        engine.startDiscoveryDevice();
        found(device("00:11:22:33:44:03", "Phone", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        found(device("00:11:22:33:44:05", "YREU80IH-2", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        assertEquals("[startDiscovery, target YREU80IH-2, stopDiscovery]", events.toString());
        assertEquals(2, lastFound.size());
    }

    @Test
    public void recorderChunksGoOutAs1001AndTheUsersStopPosts1010WithoutOnStopConnect() throws Exception {
        BluetoothDevice ecg = device("00:11:22:33:44:06", "ECG-7", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        engine.setType("DDXDJLY");
        engine.init();
        engine.setQueryBtDeviceID(ecg.getAddress(), ecg.getName());
        engine.connectTargetBt();
        assertTrue(engine.isBtConnecting());
        feeder(ecg).write(new byte[]{1, 2, 3});
        feeder(ecg).flush();
        await("data", () -> messages.size() == 1);
        assertEquals(1001, messages.get(0)[0]);
        assertEquals(3, ((byte[]) messages.get(0)[1]).length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(events.contains("connecting"));

        engine.stopBtConnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.isBtConnecting());
        assertEquals(1010, messages.get(1)[0]);
        assertEquals("ECG-7", messages.get(1)[1]);
        assertFalse(events.contains("stopConnect"));
    }

    @Test
    public void meterFramesGivePressureChangesThenTheResult() throws Exception {
        BluetoothDevice le = device("00:11:22:33:44:07", "BP88A-LE", BluetoothDevice.DEVICE_TYPE_LE);
        engine.init();
        engine.startDiscoveryDevice();
        found(le);
        engine.setQueryBtDeviceID(le.getAddress(), le.getName());
        engine.connectTargetBt();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, messages.remove(0)[0]);
        assertFalse(engine.isBtConnecting());

        BluetoothDevice meter = device("00:11:22:33:44:08", "RPB9804-1", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        engine.setQueryBtDeviceID(meter.getAddress(), meter.getName());
        engine.connectTargetBt();
        feeder(meter).write("P90\nP90\nP1".getBytes());
        feeder(meter).write("20\r\nP?\nR128,84,72\n".getBytes());
        feeder(meter).flush();
        await("result", () -> messages.size() == 3 && events.contains("stopConnect"));
        assertEquals(1001, messages.get(0)[0]);
        assertEquals(1010, messages.get(2)[0]);
        BluetoothDeviceRPB9804 result = (BluetoothDeviceRPB9804) messages.get(2)[1];
        assertSame(result, messages.get(0)[1]);
        assertEquals(120, result.getPressure());
        assertEquals(128, result.getSsyResult());
        assertEquals(84, result.getSzyResult());
        assertEquals(72, result.getXlResult());
        assertFalse(engine.isBtConnecting());
    }

    @Test
    public void aLostLinkCallsOnStopConnectAndAFailedOnePosts1005() throws Exception {
        BluetoothDevice ecg = device("00:11:22:33:44:09", "ECG-7", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        engine.setType("DDXDJLY");
        engine.init();
        engine.setQueryBtDeviceID(ecg.getAddress(), ecg.getName());
        engine.connectTargetBt();
        feeder(ecg).close();
        await("lost", () -> events.contains("stopConnect"));
        assertTrue(messages.isEmpty());

        BluetoothSocket socket = ecg.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).setConnectException(new IOException("timeout"));
        engine.connectTargetBt();
        await("failed", () -> messages.size() == 1);
        assertEquals(1005, messages.get(0)[0]);
        assertEquals("设备连接失败：timeout", messages.get(0)[1]);
        assertFalse(engine.isBtConnecting());
    }
}
