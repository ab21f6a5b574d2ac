/*
 * Runs a single-lead ECG measurement screen: the user picks a wear mode, the paired Bluetooth
 * device comes from the launching intent or from a server lookup by the user's phone,
 * BluetoothEngine connects to it, and incoming byte arrays stream into HaiWaiUXdtRealDrawView
 * while a clock counts toward a four-hour limit. Bluetooth events reach the activity in two ways:
 * as BaseHandler messages in handleMessage and as BluetoothEngine listener calls. Web calls go
 * through TaskWebAsync, and the tag of each task routes onTaskStart, onTaskExecute and
 * onTaskFinished to the matching branch. Sessions end in measureEnd, and the needUploadData flag
 * set just before it decides whether the later message carrying the device string starts an
 * upload. The upload is a chain of steps: a record POST, then the captured bytes zipped and pushed
 * with KS3Tools, then a POST that stores the file address on the record and a collect-complete
 * POST keyed by the device bind ID.
 */
package com.brarivik.paxz.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.base.BaseApplication;
import com.brarivik.paxz.base.BaseHandler;
import com.brarivik.paxz.bluetooth.BluetoothDeviceBase;
import com.brarivik.paxz.bluetooth.BluetoothEngine;
import com.brarivik.paxz.model.ModelUser;
import com.brarivik.paxz.model.ModelUserXzRecord;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.tools.LogUtil;
import com.brarivik.paxz.tools.ToolsClassFormat;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.tools.ToolsDataValidate;
import com.brarivik.paxz.tools.ToolsFileOperation;
import com.brarivik.paxz.tools.ToolsMD5;
import com.brarivik.paxz.tools.ToolsTimeFormat;
import com.brarivik.paxz.tools.ToolsZip;
import com.brarivik.paxz.tools.permission.UtilsWithPermission;
import com.brarivik.paxz.web.WebHttpAnalyse;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.paxz.widget.HaiWaiUDialogEnsure;
import com.brarivik.paxz.widget.HaiWaiUDialogToast;
import com.brarivik.paxz.widget.HaiWaiUDialogXDSelectMode;
import com.brarivik.paxz.widget.HaiWaiUPagerSlidingTabStrip;
import com.brarivik.paxz.widget.HaiWaiUXdtRealDrawView;
import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;
import com.taltavel.doppler.util.KS3Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityXinZhangMgr extends BaseActivity implements HaiWaiUAppTitleView.OnTitleViewClick, View.OnClickListener,
        TaskWebAsync.OnWebAsyncTaskListener, HaiWaiUDialogToast.OnDialogToastListener, HaiWaiUDialogEnsure.OnDialogEnsureListener,
        BaseHandler.OnHandleMsgListener, BluetoothEngine.OnBluetoothEngineListener, HaiWaiUDialogXDSelectMode.OnDialogXDModeListener,
        HaiWaiUXdtRealDrawView.UpdateAvgXlListener, HaiWaiUDialogEnsure.OnDialogEnsureCancelListener {

    private static final String TAG = "ActivityXinZhangMgr";

    private TextView measureTime;
    private LinearLayout backIV;
    private ViewPager xzManageVP = null;
    private HaiWaiUPagerSlidingTabStrip xzManageST = null;
    private FragmentXinzhangRealMeasure xzRealFragment = null;
    private FragmentXinzhangCardMeasure xzCardFragment = null;
    private TextView deviceNameTV, phonePowerTV, deviceStateTV, rateValTV, measureStopTV, speedValTV, upValTV;
    private ImageView measureStartIV, rateTypeIV;
    private HaiWaiUXdtRealDrawView xdtDrawV = null;
    /**
     * True from startMeasure until measureEnd. It decides whether the start button begins a
     * measurement or asks to upload, and the 1001 branch starts the clock only while it is true.
     */
    private boolean isStart = false;

    /**
     * Tags that onEnsureBtnClick and onDialogEnsure compare with the tag of the dialog that called
     * back.
     */
    private static final String DIALOG_TAG_BT_NOT_SUPPORT = "DIALOG_TAG_BT_NOT_SUPPORT";
    private static final String DIALOG_TAG_BUY_BT_XZ_DEVICE = "DIALOG_TAG_BUY_BT_XZ_DEVICE";
    private static final String DIALOG_TAG_UPLOAD_XD_DATA = "DIALOG_TAG_UPLOAD_XD_DATA";

    /**
     * TaskWebAsync hands each tag back through getTag, and the listener methods compare it with
     * equals to pick the request, the parser and the completion handler for that task.
     */
    public final String TASK_TAG_UPLOAD_XZ_RECORD = "TASK_TAG_UPLOAD_XZ_RECORD";
    public final String TASK_TAG_UPDATE_XZ_MEASURE_FILE = "TASK_TAG_UPDATE_XZ_MEASURE_FILE";
    public final String TASK_TAG_VALIDATE_BT_DEVICE = "TASK_TAG_VALIDATE_BT_DEVICE";
    public final String TASK_TAG_QUERY_BT_DEVICE = "TASK_TAG_QUERY_BT_DEVICE";
    private static final String TASK_TAG_COLLECT_COMPLETE = "TASK_TAG_COLLECT_COMPLETE";
    private static final String TASK_TAG_GET_DEVICE_BIND_ID = "TASK_TAG_GET_DEVICE_BIND_ID";

    /**
     * 扫描附近的蓝牙设备
     */
    private BluetoothEngine btEngine = null;

    /**
     * The device address and name come from the intent's device extra or from queryBTInfoComplete,
     * and startMeasure passes both to the engine; onFoundTargetBt and onStopDiscoveryBt match
     * found devices against them.
     */
    private String mBtDeviceID = "";
    /**
     * Sent with the KS3 upload parameters and the collect-complete request. It is set from the
     * device_bind_id intent extra, which may be absent and so null, or from the device lookup.
     */
    private String mBtDeviceBindID = "";
    private String mBtDeviceName = "";

    /**
     * When this is null, the start button first asks the server for the device before measuring.
     */
    private BluetoothDeviceBase bluetoothDeviceSHWC;
    /**
     * When BtTimerTask counts up to this value, it stops updating the label, and the next data
     * message in handleMessage ends the session with upload requested.
     */
    private int maxMeasureTime = 4 * 60 * 60;  // 最大连续测量14400秒(4小时)
    /**
     * Seconds elapsed in the session. BtTimerTask increments it once a second on the Timer thread,
     * the label reads it on the UI thread, and measureEnd resets it to 0.
     */
    private int timeSecond = 0;
    /**
     * A non-null btTimer marks a running clock. The 1001 branch creates a timer only when this is
     * null, so later data messages do not start a second one.
     */
    private Timer btTimer = null;
    private TimerTask timerTask = null;// 测量计时器
    /**
     * Holds SC or XT as chosen in the mode dialog; it stays empty until a mode is picked.
     */
    private String wearMode = "";
    /**
     * Set just before measureEnd to say whether the 1010 message that follows should upload the
     * record. The upload confirmation and the time limit set it true; a dialog cancel or a dropped
     * connection sets it false.
     */
    private boolean needUploadData = false;
    /**
     * The engine receives this handler in initBtEngine, and its messages come back to
     * handleMessage on this activity.
     */
    private BaseHandler handler = new BaseHandler(this, this);

    private TaskWebAsync uploadXzRecordTask;

    @Override
    public void initTitle() {// 通过此方法初始化titleView的数据
        title = "单导联心电";
    }

    /**
     * 打开蓝牙
     */
    public boolean openBt() {
        // Returns true only when Bluetooth was already on. Otherwise it asks the engine to switch
        // Bluetooth on and returns false, so the caller cannot go on within the same call.
        if (btEngine.isBtEnable()) {
            // 已打开蓝牙
            return true;
        }
        btEngine.openBt();

        return false;
    }

    /**
     * Creates the shared engine only once. The handler, the listener and the type string are all
     * set before init, and the null check keeps a later tap from initialising it again.
     */
    private void initBtEngine() {
        if (btEngine == null) {
            btEngine = BluetoothEngine.getInstance(handler);

            btEngine.setOnBtEngineListener(this);
            btEngine.setType("DDXDJLY");
            btEngine.init();
        }
    }

    /**
     * Stops discovery and then the connection before release. When the Bluetooth permission was
     * never granted, no engine exists and nothing is done.
     */
    private void releaseBtEngine() {
        if (btEngine != null) {

            btEngine.stopDiscoveryDevice();
            btEngine.stopBtConnect();

            btEngine.release();
        }
    }


    /**
     * The order of the setup calls matters, because setListener and loadContent use the views that
     * initView looks up. The keep-screen-on flag holds for as long as this window is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 修改状态栏背景色
        ToolsContext.changeStatusBarBg(this, Color.TRANSPARENT, true);
        this.setContentView(R.layout.activity_xz_manage_new);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.recoverData(savedInstanceState);
        this.initView();
        this.setListener();
        this.loadContent();
    }

    @Override
    public void loadContent() {

        // The location permission request and the wear-mode dialog start together. The dialog
        // cannot be cancelled, so the user has to pick a mode or press close, and closing finishes
        // the activity.
        getPermission();

        dialog = new HaiWaiUDialogXDSelectMode();
        dialog.setOnDialogListener(this);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "HaiWaiUDialogXDSelectMode");

        // When the intent carries the device and the bind ID, the server lookup in queryBTInfo is
        // not needed.
        bluetoothDeviceSHWC = getIntent().getParcelableExtra("device");
        if (bluetoothDeviceSHWC != null) {
            mBtDeviceID = bluetoothDeviceSHWC.getDeviceAddress();
            mBtDeviceName = bluetoothDeviceSHWC.getDeviceName();
            deviceNameTV.setText(mBtDeviceName);
        }
        mBtDeviceBindID = getIntent().getStringExtra("device_bind_id");

    }

    @Override
    public void recoverData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        backIV = findViewById(R.id.activity_xz_manage_back);
        xdtDrawV = findViewById(R.id.fragment_xz_real_measure_xdt_draw_v);
        deviceNameTV = findViewById(R.id.activity_xz_manage_device_name);
        phonePowerTV = findViewById(R.id.activity_xz_manage_phone_power);
        deviceStateTV = findViewById(R.id.activity_xz_manage_device_state);
        measureStopTV = findViewById(R.id.activity_xz_manage_measure_stop);
        rateValTV = findViewById(R.id.activity_xz_manage_single_rate);
        rateTypeIV = findViewById(R.id.activity_xz_manage_rate_type);
        measureStartIV = findViewById(R.id.activity_xz_manage_measure_start);
        speedValTV = findViewById(R.id.activity_xz_manage_single_speed_val);
        upValTV = findViewById(R.id.activity_xz_manage_single_up_val);
        measureTime = findViewById(R.id.activity_xz_manage_single_measure_time_val);

    }

    /**
     * Points the engine at the stored ID and name and connects. The clock and the drawing view
     * start later, when good data arrives in the 1001 branch or when onFoundTargetBt fires.
     */
    private void startMeasure() {
        // Until the Bluetooth permission is granted there is no engine; the next tap then starts.
        if (btEngine == null) {
            return;
        }
        // 开始测量  蓝牙测量中
        btEngine.setQueryBtDeviceID(mBtDeviceID, mBtDeviceName);
        btEngine.connectTargetBt();
        isStart = true;
        measureStartIV.setImageResource(R.mipmap.xz_single_stop_measure);
    }

    /**
     * Stops the drawing view and then the engine's discovery and connection. Only measureEnd calls
     * this method.
     */
    private void stopMeasure() {
        if (xdtDrawV != null) {
            xdtDrawV.stopMeasure();
        }

        if (btEngine != null) {
            btEngine.stopDiscoveryDevice();
            btEngine.stopBtConnect();
        }
    }

    /**
     * All branches run inside one try, so an exception from a view or from the battery lookup is
     * printed and that message is dropped.
     */
    @Override
    public void handleMessage(Object fragment, Message msg) {
        try {
            Object obj = msg.obj;
            switch (msg.what) {

                // 接收蓝牙数据
                case 1001:
                    // Once the limit is reached, the next data message ends the session with
                    // upload requested, and its bytes are not drawn. For example, with
                    // maxMeasureTime at 14400, a packet that arrives after the count reaches 14400
                    // only triggers measureEnd.
                    if (timeSecond >= maxMeasureTime) {
                        needUploadData = true;
                        measureEnd();
                    } else {
                        if (obj instanceof byte[]) {
                            byte[] byteArr = (byte[]) obj;

                            // When isDataError reports the lead as detached, the state label says
                            // so and the power label clears. The bytes still go to
                            // updateXdtByteArr below, so the view keeps receiving them.
                            if (xdtDrawV.isDataError(byteArr)) {
                                // 脱落状态
                                deviceStateTV.setText("已脱落");
                                phonePowerTV.setText("");
                            } else {


                                // Registering a null receiver reads the sticky
                                // ACTION_BATTERY_CHANGED intent without leaving any receiver
                                // registered. The level shown is the phone's own battery level.
                                Intent batteryStatus = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                                int current = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 当前电量
                                phonePowerTV.setText(current + "%");
                                deviceStateTV.setText("已连接");

                                // The clock and the view's measurement start on the first good
                                // packet after startMeasure. Detached packets before that packet
                                // do not start the timing.
                                if (null == btTimer && isStart) {
                                    btTimer = new Timer(true);
                                    timerTask = new BtTimerTask();
                                    btTimer.schedule(timerTask, 1000, 1000);
                                    // 更新后台采集数据
                                    xdtDrawV.startMeasure();
                                }
                            }

                            xdtDrawV.updateXdtByteArr(byteArr);
                        }
                    }

                    break;

                // Uploads only when needUploadData was set before measureEnd, and the message
                // object is used as the measureDevice value.
                case 1010:

                    // 上传测量记录
                    if (obj instanceof String && needUploadData) {
                        uploadXzRecord(obj.toString());
                    }

                    break;

                // 连接断开
                case 1005:
                    // On a disconnect, the engine's text is shown, any progress dialog closes, and
                    // the session ends; needUploadData keeps its current value.
                    if (obj instanceof String) {
                        this.showToast(obj.toString());
                    }
                    this.closeProgressDialog();
                    measureEnd();
                    deviceStateTV.setText("已断开");
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the task and the Timer and nulls both, so the 1001 branch can create a fresh timer
     * for the next session. It then resets the clock label, clears isStart and stops the view and
     * the engine. Each cancel is null-checked, so this also runs when no clock was started.
     */
    private void measureEnd() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (btTimer != null) {
            btTimer.cancel();
        }

        timerTask = null;
        btTimer = null;

        timeSecond = 0;
        measureTime.setText("00:00:00 / 4:00:00");
        isStart = false;
        stopMeasure();
        measureStartIV.setImageResource(R.mipmap.xz_single_start_measure);
    }


    /**
     * The captured byte array from the view. It feeds the 30-second length check, the MD5 sent
     * with the record and the CSV file that is uploaded.
     */
    private byte[] getXDTDrawVData() {
        return xdtDrawV.getXdtByteArr();
    }


    /**
     * 上传蓝牙测量记录
     */
    public void uploadXzRecord(String measureDevice) {
        // The record is sent before the file. measureWay is fixed to ZD, the MD5 covers the
        // captured bytes, and both times come from the view formatted as yyyy-MM-dd HH:mm:ss. The
        // reply goes through onTaskFinished into uploadXzRecordComplete.
        Map<String, String> params = new HashMap<>();

        params.put("userId", this.obtainUserId());
        params.put("measureWay", "ZD");
        params.put("measureDevice", measureDevice);
        params.put("measureFileMd5", ToolsMD5.MD5(getXDTDrawVData()));


        String startTime = ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", xdtDrawV.getMeasureStartTime());
        String endTime = ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", xdtDrawV.getMeasureEndTime());
        params.put("measureStartTime", startTime);
        params.put("measureEndTime", endTime);

        uploadXzRecordTask = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xz/record/uploadMobileUserXzRecord.do",
                TASK_TAG_UPLOAD_XZ_RECORD, params);
        uploadXzRecordTask.setOnTaskListener(ActivityXinZhangMgr.this);
        uploadXzRecordTask.execute(0);

    }

    @Override
    protected void onDestroy() {
        // Releases the engine before the superclass teardown runs.
        releaseBtEngine();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the top overlay fragment, checking mall, then guide, then record. With
        // none of them open it tries to close the activity. Back is consumed in every case, even
        // when canCloseFragment refuses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.findFragmentByTag("FragmentEntityMall") != null) {
                this.removeFragment(
                        this.findFragmentByTag("FragmentEntityMall"),
                        new int[]{R.anim.no_anim,
                                R.anim.fragment_disappear_to_right});
                return true;
            } else if (this.findFragmentByTag("FragmentFunctionTipGuide") != null) {
                this.removeFragment(
                        this.findFragmentByTag("FragmentFunctionTipGuide"), null);
                return true;
            } else if (this.findFragmentByTag("FragmentXinzhangRecord") != null) {
                this.removeFragment(this.findFragmentByTag("FragmentXinzhangRecord"), new int[]{R.anim.no_anim,
                        R.anim.fragment_disappear_to_right});
                return true;
            } else {
                if (canCloseFragment()) {
                    closeCurrentActivity(null);
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void setListener() {
        backIV.setOnClickListener(this);
        measureStartIV.setOnClickListener(this);
        measureStopTV.setOnClickListener(this);
        xdtDrawV.setUpdateAvgXlListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRightBtnClick(View v) {// 标题栏右侧按钮点击事件
        // Passing false shows the guide on every click and skips the first-use flag.
        if (v.getId() == R.id.paxz_app_title) {
            // 显示测量引导图
            this.showXzMeasureGuide(false);
        }
    }

    @Override
    public void onLeftBtnClick(View v) {// 标题栏左侧按钮点击事件
        if (v.getId() == R.id.paxz_app_title) {// 关闭当前页
            if (this.canCloseFragment()) {
                this.closeCurrentActivity(null);
            }
        }
    }

    /**
     * The fields are set before the fragment is added. Its tag is the one onKeyDown looks for when
     * Back is pressed.
     */
    public void showXzRecordFragment(String userId, String measureWay) {
        FragmentXinzhangRecord fragment = new FragmentXinzhangRecord();
        fragment.userId = userId;
        fragment.measureWay = measureWay;
        this.addFragment(fragment, "FragmentXinzhangRecord",
                R.id.activity_xz_manage_content, new int[]{
                        R.anim.fragment_appear_from_right,
                        R.anim.no_anim});
    }

    public void showXzMeasureGuideFragment() {
        FragmentFunctionTipGuide fragment = new FragmentFunctionTipGuide();
        // The four guide images appear in this order.
        fragment.guideImgArray = new int[]{R.mipmap.bg_xz_measure_001,
                R.mipmap.bg_xz_measure_002,
                R.mipmap.bg_xz_measure_003,
                R.mipmap.bg_xz_measure_004};
        this.addFragment(fragment, "FragmentFunctionTipGuide",
                R.id.activity_xz_manage_content, null);
    }

    public void showXzMallFragment() {
        FragmentEntityMall fragment = new FragmentEntityMall();
        this.addFragment(fragment, "FragmentEntityMall",
                R.id.activity_xz_manage_content, new int[]{
                        R.anim.fragment_appear_from_right,
                        R.anim.no_anim});
    }

    /**
     * With isShowGuide true, the guide shows only once: an invalid stored value is replaced by
     * SHOW and the guide appears, and later calls find the value and skip it. With false, the
     * guide always shows.
     */
    public void showXzMeasureGuide(boolean isShowGuide) {

        if (isShowGuide) {
            // 是否首次使用心脏功能 如果是 则默认显示自动心脏测量功能引导图
            String keyValue = ToolsContext.obtainStringValueByKey(this,
                    "FILE_NAME_SYS",
                    "AUTO_SHOW_XZ_MEASURE_GUIDE");
            if (!ToolsDataValidate.isValidStr(keyValue)) {
                ToolsContext.saveKeyAndValue(this,
                        "FILE_NAME_SYS",
                        "AUTO_SHOW_XZ_MEASURE_GUIDE", "SHOW");
                this.showXzMeasureGuideFragment();
            }
        } else {
            this.showXzMeasureGuideFragment();
        }

    }

    @Override
    public void closeCurrentActivity(int[] exitAnim) {
        // Either measurement fragment, when set, can veto the close through its own
        // canCloseFragment. The superclass close runs only when neither refuses.
        if (xzRealFragment != null && !xzRealFragment.canCloseFragment()) {
            return;
        }
        if (xzCardFragment != null && !xzCardFragment.canCloseFragment()) {
            return;
        }

        super.closeCurrentActivity(exitAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_xz_manage_back:

                if (canCloseFragment()) {
                    closeCurrentActivity(null);
                }

                break;

            case R.id.activity_xz_manage_measure_start:
                // The callback only creates the engine and turns Bluetooth on. The start or stop
                // branch below does not wait for it, and startMeasure returns early while the
                // engine is still missing.
                UtilsWithPermission.getBlueToothPermission(new UtilsWithPermission.PermissionListener() {
                    @Override
                    public void onPermissionOk() {
                        if (btEngine == null) {
                            initBtEngine();
                        }
                        if (!btEngine.isBtEnable()) {
                            btEngine.openBt();
                        }
                    }
                });

                // With no device from the intent, the server lookup runs and queryBTInfoComplete
                // starts the measurement. Otherwise the measurement starts at once.
                if (!isStart) {
                    if (bluetoothDeviceSHWC == null) {
                        queryBTInfo();
                    } else {
                        startMeasure();
                    }
                } else {
                    // 暂停测量
                    byte[] xdtDrawVData = getXDTDrawVData();
                    Log.i("xdtDrawVData-------", xdtDrawVData.length + "");
                    // 采集数据量足够 且时长大于30s
                    if (timeSecond < 31 || xdtDrawVData.length < 7680) {
                        showToast("当前采集时间小于30秒,无法进行评估！");
                    } else {
                        // 询问是否上传
                        showEnsureDialog("是否上传心电图数据", "是", DIALOG_TAG_UPLOAD_XD_DATA,
                                this, this, null, false);
                    }
                }

                break;

            case R.id.activity_xz_manage_measure_stop:
                // The stop label ends a running measurement as a second tap on the start button does.
                if (isStart) {
                    onClick(measureStartIV);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 是否能关闭当前页
     *
     * @return
     */
    public boolean canCloseFragment() {
        // Refuses while the engine is connecting or discovering, with a toast that names which
        // one. When there is no engine, closing is always allowed.
        if (btEngine != null) {
            if (btEngine.isBtConnecting()) {
                this.showToast("设备测量中，请等待测量结束后退出！");
                return false;
            }
            if (btEngine.isBtDiscovery()) {
                this.showToast("设备搜索中，请等待搜索结束后退出！");
                return false;
            }
        }

        return true;
    }


    @Override
    public void onTaskStart(TaskWebAsync currentTask) {
        // Each tag gets its own progress text, and the device query's dialog is shown with an
        // extra true argument. Any other tag shows nothing.
        if (TASK_TAG_UPLOAD_XZ_RECORD.equals(currentTask.getTag())) {
            this.showProgressDialog("上传记录…");
        } else if (TASK_TAG_VALIDATE_BT_DEVICE.equals(currentTask.getTag())) {
            this.showProgressDialog("验证设备…");
        } else if (TASK_TAG_UPDATE_XZ_MEASURE_FILE.equals(currentTask.getTag())) {
            this.showProgressDialog("获取票据…");
        } else if (TASK_TAG_QUERY_BT_DEVICE.equals(currentTask.getTag())) {
            this.showProgressDialog("设备连接中…", true);
        }
    }

    @Override
    public Object onTaskExecute(TaskWebAsync currentTask, String url,
                                Map<String, String> params) {
        // Each tag posts the params to the task's URL and parses the reply with its own parser.
        // The device query returns a raw JSONObject, and an unknown tag returns null, which
        // onTaskFinished handles as a cancel.
        String response = null;

        if (TASK_TAG_UPLOAD_XZ_RECORD.equals(currentTask.getTag())) {
            response = WebHttpRequest.sendPostWebRequest(url, params);
            return WebHttpAnalyse.analyseUploadUserXzRecordRespData(response);

        } else if (TASK_TAG_VALIDATE_BT_DEVICE.equals(currentTask.getTag())) {
            response = WebHttpRequest.sendPostWebRequest(url, params);
            return WebHttpAnalyse.analyseBaseRespData(response);

        } else if (TASK_TAG_UPDATE_XZ_MEASURE_FILE.equals(currentTask.getTag())) {
            response = WebHttpRequest.sendPostWebRequest(url, params);
            return WebHttpAnalyse.analyseBaseRespData(response);
        } else if (TASK_TAG_QUERY_BT_DEVICE.equals(currentTask.getTag())) {

            response = WebHttpRequest.sendPostWebRequest(url, params);
            JSONObject data = null;
            try {
                // A null or non-JSON response ends in the catch, so the device query returns null
                // and is handled as a cancel.
                data = new JSONObject(response.trim());
            } catch (Exception e) {
                log(e.getMessage() + "");
                e.printStackTrace();
            }
            return data;
        }

        return null;
    }

    @Override
    public void onTaskFinished(TaskWebAsync currentTask, Object resultObj) {
        // A null result from any tagged task is handled as a cancelled task: the dialog closes and
        // the no-network tip shows.
        if (resultObj != null) {
            // 上传测量记录
            if (TASK_TAG_UPLOAD_XZ_RECORD.equals(currentTask.getTag())) {
                this.uploadXzRecordComplete(resultObj);
            } else if (TASK_TAG_VALIDATE_BT_DEVICE.equals(currentTask.getTag())) {
                // 连接心脏蓝牙设备
                this.validateBtDeviceComplete(resultObj);
            } else if (TASK_TAG_UPDATE_XZ_MEASURE_FILE.equals(currentTask.getTag())) {
                // 更新测量文件
                this.updateXzRecordMeasureFileComplete(resultObj);
                // Any non-null reply to the file update also reports collection complete for the
                // bind ID, whatever its result state is.
                updateXzRecordComplete(resultObj);
            } else if (TASK_TAG_QUERY_BT_DEVICE.equals(currentTask.getTag())) {
                this.queryBTInfoComplete(resultObj);
            }
        } else {
            onTaskCancel(currentTask);
        }
    }

    /**
     * Sends the bind ID to the collect-complete URL. The listener ignores start, finish and
     * cancel, so the result is never shown to the user.
     */
    private void updateXzRecordComplete(Object resultObj) {
        Map<String, String> params = new HashMap<>();
        params.put("device_bind_id", mBtDeviceBindID);

        TaskWebAsync collectCompleteTask = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/collect_complete",
                TASK_TAG_COLLECT_COMPLETE, params);
        collectCompleteTask.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebAsync currentTask) {
            }

            @Override
            public Object onTaskExecute(TaskWebAsync currentTask, String url,
                                        Map<String, String> params) {
                String response = WebHttpRequest.sendPostWebRequest(url, params);
                return WebHttpAnalyse.analyseUploadUserXzRecordRespData(response);
            }

            @Override
            public void onTaskFinished(TaskWebAsync currentTask, Object resultObj) {

            }

            @Override
            public void onTaskCancel(TaskWebAsync currentTask) {

            }
        });
        collectCompleteTask.execute(0);
    }

    /**
     * Shared by real cancels and by null results from onTaskFinished. It closes the progress
     * dialog and shows the no-network text.
     */
    @Override
    public void onTaskCancel(TaskWebAsync currentTask) {
        this.closeProgressDialog();
        this.showToast(this.getResources().getString(R.string.loading_no_net_tip));
    }

    /**
     * 验证心脏蓝牙设备是否合法
     *
     * @param resultObj
     */
    private void validateBtDeviceComplete(Object resultObj) {
        try {
            closeProgressDialog();
            ModelWebResp baseResp = (ModelWebResp) resultObj;
            this.showToast(baseResp.getResultMessage());
            if ("SUCC".equals(baseResp.getTransStates())) {
                if (btEngine != null) {
                    btEngine.connectTargetBt();
                }
                // 更新后台采集数据
                xdtDrawV.startMeasure();
            }

        } catch (Exception e) {
        }
    }

    /**
     * 上传蓝牙测量记录complete
     *
     * @param resultObj
     */
    private void uploadXzRecordComplete(Object resultObj) {
        // On SUCC, the returned record's id keys the file upload. A result object that is not a
        // record stops the chain with the dialog already closed, and any other state shows the
        // server's message.
        try {
            closeProgressDialog();
            ModelWebResp baseResp = (ModelWebResp) resultObj;
            if ("SUCC".equals(baseResp.getTransStates())) {
                if (baseResp.getResultObject() instanceof ModelUserXzRecord) {
                    ModelUserXzRecord record = (ModelUserXzRecord) baseResp.getResultObject();
                    uploadFile(String.valueOf(record.getId()));
                }
            } else {
                this.showToast(baseResp.getResultMessage());
            }

        } catch (Exception e) {
        }
    }

    /**
     * 更新测量文件complete
     *
     * @param resultObj
     */
    private void updateXzRecordMeasureFileComplete(Object resultObj) {
        try {
            closeProgressDialog();
            ModelWebResp baseResp = (ModelWebResp) resultObj;
            if ("SUCC".equals(baseResp.getTransStates())) {
            }

        } catch (Exception e) {
        }
    }

    /**
     * Created with the activity on the main thread, so posts from the KS3 callbacks and from
     * queryBTInfoComplete run on the UI thread.
     */
    Handler mHandler = new Handler();

    /**
     * Rebuilds the folder on each call: the old folder is deleted, the bytes are written as the
     * MD5 name plus .csv next to an other.txt with a fixed JSON text, and the folder is zipped
     * beside it. The same MD5 becomes the remote file name. Catching Error as well as Exception
     * means any failure ends in the save-failed toast.
     */
    private void uploadFile(final String id) {
        try {
            showProgressDialog("开始上传文件…");
            final byte[] xdtDrawVData = getXDTDrawVData();
            String dataName = ToolsMD5.MD5(xdtDrawVData);
            String unZipPath = ToolsFileOperation.obtainAppRootPath() + File.separator + "paxz_ecg_data";
            ToolsFileOperation.deleteFile(new File(unZipPath));
            ToolsFileOperation.createFolder(unZipPath);
            ToolsFileOperation.createFileWithByte(unZipPath + File.separator + dataName + ".csv", xdtDrawVData);
            ToolsFileOperation.saveFile(unZipPath + File.separator + "other.txt", "{\"data\": {\"ecg_device_type\": 0,\"Hz\":256}}");
            String localZipPath = ToolsFileOperation.obtainAppRootPath() + File.separator + "paxz_ecg_data.zip";
            ToolsZip.ZipFolder(unZipPath, localZipPath);
            uploadFileToKS(id, localZipPath, dataName);
        } catch (Exception | Error e) {
            closeProgressDialog();
            showToast("心电数据文件保存失败");
        }
    }

    /**
     * UI work in the callbacks is posted through mHandler. Only onTaskSuccess continues the chain,
     * by calling updateXzRecordMeasureFile with the record id and a URL built from the file name.
     */
    private void uploadFileToKS(final String id, String localZipPath, final String fileName) {
        // 开始上传
        PutObjectResponseHandler rspHandler = new PutObjectResponseHandler() {

            @Override
            public void onTaskCancel() {
                closeProgressDialog();
                log("uploadFileToKS -- onTaskCancel 。。。 ");
            }

            @Override
            public void onTaskFailure(int statusCode, final Ks3Error err, Header[] headers,
                                      String responseBody, Throwable throwable) {
                log("uploadFileToKS -- onTaskFailure : 人工智能云平台文件上传失败" + err.getErrorCode() + err.getErrorMessage());
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showToast("人工智能云平台文件上传失败" + err.getErrorCode());
                        closeProgressDialog();
                    }
                });
            }

            @Override
            public void onTaskFinish() {
                log("uploadFileToKS -- onTaskFinish 。。。 ");
            }

            @Override
            public void onTaskProgress(double progress) {
                // progress is a fraction of the upload, so 0.5 becomes 50 before rounding.
                final String percent = "" + ToolsClassFormat.getNearFloat(0, (progress * 100));
                log("uploadFileToKS -- onTaskProgress : 上传文件中，完成进度：" + percent);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showProgressDialog("人工智能云平台文件上传进度：" + percent);
                    }
                });
            }

            @Override
            public void onTaskStart() {
                log("uploadFileToKS -- onTaskStart 。。。 ");
            }

            @Override
            public void onTaskSuccess(int statusCode, Header[] headers) {
                log("uploadFileToKS -- onTaskSuccess 。。。statusCode ： " + statusCode
                        + ", Headers: " + headers);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showToast("人工智能云平台文件上传成功");
                        closeProgressDialog();
                        showToast("人工智能云平台智能诊断分析中请等待！");
                    }
                });
                updateXzRecordMeasureFile(id, "http://ecg-files.example/" + fileName);
            }
        };
        // The bucket name and the remote name travel in the params map, together with the bind ID
        // and the record times taken from the view.
        String data_record_bucket = "ecgdiag001";
        // 获取测量的开始结束时间
        String startTime = ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", xdtDrawV.getMeasureStartTime());
        String endTime = ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", xdtDrawV.getMeasureEndTime());

        Map<String, String> params = new HashMap<>();
        params.put("device_bind_id", mBtDeviceBindID);
        params.put("data_record_start_time", "" + startTime);
        params.put("data_record_end_time", "" + endTime);
        params.put("patient_desc", "");
        params.put("data_record_bucket", data_record_bucket);
        params.put("data_record_remote_name", fileName);

        KS3Tools.uploadFileToKS(localZipPath, fileName, rspHandler, params);
    }

    /**
     * 更新测量文件
     *
     * @param id
     * @param fileUrl
     */
    public void updateXzRecordMeasureFile(String id, String fileUrl) {
        // Stores the uploaded file's URL on the record with this id. onTaskFinished then closes
        // the dialog and sends collect complete.
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", this.obtainUserId());
        params.put("id", id);
        params.put("measureFile", fileUrl);

        TaskWebAsync updateXzRecordMeasureFileTask = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xz/record/updateMobileUserXzRecordMeasureFile.do",
                TASK_TAG_UPDATE_XZ_MEASURE_FILE, params);
        updateXzRecordMeasureFileTask.setOnTaskListener(ActivityXinZhangMgr.this);
        updateXzRecordMeasureFileTask.execute(0);

    }

    private static void log(String content) {
        Log.e("JS_cloud", content);
    }

    private static void log2(String content) {
        Log.e("BT_QUERY", content);
    }

    /**
     * Only the not-supported dialog reacts here, by closing the activity.
     */
    @Override
    public void onEnsureBtnClick(HaiWaiUDialogToast currentDialog) {
        if (DIALOG_TAG_BT_NOT_SUPPORT.equals(currentDialog.getTag())) {
            this.closeCurrentActivity(null);
        }
    }

    @Override
    public void onDialogEnsure(HaiWaiUDialogEnsure currentDialog) {
        // For the upload dialog, the flag must be set before measureEnd so that the 1010 message
        // that follows sees it.
        if (DIALOG_TAG_BUY_BT_XZ_DEVICE.equals(currentDialog.getTag())) {
            // 购买蓝牙心脏设备
            this.showXzMallFragment();
        } else if (DIALOG_TAG_UPLOAD_XD_DATA.equals(currentDialog.getTag())) {
            needUploadData = true;
            measureEnd();
        }
    }

    /**
     * Every ensure-dialog cancel ends the session without upload, whatever the dialog's tag is.
     */
    @Override
    public void onDialogEnsureCancel(HaiWaiUDialogEnsure ensure) {
        needUploadData = false;
        measureEnd();
    }

    /**
     * Matches on either the address or the name, so a device with the right name counts even if
     * its ID differs. The clock and the view start here directly, without waiting for data.
     */
    @Override
    public void onFoundTargetBt(String deviceName, String deviceID) {
        if (deviceID.equals(mBtDeviceID) || deviceName.equals(mBtDeviceName)) {
            if (btEngine != null) {
                btEngine.connectTargetBt();
            }

            Intent batteryStatus = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int current = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 当前电量
            phonePowerTV.setText(current + "%");
            deviceNameTV.setText(mBtDeviceName);
            btTimer = new Timer(true);
            timerTask = new BtTimerTask();
            btTimer.schedule(timerTask, 1000, 1000);

            xdtDrawV.startMeasure();

            deviceStateTV.setText("已连接");
        }
    }


    private void getDeviceBindId(String deviceName) {
        Map<String, String> map = new HashMap<>();
        map.put("device_name", deviceName);
        map.put("userId", obtainUserId());
        TaskWebAsync getDeviceBindIdTask = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/connect_device",
                TASK_TAG_GET_DEVICE_BIND_ID, map);
        getDeviceBindIdTask.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebAsync currentTask) {

            }

            @Override
            public Object onTaskExecute(TaskWebAsync currentTask, String url, Map<String, String> params) {
                String response = WebHttpRequest.sendPostWebRequest(url, params);
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    JSONObject data = jsonObject.getJSONObject("data");
                    return data.getInt("device_bind_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            public void onTaskFinished(TaskWebAsync currentTask, Object resultObj) {
                mBtDeviceBindID = resultObj.toString();
                closeProgressDialog();
            }

            @Override
            public void onTaskCancel(TaskWebAsync currentTask) {
                closeProgressDialog();
            }
        });
        getDeviceBindIdTask.execute(0);
    }

    @Override
    public void onStartDiscoveryBt() {

    }

    /**
     * Only names are compared, and unnamed devices report null and are skipped. If the target name
     * is missing when discovery stops, the session ends.
     */
    @Override
    public void onStopDiscoveryBt(Set<BluetoothDevice> set) {

        boolean hasThisDevice = false;
        Iterator<BluetoothDevice> iterator = set.iterator();
        while (iterator.hasNext()) {
            BluetoothDevice device = iterator.next();

            String deviceName = device.getName();

            // 未命名的设备名称为null
            if (deviceName != null && deviceName.equals(mBtDeviceName)) {
                hasThisDevice = true;
                break;
            }
        }
        closeProgressDialog();

        if (!hasThisDevice) {
            showToast("附近没有发现单导联设备");
            measureEnd();
        }
    }

    @Override
    public void onStartConnectBt() {

    }

    /**
     * A dropped connection ends the session with upload cancelled and clears the power label.
     */
    @Override
    public void onStopConnectBt() {
        deviceStateTV.setText("已断开");
        phonePowerTV.setText("");
        needUploadData = false;
        measureEnd();

    }

    @Override
    public void onConnectingBt(long remainingTime) {

    }

    /**
     * Falls back to a default text when btInfo is null. The dialog's tag makes its ensure button
     * close the activity.
     */
    @Override
    public void onBtNotSupport(String btInfo) {
        String message = btInfo;
        if (message == null) {
            message = "该设备不支持蓝牙功能，无法使用自动测量功能！";
        }
        this.showToastDialog("", message, DIALOG_TAG_BT_NOT_SUPPORT, this);
    }

    // 心电仪验证和连接
    private void queryBTInfo() {
        // Looks up the user's device by phone number with dis_type 1. The reply comes back as a
        // JSONObject from onTaskExecute and goes to queryBTInfoComplete.
        Map<String, String> params = new HashMap<>();
        params.put("phone", obtainUserPhone());
        params.put("dis_type", "1");
        String url = WebHttpRequest.HTTP_PYTHON_BASE + "/srm/mobile/deviceInfo";
        TaskWebAsync task = new TaskWebAsync(url, TASK_TAG_QUERY_BT_DEVICE, params);
        task.setOnTaskListener(ActivityXinZhangMgr.this);
        task.execute(0);
    }

    /**
     * Overwrites only the fields present in a reply with code 0, turning the numeric IDs into
     * strings; values from the intent stay when a field is absent. The check then needs all three
     * fields non-empty. For example, on a fresh start, a reply with device_id and name but no bind
     * ID shows the not-found toast, because TextUtils.isEmpty treats the null extra as empty.
     */
    private void queryBTInfoComplete(Object obj) {
        try {
            JSONObject ret = null;
            if (obj != null) {
                ret = (JSONObject) obj;
                if (ret.has("code") && ret.getInt("code") == 0) {
                    // 解析蓝牙数据
                    if (ret.has("data")) {
                        JSONObject jsonObj = ret.getJSONObject("data");
                        if (jsonObj != null) {
                            if (jsonObj.has("device_bind_id")) {
                                mBtDeviceBindID = jsonObj.getInt("device_bind_id") + "";
                            }
                            if (jsonObj.has("device_id")) {
                                mBtDeviceID = jsonObj.getInt("device_id") + "";
                            }
                            if (jsonObj.has("device_bluetooth_name")) {
                                mBtDeviceName = jsonObj.getString("device_bluetooth_name");
                            }
                        }
                    }
                }
            }

            // 进行测量
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(mBtDeviceBindID) || TextUtils.isEmpty(mBtDeviceID)
                            || TextUtils.isEmpty(mBtDeviceName)) {
                        showToast("未查询到正确的蓝牙设备信息...");
                        closeProgressDialog();
                    } else {
                        showToast("查询到蓝牙信息：ID:" + mBtDeviceID + ", name:" + mBtDeviceName);
                        LogUtil.d("查询到蓝牙信息 ： deviceID: " + mBtDeviceID + "， bindID：" + mBtDeviceBindID + "，" +
                                " name：" + mBtDeviceName + "， 开始本地搜索蓝牙。。。");
                        startMeasure();
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    public String obtainUserPhone() {
        // The logged-in user's mobile phone. It stays null when there is no user or the lookup
        // throws.
        String phone = null;
        try {
            BaseApplication baseAppl = (BaseApplication) this.getApplication();
            ModelUser userInfo = baseAppl.obtainUser();
            if (userInfo != null) {
                phone = userInfo.getMobilePhone();
            }
        } catch (Exception e) {
        }

        return phone;
    }


    /**
     * hand maps to SC and stick maps to XT. Any other mode leaves wearMode unchanged, and the
     * value is still passed to the view.
     */
    @Override
    public void onDialogXDMode(HaiWaiUDialogXDSelectMode dialog, String mode) {
        if ("hand".equals(mode)) {
            wearMode = "SC";
        } else if ("stick".equals(mode)) {
            wearMode = "XT";
        }

        // 发送给单导联心电波形控件佩戴模式（XT:贴纸、SC:手持）
        xdtDrawV.setWearMode(wearMode);
    }

    /**
     * Finishes directly rather than through closeCurrentActivity, so no fragment or engine check
     * can stop it.
     */
    @Override
    public void closeClick(HaiWaiUDialogXDSelectMode dialog, View closeV) {
        dialog.dismiss();
        finish();
    }

    /**
     * The view calls this with its average, and the value is shown as plain integer text.
     */
    @Override
    public void updateAvgXl(int avgXl) {
        if (rateValTV != null) {
            rateValTV.setText(avgXl + "");
        }
    }

    /**
     * Runs on the daemon Timer thread once a second: it counts, then formats the label on the UI
     * thread. Below 60 seconds it pads the value, so 7 becomes 00:00:07. From 60 on it splits the
     * count, so 3725 gives 1, 2 and 5, shown as 01:02:05. The hour gets one leading zero, which
     * fits below the four-hour limit.
     */
    private class BtTimerTask extends TimerTask {

        @Override
        public void run() {
            timeSecond += 1;

            // At the limit the label stops updating, and the session ends on the next data message
            // in handleMessage.
            if (timeSecond >= maxMeasureTime) {
                // 时间到
                return;
            }

            ActivityXinZhangMgr.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (measureTime != null) {
                        String sec = timeSecond + "";
                        if (timeSecond < 60) {
                            if (timeSecond < 10) {
                                sec = "0" + sec;
                            }
                            sec = "00:00:" + sec + " / 4:00:00";
                            measureTime.setText(sec);
                        } else {
                            int hour = timeSecond / 3600;
                            int min = timeSecond / 60 % 60;
                            int sec1 = timeSecond % 60;

                            sec = "0" + hour + ":";
                            if (min < 10) {
                                sec = sec + "0" + min;
                            } else {
                                sec = sec + min;
                            }

                            if (sec1 < 10) {
                                sec = sec + ":0" + sec1 + " / 4:00:00";
                            } else {
                                sec = sec + ":" + sec1 + " / 4:00:00";
                            }

                            measureTime.setText(sec);
                        }
                    }
                }
            });
        }

    }

    /**
     * 权限获取
     */
    @SuppressLint("WrongConstant")
    private void getPermission() {

        // The runtime location check runs from SDK level 23, where runtime permissions begin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查定位权限
            int permitA = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int permitB = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals 0 only when
            // both permissions are granted.
            if (permitA + permitB != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is only logged; a denial does not trigger a new request.
        switch (requestCode) {
            case ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (hasAllPermissionGranted(grantResults)) {
                    Log.d(TAG, "onRequestPermissionsResult: OK");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: NOT OK");
                }
                return;
            }
        }
    }

    /**
     * An empty array counts as all granted, because the loop finds no denial in it.
     */
    private boolean hasAllPermissionGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The request code used in getPermission and matched in onRequestPermissionsResult.
     */
    private static final int ACCESS_LOCATION = 1;

    /**
     * The wear-mode dialog shown in loadContent, kept as a field.
     */
    private HaiWaiUDialogXDSelectMode dialog;
}
