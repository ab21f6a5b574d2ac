/*
 * Drives the report's record list from ActivityMain: a report id is typed into the code field and
 * the report button is clicked. Each test starts a StubServer seeded from SEED and signs user 1 in
 * before building the activity. Queries finish asynchronously, so results are polled with
 * TestEnv.await instead of being read right after the click. The tests cover listing and row
 * contents, opening a record page for result, an empty report, a missing id, readings that are not
 * whole numbers, a failed load with reload, and pull-to-refresh.
 */
package com.brarivik.paxz.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brarivik.paxz.R;
import com.brarivik.paxz.TestEnv;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUEmptyLayout;
import com.brarivik.paxz.widget.HaiWaiULoadFailLayout;
import com.brarivik.paxz.widget.HaiWaiULoadingListView;
import com.brarivik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import static com.brarivik.paxz.TestEnv.await;
import static com.brarivik.paxz.TestEnv.idle;
import static com.brarivik.paxz.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report's record list, opened from ActivityMain, against the in-process backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XyReportRecordListTest {

    /**
     * Report 7's range holds records 1 and 2, while record 3 falls after the range ends, so report
     * 7 lists two rows. Report 8's range holds no records. Report 9's range holds only record 4,
     * whose diastolic value is not a whole number.
     */
    private static final String SEED = "{\"xyReports\":["
            + "{\"id\":7,\"userId\":1,\"startDate\":\"2024-05-01 00:00:00\",\"endDate\":\"2024-05-07 23:59:59\"},"
            + "{\"id\":8,\"userId\":1,\"startDate\":\"2024-06-01 00:00:00\",\"endDate\":\"2024-06-07 23:59:59\"},"
            + "{\"id\":9,\"userId\":1,\"startDate\":\"2024-07-01 00:00:00\",\"endDate\":\"2024-07-07 23:59:59\"}],"
            + "\"xyRecords\":["
            + "{\"id\":1,\"userId\":1,\"ssyResult\":\"118\",\"szyResult\":\"76\",\"xlResult\":\"68\",\"measureTime\":\"2024-05-02 08:30:00\"},"
            + "{\"id\":2,\"userId\":1,\"ssyResult\":\"145\",\"szyResult\":\"92\",\"xlResult\":\"80\",\"measureTime\":\"2024-05-06 07:45:00\"},"
            + "{\"id\":3,\"userId\":1,\"ssyResult\":\"121\",\"szyResult\":\"79\",\"xlResult\":\"70\",\"measureTime\":\"2024-05-10 09:00:00\"},"
            + "{\"id\":4,\"userId\":1,\"ssyResult\":\"118\",\"szyResult\":\"76.5\",\"xlResult\":\"70\",\"measureTime\":\"2024-07-02 09:00:00\",\"xyStandardName\":\"正常\"}]}";

    private StubServer server;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        // A new server is seeded for every test, so records inserted by one test never reach
        // another. The sign-in happens before ActivityMain is built.
        server = TestEnv.start(new StubServer(SEED, 0));
        TestEnv.signIn("1", "13800000001");
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @After
    public void tearDown() {
        // The failure test replaces this field with a restarted server, so this stops whichever
        // server is current.
        server.stop();
    }

    /**
     * idle() runs the looper so the click handler and the fragment transaction complete. The
     * server's answer can still arrive later, which is why callers await afterwards.
     */
    private void openReport(String code) {
        ((EditText) main.findViewById(R.id.et_main_code)).setText(code);
        main.findViewById(R.id.btn_main_xy_report).performClick();
        idle();
    }

    private HaiWaiULoadingListView list() {
        return main.findViewById(R.id.fragment_xy_report_record_list_lv);
    }

    /**
     * Returns -1 while no adapter is set, so "not loaded yet" differs from an empty list (0) when
     * awaiting.
     */
    private int rows() {
        ListAdapter adapter = list().getAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }

    @Test
    public void reportListsItsRecordsWithItsDatesAndARowOpensTheRecordPage() throws Exception {
        openReport("7");
        await("listed", () -> rows() == 2);
        assertEquals("2024年05月01日", text(main, R.id.fragment_xy_report_record_list_start_date_tv));
        assertEquals("2024年05月07日", text(main, R.id.fragment_xy_report_record_list_end_date_tv));
        // Row 0 is record 2, the later of the two records in range, so the list is newest first.
        // The row is built through getView with no recycled view.
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("145 / 92", text(row, R.id.tv_xy_info));
        assertEquals("高血压", text(row, R.id.tv_status));
        assertEquals("80", text(row, R.id.tv_xl_info));
        // The measurement time is shown without its seconds.
        assertEquals("2024-05-06 07:45", text(row, R.id.tv_time));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_xy_report_record_list_load_fail_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_xy_report_record_list_empty_layout).getVisibility());

        // The row's item click starts the record page for a result rather than as a plain
        // activity.
        list().performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode & 0xffff); // the support library adds the fragment index above 16 bits
        String url = started.intent.getStringExtra("url");
        // recordId comes from the clicked row, and seeUserId comes from the signed-in user.
        assertEquals(WebHttpRequest.HTTP_BASE_URL + "/mobile/user/xy/record/queryMobileUserFriendXyRecordResultMV.do?recordId=2&seeUserId=1", url);
        // Building ActivityWeb from the captured intent checks that the page loads exactly the URL
        // passed in its "url" extra.
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, started.intent).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.activity_web_wv)).getLastLoadedUrl());
    }

    @Test
    public void emptyReportShowsTheEmptyLayoutAndNoReportIdClosesTheList() throws Exception {
        openReport("8");
        HaiWaiUEmptyLayout empty = main.findViewById(R.id.fragment_xy_report_record_list_empty_layout);
        // Report 8 has no records, so the query succeeds and the empty layout appears instead of
        // rows.
        await("empty", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows());
        // Child 1 of the empty layout is its message text view.
        assertEquals("暂无血压记录", ((TextView) empty.getChildAt(1)).getText().toString());

        // Back pops the list fragment, so the next open starts from the main screen.
        main.onBackPressed();
        idle();
        // With no id, no query is sent. The toast appears and no list fragment is added, which is
        // why the fragment lookup returns null.
        openReport("");
        assertEquals("缺少报告信息", ShadowToast.getTextOfLatestToast());
        assertNull(main.findFragmentByTag(FragmentXyReportRecordList.TAG));
    }

    @Test
    public void aReadingThatIsNoWholeNumberIsShownAsItCame() throws Exception {
        openReport("9");
        await("listed", () -> rows() == 1);
        // Both values appear exactly as stored, so a reading such as 76.5 is neither rounded nor
        // truncated.
        assertEquals("118 / 76.5", text(list().getAdapter().getView(0, null, list()), R.id.tv_xy_info));
    }

    @Test
    public void failingServerShowsTheFailLayoutAndReloadQueriesAgain() throws Exception {
        // The server is stopped before the list opens, so the first query fails.
        server.stop();
        openReport("7");
        HaiWaiULoadFailLayout fail = main.findViewById(R.id.fragment_xy_report_record_list_load_fail_layout);
        // Child 2 of the fail layout is the reload control and child 1 is its message. The await
        // waits on the reload control because it becomes visible once the failure is handled.
        View reload = fail.getChildAt(2);
        await("failed", () -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals("请检查网络状态", ((TextView) fail.getChildAt(1)).getText().toString());

        // Reassigning the field lets tearDown stop the new server. The seed is the same, so reload
        // finds the same two records.
        server = TestEnv.start(new StubServer(SEED, 0));
        reload.performClick();
        await("listed", () -> rows() == 2);
        assertEquals(View.GONE, fail.getVisibility());
    }

    @Test
    public void pullingTheListDownRefreshesIt() throws Exception {
        openReport("7");
        await("listed", () -> rows() == 2);
        // This record is measured later than the two already listed but still inside report 7's
        // range, so after a refresh it becomes row 0 and the count becomes 3.
        JSONObject record = JSON.parseObject("{\"userId\":1,\"ssyResult\":\"110\",\"szyResult\":\"70\",\"xlResult\":\"66\",\"measureTime\":\"2024-05-07 10:00:00\"}");
        server.insert("xyRecords", record);

        HaiWaiULoadingListView list = list();
        long t = SystemClock.uptimeMillis();
        // The gesture goes down near the top of the list, then moves 190 and then 390 pixels down,
        // which pulls the list past its top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        // While pulled, the list shows its header by raising its top padding.
        assertTrue(list.getPaddingTop() > 0);
        // Lifting the finger starts the refresh. Once the reload ends, the padding returns to 0.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
        await("refreshed", () -> rows() == 3);
        assertEquals(0, list.getPaddingTop());
        assertEquals("110 / 70", text(list.getAdapter().getView(0, null, list), R.id.tv_xy_info));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_xy_report_record_list_load_fail_layout).getVisibility());
    }
}
