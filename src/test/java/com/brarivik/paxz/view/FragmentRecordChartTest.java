/*
 * Checks the blood-pressure and blood-oxygen record pages opened from ActivityMain: the
 * statistics, the line chart for each period tab, the record list for each period and the row tap.
 * The StubServer holds four readings of each kind for user 1, one blood-pressure reading for user
 * 2 and nothing for user 3. The tests pick a user by signing in inside open. AsyncTasks run on the
 * calling thread, so a page's data is in place once the main looper idles. tapTab and swipeTo both
 * idle after changing the period, and list finds a child page by its period code, such as d or
 * mon.
 */
package com.brarivik.paxz.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.TestEnv;
import com.brarivik.stubserver.StubServer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static com.brarivik.paxz.TestEnv.idle;
import static com.brarivik.paxz.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentRecordChartTest {

    // User 1 has readings across days; user 2 one blood-pressure reading of its own; user 3 none.
    private static final String SEED = ("{'xyRecords': ["
            + "{'id': 1, 'userId': 1, 'ssyResult': '120', 'szyResult': '80', 'xlResult': '70', 'measureTime': '2024-05-01 08:00:00'},"
            + "{'id': 2, 'userId': 1, 'ssyResult': '140', 'szyResult': '90', 'xlResult': '80', 'measureTime': '2024-05-06 09:00:00'},"
            + "{'id': 3, 'userId': 1, 'ssyResult': '110', 'szyResult': '70', 'xlResult': '60', 'measureTime': '2024-05-10 08:00:00'},"
            + "{'id': 4, 'userId': 1, 'ssyResult': '130', 'szyResult': '85', 'xlResult': '75', 'measureTime': '2024-05-10 20:00:00'},"
            + "{'id': 5, 'userId': 2, 'ssyResult': '200', 'szyResult': '120', 'xlResult': '99', 'measureTime': '2024-05-10 10:00:00'}],"
            + "'xueyangRecords': ["
            + "{'id': 1, 'userId': 1, 'blooddata': '97', 'bpm': '72', 'uploadtime': '2024-05-01 08:00:00'},"
            + "{'id': 2, 'userId': 1, 'blooddata': '93', 'bpm': '80', 'uploadtime': '2024-05-06 09:00:00'},"
            + "{'id': 3, 'userId': 1, 'blooddata': '89', 'bpm': '88', 'uploadtime': '2024-05-10 08:00:00'},"
            + "{'id': 4, 'userId': 1, 'blooddata': '96', 'bpm': '70', 'uploadtime': '2024-05-10 20:00:00'}]}").replace('\'', '"');

    private StubServer server;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start(new StubServer(SEED, 0));
        // Each request runs as it is started; its result reaches the fragment when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View open(String userId, int entryId, String tag) {
        TestEnv.signIn(userId, "13800000001");
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(entryId).performClick();
        idle();
        idle();
        // The fragment is found by its TAG, and its own root view is returned, so later lookups
        // stay within that page.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void tapTab(View page, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Tabs are found by their visible text inside the magic indicator, and the first match is
        // clicked.
        page.findViewById(R.id.magic_indicator).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** A swipe ends as a page selection of the pager. */
    private static void swipeTo(View page, int index) {
        ((ViewPager) page.findViewById(R.id.fragment_xy_record_vp)).setCurrentItem(index);
        idle();
    }

    private ListView list(String tag, String period) {
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag(tag).getChildFragmentManager().getFragments()) {
            // Child pages are one of two list types, whose period fields have different names; any
            // other type would fail the cast.
            String type = page instanceof FragmentXyRecordList ? ((FragmentXyRecordList) page).dateType : ((FragmentXueYangRecordList) page).dataType;
            if (period.equals(type)) {
                return page.getView().findViewById(R.id.lv_record_list);
            }
        }
        throw new AssertionError("no page " + period);
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row for that position.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void bloodPressureShowsStatisticsChartPerTabAndRows() {
        View page = open("1", R.id.btn_main_xy_record, FragmentXyRecord.TAG);
        // Max is record 2 (140/90/80) and min is record 3 (110/70/60); the averages over four are
        // 125, 81.25 and 71.25, shown as 125/81 and 71. User 2's 200/120 reading is not counted.
        assertEquals("140/90 mmHg\n80 bpm", text(page, R.id.tv_high_value));
        assertEquals("110/70 mmHg\n60 bpm", text(page, R.id.tv_low_value));
        assertEquals("125/81 mmHg\n71 bpm", text(page, R.id.tv_avg_value));

        // 天: the two readings of the newest record's last day, one line per value.
        LineChart chart = page.findViewById(R.id.linechart);
        List<ILineDataSet> sets = chart.getData().getDataSets();
        assertEquals("舒张压 收缩压 心率", sets.get(0).getLabel() + " " + sets.get(1).getLabel() + " " + sets.get(2).getLabel());
        // The day tab holds only the newest reading's day, records 3 and 4, so there are two
        // entries and the second diastolic is 85.
        assertEquals(2, sets.get(0).getEntryCount());
        assertEquals(85f, sets.get(0).getEntryForIndex(1).getY(), 0);
        ValueFormatter x = chart.getXAxis().getValueFormatter();
        // Index 2 lies past the two points and formats as an empty label.
        assertEquals("05-10 08:00 05-10 20:00 ", x.getFormattedValue(0) + " " + x.getFormattedValue(1) + " " + x.getFormattedValue(2));

        // 周 replaces the lines with the last 7 days' readings.
        tapTab(page, "周");
        sets = chart.getData().getDataSets();
        assertEquals(3, sets.size());
        // The week holds the readings within seven days of the newest, records 2 to 4, so it
        // starts with systolic 140.
        assertEquals(3, sets.get(1).getEntryCount());
        assertEquals(140f, sets.get(1).getEntryForIndex(0).getY(), 0);
        assertEquals("05-06 09:00", chart.getXAxis().getValueFormatter().getFormattedValue(0));
        // A swipe to 月 reloads the chart too.
        swipeTo(page, 2);
        // The month holds all four readings.
        assertEquals(4, chart.getData().getDataSets().get(1).getEntryCount());

        ListView day = list(FragmentXyRecord.TAG, "d");
        assertEquals(2, day.getAdapter().getCount());
        assertEquals(4, list(FragmentXyRecord.TAG, "mon").getAdapter().getCount());
        // Row 0 of the day list is the newest reading, record 4.
        assertEquals("130 / 85", row(day, 0, R.id.tv_xy_info));
        day.performItemClick(day.getAdapter().getView(0, null, day), 0, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        // Tapping it opens ActivityWeb on record 4 as seen by user 1.
        assertTrue(web.getStringExtra("url").endsWith("queryMobileUserFriendXyRecordResultMV.do?recordId=4&seeUserId=1"));
        // Back closes the page, not the start screen.
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(FragmentXyRecord.TAG));
        assertFalse(main.isFinishing());
    }

    @Test
    public void bloodOxygenShowsStatisticsChartPerTabAndRows() {
        View page = open("1", R.id.btn_main_xueyang_record, FragmentXueYangRecord.TAG);
        // Oxygen max 97 is paired with its 72 bpm and min 89 with 88 bpm; the averages 93.75 and
        // 77.5 are shown rounded to 94 and 78.
        assertEquals("97 %\n72 bpm", text(page, R.id.tv_high_value));
        assertEquals("89 %\n88 bpm", text(page, R.id.tv_low_value));
        assertEquals("94 %\n78 bpm", text(page, R.id.tv_avg_value));

        LineChart chart = page.findViewById(R.id.linechart);
        ILineDataSet set = chart.getData().getDataSets().get(0);
        assertEquals("血氧值", set.getLabel());
        // The day tab has records 3 and 4, the second at 96.
        assertEquals(2, set.getEntryCount());
        assertEquals(96f, set.getEntryForIndex(1).getY(), 0);
        // These axis labels carry the year, unlike the blood-pressure chart's labels.
        assertEquals("2024-05-10 08:00", chart.getXAxis().getValueFormatter().getFormattedValue(0));

        tapTab(page, "月");
        assertEquals(1, chart.getData().getDataSets().size());
        assertEquals(4, chart.getData().getDataSets().get(0).getEntryCount());
        assertEquals(97f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0);
        swipeTo(page, 0);
        assertEquals(2, chart.getData().getDataSets().get(0).getEntryCount());

        // Newest first, each with its grade.
        ListView month = list(FragmentXueYangRecord.TAG, "mon");
        assertEquals(4, month.getAdapter().getCount());
        assertEquals("正常 96 70 2024-05-10 20:00", row(month, 0, R.id.tv_status) + " " + row(month, 0, R.id.tv_xueyang_info)
                + " " + row(month, 0, R.id.tv_bpm_info) + " " + row(month, 0, R.id.tv_time));
        // Newest first, row 1 is record 3 at 89, graded 低, and row 2 is record 2 at 93, graded 偏低.
        assertEquals("低 偏低", row(month, 1, R.id.tv_status) + " " + row(month, 2, R.id.tv_status));
        assertEquals(2, list(FragmentXueYangRecord.TAG, "d").getAdapter().getCount());
    }

    @Test
    public void withoutRecordsTheChartsKeepNoDataAndOxygenStatisticsShowDashes() {
        View page = open("3", R.id.btn_main_xy_record, FragmentXyRecord.TAG);
        LineChart chart = page.findViewById(R.id.linechart);
        // With no readings the chart gets no data and keeps its no-data text.
        assertNull(chart.getData());
        assertEquals("暂无数据", chart.getNoDataText());
        tapTab(page, "月");
        assertNull(chart.getData());
        // An empty blood-pressure average is a blank string, while the oxygen page shows a dash in
        // each statistic.
        assertEquals("", text(page, R.id.tv_avg_value));
        // The day list's empty-state view is shown.
        assertEquals(View.VISIBLE, ((View) list(FragmentXyRecord.TAG, "d").getParent()).findViewById(R.id.tv_record_list_empty).getVisibility());

        page = open("3", R.id.btn_main_xueyang_record, FragmentXueYangRecord.TAG);
        assertEquals("- - -", text(page, R.id.tv_high_value) + " " + text(page, R.id.tv_low_value) + " " + text(page, R.id.tv_avg_value));
        tapTab(page, "周");
        assertNull(((LineChart) page.findViewById(R.id.linechart)).getData());
    }
}
