/*
 * Runs the automatic blood-pressure measurement in ActivityXyManage against shadowed Bluetooth and
 * a StubServer seeded with two registered meters and one record. Each test signs user 1 in, turns
 * Bluetooth on, and opens the activity, optionally marking the guide as already seen. findMeter
 * clicks start, reports a discovered device and waits for the toast from the server's device
 * check. Data frames then arrive over the classic SPP input stream or as BLE characteristic
 * notifications: P frames move the pressure ring, an R frame with systolic, diastolic and pulse
 * uploads a record and opens ActivityXyRecordDetail, and an E frame fails the session.
 */
package com.brarivik.paxz.view.xy;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.brarivik.paxz.R;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.view.ActivityMain;
import com.brarivik.paxz.view.FragmentFunctionTipGuide;
import com.brarivik.paxz.view.FragmentXyMeasureAuto;
import com.brarivik.paxz.view.FragmentXyRecord;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.UUID;

import static com.brarivik.paxz.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The automatic measurement through ActivityXyManage, the shadowed Bluetooth stack and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XyMeasureAutoTest {

    /**
     * The second meter has no mac, yet the BLE test accepts a device with that name at an address
     * not listed here. BP88A-9999 matches neither entry and is rejected. The single record makes
     * the record button read "(1)" on entry.
     */
    private static final String SEED = "{\"xyDevices\": [{\"name\": \"BP88A-0001\", \"mac\": \"00:11:22:33:44:55\", \"type\": \"XYJ\"},"
            + " {\"name\": \"RPB9804-0001\", \"type\": \"XYJ\"}],"
            + " \"xyRecords\": [{\"id\": 1, \"userId\": 1, \"ssyResult\": \"118\", \"szyResult\": \"76\", \"xlResult\": \"68\", \"measureTime\": \"2024-05-02 08:30:00\"}]}";

    private StubServer server;
    private Application app;
    private ActivityXyManage xy;

    @Before
    public void setUp() throws Exception {
        server = start(new StubServer(SEED, 0));
        app = RuntimeEnvironment.getApplication();
        signIn("1", "13800000001");
        bluetoothOn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * When guideSeen is true, the preference is written before the activity is built, so the
     * first-entry guide is skipped. The await waits for the record count to load into the record
     * button's label, so the start control is ready before the test uses it.
     */
    private void open(Intent intent, boolean guideSeen) throws InterruptedException {
        if (guideSeen) {
            ToolsContext.saveKeyAndValue(app, "FILE_NAME_SYS", "AUTO_SHOW_XY_MEASURE_GUIDE", "SHOW");
        }
        xy = Robolectric.buildActivity(ActivityXyManage.class, intent).setup().get();
        await("records counted", () -> text(xy, R.id.activity_xy_manage_record_btn).startsWith("血压记录("));
    }

    /**
     * String.valueOf turns a null description into "null". Because of this, the later check for ""
     * means the ring's description was explicitly set to empty.
     */
    private String ring() {
        return String.valueOf(xy.findViewById(R.id.fragment_xy_measure_auto_round_loading_pb).getContentDescription());
    }

    /**
     * The device type set here decides whether the app connects over classic SPP or over BLE GATT.
     */
    private static BluetoothDevice meter(String address, String name, int type) {
        BluetoothDevice meter = device(address, name);
        shadowOf(meter).setType(type);
        return meter;
    }

    /** The start control, then a search that finds the meter, then the backend's check. */
    private void findMeter(BluetoothDevice meter) throws InterruptedException {
        View start = xy.findViewById(R.id.fragment_xy_measure_auto_start_measure_iv);
        // The toast is cleared so the await below waits for the device check's own toast and not
        // for an earlier one.
        ShadowToast.reset();
        start.performClick();
        // Start stays disabled for the whole search and measurement. Later assertions check that
        // it is enabled again after a result or a rejection.
        assertFalse(start.isEnabled());
        found(meter);
        await("checked", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    private Intent nextStarted() {
        // Each call consumes one started intent, and it returns null until the detail page has
        // been started.
        return shadowOf(xy).getNextStartedActivity();
    }

    @Test
    public void classicMeterMeasuresUploadsAndOpensTheRecord() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.btn_main_xy_measure).performClick();
        // The intent comes from the main screen's measure button, so this test also covers how the
        // screen is entered.
        open(shadowOf(main).getNextStartedActivity(), true);
        assertEquals("血压记录(1)", text(xy, R.id.activity_xy_manage_record_btn));

        BluetoothDevice meter = meter("00:11:22:33:44:55", "BP88A-0001", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        findMeter(meter);
        assertEquals("设备验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(xy.getString(R.string.fragment_xy_measure_bt_state_online), text(xy, R.id.fragment_xy_measure_auto_bt_subtitle_tv));

        // Closing is refused while the meter is connected.
        xy.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertEquals("血压测量中，请等待测量结束后退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(xy.isFinishing());

        // Bytes written to the feeder become the input stream that the app reads from the meter's
        // socket.
        OutputStream feeder = spp(meter).getInputStreamFeeder();
        // The second frame comes in two parts and ends with CR LF.
        feeder.write("P90\nP1".getBytes());
        // The partial "P1" is held until "20\r\n" completes it, so the ring goes from 90 to 120
        // without ever showing 1.
        await("pressure 90", () -> "90".equals(ring()));
        feeder.write("20\r\n".getBytes());
        await("pressure 120", () -> "120".equals(ring()));
        feeder.write("R128,84,72\n".getBytes());
        feeder.flush();
        // A one-element array lets the await lambda store the intent it finds, because the lambda
        // can only capture effectively final variables.
        Intent[] detail = new Intent[1];
        await("detail opened", () -> (detail[0] = nextStarted()) != null);
        assertEquals(ActivityXyRecordDetail.class.getName(), detail[0].getComponent().getClassName());

        JSONObject stored = server.byId("xyRecords", detail[0].getStringExtra("recordId"));
        // The new record gets id 2 because the seed already holds id 1.
        assertEquals("2", detail[0].getStringExtra("recordId"));
        assertEquals("1", stored.getString("userId"));
        assertEquals(128, stored.getIntValue("ssyResult"));
        assertEquals(84, stored.getIntValue("szyResult"));
        assertEquals(72, stored.getIntValue("xlResult"));
        assertEquals("BP88A-0001", stored.getString("measureDevice"));
        assertEquals("正常高值", stored.getString("xyStandardName"));
        // After the upload, the record count is queried again and the start control is enabled
        // again.
        await("count updated", () -> "血压记录(2)".equals(text(xy, R.id.activity_xy_manage_record_btn)));
        assertTrue(xy.findViewById(R.id.fragment_xy_measure_auto_start_measure_iv).isEnabled());

        ActivityXyRecordDetail page = Robolectric.buildActivity(ActivityXyRecordDetail.class, detail[0]).setup().get();
        // The detail page loads the same record URL as the report list's row, built from the new
        // record id and the signed-in user.
        assertEquals(WebHttpRequest.HTTP_BASE_URL + "/mobile/user/xy/record/queryMobileUserFriendXyRecordResultMV.do?recordId=2&seeUserId=1",
                shadowOf((WebView) page.findViewById(R.id.activity_web_wv)).getLastLoadedUrl());

        xy.findViewById(R.id.activity_xy_manage_record_btn).performClick();
        idle();
        // The record button opens FragmentXyRecord for the signed-in user's id.
        assertEquals("1", ((FragmentXyRecord) xy.findFragmentByTag(FragmentXyRecord.TAG)).userId);

        // Idle again, the title bar's back button closes the screen.
        ((HaiWaiUAppTitleView) xy.findViewById(R.id.paxz_app_title)).getLeftBtn().performClick();
        idle();
        // Once the measurement is over, closing is no longer refused.
        assertTrue(xy.isFinishing());
    }

    /**
     * Calls the GATT callback directly as if the meter had sent a notification. The
     * characteristic's UUID is random, so the frame reaches the app whatever UUID the
     * characteristic carries. idle() runs the work the callback posts.
     */
    private static void notify(BluetoothGatt gatt, String frames) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, frames.getBytes());
        idle();
    }

    @Test
    public void bluetooth4MeterGoesThroughTheMeterSdk() throws Exception {
        open(new Intent(app, ActivityXyManage.class), true);
        BluetoothDevice meter = meter("00:11:22:33:44:66", "RPB9804-0001", BluetoothDevice.DEVICE_TYPE_LE);
        findMeter(meter);
        // Index 0 is this session's connection. Each session opens a new GATT connection, so the
        // second session below reads index 1.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        // The connection event must come first; frames are fed only after it.
        shadowOf(gatt).notifyConnection(meter.getAddress());
        notify(gatt, "P95\n");
        assertEquals("95", ring());
        notify(gatt, "R118,76,66\n");
        Intent[] detail = new Intent[1];
        await("detail opened", () -> (detail[0] = nextStarted()) != null);
        JSONObject stored = server.byId("xyRecords", detail[0].getStringExtra("recordId"));
        assertEquals("RPB9804-0001", stored.getString("measureDevice"));
        assertEquals(118, stored.getIntValue("ssyResult"));
        assertEquals(76, stored.getIntValue("szyResult"));
        // After a result, the GATT connection is closed and the ring is cleared.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("", ring());

        // A frame the meter's SDK cannot read ends the next session.
        findMeter(meter);
        gatt = shadowOf(meter).getBluetoothGatts().get(1);
        shadowOf(gatt).notifyConnection(meter.getAddress());
        // An E frame ends the session with a failure toast, closes the connection and uploads
        // nothing.
        notify(gatt, "E7\n");
        assertEquals("测量失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void noMeterOrARejectedMeterLetsTheUserSearchAgain() throws Exception {
        open(new Intent(app, ActivityXyManage.class), true);
        View start = xy.findViewById(R.id.fragment_xy_measure_auto_start_measure_iv);
        // Only a phone answers the search.
        start.performClick();
        // The discovered device is only a phone, so the search finds no meter.
        found(device("00:11:22:33:44:88", "Phone"));
        // The discovery-finished broadcast is what ends the search. Without it, no "no meter
        // found" toast appears and start stays disabled.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals("附近没有发现血压计设备", ShadowToast.getTextOfLatestToast());
        assertTrue(start.isEnabled());

        // The server rejects this meter, so the button label returns to its start text and nothing
        // is uploaded, leaving one record.
        findMeter(meter("00:11:22:33:44:77", "BP88A-9999", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        assertEquals("该设备不是本平台的血压计，无法测量", ShadowToast.getTextOfLatestToast());
        assertTrue(start.isEnabled());
        assertEquals("开始测量", text(xy, R.id.fragment_xy_measure_auto_start_measure_btn));
        assertEquals(1, server.list("xyRecords").size());

        // The next search finds the user's accepted meter and measures with it.
        BluetoothDevice accepted = meter("00:11:22:33:44:55", "BP88A-0001", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        findMeter(accepted);
        assertEquals("设备验证成功", ShadowToast.getTextOfLatestToast());
        // The result frame alone is enough; no pressure frames have to come first.
        spp(accepted).getInputStreamFeeder().write("R120,80,70\n".getBytes());
        // The new record gets id 2, as in the first test.
        await("stored", () -> server.list("xyRecords").size() == 2);
        assertEquals("BP88A-0001", server.byId("xyRecords", "2").getString("measureDevice"));
    }

    @Test
    public void aViewMadeAgainStillSearches() throws Exception {
        open(new Intent(app, ActivityXyManage.class), true);
        Fragment auto = xy.findFragmentByTag(FragmentXyMeasureAuto.TAG);
        // Detaching and attaching the same fragment rebuilds its view, so the start control found
        // below belongs to the new view and must still start a search.
        xy.getSupportFragmentManager().beginTransaction().detach(auto).commitNow();
        xy.getSupportFragmentManager().beginTransaction().attach(auto).commitNow();
        xy.findViewById(R.id.fragment_xy_measure_auto_start_measure_iv).performClick();
        assertEquals("正在搜索附近设备", text(xy, R.id.fragment_xy_measure_auto_start_measure_btn));
    }

    @Test
    public void theGuideShowsOnTheFirstEntryOnly() throws Exception {
        open(new Intent(app, ActivityXyManage.class), false);
        FragmentFunctionTipGuide guide = (FragmentFunctionTipGuide) xy.findFragmentByTag("FragmentFunctionTipGuide");
        assertNotNull(guide);
        ImageView image = (ImageView) ((ViewGroup) guide.getView()).getChildAt(0);
        // The guide has three steps, and each click on the image advances one step. The image must
        // come from guideImgArray at that step's index.
        for (int step = 0; step < 3; step++) {
            assertNotNull(xy.findFragmentByTag("FragmentFunctionTipGuide"));
            assertEquals(guide.guideImgArray[step], shadowOf(image.getDrawable()).getCreatedFromResId());
            image.performClick();
            idle();
        }
        // After the third step the guide removes itself and the measurement fragment is present.
        assertNull(xy.findFragmentByTag("FragmentFunctionTipGuide"));
        assertNotNull(xy.findFragmentByTag(FragmentXyMeasureAuto.TAG));

        // A new activity opened without marking the guide as seen still shows no guide, so
        // finishing the guide saved that flag.
        open(new Intent(app, ActivityXyManage.class), false);
        assertNull(xy.findFragmentByTag("FragmentFunctionTipGuide"));
    }
}
