/*
 * Drives BluetoothEngine over a simulated serial link to check two outcomes that no screen test
 * reaches. The link is set up with TestEnv's bluetoothOn, device and spp. First, when the link's
 * incoming stream closes, the listener's onStopConnectBt fires and nothing is posted to the
 * handler. Second, when the connect itself throws, exactly one message with what 1005 and the
 * failure text is posted, and the engine stops reporting that it is connecting. setUp installs the
 * recording handler and listener, and the test then runs both connections one after the other on
 * the same engine.
 */
package com.brarivik.paxz.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.brarivik.paxz.TestEnv.*;
import static org.junit.Assert.*;

/** The link paths that no screen test takes: a lost link and a failed connection. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothEngineTest {

    /**
     * Each handler message is kept as a {what, obj} pair, so one assertArrayEquals can check both
     * parts.
     */
    private final List<Object[]> messages = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private BluetoothEngine engine;

    @Before
    public void setUp() {
        bluetoothOn();
        // The handler is bound to the main looper, so messages are delivered only as that looper
        // runs; the assertions therefore wait with await instead of reading the list at once.
        engine = BluetoothEngine.getInstance(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { messages.add(new Object[]{msg.what, msg.obj}); }
        });
        engine.setOnBtEngineListener(new BluetoothEngine.OnBluetoothEngineListener() {
            public void onStartDiscoveryBt() { }
            public void onStopDiscoveryBt(Set<BluetoothDevice> devices) { }
            public void onBtNotSupport(String error) { }
            public void onFoundTargetBt(String name, String address) { }
            public void onConnectingBt(long ms) { }
            public void onStartConnectBt() { }
            public void onStopConnectBt() { events.add("stopConnect"); }
        });
    }

    @Test
    public void aLostLinkCallsOnStopConnectAndAFailedOnePosts1005() throws Exception {
        engine.setType("DDXDJLY");
        engine.init();
        BluetoothDevice ecg = device("00:11:22:33:44:09", "ECG-7");
        engine.setQueryBtDeviceID(ecg.getAddress(), ecg.getName());
        engine.connectTargetBt();
        // Closing the feeder ends the device's input stream, which the engine sees as a lost link.
        spp(ecg).getInputStreamFeeder().close();
        await("stopConnect", () -> events.contains("stopConnect"));
        // A lost link is reported only through the listener, so the handler list must still be
        // empty.
        assertTrue(messages.isEmpty());

        // The next connect to the same device throws this IOException, and its message ends the
        // text of the posted 1005 failure.
        spp(ecg).setConnectException(new IOException("timeout"));
        engine.connectTargetBt();
        await("messages", () -> messages.size() == 1);
        assertArrayEquals(new Object[]{1005, "设备连接失败：timeout"}, messages.get(0));
        assertFalse(engine.isBtConnecting());
    }
}
