/*
 * Shows one user's blood-oxygen history in three parts. A day/week/month tab strip drives a
 * ViewPager of list fragments, a line chart is reloaded for whichever page is selected, and
 * summary high, low and average readings are fetched once. onCreateView restores userId and, only
 * when it is present, runs initView (which configures the chart), setListener and loadContent in
 * that order. loadContent wires the pager to the tabs, registers the page listener, and starts the
 * day-chart and statistics requests. The queryXueyangRecordTask field holds the latest chart
 * request so that a page change can cancel it before issuing a new one.
 */
package com.brarivik.paxz.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseFragment;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.model.XueyangChartData;
import com.brarivik.paxz.model.XueyangStatisticsData;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.tools.DisplayUtil;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.paxz.widget.MLimitLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 血氧历记录
 */
public class FragmentXueYangRecord extends BaseFragment implements HaiWaiUAppTitleView.OnTitleViewClick {

    public static final String TAG = "FragmentXueYangRecord";
    /**
     * Must be assigned by the caller before the view is created; when it is null and there is no
     * saved state, recoverData closes the fragment and onCreateView skips all setup.
     */
    public String userId = null;

    /**
     * Read once in initView, so it only takes effect if it is set before onCreateView runs.
     */
    public boolean hideTitle = false;

    private AdapterViewPagerXueYangRecord xueYangAdapter = null;
    private ViewPager xueYangRecordVP = null;
    private MagicIndicator xueYangRecordST = null;

    // app标题栏
    private HaiWaiUAppTitleView appTitleView = null;

    /**
     * Index-aligned with dates and with the adapter's titles: tab i, page i and dates[i] all mean
     * the same period.
     */
    private String[] tabNames = new String[]{"天", "周", "月"};

    // 选中tab字体颜色
    private int selectColor = Color.parseColor("#4B7AEA");

    // 未选中tab字体颜色
    private int normalColor = Color.parseColor("#666666");

    private TextView tvHighValue, tvLowValue, tvAvgValue;

    /**
     * One chart instance serves all three tabs; onPageSelected clears its data before each reload.
     */
    private LineChart lineChart;

    private YAxis rightYaxis;

    private YAxis leftYAxis;

    private XAxis xAxis;

    private Legend legend;

    /**
     * The dateType codes sent to the chart query, chosen by page position, so page 1 sends "w".
     */
    private String[] dates = new String[]{"d", "w", "mon"};

    /**
     * Overwritten by every getChartData call, so only the most recent chart request can be
     * cancelled from onPageSelected.
     */
    private TaskWebAsync queryXueyangRecordTask;

    @Override
    public void initTitle() {
        this.title = "血氧记录";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_xueyang_record, parentVG);

        // Runs before the null check below so that a userId saved in the Bundle is restored first.
        recoverData(savedInstanceState);
        // Returns the inflated layout unconfigured when no user is known; none of the view fields
        // are assigned on this path.
        if (userId == null) {
            return view;
        }
        initView(view);
        setListener();
        loadContent();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back by recoverData after recreation, because the public field itself is not
            // restored.
            outState.putString("userId", userId);
        }
    }

    @Override
    public void initView(View view) {
        xueYangRecordST = view.findViewById(R.id.magic_indicator);
        xueYangRecordVP = view.findViewById(R.id.fragment_xy_record_vp);
        appTitleView = view.findViewById(R.id.paxz_app_title);
        // The title bar keeps its layout space only when hideTitle is false; GONE removes it
        // entirely.
        appTitleView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        tvHighValue = view.findViewById(R.id.tv_high_value);
        tvLowValue = view.findViewById(R.id.tv_low_value);
        tvAvgValue = view.findViewById(R.id.tv_avg_value);
        // initChart below dereferences lineChart, so this lookup has to come first.
        lineChart = view.findViewById(R.id.linechart);

        // 图表配置
        initChart();
    }

    // 初始化图表配置
    private void initChart() {
        // 不画背景颜色
        lineChart.setDrawGridBackground(false);
        // 不显示图表的边框
        lineChart.setDrawBorders(false);
        // Dragging is off while touch stays on, so taps still reach the chart but the visible
        // range cannot be panned.
        lineChart.setDragEnabled(false);
        lineChart.setTouchEnabled(true);
        // Both axes animate over 1000 ms each time data is first drawn.
        lineChart.animateY(1000);
        lineChart.animateX(1000);
        // Shown both when a request returns no points and after onPageSelected clears the data.
        lineChart.setNoDataText("暂无数据");
        // 不显示图表的描述信息
        lineChart.setDescription(null);

        xAxis = lineChart.getXAxis();
        // Requests about 10 x labels and 8 y labels; the library may adjust these counts to fit
        // the axis range.
        xAxis.setLabelCount(10);
        leftYAxis = lineChart.getAxisLeft();
        leftYAxis.setLabelCount(8);
        rightYaxis = lineChart.getAxisRight();
        rightYaxis.setEnabled(false); //不显示右侧y轴

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴在底部显示
        // Tilts the x labels so that the upload-time strings set in getChartData overlap less.
        xAxis.setLabelRotationAngle(-45);
        // Matches addLine, which places the first entry at x = 0.
        xAxis.setAxisMinimum(0);
        // 间隔为1
        xAxis.setGranularity(1f);
        // 是否畫x軸線
        xAxis.setDrawAxisLine(false);
        // 是否加x網格線
        xAxis.setDrawGridLines(false);

        // A fixed 50–100 range keeps the scale identical across the day, week and month views.
        leftYAxis.setAxisMinimum(50f);
        leftYAxis.setAxisMaximum(100f);


        // 图例
        legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);

        legend.setTextSize(12f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        // Delegates to the default formatting, so the left-axis labels are unchanged.
        leftYAxis.setValueFormatter(new ValueFormatter() {

            public String getFormattedValue(float value) {
                return super.getFormattedValue(value);
            }
        });

        // Adds a wide translucent band at 95 on the left axis, as a reference level behind the
        // plotted line.
        MLimitLine ll = new MLimitLine(95f, getActivity());
        ll.setLineWidth(40f);
        ll.setTextColor(Color.BLACK);
        ll.setLineColor(Color.parseColor("#6644E8CA"));
        leftYAxis.addLimitLine(ll);
        // Draws the band under the line so that it does not hide data points.
        leftYAxis.setDrawLimitLinesBehindData(true);
    }

    /**
     * 设置线条的样式
     *
     * @param mLineDataSet
     * @param color
     * @param mode
     */
    public void initLineDataSet(LineDataSet mLineDataSet, int color, LineDataSet.Mode mode) {
        // Styles a data set as a 1-px line without circles, fill or value labels; the circle
        // colour is set but unused while circles are off.
        mLineDataSet.setColor(color);
        mLineDataSet.setCircleColor(color);
        mLineDataSet.setLineWidth(1f);
        mLineDataSet.setDrawCircles(false);
        mLineDataSet.setDrawFilled(false);
        mLineDataSet.setDrawValues(false);
        mLineDataSet.setFormLineWidth(1f);
        // A null mode falls back to cubic Bézier smoothing, which is also what addLine always
        // passes.
        if (mode == null) {
            mLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            mLineDataSet.setMode(mode);
        }
    }

    /**
     * Turns a list of values into one named line and appends it to whatever data the chart already
     * holds, then redraws.
     */
    private void addLine(List<Double> list, String name, int color) {

        // Each value's list index becomes its x coordinate, so [97.0, 95.5] yields points (0, 97)
        // and (1, 95.5), matching the xAxis formatter's index lookup.
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Double d = list.get(i);
            Entry entry = new Entry(i, d.floatValue());
            entries.add(entry);
        }

        LineDataSet mLineDataSet = new LineDataSet(entries, name);
        initLineDataSet(mLineDataSet, color, LineDataSet.Mode.CUBIC_BEZIER);

        // After onPageSelected has cleared the data this is null and a fresh LineData is built.
        // Otherwise the new set is added to the existing ones, so calling addLine twice without
        // clearing shows two lines.
        LineData mLineData = lineChart.getData();
        if (mLineData == null) {
            // 创建LineData对象 属于LineChart折线图的数据集合
            mLineData = new LineData(mLineDataSet);
        } else {
            // Guards against a LineData without a set list by starting a new one.
            List<ILineDataSet> sets = mLineData.getDataSets();
            if (sets == null) {
                sets = new ArrayList<>();
            }
            sets.add(mLineDataSet);
            // 创建LineData对象 属于LineChart折线图的数据集合
            mLineData = new LineData(sets);
        }
        // 添加到图表中
        lineChart.setData(mLineData);
        //绘制图表
        lineChart.invalidate();
    }

    @Override
    public void setListener() {
        // Routes the title bar's left and right button clicks to onLeftBtnClick and
        // onRightBtnClick.
        appTitleView.setOnTitleViewClick(this);
    }

    @Override
    public void loadContent() {

        // Uses the title field that initTitle assigns.
        appTitleView.setTitleText(title);
        appTitleView.hideTitleImage();

        // The child fragment manager ties the three list pages to this fragment's lifecycle rather
        // than the activity's.
        xueYangAdapter = new AdapterViewPagerXueYangRecord(getChildFragmentManager());
        xueYangRecordVP.setAdapter(xueYangAdapter);
        // With three pages, a limit of 2 keeps all three list fragments alive while the user
        // switches tabs.
        xueYangRecordVP.setOffscreenPageLimit(2);

        // 顶部tab导航
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Sized from tabNames, so the tab count follows that array.
                return tabNames == null ? 0 : tabNames.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(normalColor);
                titleView.setSelectedColor(selectColor);
                // The index is final so the click listener below can capture it.
                titleView.setText(tabNames[index]);
                titleView.setTextSize(18);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The page change below reloads the chart.
                        xueYangRecordVP.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY uses the fixed width below, so the underline is 60 dp wide and 2 dp
                // tall whatever the tab's text width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(selectColor);
                float fwidth = DisplayUtil.dip2px(getContext(), 60);
                float fheight = DisplayUtil.dip2px(getContext(), 2);
                indicator.setLineWidth(fwidth);
                indicator.setLineHeight(fheight);
                return indicator;
            }
        };

        commonNavigator.setAdapter(adapter);
        xueYangRecordST.setNavigator(commonNavigator);
        // Keeps the indicator's scroll and selection in step with the pager's swipes.
        ViewPagerHelper.bind(xueYangRecordST, xueYangRecordVP);
        // A tab tap and a swipe both select the page, and the chart follows it.
        xueYangRecordVP.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Removes the previous period's line first, so addLine in the new request starts a
                // fresh LineData instead of appending.
                if (null != lineChart.getData()) {
                    lineChart.setData(null);
                    lineChart.invalidate();
                }

                // Stops a still-running request for the previous period so that it does not update
                // the chart after the switch.
                if (queryXueyangRecordTask != null && !queryXueyangRecordTask.isCancelled()) {
                    queryXueyangRecordTask.cancel(true);
                }
                // Maps the page position to its period code, for example page 2 to "mon".
                getChartData(dates[index]);
            }
        });

        // 直接显示为天统计
        getChartData(dates[0]);

        // 血氧统计数据查询
        getStatisticsData();

    }

    /**
     * Fetches the user's highest, lowest and average readings once; switching tabs does not
     * refresh them.
     */
    private void getStatisticsData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);

        TaskWebAsync taskWebAsync = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/bloodOxygen/msg/queryBloodOxygenDisplay.do", "", map);

        taskWebAsync.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebAsync taskWebAsync) {

            }

            @Override
            public Object onTaskExecute(TaskWebAsync taskWebAsync, String url, Map<String, String> params) {
                String result = WebHttpRequest.sendPostWebRequest(url, params);
                // A response that cannot be parsed cancels the task and returns the empty-string
                // sentinel that onTaskFinished ignores.
                ModelWebResp modelWebResp = JSON.parseObject(result, ModelWebResp.class);
                if (modelWebResp == null) {
                    taskWebAsync.cancel(true);
                    return "";
                }

                // Only code 0 is treated as success; its data object is re-serialised and parsed
                // into XueyangStatisticsData.
                if (modelWebResp.getCode() == 0) {
                    JSONObject jsonObject = (JSONObject) modelWebResp.getData();
                    String xueyangStrData = jsonObject.toJSONString();
                    XueyangStatisticsData xueyangStatisticsData = JSON.parseObject(xueyangStrData, XueyangStatisticsData.class);
                    return xueyangStatisticsData;
                } else {
                    // For any other code the message is logged and execution falls through to the
                    // empty-string sentinel.
                    Log.e("lxhk", modelWebResp.getMsg());
                }

                return "";
            }

            @Override
            public void onTaskCancel(TaskWebAsync taskWebAsync) {

            }

            @Override
            public void onTaskFinished(TaskWebAsync taskWebAsync, Object o) {
                // Null or "" means no usable result, and the three value views keep their current
                // text.
                if (o == null || "".equals(o)) {
                    return;
                }
                XueyangStatisticsData xueyangStatisticsData = (XueyangStatisticsData) o;
                // The highest and lowest records show "-" when missing or when their blooddata
                // string is empty; otherwise the text is percent over bpm, for example "98 %\n72
                // bpm".
                if (xueyangStatisticsData.getData().getHighestRecord() == null || TextUtils.isEmpty(xueyangStatisticsData.getData().getHighestRecord().getBlooddata())) {
                    tvHighValue.setText("-");
                } else {
                    String highText = xueyangStatisticsData.getData().getHighestRecord().getBlooddata() + " %" + "\n" + xueyangStatisticsData.getData().getHighestRecord().getBpm() + " bpm";
                    tvHighValue.setText(highText);
                }

                if (xueyangStatisticsData.getData().getMinimumRecord() == null || TextUtils.isEmpty(xueyangStatisticsData.getData().getMinimumRecord().getBlooddata())) {
                    tvLowValue.setText("-");
                } else {
                    String lowText = xueyangStatisticsData.getData().getMinimumRecord().getBlooddata() + " %" + "\n" + xueyangStatisticsData.getData().getMinimumRecord().getBpm() + " bpm";
                    tvLowValue.setText(lowText);
                }

                // The average's blooddata is compared numerically, so an average of 0 is shown as
                // "-" rather than "0 %".
                if (xueyangStatisticsData.getData().getAverage() == null || xueyangStatisticsData.getData().getAverage().getBlooddata() == 0) {
                    tvAvgValue.setText("-");
                } else {
                    String aveText = xueyangStatisticsData.getData().getAverage().getBlooddata() + " %" + "\n" + xueyangStatisticsData.getData().getAverage().getBpm() + " bpm";
                    tvAvgValue.setText(aveText);
                }

            }
        });

        // Starts the request; the result reaches onTaskFinished, which sets the text views.
        taskWebAsync.execute(0);

    }

    /**
     * Queries the readings for one period code and plots their blood-oxygen values, with upload
     * times as x labels.
     */
    private void getChartData(String date) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("dateType", date);

        queryXueyangRecordTask = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/bloodOxygen/msg/queryBloodOxygenByTimes.do", "", map);

        queryXueyangRecordTask.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebAsync taskWebAsync) {

            }

            @Override
            public Object onTaskExecute(TaskWebAsync taskWebAsync, String url, Map<String, String> params) {
                String result = WebHttpRequest.sendPostWebRequest(url, params);
                ModelWebResp modelWebResp = JSON.parseObject(result, ModelWebResp.class);
                // An unparsable response cancels the task, and its null result leaves the chart as
                // it was.
                if (modelWebResp == null) {
                    taskWebAsync.cancel(true);
                    return null;
                } else {
                    // The data is parsed into a list regardless of the response code.
                    List<XueyangChartData> dataList = JSONArray.parseArray(JSONArray.toJSONString(modelWebResp.getData()), XueyangChartData.class);
                    return dataList;
                }
            }

            @Override
            public void onTaskCancel(TaskWebAsync taskWebAsync) {

            }

            @Override
            public void onTaskFinished(TaskWebAsync taskWebAsync, Object o) {
                // Null or an empty list returns early, so after a page switch the cleared chart
                // shows its no-data text.
                if (o == null) {
                    return;
                }

                final List<XueyangChartData> dataList = (List<XueyangChartData>) o;
                if (dataList.size() == 0) {
                    return;
                }
                List<Double> bloodDataList = new ArrayList<>();
                List<Double> bpmList = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    XueyangChartData xueyangChartData = dataList.get(i);
                    bloodDataList.add(Double.valueOf(xueyangChartData.getBlooddata()));
                    bpmList.add(Double.valueOf(xueyangChartData.getBpm()));
                }

                // Fits the x range to the points: 5 readings give x from 0 to 4.
                xAxis.setAxisMaximum(dataList.size() - 1);
                xAxis.setValueFormatter(new ValueFormatter() {

                    public String getFormattedValue(float value) {

                        // Converts an axis position back to a list index. For 5 readings, 3.7
                        // truncates to index 3 and shows that item's upload time, while 4.5 or -1
                        // lie outside 0–4 and get an empty label.
                        if (value < 0 || value > dataList.size() - 1) {
                            return "";
                        } else {
                            return dataList.get(Float.valueOf(value).intValue()).getUploadtime();
                        }
                    }
                });

                // Only blood-oxygen values are drawn, as a single line with this name and colour.
                addLine(bloodDataList, "血氧值", Color.parseColor("#7CAAFF"));

            }
        });
        // Starts the request; its result is handled in onTaskFinished above.
        queryXueyangRecordTask.execute(0);

    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        // Restoring from a Bundle sets userId from the saved key, which is null if it was absent.
        // With no Bundle, a userId still null shows a toast and closes the fragment.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
        } else {
            if (userId == null) {
                showToast("缺少用户信息");
                closeCurrentFragmentUseDefaultAnim();
            }
        }
    }

    @Override
    public void onLeftBtnClick(View view) {
        int viewId = view.getId();
        // Closes the fragment only when the clicked view's id is the title bar's id.
        if (viewId == R.id.paxz_app_title) {
            closeCurrentFragmentUseDefaultAnim();
        }
    }

    @Override
    public void onRightBtnClick(View view) {
    }

    @Override
    public void hideKeyBoard() {

    }


    /**
     * Supplies one list fragment per period, each given the current userId and the same period
     * code that dates holds for that position.
     */
    private class AdapterViewPagerXueYangRecord extends FragmentStatePagerAdapter {

        private final String[] titles = {"天", "周", "月"};

        public AdapterViewPagerXueYangRecord(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions 0, 1 and 2 map to "d", "w" and "mon", the same order as the tabs.
            switch (position) {
                case 0: {
                    FragmentXueYangRecordList fragmentTimeRecord = new FragmentXueYangRecordList();
                    fragmentTimeRecord.userId = userId;
                    fragmentTimeRecord.dataType = "d";
                    fragment = fragmentTimeRecord;
                }
                break;
                case 1: {
                    FragmentXueYangRecordList fragmentTimeRecord = new FragmentXueYangRecordList();
                    fragmentTimeRecord.userId = userId;
                    fragmentTimeRecord.dataType = "w";
                    fragment = fragmentTimeRecord;
                }
                break;
                case 2: {
                    FragmentXueYangRecordList fragmentTimeRecord = new FragmentXueYangRecordList();
                    fragmentTimeRecord.userId = userId;
                    fragmentTimeRecord.dataType = "mon";
                    fragment = fragmentTimeRecord;
                }
                break;
                // getCount returns 3, so the pager only requests positions 0 to 2 and this branch
                // is not reached through it.
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Three titles, one per page.
            return titles.length;
        }
    }

}
