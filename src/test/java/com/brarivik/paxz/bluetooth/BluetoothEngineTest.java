package com.brarivik.paxz.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.brarivik.paxz.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothEngineTest {

    private final List<Object[]> messages = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Set<BluetoothDevice> found;
    private BluetoothEngine engine;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bluetoothOn();
        engine = BluetoothEngine.getInstance(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { messages.add(new Object[]{msg.what, msg.obj}); }
        });
        engine.setOnBtEngineListener(new BluetoothEngine.OnBluetoothEngineListener() {
            public void onStartDiscoveryBt() { events.add("start"); }
            public void onStopDiscoveryBt(Set<BluetoothDevice> devices) { found = devices; events.add("stop"); }
            public void onBtNotSupport(String error) { events.add("notSupport"); }
            public void onFoundTargetBt(String name, String address) { events.add(name); }
            public void onConnectingBt(long ms) { events.add("connecting"); }
            public void onStartConnectBt() { events.add("startConnect"); }
            public void onStopConnectBt() { events.add("stopConnect"); }
        });
    }

    /** Connects the engine to d and returns the stream that feeds its socket (Robolectric's one socket). */
    private OutputStream connect(BluetoothDevice d) throws IOException {
        engine.setQueryBtDeviceID(d.getAddress(), d.getName());
        engine.connectTargetBt();
        return spp(d).getInputStreamFeeder();
    }

    @Test
    public void targetsMatchTheQueryByAddressOrNameAndMetersByName() {
        engine.setType("DDXDJLY");
        engine.init();
        engine.setQueryBtDeviceID("00:11:22:33:44:01", "ECG-7");
        engine.startDiscoveryDevice();
        assertTrue(engine.isBtDiscovery());
        found(device("00:11:22:33:44:01", "Other"));
        found(device("00:11:22:33:44:02", "ECG-7"));
        found(device("00:11:22:33:44:03", "Phone"));
        found(device("00:11:22:33:44:04", null));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals("[start, Other, ECG-7, stop]", events.toString());
        assertEquals(3, found.size());
        assertFalse(engine.isBtDiscovery());

        // No query, meter type: only the meters' names are targets; the search ends at the first.
        events.clear();
        engine.setQueryBtDeviceID(null, null);
        engine.setType("");
        engine.startDiscoveryDevice();
        found(device("00:11:22:33:44:03", "Phone"));
        found(device("00:11:22:33:44:05", "YREU80IH-2"));
        assertEquals("[start, YREU80IH-2, stop]", events.toString());
        assertEquals(2, found.size());
    }

    @Test
    public void recorderChunksGoOutAs1001AndTheUsersStopPosts1010WithoutOnStopConnect() throws Exception {
        engine.setType("DDXDJLY");
        engine.init();
        OutputStream feeder = connect(device("00:11:22:33:44:06", "ECG-7"));
        assertTrue(engine.isBtConnecting());
        feeder.write(new byte[]{1, 2, 3});
        feeder.flush();
        await("messages", () -> messages.size() == 1);
        assertEquals(1001, messages.get(0)[0]);
        assertEquals(3, ((byte[]) messages.get(0)[1]).length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(events.contains("connecting"));

        engine.stopBtConnect();
        idle();
        assertFalse(engine.isBtConnecting());
        assertArrayEquals(new Object[]{1010, "ECG-7"}, messages.get(1));
        assertFalse(events.contains("stopConnect"));
    }

    @Test
    public void meterFramesGivePressureChangesThenTheResult() throws Exception {
        engine.init();
        OutputStream feeder = connect(device("00:11:22:33:44:08", "RPB9804-1"));
        feeder.write("P90\nP90\nP1".getBytes());
        feeder.write("20\r\nP?\nR128,84,72\n".getBytes());
        feeder.flush();
        await("result", () -> messages.size() == 3 && events.contains("stopConnect"));
        assertEquals(1001, messages.get(0)[0]);
        assertEquals(1010, messages.get(2)[0]);
        BluetoothDeviceRPB9804 meter = (BluetoothDeviceRPB9804) messages.get(2)[1];
        assertEquals("120 128 84 72", meter.getPressure() + " " + meter.getSsyResult() + " " + meter.getSzyResult() + " " + meter.getXlResult());
        assertFalse(engine.isBtConnecting());
    }

    @Test
    public void aDeviceIdIsFoundByNameALostLinkCallsOnStopConnectAndAFailedOnePosts1005() throws Exception {
        engine.setType("DDXDJLY");
        engine.init();
        BluetoothDevice ecg = device("00:11:22:33:44:09", "ECG-7");
        engine.setQueryBtDeviceID("12", "ECG-7");
        engine.connectTargetBt();
        assertTrue(engine.isBtDiscovery());
        found(ecg);
        assertTrue(engine.isBtConnecting());
        ShadowBluetoothSocket socket = spp(ecg);
        socket.getInputStreamFeeder().close();
        await("stopConnect", () -> events.contains("stopConnect"));
        assertTrue(messages.isEmpty());

        socket.setConnectException(new IOException("timeout"));
        engine.connectTargetBt();
        await("messages", () -> messages.size() == 1);
        assertArrayEquals(new Object[]{1005, "设备连接失败：timeout"}, messages.get(0));
        assertFalse(engine.isBtConnecting());
    }
}
