package com.brarivik.paxz.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brarivik.paxz.R;
import com.brarivik.paxz.TestEnv;
import com.brarivik.paxz.bluetooth.BluetoothDeviceSHWC;
import com.brarivik.paxz.tools.ToolsMD5;
import com.brarivik.paxz.tools.permission.UtilsWithPermission;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUDialogEnsure;
import com.brarivik.paxz.widget.HaiWaiUDialogXDSelectMode;
import com.brarivik.paxz.widget.HaiWaiUXdtRealDrawView;
import com.brarivik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.brarivik.paxz.TestEnv.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-lead ECG measurement through the screen, a shadowed recorder and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityXinZhangMgrTest {

    /**
     * Bind 12 ties user 1 to ECG-7, and user 2 has no bind; the second test relies on this to tell
     * a found recorder from none.
     */
    private static final String SEED = "{\"users\":[{\"id\":1,\"phone\":\"13800000001\"},{\"id\":2,\"phone\":\"13800000002\"}],"
            + "\"devices\":[{\"id\":7,\"name\":\"ECG-7\",\"type\":\"DDXDJLY\"}],\"deviceBinds\":[{\"id\":12,\"userId\":1,\"deviceName\":\"ECG-7\"}]}";

    private StubServer server;
    private Application app;
    private BluetoothDevice ecg;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start(new StubServer(SEED, 0));
        app = RuntimeEnvironment.getApplication();
        bluetoothOn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The broadcast is sticky, so a receiver the screen registers later still receives level
        // 80.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        ecg = device("00:11:22:33:44:06", "ECG-7");
        signIn("1", "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityXinZhangMgr start(Intent intent) {
        // Setup shows the wear-mode dialog; tapping the stick option must close it and leave
        // wearMode at "XT", which all three tests take as their starting point.
        ActivityXinZhangMgr a = Robolectric.buildActivity(ActivityXinZhangMgr.class, intent).setup().get();
        HaiWaiUDialogXDSelectMode mode = (HaiWaiUDialogXDSelectMode) a.findFragmentByTag("HaiWaiUDialogXDSelectMode");
        mode.getView().findViewById(R.id.dialog_xd_mode_stick).performClick();
        idle();
        assertNull(a.findFragmentByTag("HaiWaiUDialogXDSelectMode"));
        assertEquals("XT", ReflectionHelpers.getField(a, "wearMode"));
        return a;
    }

    /** seconds of recorder stream at 256 Hz, 78 beats a minute (197 samples a beat, which does not divide the 1280-sample ring): 8 waveform packets and one type-5 packet a second */
    private static byte[] stream(int seconds) {
        // Worked size: a packet is 'S', 32, 0, 32 samples and 'P', which is 36 bytes. A second has
        // 8 packets plus the 6-byte type-5 packet, so 294 bytes, and stream(35) is 10290 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // n advances 32 samples per packet, so 256 samples a second gives 8 packets a second and
        // 280 packets for 35 seconds.
        for (int n = 0; n < seconds * 256; n += 32) {
            out.write('S');
            out.write(32);
            out.write(0);
            for (int i = n; i < n + 32; i++) {
                // i % 197 restarts the beat every 197 samples, about 0.77 s, which is 256*60/197 ≈
                // 78 beats a minute.
                double t = (i % 197) / 256.0;
                // Two Gaussian bumps make the beat: a narrow 1.2 mV peak 0.2 s in and a wider 0.3
                // mV bump 0.45 s in.
                double mv = 1.2 * Math.exp(-Math.pow((t - 0.2) / 0.012, 2)) + 0.3 * Math.exp(-Math.pow((t - 0.45) / 0.05, 2));
                // Samples are unsigned bytes centred on 128 at 0.02 mV a step, so the 1.2 mV peak
                // becomes 128 + 60 = 188 and every value stays within a byte.
                out.write(128 + (int) Math.round(mv / 0.02));
            }
            out.write('P');
            // 224 is the start of the 8th packet in each 256 samples (7*32), so the type-5 packet
            // closes every second.
            if (n % 256 == 224) {
                out.write(new byte[]{'S', 2, 5, 0, 0, 'P'}, 0, 6);
            }
        }
        return out.toByteArray();
    }

    private OutputStream feeder() throws Exception {
        return spp(ecg).getInputStreamFeeder();
    }

    @Test
    public void measureDrawsRateRefusesShortStopAndUploadsRecordWithZip() throws Exception {
        // The device extra gives the recorder's address directly, and device_bind_id 12 is the
        // bind that the upload reports its collection to.
        Intent intent = new Intent(app, ActivityXinZhangMgr.class)
                .putExtra("device", new BluetoothDeviceSHWC("ECG-7", ecg.getAddress())).putExtra("device_bind_id", "12");
        ActivityXinZhangMgr a = start(intent);
        assertEquals("ECG-7", text(a, R.id.activity_xz_manage_device_name));
        a.findViewById(R.id.activity_xz_manage_measure_start).performClick();
        idle();
        final byte[] data = stream(35);
        final HaiWaiUXdtRealDrawView view = a.findViewById(R.id.fragment_xz_real_measure_xdt_draw_v);
        // 10290 / 35 = 294 bytes, exactly one second of stream, so each loop pass writes one whole
        // second.
        int second = data.length / 35;
        for (int s = 1; s <= 35; s++) {
            feeder().write(data, (s - 1) * second, second);
            feeder().flush();
            final int end = s * second;
            // The view keeps the raw bytes it receives, type-5 packets included, so its length
            // must equal everything written so far.
            await("second " + s, () -> view.getXdtByteArr() != null && view.getXdtByteArr().length == end);
            // the ring holds 1280 samples from the 6th second (the baseline filter keeps back its first 256)
            if (s >= 6) {
                // The rate text and the view's average must agree every second from the 6th on,
                // staying within 76..80 around the synthetic 78.
                int rate = Integer.parseInt(text(a, R.id.activity_xz_manage_single_rate));
                assertTrue("second " + s + ": rate " + rate, rate >= 76 && rate <= 80);
                assertEquals(rate, view.getAvgXlResult());
            }
        }
        assertEquals("已连接", text(a, R.id.activity_xz_manage_device_state));

        // under 30 s of session time the stop is refused
        a.findViewById(R.id.activity_xz_manage_measure_start).performClick();
        assertEquals("当前采集时间小于30秒,无法进行评估！", ShadowToast.getTextOfLatestToast());
        assertNull(a.findFragmentByTag("DIALOG_TAG_UPLOAD_XD_DATA"));

        // Feeding 35 s of data did not bring the screen's own timeSecond counter to 30, as the
        // refused stop shows, so it is set directly to pass the rule.
        ReflectionHelpers.setField(a, "timeSecond", 35);
        a.findViewById(R.id.activity_xz_manage_measure_start).performClick();
        idle();
        HaiWaiUDialogEnsure ask = (HaiWaiUDialogEnsure) a.findFragmentByTag("DIALOG_TAG_UPLOAD_XD_DATA");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final JSONObject bind = server.byId("deviceBinds", "12");
        // Confirming the dialog starts the upload; the bind's collectCount reaching 1 on the
        // server marks that the collection was reported.
        await("collection reported", () -> bind.getIntValue("collectCount") == 1);

        // The record's file is named by the MD5 of the exact bytes streamed, so any byte lost or
        // added between feeder and upload changes the expected name.
        String md5 = ToolsMD5.MD5(data);
        JSONObject record = server.byId("xzRecords", "1");
        assertEquals("ECG-7", record.getString("measureDevice"));
        assertEquals(md5, record.getString("measureFileMd5"));
        assertEquals("http://ecg-files.example/" + md5, record.getString("measureFile"));
        Map<String, byte[]> zip = new HashMap<>();
        // The uploaded zip is read back from the server's ks3 route in the ecgdiag001 bucket under
        // the md5 key.
        try (ZipInputStream in = new ZipInputStream(new URL(WebHttpRequest.HTTP_PYTHON_BASE + "/ks3/ecgdiag001/" + md5).openStream())) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                zip.put(e.getName(), in.readAllBytes());
            }
        }
        // Exactly two entries: the raw stream unchanged as md5.csv, and other.txt, whose JSON
        // data.Hz must be 256, the stream's sample rate.
        assertEquals(2, zip.size());
        assertArrayEquals(data, zip.get(md5 + ".csv"));
        assertEquals(256, JSON.parseObject(new String(zip.get("other.txt"), "UTF-8")).getJSONObject("data").getIntValue("Hz"));
    }

    @Test
    public void withoutDeviceExtraTheBackendNamesTheUsersDevice() throws Exception {
        // Without the device extra the screen asks the backend which recorder user 1 has; the
        // toast reports device id 7 and name ECG-7 from the seed.
        ActivityXinZhangMgr a = start(new Intent(app, ActivityXinZhangMgr.class));
        a.findViewById(R.id.activity_xz_manage_measure_start).performClick();
        await("device queried", () -> "查询到蓝牙信息：ID:7, name:ECG-7".equals(ShadowToast.getTextOfLatestToast()));
        // the backend's device id is no Bluetooth address: the recorder is found by discovery
        found(ecg);
        assertEquals("ECG-7", text(a, R.id.activity_xz_manage_device_name));
        assertEquals("已连接", text(a, R.id.activity_xz_manage_device_state));
        // One second of stream, 294 bytes, must reach the draw view through the connection made by
        // discovery.
        feeder().write(stream(1));
        feeder().flush();
        final HaiWaiUXdtRealDrawView view = a.findViewById(R.id.fragment_xz_real_measure_xdt_draw_v);
        await("data", () -> view.getXdtByteArr() != null && view.getXdtByteArr().length == stream(1).length);

        // a user with no recorder bound gets no connection
        signIn("2", "13800000002");
        // User 2 is now signed in, and the seed binds no recorder to user 2.
        ActivityXinZhangMgr b = start(new Intent(app, ActivityXinZhangMgr.class));
        b.findViewById(R.id.activity_xz_manage_measure_start).performClick();
        await("no device", () -> "未查询到正确的蓝牙设备信息...".equals(ShadowToast.getTextOfLatestToast()));

        // no reply from the backend: the dialog closes with the no-network tip
        server.stop();
        b.findViewById(R.id.activity_xz_manage_measure_start).performClick();
        await("no reply", () -> app.getString(R.string.loading_no_net_tip).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed request the loading dialog must be closed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTapWhileBluetoothIsAskedForStartsOnceItIsGranted() throws Exception {
        // Scan and connect are denied before the screen opens, so the first tap must ask for them
        // and must not start a measurement.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ActivityXinZhangMgr a = start(new Intent(app, ActivityXinZhangMgr.class)
                .putExtra("device", new BluetoothDeviceSHWC("ECG-7", ecg.getAddress())).putExtra("device_bind_id", "12"));
        a.findViewById(R.id.activity_xz_manage_measure_start).performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(a, "isStart"));

        // The request shows up as a started PermissionActivity; the grant is made first, and
        // onRequestPermissionsResult then delivers the answer through that activity.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(UtilsWithPermission.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Robolectric.buildActivity(UtilsWithPermission.PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, new String[0], new int[0]);
        a.findViewById(R.id.activity_xz_manage_measure_start).performClick();
        // A second tap, now with the permissions granted, sets isStart to true.
        assertTrue(ReflectionHelpers.<Boolean>getField(a, "isStart"));
    }
}
