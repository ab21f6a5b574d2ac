/*
 * Shows a user's blood-pressure record screen: a line chart of diastolic, systolic and heart-rate
 * series, a day/week/month tab strip bound to a ViewPager of list pages, and high, low and average
 * summary text. onCreateView restores userId, and only when one is present runs initView,
 * setListener and loadContent in that order. loadContent builds the pager and tabs, then requests
 * the day chart and the statistics. After that, each page selection clears the chart, cancels the
 * pending chart request held in queryXyRecordTask and requests the series for the selected range.
 * Both requests post userId and dayType and fill views only when the server reports SUCC.
 */
package com.brarivik.paxz.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.brarivik.paxz.model.XyChartData;
import com.brarivik.paxz.model.XyStatisticsData;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.tools.DisplayUtil;
import com.brarivik.paxz.tools.ToolsContext;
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
 * 血压记录表
 */
public class FragmentXyRecord extends BaseFragment implements HaiWaiUAppTitleView.OnTitleViewClick {

    public static final String TAG = "FragmentXyRecord";

    /**
     * Must be set by the caller before the view is created, or restored from saved state; while it
     * is null, onCreateView returns the bare layout and recoverData closes the fragment.
     */
    public String userId = null; // 用户ID

    /**
     * Sent unchanged with both requests and copied into every list page; onSaveInstanceState does
     * not store it.
     */
    public String dayType = null;

    /**
     * Read only in initView; true hides the title bar with GONE, so it takes no space.
     */
    public boolean hideTitle;

    private AdapterViewPagerXyRecord xyAdapter = null;
    private ViewPager xyRecordVP = null;
    private MagicIndicator xyRecordST = null;
    private HaiWaiUAppTitleView appTitleView = null;

    private LineChart lineChart;
    private TextView tvHighValue;
    private TextView tvLowValue;
    private TextView tvAvgValue;
    /**
     * Index-aligned with dates and with the adapter's titles: tab i selects page i, and page i
     * loads the chart for dates[i].
     */
    private String[] tabNames = {"天", "周", "月"};
    private int selectColor = Color.parseColor("#4B7AEA");
    private int normalColor = Color.parseColor("#666666");

    private XAxis xAxis;
    private YAxis leftYAxis;			//左侧Y轴
    private YAxis rightYaxis;			//右侧Y轴
    private Legend legend;				//图例

    /**
     * Range codes sent as dateType; the adapter gives its list pages the same codes in the same
     * order.
     */
    private String[] dates = {"d", "w", "mon"};

    /**
     * The most recent chart request; each getChartData call replaces it, so onPageSelected can
     * cancel only the newest one.
     */
    private TaskWebAsync queryXyRecordTask;

    @Override
    public void initTitle() {
        title = "血压记录";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_xy_record, parentVG);

        // Must run before the null check below, because a saved bundle is the only way userId
        // comes back after recreation.
        recoverData(savedInstanceState);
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

        if(null == outState)
            return;

        outState.putString("userId", userId);
    }

    @Override
    public void initView(View view) {

        // The parent layout gets the full screen width and height in pixels, whatever size the
        // container offers.
        DisplayMetrics displayMetrics = ToolsContext.getScreenSize(getActivity());
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        View parentLayout = view.findViewById(R.id.xy_record_parent);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        parentLayout.setLayoutParams(layoutParams);

        xyRecordST = view.findViewById(R.id.magic_indicator);
        xyRecordVP = view.findViewById(R.id.fragment_xy_record_vp);
        appTitleView = view.findViewById(R.id.paxz_app_title);
        appTitleView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);

        lineChart = view.findViewById(R.id.linechart);

        tvHighValue = view.findViewById(R.id.tv_high_value);
        tvLowValue = view.findViewById(R.id.tv_low_value);
        tvAvgValue = view.findViewById(R.id.tv_avg_value);

        // Must follow the findViewById calls, because initChart dereferences lineChart straight
        // away.
        initChart();
    }

    private void initChart() {
        lineChart.setDrawGridBackground(false);			//不画背景网格
        lineChart.setDrawBorders(false);				//不画图表边框
        lineChart.setDragEnabled(false);				//设置是否能拖拽
        lineChart.setTouchEnabled(true);				//能点击
        // Both axes animate over 1000 ms each time the chart is set up.
        lineChart.animateY(1000);						//Y轴动画
        lineChart.animateX(1000);						//X轴动画

        lineChart.setNoDataText("暂无数据");

        // 不显示描述文本
        lineChart.setDescription(null);

        xAxis = lineChart.getXAxis();

        // With granularity 1, labels land only on whole indices, which matches the integer x
        // values that addLine gives its entries.
        xAxis.setLabelCount(10);		        //x轴数字数量

        leftYAxis = lineChart.getAxisLeft();
        leftYAxis.setLabelCount(8);	            //左侧y轴数字数量
        rightYaxis = lineChart.getAxisRight();
        rightYaxis.setEnabled(false);			//右边y轴设置不可用
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);				//X轴的位置：在底部
        xAxis.setLabelRotationAngle(-45); //设置标签旋转的角度
        //x轴的样式
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);   //x轴不画y轴的线

        //左侧y轴的设置
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setAxisMaximum(210);

        //图例
        legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);			//图例标识的形状
        legend.setTextSize(12);								//图例内字体大小
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        // Returns the default text, so left-axis labels look the same as they would without this
        // formatter.
        leftYAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return super.getFormattedValue(value);
            }
        });

        // Two shaded bands are added on the left axis, at 75 with width 30 and at 115 with width
        // 50, both drawn behind the data lines.
        MLimitLine limitLine = new MLimitLine(75, getActivity());
        limitLine.setLineWidth(30);
        limitLine.setTextColor(Color.BLACK);
        limitLine.setLineColor(Color.parseColor("#667CAAFF"));
        leftYAxis.addLimitLine(limitLine);

        leftYAxis.setDrawLimitLinesBehindData(true);

        limitLine = new MLimitLine(115, getActivity());
        limitLine.setLineWidth(50);
        limitLine.setTextColor(Color.BLACK);
        limitLine.setLineColor(Color.parseColor("#66FDCA04"));
        leftYAxis.addLimitLine(limitLine);

        leftYAxis.setDrawLimitLinesBehindData(true);
    }

    /**
     * Shared style for every series: 1-pixel line, no circles, fill or value labels. A null mode
     * falls back to CUBIC_BEZIER.
     */
    public void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setFormLineWidth(1f);
        if(mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        }
        else {
            lineDataSet.setMode(mode);
        }
    }

    /**
     * Turns a list into entries whose x is the list index, so [120.0, 118.5] becomes (0, 120) and
     * (1, 118.5). Each call appends one data set to whatever the chart already shows.
     */
    private void addLine(List<Double> data, String label, int color) {
        List<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < data.size(); i++) {
            Double aDouble = data.get(i);
            entries.add(new Entry(i, aDouble.floatValue()));
        }

        LineDataSet lineDataSet = new LineDataSet(entries, label);
        initLineDataSet(lineDataSet, color, LineDataSet.Mode.CUBIC_BEZIER);

        // If the chart is empty, the new set starts fresh LineData. Otherwise the existing sets
        // plus this one are wrapped in new LineData.
        LineData lineData = lineChart.getData();
        if(lineData == null) {
            lineData = new LineData(lineDataSet);
        }
        else {
            List<ILineDataSet> dataSets = lineData.getDataSets();
            if(dataSets == null) {
                dataSets = new ArrayList<ILineDataSet>();
            }
            dataSets.add(lineDataSet);
            lineData = new LineData(dataSets);
        }
        // invalidate redraws straight away, so each of the three calls in a load shows its line as
        // soon as it is added.
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    @Override
    public void setListener() {

        appTitleView.setOnTitleViewClick(this);

    }

    @Override
    public void loadContent() {

        // title was assigned by initTitle.
        appTitleView.setTitleText(title);
        appTitleView.hideTitleImage();

        xyAdapter = new AdapterViewPagerXyRecord(getChildFragmentManager());
        xyRecordVP.setAdapter(xyAdapter);
        // A limit of 5 is above the page count minus one, so all three list pages stay created
        // while swiping.
        xyRecordVP.setOffscreenPageLimit(5);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count comes from tabNames, while the pager's count comes from the adapter's
                // own titles array; both hold three entries.
                return tabNames == null ? 0 : tabNames.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(normalColor);
                colorTransitionPagerTitleView.setSelectedColor(selectColor);
                colorTransitionPagerTitleView.setText(tabNames[index]);
                colorTransitionPagerTitleView.setTextSize(18);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page change below reloads the chart.
                        xyRecordVP.setCurrentItem(index);
                    }
                });

                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(selectColor);
                // Sizes are given in dp and converted to pixels for the current screen, so the
                // underline is 60 dp wide and 2 dp tall.
                float lineWidth = DisplayUtil.dip2px(getContext(), 60f);
                float lineHight = DisplayUtil.dip2px(getContext(), 2f);
                indicator.setLineWidth(lineWidth);
                indicator.setLineHeight(lineHight);
                return indicator;
            }
        });

        xyRecordST.setNavigator(commonNavigator);
        // Binding lets the indicator follow pager scrolls; tab clicks go the other way through
        // setCurrentItem.
        ViewPagerHelper.bind(xyRecordST, xyRecordVP);
        // A tab tap and a swipe both select the page, and the chart follows it.
        xyRecordVP.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Clearing is needed because addLine appends to existing data; without it, a
                // second range would draw six lines over three labels.
                if(lineChart.getData() != null) {
                    lineChart.setData(null);
                    lineChart.invalidate();
                }

                // Cancels the previous chart request before the new one replaces
                // queryXyRecordTask.
                if(queryXyRecordTask != null && !queryXyRecordTask.isCancelled()) {
                    queryXyRecordTask.cancel(true);
                }

                // index doubles as the index into dates, so page 1 requests "w".
                getChartData(dates[index]);
            }
        });

        // The first page is loaded directly here; the listener above covers later selections.
        getChartData(dates[0]);

        // Statistics are loaded once per loadContent and do not depend on the selected tab.
        getStatisticsData();
    }

    /**
     * Posts userId and dayType to the statistics endpoint and fills the three summary TextViews.
     * The task is not kept in a field, so nothing cancels it on tab changes.
     */
    private void getStatisticsData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("dayType", dayType);
        TaskWebAsync webAsync = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xy/record/queryMobileUserXyRecordStatistics.do", "", params);
        webAsync.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebAsync task) {

            }

            @Override
            public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> dataMap) {
                String result = WebHttpRequest.sendPostWebRequest(url, dataMap);
                ModelWebResp webResponse = JSON.parseObject(result, ModelWebResp.class);

                // When the reply does not parse into a response object, the task cancels itself
                // and returns null, which leaves the summary text unchanged.
                if(webResponse == null) {
                    task.cancel(true);
                    return null;
                }

                // Any trans state other than SUCC returns null, so onTaskFinished shows nothing.
                if("SUCC".equals(webResponse.getTransStates())) {
                    JSONObject resultObject = (JSONObject) webResponse.getResultObject();
                    String jsonString = resultObject.toJSONString();
                    XyStatisticsData data = JSON.parseObject(jsonString, XyStatisticsData.class);
                    return data;
                }
                return null;
            }

            @Override
            public void onTaskFinished(TaskWebAsync task, Object resultValue) {
                if(resultValue == null) {
                    return;
                }

                XyStatisticsData data = (XyStatisticsData) resultValue;
                // Each line reads as the pair, then units, then the third value. For example, Ssy
                // max 140, Szy max 90 and Xl max 72 give "140/90 mmHg" and "72 bpm" on a second
                // line.
                String highValue = data.getSsyMaxResult() + "/" + data.getSzyMaxResult() + " mmHg\n"
                        + data.getXlMaxResult() + " bpm";
                tvHighValue.setText(highValue);

                String lowValue = data.getSsyMinResult() + "/" + data.getSzyMinResult() + " mmHg\n"
                        + data.getXlMinResult() + " bpm";
                tvLowValue.setText(lowValue);

                String avgValue = data.getSsyAvgResult() + "/" + data.getSzyAvgResult() + " mmHg\n"
                        + data.getXlAvgResult() + " bpm";
                tvAvgValue.setText(avgValue);
            }

            @Override
            public void onTaskCancel(TaskWebAsync task) {

            }
        });
        webAsync.execute(0);
    }

    /**
     * Builds the range request and stores it in queryXyRecordTask before executing it, so a later
     * page change can cancel it.
     */
    private void getChartData(String dateType) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("dayType", dayType);
        params.put("dateType", dateType);
        queryXyRecordTask = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xy/record/queryMobileUserXyRecordCountGraphByTimes.do", "", params);
        queryXyRecordTask.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebAsync task) {

            }

            @Override
            public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> dataMap) {
                String result = WebHttpRequest.sendPostWebRequest(url, dataMap);
                ModelWebResp webResponse = JSON.parseObject(result, ModelWebResp.class);

                // Same failure path as the statistics request: an unparsed reply cancels the task
                // and yields null.
                if(webResponse == null) {
                    task.cancel(true);
                    return null;
                }

                if("SUCC".equals(webResponse.getTransStates())) {
                    JSONObject resultObject = (JSONObject) webResponse.getResultObject();
                    String jsonString = resultObject.toJSONString();
                    XyChartData data = JSON.parseObject(jsonString, XyChartData.class);

                    return data;
                }
                return null;
            }

            @Override
            public void onTaskFinished(TaskWebAsync task, Object resultValue) {
                if(resultValue == null) {
                    return;
                }

                final XyChartData xyChartData = (XyChartData) resultValue;
                // A missing or empty date list leaves the chart as cleared by onPageSelected, so
                // it shows the no-data text.
                if(xyChartData.getDateArray() == null) {
                    return;
                }

                if(xyChartData.getDateArray().size() == 0) {
                    return;
                }

                // Sets the axis maximum to the last index, so seven dates give a 0 to 6 axis that
                // fits entries at x 0 to 6.
                xAxis.setAxisMaximum(xyChartData.getDateArray().size() - 1);

                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Maps an axis value to its date label. For example, 3.0 gives
                        // dateArray.get(3), while 7.0 with seven dates, or any negative value,
                        // gives an empty label.
                        if(value < 0 || value >= xyChartData.getDateArray().size()) {
                            return "";
                        }
                        return xyChartData.getDateArray().get(Float.valueOf(value).intValue());
                    }
                });

                // Each call appends a set, so a finished load holds three sets in this order, and
                // the legend lists them in that order.
                addLine(xyChartData.getSzyArray(), "舒张压", Color.parseColor("#7CAAFF"));
                addLine(xyChartData.getSsyArray(), "收缩压", Color.parseColor("#FDCA04"));
                addLine(xyChartData.getXlArray(), "心率", Color.parseColor("#FF7878"));
            }

            @Override
            public void onTaskCancel(TaskWebAsync task) {

            }
        });
        queryXyRecordTask.execute(0);
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        // A saved bundle always wins over a userId set by the caller. Without a bundle, a missing
        // userId shows a toast and closes the fragment.
        if(savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
        }
        else if(userId == null) {
            showToast("缺少用户信息");
            closeCurrentFragmentUseDefaultAnim();
        }
    }

    @Override
    public void hideKeyBoard() {

    }

    @Override
    public void onLeftBtnClick(View view) {
        // Only a click whose view id is the title view's id closes the fragment; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.paxz_app_title:
                closeCurrentFragmentUseDefaultAnim();
                break;
        }
    }

    @Override
    public void onRightBtnClick(View view) {
        // No right-button action is handled.
        switch (view.getId()) {

        }
    }

    /**
     * Serves one list page per range; each page gets userId, dayType and the dateType that matches
     * dates at the same position.
     */
    private class AdapterViewPagerXyRecord extends FragmentStatePagerAdapter {

        private final String[] titles = new String[]{"天", "周", "月"};

        public AdapterViewPagerXyRecord(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment item = null;

            FragmentXyRecordList xyRecordList = null;

            // Positions 0, 1 and 2 give "d", "w" and "mon", matching dates, so a list page and the
            // chart show the same range.
            switch (position){
                case 0: // 血压记录--天
                    xyRecordList = new FragmentXyRecordList();
                    xyRecordList.userId = userId;
                    xyRecordList.dateType = "d";
                    xyRecordList.dayType = dayType;
                    item = xyRecordList;
                    break;
                case 1: // 血压记录--周
                    xyRecordList = new FragmentXyRecordList();
                    xyRecordList.userId = userId;
                    xyRecordList.dateType = "w";
                    xyRecordList.dayType = dayType;
                    item = xyRecordList;
                    break;
                case 2: // 血压记录--月
                    xyRecordList = new FragmentXyRecordList();
                    xyRecordList.userId = userId;
                    xyRecordList.dateType = "mon";
                    xyRecordList.dayType = dayType;
                    item = xyRecordList;
                    break;
                // getCount returns three, so positions beyond 2 are not requested by the pager; an
                // empty Fragment is returned in that case.
                default:
                    item = new Fragment();
                    break;
            }

            return item;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
