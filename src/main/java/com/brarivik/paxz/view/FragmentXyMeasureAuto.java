/*
 * Drives a screen that measures blood pressure automatically over Bluetooth and uploads each
 * reading to a web service. After the Bluetooth permission is granted, a shared BluetoothEngine is
 * created; a tap on the measure image starts device discovery. A found device is first validated
 * by the server, and only a successful answer lets the engine connect. Progress and results then
 * arrive in two ways: as engine callbacks and handler messages, or as BluetoothManager listener
 * callbacks after a message asks for a connection. Each final reading is posted to the server, and
 * the stored record opens in a detail screen. Leaving the screen is refused while the engine is
 * connecting or discovering.
 */
package com.brarivik.paxz.view;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseFragment;
import com.brarivik.paxz.base.BaseHandler;
import com.brarivik.paxz.bluetooth.BluetoothDeviceBP88A;
import com.brarivik.paxz.bluetooth.BluetoothDeviceRPB9804;
import com.brarivik.paxz.bluetooth.BluetoothDeviceYREU80IH;
import com.brarivik.paxz.bluetooth.BluetoothEngine;
import com.brarivik.paxz.model.ModelUserXyRecord;
import com.brarivik.paxz.model.ModelWebResp;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.tools.ToolsDataValidate;
import com.brarivik.paxz.tools.ToolsTimeFormat;
import com.brarivik.paxz.tools.permission.UtilsWithPermission;
import com.brarivik.paxz.view.xy.ActivityXyManage;
import com.brarivik.paxz.view.xy.ActivityXyRecordDetail;
import com.brarivik.paxz.web.WebHttpAnalyse;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;
import com.brarivik.paxz.widget.HaiWaiUDialogEnsure;
import com.brarivik.paxz.widget.HaiWaiUDialogToast;
import com.brarivik.paxz.widget.HaiWaiUNotLongClickTextView;
import com.brarivik.paxz.widget.HaiWaiURoundLoadingProgressBar;
import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentXyMeasureAuto extends BaseFragment implements View.OnClickListener,HaiWaiUAppTitleView.OnTitleViewClick,
        TaskWebAsync.OnWebAsyncTaskListener,HaiWaiUDialogToast.OnDialogToastListener,
        HaiWaiUDialogEnsure.OnDialogEnsureListener, BaseHandler.OnHandleMsgListener, BluetoothEngine.OnBluetoothEngineListener {

    public static final String TAG = "FragmentXyMeasureAuto";
    private static final String DIALOG_TAG_BT_NOT_SUPPORT = "DIALOG_TAG_BT_NOT_SUPPORT";
    private static final String DIALOG_TAG_BUY_BT_XY_DEVICE = "DIALOG_TAG_BUY_BT_XY_DEVICE";

    /**
     * Created lazily in initBtEngine once permission is granted and nulled in releaseBtEngine, so
     * every use checks for null first.
     */
    private BluetoothEngine btEngine = null;
    /**
     * Round progress view that shows the live cuff pressure as text during a measurement; it is
     * cleared and reset to zero whenever a measurement ends.
     */
    private HaiWaiURoundLoadingProgressBar roundLoadingPB = null;
    /**
     * Label under the measure image; its text shows the current phase, and the clickable image
     * itself is ivMeasure.
     */
    private TextView startMeasureBtn = null;
    private TextView btStateTV = null;
    private ImageView bluetoothIV = null;
    private TextView btTimeTV = null;
    private TextView btSubtitleTV = null;
    private HaiWaiUNotLongClickTextView measureSignTV = null;
    /**
     * Built with this fragment as its message listener, so messages the engine sends to it are
     * dispatched to handleMessage; it is passed to the engine in initBtEngine.
     */
    private BaseHandler handler = new BaseHandler(this, this);


    @Override
    public void initTitle() {
        title = "自动测量";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated into parentVG, which the base class prepares in
        // super.onCreateView, so that call has to come first.
        View parentView = inflater.inflate(R.layout.fragment_xy_measure_auto, parentVG);
        recoverData(savedInstanceState);
        initView(parentView);
        setListener();
        loadContent();
        return parentView;
    }


    @Override
    public void recoverData(Bundle savedInstanceState) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Discovery restarts only when request 102 comes back with result code 200, and only if
        // the engine already exists.
        if(resultCode == 200 && requestCode == 102) {
            if(btEngine != null) {
                btEngine.startDiscoveryDevice();
            }
        }
    }


    @Override
    public void onDestroyView() {
        // The engine is released before the base view teardown, so no more callbacks reach the
        // views of this fragment.
        releaseBtEngine();
        super.onDestroyView();
    }


    @Override
    public void initView(View parentV) {
        DisplayMetrics dm = ToolsContext.getScreenSize(getActivity());
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Forces the root layout to the full screen size in pixels, as measured for the host
        // activity.
        parentV.findViewById(R.id.xy_measure_auto_parent).setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
        appTitleView = parentV.findViewById(R.id.paxz_app_title);
        roundLoadingPB = parentV.findViewById(R.id.fragment_xy_measure_auto_round_loading_pb);
        startMeasureBtn = parentV.findViewById(R.id.fragment_xy_measure_auto_start_measure_btn);
        ivMeasure = parentV.findViewById(R.id.fragment_xy_measure_auto_start_measure_iv);
        btStateTV = parentV.findViewById(R.id.fragment_xy_measure_auto_bt_state_tv);
        bluetoothIV = parentV.findViewById(R.id.fragment_xy_measure_auto_bluetooth_iv);
        btSubtitleTV = parentV.findViewById(R.id.fragment_xy_measure_auto_bt_subtitle_tv);
        btTimeTV = parentV.findViewById(R.id.fragment_xy_measure_auto_clock_time);
        measureSignTV = parentV.findViewById(R.id.fragment_xy_measure_auto_sign_tv);
        roundLoadingPB.setProgressColor(Color.parseColor("#ffffff"));
        roundLoadingPB.setText("");
    }


    @Override
    public void setListener() {
        appTitleView.setOnTitleViewClick(this);
        measureSignTV.setOnClickListener(this);
        ivMeasure.setOnClickListener(this);
    }


    @Override
    public void loadContent() {
        appTitleView.setRightBtnText("测量说明");
        appTitleView.setTitleText(title);

        // The engine is created only inside the permission callback; until then btEngine stays
        // null and taps on the measure image do nothing.
        UtilsWithPermission.getBlueToothPermission(new UtilsWithPermission.PermissionListener() {
            @Override
            public void onPermissionOk() {
                initBtEngine();
            }
        });

        // With true, the guide opens only the first time this screen is shown, as tracked by a
        // stored flag.
        showXyMeasureGuide(true);
    }


    @Override
    public void onLeftBtnClick(View view) {
        if(view.getId() == R.id.paxz_app_title) {
            closeCurrentFragmentUseDefaultAnim();
        }
    }


    @Override
    public void onRightBtnClick(View view) {
        if(view.getId() == R.id.paxz_app_title) {
            showXyMeasureGuide(false);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the measure image starts a search here; the engine then reports progress through
        // onStartDiscoveryBt and onStopDiscoveryBt.
        if(view.getId() == R.id.fragment_xy_measure_auto_start_measure_iv) {
            if(btEngine != null) {
                btEngine.startDiscoveryDevice();
            }
        }
    }

    @Override
    public void closeCurrentFragmentUseDefaultAnim() {
        // A busy engine blocks the exit with a toast: connecting is checked first, then discovery.
        // With no engine yet, the fragment closes normally.
        if(btEngine != null) {
            if(btEngine.isBtConnecting()) {
                showToast("血压测量中，请等待测量结束后退出！");
                return;
            }
            else if(btEngine.isBtDiscovery()) {
                showToast("设备搜索中，请等待搜索结束后退出！");
                return;
            }
        }

        super.closeCurrentFragmentUseDefaultAnim();
    }



    @Override
    public void closeCurrentFragment(int[] anims) {
        // Same guard as closeCurrentFragmentUseDefaultAnim, applied to exits that pass custom
        // animations.
        if(btEngine != null) {
            if(btEngine.isBtConnecting()) {
                showToast("血压测量中，请等待测量结束后退出！");
                return;
            }
            else if(btEngine.isBtDiscovery()) {
                showToast("设备搜索中，请等待搜索结束后退出！");
                return;
            }
        }

        super.closeCurrentFragment(anims);
    }


    @Override
    public void onEnsureBtnClick(HaiWaiUDialogToast dialog) {
        // DIALOG_TAG_BT_NOT_SUPPORT is the tag set in onBtNotSupport. Confirming that dialog
        // closes the screen through the guarded exit path.
        if(DIALOG_TAG_BT_NOT_SUPPORT.equals(dialog.getTag())) {
            closeCurrentFragmentUseDefaultAnim();
        }
    }


    @Override
    public void onDialogEnsure(HaiWaiUDialogEnsure dialog) {
        // Only the dialog with the buy-device tag opens the mall; other ensure dialogs are ignored
        // here.
        if(DIALOG_TAG_BUY_BT_XY_DEVICE.equals(dialog.getTag())) {
            showPaxzMall();
        }
    }


    /**
     *   开始扫描设备时调用
     */
    @Override
    public void onStartDiscoveryBt() {
        // The image is disabled during the search so a second tap cannot start a new discovery
        // while one is running.
        if(startMeasureBtn != null) {
            ivMeasure.setEnabled(false);
            startMeasureBtn.setText("正在搜索附近设备");
        }
    }


    /**
     *   扫描设备停止时调用
     */
    @Override
    public void onStopDiscoveryBt(Set<BluetoothDevice> deviceSet) {
        if(startMeasureBtn != null) {
            // An empty result set gives the user back the start button and a toast saying no
            // device was found.
            if(deviceSet.size() <= 0) {
                ivMeasure.setEnabled(true);
                startMeasureBtn.setText("开始测量");
                showToast("附近没有发现血压计设备");
            }
            else {
                // When devices were found, the image stays disabled, because the flow continues
                // through onFoundTargetBt and server validation. validateBtDeviceComplete
                // re-enables it on failure, and onStopConnectBt or the measure result re-enable it
                // otherwise.
                ivMeasure.setEnabled(false);
            }

            bluetoothIV.setImageResource(R.mipmap.bluetooth_offline);
            btSubtitleTV.setText(getString(R.string.fragment_xy_measure_bt_state_offline));
        }
    }


    /**
     *   开始连接时蓝牙时调用
     */
    @Override
    public void onStartConnectBt() {
        if(btStateTV != null) {
            btStateTV.setText("正在连接设备…");
        }
        if(startMeasureBtn != null) {
            ivMeasure.setEnabled(false);
            startMeasureBtn.setText("");
        }
        if(roundLoadingPB != null) {
            roundLoadingPB.startAnim();
        }

        // Connecting switches the Bluetooth icon and subtitle to the online state, and they stay
        // so until a stop, error or result resets them.
        bluetoothIV.setImageResource(R.mipmap.bluetooth_online);
        btSubtitleTV.setText(getString(R.string.fragment_xy_measure_bt_state_online));
    }


    /**
     *   停止连接时蓝牙时调用
     */
    @Override
    public void onStopConnectBt() {
        if(btStateTV != null) {
            btStateTV.setText("未连接设备");
        }

        bluetoothIV.setImageResource(R.mipmap.bluetooth_offline);
        btSubtitleTV.setText(getString(R.string.fragment_xy_measure_bt_state_offline));

        if(btTimeTV != null) {
            // The elapsed-time label goes back to 00:00, the state onConnectingBt starts counting
            // from.
            btTimeTV.setText("00:00");
        }

        if(startMeasureBtn != null) {
            ivMeasure.setEnabled(true);
            startMeasureBtn.setText("开始测量");
        }

        if(roundLoadingPB != null) {
            roundLoadingPB.setText("");
            roundLoadingPB.stopAnim();
        }
        // Zeroing the value and calling postInvalidate redraws the ring empty, even though
        // stopAnim has already run.
        roundLoadingPB.setCurrentValue(0);
        roundLoadingPB.postInvalidate();
    }


    /**
     *   不支持蓝牙
     *
     * @param msg 自定义提示消息，可空
     */
    @Override
    public void onBtNotSupport(String msg) {
        // A null message falls back to the default text, so callers may pass null to use it.
        if(msg == null) {
            msg = "该设备不支持蓝牙功能，无法使用自动测量功能！";
        }

        bluetoothIV.setImageResource(R.mipmap.bluetooth_offline);
        btSubtitleTV.setText(getString(R.string.fragment_xy_measure_bt_state_offline));

        // The dialog is tagged DIALOG_TAG_BT_NOT_SUPPORT so that onEnsureBtnClick can recognise
        // it.
        showToastDialog("", msg, DIALOG_TAG_BT_NOT_SUPPORT, this);
    }

    /**
     * Clickable measure image; it is enabled only when no search, validation or measurement is in
     * progress, as set by the callbacks above and below.
     */
    private ImageView ivMeasure;

    /**
     *   设备正在通信时调用
     *
     * @param timingMillisecond 通信时长，单位：毫秒
     */
    @Override
    public void onConnectingBt(long timingMillisecond) {
        if(btStateTV != null) {
            btStateTV.setText("设备通信中…");

            bluetoothIV.setImageResource(R.mipmap.bluetooth_online);
            btSubtitleTV.setText(getString(R.string.fragment_xy_measure_bt_state_online));
        }

        if(btTimeTV != null) {
            // The engine reports the elapsed communication time in milliseconds, and
            // ToolsTimeFormat turns it into the clock text.
            btTimeTV.setText(ToolsTimeFormat.convertMsToMinutes(timingMillisecond));
        }

        if(startMeasureBtn != null) {
            ivMeasure.setEnabled(false);
        }
    }



    @Override
    public void onFoundTargetBt(String deviceName, String deviceAddress) {
        if(btEngine != null) {
            // The engine keeps the found address and name so that connectTargetBt, called after
            // validation, knows which device to use.
            btEngine.setQueryBtDeviceID(deviceAddress, deviceName);
        }
        // The device is not connected yet; validateBtDeviceComplete connects it only if the server
        // answers SUCC.
        validateBtDevice(deviceName, deviceAddress);
    }

    //------------------------------------------------------------------------------------------------------------------


    private void initBtEngine() {
        // Runs at most once per view, so a repeated permission callback does not re-register the
        // listener or initialise the engine twice.
        if(btEngine == null) {
            btEngine = BluetoothEngine.getInstance(handler);
            btEngine.setOnBtEngineListener(this);
            btEngine.setType("");
            btEngine.init();
        }
    }


    private void releaseBtEngine() {
        if(btEngine != null) {
            btEngine.release();
            // A view made again takes a new engine in initBtEngine.
            btEngine = null;
        }
    }


    /**
     * Runs for each message the engine posts through handler. Any exception in a branch, such as a
     * cast of an unexpected obj, is caught and ignored, and that message then changes nothing.
     */
    @Override
    public void handleMessage(Object o, Message msg) {

        try {
            int what = msg.what;
            Object obj = msg.obj;

            // A message with what 100 carries a BluetoothDevice, which is connected through
            // BluetoothManager; from then on, results come through mOnBTMeasureListener instead of
            // engine messages.
            if(100 == what) {
                BluetoothDevice btDevice = (BluetoothDevice)obj;
                BluetoothManager.getInstance(getActivity()).connectToBT(btDevice, mOnBTMeasureListener);
                Log.d("mj", "xy bt 4.0 start to connect ... " + (btDevice.getAddress()));
            }
            /**   测量中   */
            else if(1001 == what) {
                // The three device classes are handled the same way, by showing their current
                // pressure in the ring. An obj of any other type is ignored.
                if(obj instanceof BluetoothDeviceBP88A) {
                    BluetoothDeviceBP88A bluetoothDeviceBP88A = (BluetoothDeviceBP88A)obj;
                    roundLoadingPB.setText(String.valueOf(bluetoothDeviceBP88A.getPressure()));
                }
                else if(obj instanceof BluetoothDeviceRPB9804) {
                    BluetoothDeviceRPB9804 bluetoothDeviceRPB9804 = (BluetoothDeviceRPB9804)obj;
                    roundLoadingPB.setText(String.valueOf(bluetoothDeviceRPB9804.getPressure()));
                }
                else if(obj instanceof BluetoothDeviceYREU80IH) {
                    BluetoothDeviceYREU80IH bluetoothDeviceYREU80IH = (BluetoothDeviceYREU80IH)obj;
                    roundLoadingPB.setText(String.valueOf(bluetoothDeviceYREU80IH.getPressure()));
                }
            }
            else if(1005 == what) {
                if(obj instanceof String) {
                    String str = (String)obj;
                    showToast(str);
                }
            }
            /**   测量结束，结果   */
            else if(1010 == what) {
                // A final reading is uploaded in the order diastolic, systolic, heart rate, then
                // device name, the parameter order uploadXyRecord expects.
                if(obj instanceof BluetoothDeviceBP88A) {
                    BluetoothDeviceBP88A bluetoothDeviceBP88A = (BluetoothDeviceBP88A)obj;
                    uploadXyRecord(bluetoothDeviceBP88A.getSzyResult(), bluetoothDeviceBP88A.getSsyResult(), bluetoothDeviceBP88A.getXlResult(), bluetoothDeviceBP88A.getDeviceName());
                }
                else if(obj instanceof BluetoothDeviceRPB9804) {
                    BluetoothDeviceRPB9804 bluetoothDeviceRPB9804 = (BluetoothDeviceRPB9804)obj;
                    uploadXyRecord(bluetoothDeviceRPB9804.getSzyResult(), bluetoothDeviceRPB9804.getSsyResult(), bluetoothDeviceRPB9804.getXlResult(), bluetoothDeviceRPB9804.getDeviceName());
                }
                else if(obj instanceof BluetoothDeviceYREU80IH) {
                    BluetoothDeviceYREU80IH bluetoothDeviceYREU80IH = (BluetoothDeviceYREU80IH) obj;
                    uploadXyRecord(bluetoothDeviceYREU80IH.getSzyResult(), bluetoothDeviceYREU80IH.getSsyResult(), bluetoothDeviceYREU80IH.getXlResult(), bluetoothDeviceYREU80IH.getDeviceName());
                }
            }
            else if(1011 == what) {
                // Error texts from the engine are shown only as a toast; the views are reset by
                // the engine's stop callbacks, not here.
                if(obj instanceof String) {
                    String errorMsg = (String)obj;
                    showToast(errorMsg);
                }
            }
        }
        catch (Exception e) {
        }
    }


    /**
     *   显示血压计测量流程指引
     *
     * @param autoShow true : 自动检查弹框，如果弹过，不再弹出，否则弹出；false : 表示在XY界面点击右上角测量按钮弹框
     */
    public void showXyMeasureGuide(boolean autoShow) {

        // In auto mode the stored flag under AUTO_SHOW_XY_MEASURE_GUIDE decides: if no valid
        // string is stored yet, it writes SHOW and then opens the guide. Every later auto call
        // finds the flag and does nothing.
        if(autoShow) {
            String tips = ToolsContext.obtainStringValueByKey(getActivity(), "FILE_NAME_SYS", "AUTO_SHOW_XY_MEASURE_GUIDE");

            if(!ToolsDataValidate.isValidStr(tips)) {

                ToolsContext.saveKeyAndValue(getActivity(), "FILE_NAME_SYS", "AUTO_SHOW_XY_MEASURE_GUIDE", "SHOW");

                // The guide opens only when the host is ActivityXyManage. The flag is saved even
                // when the host is another activity, so the guide is not shown automatically there
                // later.
                if(getActivity() instanceof ActivityXyManage) {
                    ((ActivityXyManage) getActivity()).showXyMeasureGuideFragment();
                }
            }
        }
        else {
            // A manual request from the title button always opens the guide and ignores the stored
            // flag.
            if(getActivity() instanceof ActivityXyManage) {
                ((ActivityXyManage) getActivity()).showXyMeasureGuideFragment();
            }
        }
    }


    /**
     *   购买血压商城
     */
    public void showPaxzMall() {

        // While the engine is connecting or discovering, the mall request is dropped silently, so
        // a measurement is not interrupted.
        if(btEngine != null) {
            if(btEngine.isBtConnecting()) {
                return;
            }
            else if(btEngine.isBtDiscovery()) {
                return;
            }
            else {
                if(getActivity() instanceof ActivityXyManage) {
                    ((ActivityXyManage)getActivity()).showXyMallFragment();
                }
                else if(getActivity() instanceof ActivityWeb) {
                    ((ActivityWeb)getActivity()).showXyMallFragment();
                }
            }
        }
        else {
            // With no engine, for example before permission is granted, the mall opens without any
            // busy check.
            if(getActivity() instanceof ActivityXyManage) {
                ((ActivityXyManage)getActivity()).showXyMallFragment();
            }
            else if(getActivity() instanceof ActivityWeb) {
                ((ActivityWeb)getActivity()).showXyMallFragment();
            }
        }
    }


    /**
     *  上传血压记录
     *
     * @param szyResult 舒张压结果值
     * @param ssyResult 收缩压结果值
     * @param xlResult 心率结果值
     * @param measureDevice 测量设备型号
     */
    public void uploadXyRecord(int szyResult, int ssyResult, int xlResult, String measureDevice) {
        // Builds the form fields for the upload. For diastolic 80, systolic 120 and heart rate 72,
        // the fields are szyResult 80, ssyResult 120 and xlResult 72, all sent as strings.
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", obtainUserId());
        params.put("measureWay", "ZD");
        params.put("measureDevice", measureDevice);
        // The measure time is the phone's clock at upload time, not the time the device took the
        // reading.
        params.put("measureTime", ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date()));
        params.put("szyResult", String.valueOf(szyResult));
        params.put("ssyResult", String.valueOf(ssyResult));
        params.put("xlResult", String.valueOf(xlResult));

        String url = WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/user/xy/record/uploadMobileUserXyRecord.do";
        // The tag sends this task's work and result to the upload branches of onTaskExecute and
        // onTaskFinished.
        TaskWebAsync task = new TaskWebAsync(url, TASK_TAG_UPLOAD_XY_RECORD, params);
        task.setOnTaskListener(this);
        task.execute(0);
    }

    /**
     * Receives the parsed upload response. The progress dialog opened in onTaskStart is closed
     * first, and the server message is toasted whatever the outcome.
     */
    private void uploadXyRecordComplete(Object obj) {
        try {
            closeProgressDialog();
            ModelWebResp resp = (ModelWebResp)obj;
            showToast(resp.getResultMessage());

            // Only a SUCC answer with a ModelUserXyRecord opens the detail screen for its id and
            // resets the measure views.
            if("SUCC".equals(resp.getTransStates())) {
                if(resp.getResultObject() instanceof ModelUserXyRecord) {
                    ModelUserXyRecord record = (ModelUserXyRecord)resp.getResultObject();

                    Intent intent = new Intent(getActivity(), ActivityXyRecordDetail.class);
                    intent.putExtra("recordId", record.getId());
                    getActivity().startActivity(intent);

                    if(btTimeTV != null) {
                        btTimeTV.setText("00:00");
                    }

                    if(startMeasureBtn != null) {
                        ivMeasure.setEnabled(true);
                        startMeasureBtn.setText("开始测量");
                    }

                    if(roundLoadingPB != null) {
                        roundLoadingPB.setText("");
                        roundLoadingPB.stopAnim();
                    }
                    roundLoadingPB.setCurrentValue(0);

                    bluetoothIV.setImageResource(R.mipmap.bluetooth_offline);
                    btSubtitleTV.setText(getString(R.string.fragment_xy_measure_bt_state_offline));
                }

                // The record count is refreshed on any SUCC answer, even when the result object is
                // not a record.
                if(getActivity() instanceof ActivityXyManage) {
                    ((ActivityXyManage) getActivity()).queryXyRecordCount();
                }
            }
        }
        catch(Exception e) {

        }
    }


    /**
     *   验证血压计设备
     *
     * @param btName 设备名称
     * @param btMac 设备MAC地址
     */
    public void validateBtDevice(String btName, String btMac) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", obtainUserId());
        params.put("name", btName);
        params.put("mac", btMac);
        params.put("type", "XYJ");

        String url = WebHttpRequest.HTTP_PYTHON_BASE + "/mobile/btDevice/validateMobileDevice.do";
        TaskWebAsync task = new TaskWebAsync(url, TASK_TAG_VALIDATE_BT_DEVICE, params);
        task.setOnTaskListener(this);
        task.execute(0);
    }

    /**
     * Receives the validation response. A null obj throws on getResultMessage, and the catch ends
     * the method after the progress dialog has closed.
     */
    private void validateBtDeviceComplete(Object obj) {
        try {
            closeProgressDialog();
            ModelWebResp resp = (ModelWebResp)obj;
            showToast(resp.getResultMessage());

            // Connecting the target device happens only after the server accepts it; from here the
            // engine's connect callbacks take over the views.
            if("SUCC".equals(resp.getTransStates())) {
                if(btEngine != null) {
                    btEngine.connectTargetBt();
                }
            }
            else {
                // A rejected device gives the start button back, since onStopDiscoveryBt left the
                // image disabled when devices were found.
                startMeasureBtn.setText("开始测量");
                ivMeasure.setEnabled(true);
            }
        }
        catch(Exception e) {

        }
    }


    //---------------- implementation of onWebAsyncTaskListener ----------------

    public final String TASK_TAG_UPLOAD_XY_RECORD = "TASK_TAG_UPLOAD_XY_RECORD";
    /**
     * Instance tags that tell the two web tasks apart, because both use this fragment as their
     * single listener.
     */
    public final String TASK_TAG_VALIDATE_BT_DEVICE = "TASK_TAG_VALIDATE_BT_DEVICE";


    /**
     * Each task opens a progress dialog named for its kind; the matching Complete method closes
     * it.
     */
    @Override
    public void onTaskStart(TaskWebAsync task) {
        if(TASK_TAG_UPLOAD_XY_RECORD.equals(task.getTag())) {
            showProgressDialog("上传记录…");
        }
        else if(TASK_TAG_VALIDATE_BT_DEVICE.equals(task.getTag())) {
            showProgressDialog("验证设备…");
        }
    }


    @Override
    public void hideKeyBoard() {}


    @Override
    public void onTaskCancel(TaskWebAsync task) {}


    /**
     * Sends the POST request and parses the reply for the task's tag. Uploads are parsed as a
     * record response and validations as a base response. A tag that matches neither returns null.
     */
    @Override
    public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> params) {
        Object obj = null;

        if(TASK_TAG_UPLOAD_XY_RECORD.equals(task.getTag())) {
            String respJson = WebHttpRequest.sendPostWebRequest(url, params);
            obj = WebHttpAnalyse.analyseUploadUserXyRecordRespData(respJson);
        }
        else if(TASK_TAG_VALIDATE_BT_DEVICE.equals(task.getTag())) {
            String respJson = WebHttpRequest.sendPostWebRequest(url, params);
            obj = WebHttpAnalyse.analyseBaseRespData(respJson);
        }

        return obj;
    }


    /**
     * Passes the parsed object to the completion method for the task's tag.
     */
    @Override
    public void onTaskFinished(TaskWebAsync task, Object obj) {
        if(TASK_TAG_UPLOAD_XY_RECORD.equals(task.getTag())) {
            uploadXyRecordComplete(obj);
        }
        else if(TASK_TAG_VALIDATE_BT_DEVICE.equals(task.getTag())) {
            validateBtDeviceComplete(obj);
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    private BluetoothManager.OnBTMeasureListener mOnBTMeasureListener = new BluetoothManager.OnBTMeasureListener() {
        @Override
        public void onFoundFinish(List<BluetoothDevice> devices) {
            Log.d("mj", "onFoundFinish - " + devices);
        }

        @Override
        public void onConnected(boolean flag, BluetoothDevice device) {
            Log.d("mj", "onConnected - " + flag + ", device : " + device.getAddress() + ", name : " + device.getName());
        }

        @Override
        public void onPower(String deviceBatteryLife) {
            Log.d("mj", "onPower - " + deviceBatteryLife);
        }

        @Override
        public void onRunning(String num) {
            // The running value from the manager is shown in the ring as text, like the pressure
            // shown for message 1001.
            roundLoadingPB.setText(num);
            Log.d("mj", "onRunning - " + (num));
        }

        @Override
        public void onMeasureError() {
            Log.d("mj", "onMeasureError - ");
            // A failed measurement only toasts and stops the manager; the views are not reset in
            // this callback.
            showToast("测量失败！");
            BluetoothManager.getInstance(getActivity()).stopBTAffair();
        }

        @Override
        public void onMeasureResult(MeasurementResult result) {
            Log.d("mj", "onMeasureResult - " + result.toString());
            // Stops the manager before resetting the views and uploading, so the device connection
            // ends before the web request starts. The same views are reset again by
            // uploadXyRecordComplete on success.
            BluetoothManager.getInstance(getActivity()).stopBTAffair();
            bluetoothIV.setImageResource(R.mipmap.bluetooth_offline);
            btSubtitleTV.setText(getString(R.string.fragment_xy_measure_bt_state_offline));

            if(btTimeTV != null) {
                btTimeTV.setText("00:00");
            }

            if(startMeasureBtn != null) {
                ivMeasure.setEnabled(true);
                startMeasureBtn.setText("开始测量");
            }

            if(roundLoadingPB != null) {
                roundLoadingPB.setText("");
                roundLoadingPB.stopAnim();
            }
            roundLoadingPB.setCurrentValue(0);
            roundLoadingPB.postInvalidate();
            // The manager's diastole, shrink and heart-rate values map to the szyResult, ssyResult
            // and xlResult fields, and the Bluetooth name is sent as the measuring device.
            uploadXyRecord(result.getCheckDiastole(), result.getCheckShrink(), result.getCheckHeartRate(), result.getBluetoothName());
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Log.d("mj", "onDisconnected - device : " + device.getAddress() + ", name : " + device.getName());
        }

    };
}
