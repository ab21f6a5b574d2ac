/*
 * Drives the fetal-heart screen from end to end under Robolectric. Each test seeds a stub server
 * with records, devices and terms, signs a user in and opens the screen through the main
 * activity's button. It then checks the three tabs, the history pages, the mine page and the
 * screens they start. The history route is wrapped so each request is counted. Fetched data
 * arrives off the main thread, so assertions on it wait in await loops.
 */
package com.taltavel.doppler.v2;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brarivik.lxhk.R;
import com.alibaba.fastjson.JSONArray;
import com.brarivik.paxz.TestEnv;
import com.brarivik.paxz.view.ActivityMain;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.stubserver.StubServer;
import com.brarivik.stubserver.TxRoutes;
import com.taltavel.doppler.bean.TxListBean;
import com.taltavel.doppler.v2.mine.DeviceActivity;
import com.taltavel.doppler.v2.mine.FeedbackActivity;
import com.taltavel.doppler.v2.mine.ItemActivity;
import com.taltavel.doppler.v2.mine.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.brarivik.paxz.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TXMgrActivityTest {
    // Patient 101 (phone 13800000001 in res/raw/tx_basic_info.json): five records of kind 0; one of
    // kind 1 and one of another patient must not show.
    private static final String SEED = "{\"txRecords\":["
            + rec(1, 101, 0, 0, 1, 0) + "," + rec(2, 101, 0, 1, 1, 0) + "," + rec(3, 101, 0, 0, 1, 1) + ","
            + rec(4, 101, 0, 2, 0, 0) + "," + rec(5, 101, 0, 0, 0, 0) + "," + rec(6, 101, 1, 1, 1, 0) + ","
            + rec(7, 102, 0, 1, 1, 0) + "],\"txDevices\":[{\"patient_id\":101,\"dis_type\":0,"
            + "\"device_name\":\"FH-01\",\"device_sn\":\"SN1\",\"bind_time\":\"2026-11-20 10:00:00\"}],\"txTerms\":[{\"content\":\"条款一\"}]}";
    private StubServer server;
    /**
     * Incremented by the wrapped history route on each request, so a test can tell whether the
     * screen asked for history at all.
     */
    private final AtomicInteger historyCalls = new AtomicInteger();

    /**
     * The id is also spliced into the day of data_record_time, so each record gets its own time;
     * ids must stay one digit to keep a two-digit day. For patient 101 and kind 0, the results run
     * 0,1,0,2,0, and only ids 1 and 2 are diagnosed but unchecked.
     */
    private static String rec(int id, int patient, int type, int result, int diagnosis, int checked) {
        return "{\"id\":" + id + ",\"patient_id\":" + patient + ",\"dis_type\":" + type + ",\"data_record_result\":" + result
                + ",\"diagnosis_status\":" + diagnosis + ",\"patient_check_status\":" + checked
                + ",\"data_record_time\":\"2026-12-0" + id + " 09:00:00\"}";
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer(SEED, 0);
        // Wraps the history handler so each call is counted while the answer stays what
        // TxRoutes.history returns.
        StubServer.Route history = request -> {
            historyCalls.incrementAndGet();
            return TxRoutes.history(server, request);
        };
        server.route("/srm/mobile/history", history);
        TestEnv.start(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The history fragment holds one child fragment per page tab, each with its own tx_list. Index
     * 0 lists every record, 1 the normal ones and 2 the abnormal ones, as the tab texts checked
     * below show.
     */
    private static ListView page(Fragment history, int index) {
        return history.getChildFragmentManager().getFragments().get(index).getView().findViewById(R.id.tx_list);
    }

    /**
     * Opens the screen as a user would, by tapping the main activity's button. TXMgrActivity is
     * built from the intent that tap started, so any extras the main screen sets reach it.
     */
    private TXMgrActivity startFromMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(com.brarivik.paxz.R.id.btn_main_tx).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TXMgrActivity.class, intent).setup().get();
    }

    @Test
    public void tabsHistorySplitBadgeAndMessages() throws Exception {
        signIn("1", "13800000001");
        TXMgrActivity activity = startFromMain();
        HaiWaiUAppTitleView title = activity.findViewById(R.id.tx_main_title);
        TabLayout tabs = activity.findViewById(R.id.tx_tab);
        assertEquals("设备搜索", title.getTitleTV().getText().toString());
        String[] names = {"胎心", "历史", "我的"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(tabs.getTabAt(i).getCustomView(), R.id.tabTitle));
        }
        // 搜索 lists the names of the devices found.
        bluetoothOn();
        activity.findViewById(R.id.tx_heart_search).performClick();
        found(device("00:11:22:33:44:55", "FH-01"));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        RecyclerView devices = activity.findViewById(R.id.tx_heart_devices);
        assertEquals(1, devices.getAdapter().getItemCount());
        // The adapter is bound by hand so the row's text can be read without laying out the
        // RecyclerView.
        RecyclerView.ViewHolder row = devices.getAdapter().createViewHolder(devices, 0);
        devices.getAdapter().bindViewHolder(row, 0);
        assertEquals("FH-01", text(row.itemView, R.id.tv_name));
        assertEquals("搜索", text(activity.getWindow().getDecorView(), R.id.tx_heart_search));

        tabs.getTabAt(1).select();
        assertEquals("历史监测", title.getTitleTV().getText().toString());
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, title.getVisibility());

        List<Fragment> tabFragments = activity.getSupportFragmentManager().getFragments();
        Fragment history = tabFragments.get(1);
        View mine = tabFragments.get(2).getView();
        // History and the unread count come from server requests. The test waits until page 0
        // holds patient 101's five kind-0 records and the badge shows the two diagnosed, unchecked
        // ones.
        await("history", () -> page(history, 0).getAdapter().getCount() == 5 && "2".equals(text(mine, R.id.fragment_tx_mine_msg)));
        TabLayout pageTabs = history.getView().findViewById(R.id.fragment_tx_history_tab);
        assertEquals("正常判断", pageTabs.getTabAt(1).getText().toString());
        assertEquals("异常判断", pageTabs.getTabAt(2).getText().toString());
        ListView normal = page(history, 1), abnormal = page(history, 2);
        // Records 1, 3 and 5 have result 0 and count as normal. Records 2 and 4, with results 1
        // and 2, count as abnormal, so any non-zero result is abnormal.
        assertEquals(3, normal.getAdapter().getCount());
        assertEquals(2, abnormal.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(((TxListBean.ListData) abnormal.getAdapter().getItem(i)).data_record_result != 0);
            assertEquals("异常", text(abnormal.getAdapter().getView(i, null, abnormal), R.id.tx_item_result));
        }
        assertEquals("正常", text(normal.getAdapter().getView(0, null, normal), R.id.tx_item_result));

        // Gestation is shown as whole weeks and leftover days since a fixed start, counted to
        // today, so the expected text is computed at run time; 45 days gives 6周3天.
        long days = ChronoUnit.DAYS.between(LocalDate.of(2026, 6, 1), LocalDate.now());
        assertEquals("孕期:" + days / 7 + "周" + days % 7 + "天", text(mine, R.id.fragment_tx_mine_gestation));
        assertEquals("张三", text(mine, R.id.fragment_tx_mine_name));

        // 消息通知 hands over the two diagnosed, unread records.
        mine.findViewById(R.id.fragment_tx_mine_notice).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ArrayList<?> list = (ArrayList<?>) intent.getSerializableExtra("list");
        assertEquals(2, list.size());
        for (Object o : list) {
            TxListBean.ListData data = (TxListBean.ListData) o;
            assertTrue(data.diagnosis_status == 1 && data.patient_check_status == 0);
        }
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals(2, ((ListView) messages.findViewById(R.id.tx_list)).getAdapter().getCount());
        // Started without extras, the message screen has no list to show and falls back to its
        // empty text.
        MessageActivity none = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals("暂无消息通知", text(none.getWindow().getDecorView(), R.id.tx_list_text));

        mine.findViewById(R.id.fragment_tx_mine_device).performClick();
        Intent deviceIntent = shadowOf(activity).getNextStartedActivity();
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, deviceIntent).setup().get();
        View root = device.getWindow().getDecorView();
        // The device page fetches the user's bound devices, so the test waits for the seeded
        // device's name to appear.
        await("device", () -> text(root, R.id.tx_list_text).contains("FH-01"));
    }

    @Test
    public void feedbackIsSentAndTermsShown() throws Exception {
        signIn("1", "13800000001");
        TXMgrActivity activity = startFromMain();
        View mine = activity.getSupportFragmentManager().getFragments().get(2).getView();
        mine.findViewById(R.id.fragment_tx_mine_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View submit = feedback.findViewById(R.id.tx_feedback_submit);
        // An empty submit is refused with a toast and sends nothing, which the single stored
        // feedback below confirms.
        submit.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.tx_feedback_text)).setText("很好用");
        submit.performClick();
        // The send is asynchronous; the activity finishing marks that the server has answered.
        await("feedback", feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.list("txFeedbacks").size());
        assertEquals("13800000001", server.list("txFeedbacks").getJSONObject(0).getString("phone"));
        assertEquals("很好用", server.list("txFeedbacks").getJSONObject(0).getString("content"));

        mine.findViewById(R.id.fragment_tx_mine_term).performClick();
        ItemActivity terms = Robolectric.buildActivity(ItemActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        await("terms", () -> "条款一".equals(text(terms, R.id.tx_list_text)));
    }

    @Test
    public void aHistoryViewMadeAgainShowsTheRecordsInItsPages() throws Exception {
        signIn("1", "13800000001");
        // The seeded records are copied and the collection is emptied in place, so the first fetch
        // finds nothing. addAll later puts them back into the same collection.
        JSONArray records = server.list("txRecords");
        JSONArray seeded = (JSONArray) records.clone();
        records.clear();
        TXMgrActivity activity = startFromMain();
        Fragment history = activity.getSupportFragmentManager().getFragments().get(1);
        // A non-null allList shows that the first, empty fetch has finished before the records are
        // restored.
        await("fetched", () -> ReflectionHelpers.getField(history, "allList") != null);
        records.addAll(seeded);
        // Detaching and then attaching rebuilds the fragment's view while the fragment itself
        // lives on. Five rows can then only come from a fetch made for the rebuilt view, and the
        // empty text must be hidden again.
        activity.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        await("shown", () -> page(history, 0).getAdapter().getCount() == 5
                && ((View) page(history, 0).getParent()).findViewById(R.id.tx_list_text).getVisibility() == View.GONE);
    }

    @Test
    public void noUserOrAPhoneWithoutBasicInfoFetchesNothing() throws Exception {
        startFromMain(); // no user signed in
        signIn("1", "13900000000");
        TXMgrActivity activity = startFromMain();
        // The sleep gives any background request time to reach the server. Across both starts, the
        // count must stay at zero.
        Thread.sleep(200);
        idle();
        assertEquals(0, historyCalls.get());
        View mine = activity.getSupportFragmentManager().getFragments().get(2).getView();
        assertEquals("", text(mine, R.id.fragment_tx_mine_gestation));
        Fragment history = activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(View.VISIBLE, history.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.tx_list_text).getVisibility());
    }
}
