/*
 * Tests BTDeviceListActivity's discovery list, saved-device list and bind check against a
 * StubServer that knows only the device name ECG-7. Discovery is driven by hand. found reports a
 * device, finishDiscovery stops the adapter and broadcasts the finished action, and tap lays out a
 * RecyclerView so its first row exists to click. Saved devices are written and read through
 * ToolsContext under the file and key that the activity's own tap also writes. An accepted tap
 * finishes the list and starts ActivityXinZhangMgr, or ActivityHeartLongCheck when the type is 1,
 * passing the bind id.
 */
package com.brarivik.paxz.view;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.brarivik.paxz.R;
import com.brarivik.paxz.TestEnv;
import com.brarivik.paxz.bluetooth.BluetoothDeviceBase;
import com.brarivik.paxz.bluetooth.BluetoothDeviceSHWC;
import com.brarivik.paxz.tools.ToolsContext;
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

import java.util.Collections;
import java.util.List;

import static com.brarivik.paxz.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BTDeviceListActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bluetoothOn();
        signIn("1", null);
        // Only ECG-7 is a known device, so Phone-X and ECG-8 are never listed.
        server = TestEnv.start(new StubServer("{\"devices\":[{\"id\":1,\"name\":\"ECG-7\"}]}", 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BTDeviceListActivity start(Intent intent) {
        return Robolectric.buildActivity(BTDeviceListActivity.class, intent).setup().get();
    }

    private void finishDiscovery() {
        // Stops the adapter's discovery, delivers the finished broadcast and idles so the list can
        // update.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
    }

    private void tap(BTDeviceListActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView creates child views only after measure and layout; without them
        // getChildAt(0) is null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
    }

    private String stored() {
        List<BluetoothDeviceBase> saved = ToolsContext.getDataList(app, "FILE_NAME_BLUETOOTH", "KEY_CONNECTED_BLUETOOTH", BluetoothDeviceBase.class);
        // Gives "count name address" of the saved list, so one string checks that exactly one
        // device was saved and which one.
        return saved.size() + " " + saved.get(0).getDeviceName() + " " + saved.get(0).getDeviceAddress();
    }

    @Test
    public void searchListsTheRecognisedDeviceAndItsTapBindsItAndOpensTheEcgScreen() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.btn_main_bt_device_ecg).performClick();
        BTDeviceListActivity activity = start(shadowOf(main).getNextStartedActivity());
        await("search", BluetoothAdapter.getDefaultAdapter()::isDiscovering);
        found(device("00:11:22:33:44:01", "Phone-X"));
        // Of the two found devices only ECG-7 is known to the server, so the list has one row.
        found(device("00:11:22:33:44:02", "ECG-7"));
        finishDiscovery();
        RecyclerView list = activity.findViewById(R.id.rv_device);
        await("listed", () -> list.getAdapter().getItemCount() == 1);

        tap(activity, R.id.rv_device);
        // The tap saves exactly the tapped device as the single entry.
        assertEquals("1 ECG-7 00:11:22:33:44:02", stored());
        await("finished", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityXinZhangMgr.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("device_bind_id"));
        assertEquals("ECG-7", ((BluetoothDeviceBase) next.getParcelableExtra("device")).getDeviceName());
    }

    @Test
    public void aSavedDevicesTapFindsItAgainAndOpensTheLongTermScreen() throws Exception {
        ToolsContext.setDataList(app, "FILE_NAME_BLUETOOTH", "KEY_CONNECTED_BLUETOOTH",
                Collections.singletonList(new BluetoothDeviceSHWC("ECG-7", "00:11:22:33:44:02")));
        BTDeviceListActivity activity = start(new Intent(app, BTDeviceListActivity.class).putExtra("type", 1));
        // Sleeping 1200 ms and idling lets any delayed search start before the adapter is checked.
        Thread.sleep(1200);
        idle();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering()); // a saved device: no search of its own

        tap(activity, R.id.rv_device_connected);
        // Tapping the saved row looks for it again; reporting it found lets the activity finish
        // and hand over.
        found(device("00:11:22:33:44:02", "ECG-7"));
        await("finished", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityHeartLongCheck.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("device_bind_id"));

        ActivityHeartLongCheck longCheck = Robolectric.buildActivity(ActivityHeartLongCheck.class, next).setup().get();
        assertEquals("绑定编号：1", text(longCheck, R.id.tv_heart_long_bind_id));
        ((HaiWaiUAppTitleView) longCheck.findViewById(R.id.paxz_app_title)).getRightBtn().performClick();
        // The title's right button opens SingleDescActivity with the long-term type.
        assertEquals(SingleDescActivity.TYPE_LONG_TIME, shadowOf(longCheck).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void aBindPastItsServiceEndIsRefusedWithItsMessage() throws Exception {
        // Bind 5 for ECG-7 has an expireTime long past, so the hand-over is refused with that
        // device's message and the list stays open.
        server.list("deviceBinds").add(JSON.parseObject("{\"id\":5,\"userId\":1,\"deviceName\":\"ECG-7\",\"expireTime\":\"2020-01-01 00:00:00\"}"));
        ToolsContext.setDataList(app, "FILE_NAME_BLUETOOTH", "KEY_CONNECTED_BLUETOOTH",
                Collections.singletonList(new BluetoothDeviceSHWC("ECG-7", "00:11:22:33:44:02")));
        BTDeviceListActivity activity = start(new Intent(app, BTDeviceListActivity.class));
        tap(activity, R.id.rv_device_connected);
        found(device("00:11:22:33:44:02", "ECG-7"));
        await("refused", () -> "设备 ECG-7 的服务已到期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noDeviceAndNoRecognisedDeviceAreToldApart() throws Exception {
        BTDeviceListActivity activity = start(new Intent(app, BTDeviceListActivity.class));
        await("search", BluetoothAdapter.getDefaultAdapter()::isDiscovering);
        finishDiscovery();
        // A search that finds nothing gives device_undetected, while a search that finds only
        // unknown devices gives device_unidentified, and the list stays empty.
        assertEquals(app.getString(R.string.device_undetected), ShadowToast.getTextOfLatestToast());

        ((HaiWaiUAppTitleView) activity.findViewById(R.id.paxz_app_title)).getRightBtn().performClick();
        // The title's right button starts a new search.
        await("search", BluetoothAdapter.getDefaultAdapter()::isDiscovering);
        found(device("00:11:22:33:44:03", "ECG-8"));
        finishDiscovery();
        await("told", () -> app.getString(R.string.device_unidentified).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_device)).getAdapter().getItemCount());
    }
}
