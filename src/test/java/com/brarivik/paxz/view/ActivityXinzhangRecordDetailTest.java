/*
 * Checks ActivityXinzhangRecordDetail, reached from ActivityMain's record entry, against a
 * StubServer seeded with two records, their analyses and object-store files. setUp writes zipped
 * CSV files to a temporary folder, where every point holds its segment number. It then registers
 * them, with a minimal PDF, under ks3Files. Because each point holds its segment number, segment
 * can tell which part of the record the chart is showing. The tests read the summary and the AI
 * rows, step through segments with the before and after buttons, open the report in ActivityPDF,
 * share a PNG of the screen, and check the refusals for a missing or an unknown record number.
 */
package com.brarivik.paxz.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brarivik.paxz.R;
import com.brarivik.paxz.TestEnv;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.stubserver.StubServer;
import com.seeker.luckychart.charts.ECGChartView;
import com.seeker.luckychart.model.ECGPointValue;
import com.taltavel.doppler.util.KS3Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.brarivik.paxz.TestEnv.await;
import static com.brarivik.paxz.TestEnv.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityXinzhangRecordDetailTest {
    /**
     * Record 1's file prefix, which keys its CSV zips and its analysis; record 2 uses 'nofile',
     * for which no file is registered.
     */
    private static final String MD5 = "5d41402abc4b2a76b9719d911017c592";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;

    /** A 40-minute record, 100 points a second: file 1 holds segments 0..2, file 2 segment 3; each point's value is its segment. */
    @Before
    public void setUp() throws Exception {
        // The seed uses fastjson's lenient syntax, with unquoted keys and single quotes; it is
        // serialised again with toJSONString before it reaches the server. Record 1's start and
        // end are 40 minutes apart, and its analysis has non-zero counts for only the normal,
        // noisy and others series.
        JSONObject seed = JSON.parseObject("{xzRecords:[{id:1,userId:1,measureFileMd5:'" + MD5 + "',"
                + "measureStartTime:'2024-05-02 08:00:00',measureEndTime:'2024-05-02 08:40:00',avgXlResult:'72.6',maxXlResult:'110',minXlResult:'58.2'},"
                + "{id:2,userId:1,measureFileMd5:'nofile',measureStartTime:'2024-05-03 08:00:00',measureEndTime:'2024-05-03 08:01:00'}],"
                + "xzAnalyses:[{recordRemoteName:'" + MD5 + "',diagnosis_result:'窦性心律',af_diagnosis_detail:'未见房颤。',xl_diagnosis_result:'心律齐。',"
                + "normal_series:5,af_series:0,noisy_series:2,others_series:1,pdfurl:'/ks3/" + KS3Tools.mBucketname + "/r.pdf'},"
                + "{recordRemoteName:'nofile',avgXlResult:'80',maxXlResult:'90',minXlResult:'70',diagnosis_result:'正常',normal_series:1}],"
                + "ks3Files:[]}");
        // File 1 holds segments 0 to 2 (180000 lines) and file 2 holds segment 3. At 60000 points,
        // or 10 minutes at 100 a second, per segment, the two files cover the full 40 minutes.
        put(seed, MD5 + "_TOTAL_0001_FILTER.csv.zip", zip(MD5 + "_TOTAL_0001_FILTER.csv", 0, 3));
        put(seed, MD5 + "_TOTAL_0002_FILTER.csv.zip", zip(MD5 + "_TOTAL_0002_FILTER.csv", 3, 4));
        File pdf = tmp.newFile("r.pdf");
        try (PrintStream out = new PrintStream(pdf)) {
            // Only the PDF header and end marker, enough for a file served as r.pdf.
            out.print("%PDF-1.4\n%%EOF\n");
        }
        put(seed, "r.pdf", pdf);
        server = TestEnv.start(new StubServer(seed.toJSONString(), 0));
        TestEnv.signIn("1", "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void put(JSONObject seed, String key, File file) {
        // Registers a local file under the KS3 bucket and the given key, so the server can serve
        // its contents at that key.
        JSONObject object = new JSONObject();
        object.put("bucket", KS3Tools.mBucketname);
        object.put("key", key);
        object.put("path", file.getAbsolutePath());
        seed.getJSONArray("ks3Files").add(object);
    }

    private File zip(String entry, int fromSegment, int toSegment) throws Exception {
        // Writes one entry whose lines are the segment numbers, 60000 per segment from fromSegment
        // up to but not including toSegment.
        File file = tmp.newFile(entry + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            StringBuilder csv = new StringBuilder();
            for (int segment = fromSegment; segment < toSegment; segment++) {
                for (int i = 0; i < 60000; i++) csv.append(segment).append('\n');
            }
            zip.write(csv.toString().getBytes("UTF-8"));
        }
        return file;
    }

    /** ActivityMain's 心电记录 entry with the 编号 field, and the screen it opens. */
    private static ActivityXinzhangRecordDetail open(String code) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((EditText) main.findViewById(R.id.et_main_code)).setText(code);
        main.findViewById(R.id.btn_main_xz_record).performClick();
        // The record button starts an intent rather than showing the screen, so the detail
        // activity is built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityXinzhangRecordDetail.class, intent).setup().get();
    }

    /** The segment shown (each point holds its segment's number), or -1 when the chart is empty. */
    private static float segment(ECGChartView chart) {
        // Chart data is null until a segment loads; that case becomes an empty array and so -1.
        ECGPointValue[] points = chart.getChartData() == null ? new ECGPointValue[0] : chart.getChartData().getContainer().getValues();
        return points.length == 0 ? -1 : points[0].getCoorY();
    }

    @Test
    public void showsTheRecordItsAnalysisAndStepsThroughTheSegmentsToTheEnd() throws Exception {
        ActivityXinzhangRecordDetail a = open("1");
        ECGChartView chart = a.findViewById(R.id.ecgChart);
        LinearLayout aiRows = a.findViewById(R.id.ll_AI_result);
        // Three AI rows appear only once the analysis has loaded, and chart data only once the
        // first segment has.
        await("shown", () -> chart.getChartData() != null && aiRows.getChildCount() == 3);
        assertEquals("00:40:00", text(a, R.id.activity_xz_record_detail_measure_time));
        // 72.6 shows as 72bpm and 58.2 as 58bpm, so the fraction is dropped rather than rounded.
        assertEquals("72bpm", text(a, R.id.activity_xz_record_detail_measure_rate));
        assertEquals("110bpm", text(a, R.id.activity_xz_record_detail_measure_max_rate_l));
        assertEquals("58bpm", text(a, R.id.activity_xz_record_detail_measure_min_rate_l));
        assertEquals("窦性心律", text(a, R.id.activity_xz_record_detail_result));
        assertEquals("未见房颤。心律齐。", text(a, R.id.ecg_extra_content));
        // Rows for the non-zero counts only: 正常 5, 噪音 2, 存疑 1.
        assertEquals("噪音：", ((TextView) ((LinearLayout) aiRows.getChildAt(1)).getChildAt(0)).getText());
        // The chart holds one segment at a time: 60000 points, or 10 minutes.
        assertEquals(60000, chart.getChartData().getContainer().getValues().length);
        assertEquals(0f, segment(chart), 0);
        assertEquals("2024-05-02 08:00:00", text(a, R.id.tv_now));

        // The seek bar follows the chart, and the time shown follows the seek bar.
        chart.setProgress(0.5f);
        SeekBar seekBar = a.findViewById(R.id.seekbar);
        // Halfway through the first 10-minute segment is 5 minutes in, so the time shown moves 5
        // minutes past the start.
        assertEquals(seekBar.getMax() / 2, seekBar.getProgress());
        assertEquals("2024-05-02 08:05:00", text(a, R.id.tv_now));

        a.findViewById(R.id.rl_before).performClick();
        assertEquals("没有更早的记录了", ShadowToast.getTextOfLatestToast());

        // Three steps forward show segments 1, 2 and 3; the third is loaded from file 2.
        for (int next = 1; next <= 3; next++) {
            a.findViewById(R.id.rl_after).performClick();
            final float expected = next;
            await("shown", () -> segment(chart) == expected);
        }
        // Segment 3 begins 30 minutes after the record's start.
        assertEquals("2024-05-02 08:30:00", text(a, R.id.tv_now));
        // File 2 holds only the record's last 10 minutes: the step after it is the end.
        a.findViewById(R.id.rl_after).performClick();
        // The step past segment 3 empties the chart at once, with no wait.
        assertEquals(-1f, segment(chart), 0);
        a.findViewById(R.id.rl_after).performClick();
        assertEquals("没有更晚的记录了", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_before).performClick();
        // Stepping back from the end shows segment 3 again.
        await("shown", () -> segment(chart) == 3f);
    }

    @Test
    public void reportButtonOpensThePdfOrSaysThereIsNone() throws Exception {
        ActivityXinzhangRecordDetail a = open("1");
        LinearLayout aiRows = a.findViewById(R.id.ll_AI_result);
        await("shown", () -> aiRows.getChildCount() == 3);
        a.findViewById(R.id.tv_watch_report).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityPDF.class.getName(), intent.getComponent().getClassName());
        // The analysis's pdfurl is a path, joined to HTTP_BASE_URL.
        assertEquals(WebHttpRequest.HTTP_BASE_URL + "/ks3/" + KS3Tools.mBucketname + "/r.pdf", intent.getStringExtra("pdf_url"));
        ActivityPDF pdf = Robolectric.buildActivity(ActivityPDF.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((FrameLayout) pdf.findViewById(R.id.activity_pdf_content)).getChildAt(0);
        // The report is fetched from the object store and paged (plainly: its name where a page cannot be drawn).
        await("shown", () -> pager.getAdapter() != null);
        // The one-page PDF gives a pager with one page.
        assertEquals(1, pager.getAdapter().getCount());

        ActivityXinzhangRecordDetail none = open("2");
        LinearLayout rows = none.findViewById(R.id.ll_AI_result);
        await("shown", () -> rows.getChildCount() == 1);
        // Record 2 has no rate in its record, so the 80 comes from its analysis entry.
        assertEquals("80bpm", text(none, R.id.activity_xz_record_detail_measure_rate));
        none.findViewById(R.id.tv_watch_report).performClick();
        // Record 2's analysis has no pdfurl, so the button shows a toast instead of opening
        // ActivityPDF.
        assertEquals("暂无报告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheScreenAsPng() throws Exception {
        ActivityXinzhangRecordDetail a = open("1");
        LinearLayout aiRows = a.findViewById(R.id.ll_AI_result);
        await("shown", () -> aiRows.getChildCount() == 3);
        ((HaiWaiUAppTitleView) a.findViewById(R.id.paxz_app_title)).getRightBtn().performClick();
        // The started activity is a chooser, and its EXTRA_INTENT holds the send intent.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        byte[] head = new byte[4];
        try (InputStream in = a.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(4, in.read(head));
        }
        // The shared stream must begin with the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void missingOrUnknownRecord() throws Exception {
        // An empty code finishes the screen at once with the missing-record toast; code 99 has no
        // record on the server, so loading fails with a toast.
        assertTrue(open("").isFinishing());
        assertTrue(ShadowToast.showedToast("缺少记录信息"));
        open("99");
        await("shown", () -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
