/*
 * Scans for nearby Bluetooth devices, sends the names it found to the server's check_device
 * endpoint, and lists only the names the server returns, leaving out those already in the stored
 * "connected" list. Tapping a newly found device adds it to that stored list and calls
 * connect_device. On a "success" reply, the screen opens one of two activities chosen by the
 * "type" intent extra, passes the device and its device_bind_id, then finishes. Tapping a stored
 * device starts a new scan, checks the name again once the engine reports that device, and then
 * calls connect_device. Each flow replaces the single BluetoothEngine listener, so whichever flow
 * was installed last receives later discovery events.
 */
package com.brarivik.paxz.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarivik.paxz.R;
import com.brarivik.paxz.adapter.BTDeviceListAdapter;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.base.BaseHandler;
import com.brarivik.paxz.bluetooth.BluetoothDeviceBase;
import com.brarivik.paxz.bluetooth.BluetoothDeviceSHWC;
import com.brarivik.paxz.bluetooth.BluetoothEngine;
import com.brarivik.paxz.model.CommonModel;
import com.brarivik.paxz.task.TaskWebJsonAsync;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.tools.permission.UtilsWithPermission;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**查找设备并连接的界面*/

public class BTDeviceListActivity extends BaseActivity {

    /**
     * Shows deviceList, the newly found devices that the server approved; mRvConnetedDevice below
     * shows the stored connected list.
     */
    private RecyclerView mRvDevice;
    private RecyclerView mRvConnetedDevice;
    /**
     * Both adapters keep a reference to their backing list, so those lists are changed in place
     * (clear, add, remove) and then notifyDataSetChanged is called, rather than replaced with new
     * lists.
     */
    private BTDeviceListAdapter btDeviceListAdapter;
    private BTDeviceListAdapter btDeviceListAdapterConnected;
    /**
     * Stays null until Bluetooth permission is granted; the click handlers call initBtEngine
     * themselves when it is still null.
     */
    private BluetoothEngine btEngine;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    /**
     * Read from the "type" intent extra in loadContent, defaulting to 0. Value 0 opens
     * ActivityXinZhangMgr, 1 opens ActivityHeartLongCheck, and any other value opens nothing,
     * although the screen still finishes on success.
     */
    private int type;
    /**
     * Every device from the last completed discovery, rebuilt in checkDevice, used to map the
     * names the server approves back to their addresses.
     */
    private List<BluetoothDeviceBase> localDeviceList = new ArrayList<>();
    /**
     * Subset of localDeviceList whose names the server returned, minus names already stored as
     * connected.
     */
    private List<BluetoothDeviceBase> deviceList = new ArrayList<>();
    private List<BluetoothDeviceBase> deviceListConnected =new ArrayList<>();
    /**
     * This initial empty list is replaced in initView by the list loaded from storage.
     */
    private List<BluetoothDeviceBase> connectedDevices =new ArrayList<>();//已连接设备集合

    /**
     * The handler is given to BluetoothEngine.getInstance; messages arriving here are ignored, and
     * the activity reacts only through the engine listener callbacks.
     */
    private BaseHandler mHandler = new BaseHandler(this,
            new BaseHandler.OnHandleMsgListener() {
                @Override
                public void handleMessage(Object object, Message msg) {

                }
            }
    );

    /** 继承自Activity的方法 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_bt_device_list);
        // The order matters: the layout must be set before initView calls findViewById, and
        // initView must run before setListener, which uses appTitleView.
        recoverData(savedInstanceState);
        initView();
        setListener();
        loadContent();

        // The permission request runs on a new thread; the engine is created only from
        // onPermissionOk, so a refused permission leaves btEngine null.
        new Thread(new Runnable(){
            @Override
            public void run() {
                UtilsWithPermission.getBlueToothPermission(new UtilsWithPermission.PermissionListener() {
                    @Override
                    public void onPermissionOk() {

                        initBtEngine();

                    }
                });
            }

        }).start();

    }

    /**
     * Gets the shared engine, installs the listener that builds the found-device list, initialises
     * the engine, and stops any running discovery. After a one-second delay it starts a scan only
     * when no stored connected devices exist; for example, with two stored devices nothing is
     * scanned until the user taps an entry or the rescan button.
     */
    private void initBtEngine(){
        btEngine = BluetoothEngine.getInstance(mHandler);
        btEngine.setOnBtEngineListener(new BluetoothEngine.OnBluetoothEngineListener() {
            @Override
            public void onStartDiscoveryBt() {
                // Clearing deviceList when a scan starts removes the previous results from the
                // list while the progress dialog is shown.
                showProgressDialog("正在搜索配对中...", false);
                deviceList.clear();
                btDeviceListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStopDiscoveryBt(Set<BluetoothDevice> mDevices) {
                // With no devices the dialog closes here. Otherwise it stays open until
                // checkDevice's server reply closes it.
                if (mDevices == null || (mDevices.size() == 0)) {
                    showToast(getResources().getString(R.string.device_undetected));
                    closeProgressDialog();
                } else {

                    checkDevice(mDevices);
                }
            }

            @Override
            public void onBtNotSupport(String error) {

            }

            @Override
            public void onFoundTargetBt(String deviceName, String deviceAddress) {

            }

            @Override
            public void onConnectingBt(long currentTimeMillis) {

            }

            @Override
            public void onStartConnectBt() {

            }

            @Override
            public void onStopConnectBt() {

            }
        });
        //初始化蓝牙
        btEngine.setType("DDXDJLY");
        // The type string is set before init() is called on the engine.
        btEngine.init();
        //停止蓝牙的搜索
        btEngine.stopDiscoveryDevice();

        // The one-second wait runs off the UI thread. By the time it ends, connectedDevices
        // already holds the stored list, because initView ran earlier in onCreate.
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    if (connectedDevices.size() == 0) {
                        btEngine.startDiscoveryDevice();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }

    /**比对设备*/
    private void checkDevice(Set<BluetoothDevice> mDevices){
        //保存成已经搜索到的设备
        localDeviceList.clear();

        // Each discovered device becomes a BluetoothDeviceSHWC in localDeviceList, and its name is
        // added to deviceNameList; two devices with the same name are both kept.
        final  List<String> deviceNameList =new ArrayList<>();
        for(BluetoothDevice bt:mDevices){
            BluetoothDeviceBase localDevice =new BluetoothDeviceSHWC(bt.getName(),bt.getAddress());
            localDeviceList.add(localDevice);
            deviceNameList.add(bt.getName());
        }

        //向后台发送设备的数据
        Map<String,Object> params =new HashMap<>();
        // The whole name list is posted as JSON under "device_list"; the reply's data is the list
        // of names the server recognises.
        params.put("device_list",deviceNameList);

        final TaskWebJsonAsync checkDeviceTask = new TaskWebJsonAsync(WebHttpRequest.HTTP_PYTHON_BASE+ "/mobile/user/check_device",TASK_TAG_CHECK_RECORD,params);
        checkDeviceTask.setOnTaskListener(new TaskWebJsonAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebJsonAsync task) {

            }

            @Override
            public Object onTaskExecute(TaskWebJsonAsync task, String webAction, Map<String, Object> webParams) {
                // A null reply cancels the task, which leads to onTaskCancel: the dialog closes
                // and the no-network toast is shown.
                String result = WebHttpRequest.sendPostJsonWebRequest(webAction, webParams);
                if (result == null) {
                    checkDeviceTask.cancel(true);
                }
                return result;
            }

            @Override
            public void onTaskFinished(TaskWebJsonAsync task, Object result) {
                CommonModel<List<String>> commonModel= JSON.parseObject(result.toString(),new TypeReference<CommonModel<List<String>>>(){});
                List<String>  data=commonModel.getData();
                if(data==null||data.size()==0){
                    showToast(getResources().getString(R.string.device_unidentified));
                    closeProgressDialog();
                }else{
                    //比对成功的设备对象
                    deviceList.clear();
                    // Each local device is added once for every matching server name. For example,
                    // local [A, B, C] and server [A, C] give deviceList [A, C] in discovery order.
                    for(int i=0;i<localDeviceList.size();i++){
                        BluetoothDeviceBase device= localDeviceList.get(i);
                        for(int j=0;j<data.size();j++){
                            if(data.get(j).equals(device.getDeviceName())){
                                BluetoothDeviceBase deviceBase =new BluetoothDeviceSHWC(device.getDeviceName(),device.getDeviceAddress())  ;
                                deviceList.add(deviceBase);
                            }
                        }
                    }

                    // Drops every entry whose name matches a stored device; y-- keeps the index on
                    // the element that moved down after a removal. For example, deviceList [A, B,
                    // A] with stored [A] gives [B, A] after y=0, y returns to 0 and B is kept,
                    // then A at index 1 is removed, giving [B].
                    if(connectedDevices.size()!=0){
                        for(int i =0;i<connectedDevices.size();i++){
                            for (int y = 0; y<deviceList.size();y++){
                              if(  connectedDevices.get(i).getDeviceName().equals(deviceList.get(y).getDeviceName())){
                                  deviceList.remove(deviceList.get(y));
                                  y--;
                              }
                            }
                        }
                        // This toast appears only when stored devices exist and the filtering
                        // emptied the list; an empty server reply is handled by the earlier
                        // branch.
                        if(deviceList.size()==0){
                            showToast("搜索完成，暂无发现新设备");

                        }
                    }

                    // The adapter is notified once after all changes, and the dialog is closed in
                    // both outcomes.
                    btDeviceListAdapter.notifyDataSetChanged();
                    closeProgressDialog();
                }
            }

            @Override
            public void onTaskCancel(TaskWebJsonAsync task) {
                closeProgressDialog();
                showToast(getResources().getString(R.string.loading_no_net_tip));
            }
        });
        checkDeviceTask.execute(0);
    }


    /**
     * 连接设备 判断是否授权
     */
    private void connectOldBluetooth(final BluetoothDeviceBase bluetoothDeviceBase){
        // Replaces the listener installed by initBtEngine. Since the title-bar rescan only calls
        // initBtEngine while btEngine is null, this targeted listener stays in place for later
        // scans.
        btEngine.setOnBtEngineListener(new BluetoothEngine.OnBluetoothEngineListener() {
            @Override
            public void onStartDiscoveryBt() {
                showProgressDialog("搜索 "+bluetoothDeviceBase.getDeviceName(), false);
            }
            @Override
            public void onStopDiscoveryBt(Set<BluetoothDevice> mDevices) {
                // Only reports a miss. When the name is found, nothing happens here, because the
                // next step is driven by onFoundTargetBt.
                boolean find = false;
                for (final BluetoothDevice bt : mDevices) {
                    if(bluetoothDeviceBase.getDeviceName().equals(bt.getName())){
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    closeProgressDialog();
                    showToast("附近没有发现 "+bluetoothDeviceBase.getDeviceName());
                }
            }

            @Override
            public void onBtNotSupport(String error) {

            }

            @Override
            public void onFoundTargetBt(String deviceName, String deviceAddress) {
                // A match on either the address or the name is enough to start the server name
                // check.
                if(deviceAddress.equals(bluetoothDeviceBase.getDeviceAddress()) || deviceName.equals(bluetoothDeviceBase.getDeviceName())){
                    checkConnectedDevice(bluetoothDeviceBase);
                }
            }

            @Override
            public void onConnectingBt(long currentTimeMillis) {

            }

            @Override
            public void onStartConnectBt() {

            }

            @Override
            public void onStopConnectBt() {

            }
        });

        btEngine.startDiscoveryDevice();//开始搜索蓝牙设备

    }
    /**
     * 校验权限
     */
    private void checkConnectedDevice(final BluetoothDeviceBase bluetoothDeviceBase){
        //向后台发送设备的数据
        List<String> deviceNameList =new ArrayList<>();
        // Only this one name is posted, to the same check_device endpoint that checkDevice uses.
        deviceNameList.add(bluetoothDeviceBase.getDeviceName());
        Map<String,Object> params =new HashMap<>();
        params.put("device_list",deviceNameList);

        final TaskWebJsonAsync checkDeviceTask = new TaskWebJsonAsync(WebHttpRequest.HTTP_PYTHON_BASE+ "/mobile/user/check_device",TASK_TAG_CHECK_RECORD,params);
        checkDeviceTask.setOnTaskListener(new TaskWebJsonAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebJsonAsync task) {
                // The target has already been found, so any scan still running is stopped before
                // the request goes out.
                if (btEngine.isBtDiscovery()) {
                    btEngine.stopDiscoveryDevice();
                }
            }

            @Override
            public Object onTaskExecute(TaskWebJsonAsync task, String webAction, Map<String, Object> webParams) {
                String result = WebHttpRequest.sendPostJsonWebRequest(webAction, webParams);
                if (result == null) {
                    checkDeviceTask.cancel(true);
                }
                return result;
            }

            @Override
            public void onTaskFinished(TaskWebJsonAsync task, Object result) {
                CommonModel<List<String>> commonModel= JSON.parseObject(result.toString(),new TypeReference<CommonModel<List<String>>>(){});
                List<String>  data=commonModel.getData();
                if(data==null||data.size()==0){
                    showToast("无法识别 "+bluetoothDeviceBase.getDeviceName());
                    closeProgressDialog();
                }else{
                    // checkOldOverdue runs only when the reply contains this exact name. If the
                    // reply is non-empty but lacks the name, no further step runs.
                    for(int i=0;i<data.size();i++){
                        if(data.get(i).equals(bluetoothDeviceBase.getDeviceName())){
                            //比对成功 进行校验
                            checkOldOverdue(bluetoothDeviceBase);
                            break;
                        }
                    }
                }
            }
            @Override
            public void onTaskCancel(TaskWebJsonAsync task) {
                closeProgressDialog();
                showToast(getResources().getString(R.string.loading_no_net_tip));
            }
        });
        checkDeviceTask.execute(0);
    }
    /**
     * 校验设备
     * @param bluetoothDeviceBase
     */
    private void checkOverdue(final BluetoothDeviceBase bluetoothDeviceBase){
        // The userId comes from obtainUserId and is posted together with the device name to
        // connect_device; this path is used when a newly found device is tapped.
        Map<String,Object> params =new HashMap<>();
        params.put("userId",obtainUserId());
        params.put("device_name",bluetoothDeviceBase.getDeviceName());

        final TaskWebJsonAsync taskWebJsonAsync=new TaskWebJsonAsync(WebHttpRequest.HTTP_PYTHON_BASE+ "/mobile/user/connect_device",TASK_TAG_CHECK_OVERDUE,params);
        taskWebJsonAsync.setOnTaskListener(new TaskWebJsonAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebJsonAsync task) {
                showProgressDialog("正在验证 "+bluetoothDeviceBase.getDeviceName(),false);
            }

            @Override
            public Object onTaskExecute(TaskWebJsonAsync task, String webAction, Map<String, Object> webParams) {
                String result = WebHttpRequest.sendPostJsonWebRequest(webAction, webParams);
                if (result == null) {
                    taskWebJsonAsync.cancel(true);
                }
                return result;
            }

            @Override
            public void onTaskFinished(TaskWebJsonAsync task, Object result) {
             CommonModel<String> resultModel=JSON.parseObject(result.toString(),new TypeReference<CommonModel<String>>(){});
                String msg=resultModel.getMsg();

                // Only the exact message "success" continues; any other message from the server is
                // shown as a toast.
                if("success".equals(msg)){
                    try {
                        Intent intent = new Intent();

                        // The reply's data is a JSON string, and its integer device_bind_id is
                        // passed on as text. For example, data {"device_bind_id":12} gives the
                        // extra "12".
                        if(type==0){
                            //打开信彰心电图跳转到信彰心电图界面
                            intent.setClass(BTDeviceListActivity.this, ActivityXinZhangMgr.class);
                            intent.putExtra("device",bluetoothDeviceBase);
                            intent.putExtra("device_bind_id",""+new JSONObject(resultModel.getData()).getInt("device_bind_id"));
                            startIntent(intent, null);
                        }else if(1==type){
                            // 心长跳转到搜索界面
                            intent.setClass(BTDeviceListActivity.this, ActivityHeartLongCheck.class);
                            intent.putExtra("device",bluetoothDeviceBase);
                            intent.putExtra("device_bind_id",""+new JSONObject(resultModel.getData()).getInt("device_bind_id"));
                            startIntent(intent, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // finish() runs on success even if parsing device_bind_id throws or type is
                    // neither 0 nor 1.
                    finish();
                }else{
                    showToast(msg);
                }
                // Closes the dialog that onTaskStart opened, in both branches.
                closeProgressDialog();
            }

            @Override
            public void onTaskCancel(TaskWebJsonAsync task) {
                closeProgressDialog();
                showToast(getResources().getString(R.string.loading_no_net_tip));
            }
        });
        taskWebJsonAsync.execute(0);
    }

    /**
     * Same request and navigation as checkOverdue, used for stored devices. It also treats a null
     * or empty message as an unidentified device, returning before the "success" comparison.
     */
    private void checkOldOverdue(final BluetoothDeviceBase bluetoothDeviceBase){
        Map<String,Object> params =new HashMap<>();
        params.put("userId",obtainUserId());
        params.put("device_name",bluetoothDeviceBase.getDeviceName());

        final TaskWebJsonAsync taskWebJsonAsync=new TaskWebJsonAsync(WebHttpRequest.HTTP_PYTHON_BASE+ "/mobile/user/connect_device",TASK_TAG_CHECK_OVERDUE,params);
        taskWebJsonAsync.setOnTaskListener(new TaskWebJsonAsync.OnWebAsyncTaskListener() {
            @Override
            public void onTaskStart(TaskWebJsonAsync task) {
                showProgressDialog("正在验证 "+bluetoothDeviceBase.getDeviceName(),false);
            }

            @Override
            public Object onTaskExecute(TaskWebJsonAsync task, String webAction, Map<String, Object> webParams) {
                String result = WebHttpRequest.sendPostJsonWebRequest(webAction, webParams);
                if (result == null) {
                    taskWebJsonAsync.cancel(true);
                }
                return result;
            }

            @Override
            public void onTaskFinished(TaskWebJsonAsync task, Object result) {
                CommonModel<String> resultModel=JSON.parseObject(result.toString(),new TypeReference<CommonModel<String>>(){});
                String msg=resultModel.getMsg();

                // Exiting early here leaves the screen open, with the dialog closed.
                if(msg==null|| msg.length()==0){
                    showToast(getResources().getString(R.string.device_unidentified));
                    closeProgressDialog();
                    return;
                }
                if("success".equals(msg)){
                    try {
                        Intent intent = new Intent();
                        if(type==0){
                            //打开信彰心电图跳转到信彰心电图界面
                            intent.setClass(BTDeviceListActivity.this, ActivityXinZhangMgr.class);
                            intent.putExtra("device",bluetoothDeviceBase);
                            intent.putExtra("device_bind_id",""+new JSONObject(resultModel.getData()).getInt("device_bind_id"));
                            startIntent(intent, null);
                        }else if(1==type){
                            // 心长跳转到搜索界面
                            intent.setClass(BTDeviceListActivity.this, ActivityHeartLongCheck.class);
                            intent.putExtra("device",bluetoothDeviceBase);
                            intent.putExtra("device_bind_id",""+new JSONObject(resultModel.getData()).getInt("device_bind_id"));
                            startIntent(intent, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }else{
                    showToast(msg);
                }
                closeProgressDialog();
            }

            @Override
            public void onTaskCancel(TaskWebJsonAsync task) {
                closeProgressDialog();
                showToast(getResources().getString(R.string.loading_no_net_tip));
            }
        });
        taskWebJsonAsync.execute(0);
    }




    @Override
    protected void onDestroy() {
        // The engine is released before the superclass teardown.
        releaseBtEngine();
        super.onDestroy();
    }

    private void releaseBtEngine(){
        // btEngine may still be null if permission was never granted.
        if(btEngine != null){
            // Clearing the listener first means that stopping discovery cannot call back into this
            // activity's listener.
            btEngine.setOnBtEngineListener(null);
            btEngine.stopDiscoveryDevice();
            btEngine.unregisterBluetoothReceiver();
        }
    }



    /**
     * 10*1000 gives 10000 milliseconds.
     */
    private static final long SCAN_PERIOD = 10*1000;
    /**
     * Passed to each TaskWebJsonAsync as its tag, keeping connect_device requests apart from
     * check_device requests (TASK_TAG_CHECK_RECORD).
     */
    private static final String TASK_TAG_CHECK_OVERDUE = "TASK_TAG_CHECK_OVERDUE";
    private static final String TASK_TAG_CHECK_RECORD = "TASK_TAG_CHECK_RECORD";
    @Override
    public void initView() {
        // appTitleView is an inherited field; the left and right buttons are handled in
        // setListener.
        appTitleView = findViewById(R.id.paxz_app_title);
        appTitleView.setTitleText("蓝牙配对");
        appTitleView.setRightBtnText("重新搜索");
        mRvDevice = findViewById(R.id.rv_device);
        mRvDevice.setLayoutManager(new LinearLayoutManager(this));
        btDeviceListAdapter =new BTDeviceListAdapter(R.layout.item_bt_device, deviceList);
        // Tapping a found device records it as connected and then asks the server to connect it.
        btDeviceListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {



            UtilsWithPermission.getBlueToothPermission(new UtilsWithPermission.PermissionListener() {
                @Override
                public void onPermissionOk() {

                    // Creates the engine on first use if permission was granted only now, and
                    // turns Bluetooth on when it is off.
                    if (btEngine == null) {
                        initBtEngine();
                    }
                    if (!btEngine.isBtEnable()) {
                        btEngine.openBt();
                    }

                    BluetoothDeviceBase  base=      deviceList.get(position);
                    // Removes any stored entry with the same name or the same address, using i--
                    // to stay on the shifted element, so the tapped device ends up last. For
                    // example, stored [A, B] with A tapped gives [B, A].
                    if(connectedDevices.size()!= 0 ){
                        for(int i =0;i<connectedDevices.size();i++){
                            if(connectedDevices.get(i).getDeviceName().equals(base.getDeviceName())||connectedDevices.get(i).getDeviceAddress().equals(base.getDeviceAddress())){
                                connectedDevices.remove(connectedDevices.get(i));
                                i--;
                            }
                        }
                    }
                    connectedDevices.add(deviceList.get(position));
                    // The whole list is saved under the same file and key that are read back at
                    // startup.
                    ToolsContext.setDataList(BTDeviceListActivity.this, "FILE_NAME_BLUETOOTH","KEY_CONNECTED_BLUETOOTH",connectedDevices);
                    // The connected list updates because connectedDevices is that adapter's
                    // backing list.
                    btDeviceListAdapterConnected.notifyDataSetChanged();
                    // The device has already been saved at this point, even if connect_device
                    // later fails.
                    checkOverdue(base);
                }
            });
            }
        });
        mRvDevice.setAdapter(btDeviceListAdapter);

        mRvConnetedDevice = findViewById(R.id.rv_device_connected);
        mRvConnetedDevice.setLayoutManager(new LinearLayoutManager(this));
        // Loads the devices saved by earlier taps.
        deviceListConnected = ToolsContext.getDataList(this, "FILE_NAME_BLUETOOTH","KEY_CONNECTED_BLUETOOTH",BluetoothDeviceBase.class);
         // connectedDevices now points to the same list object as deviceListConnected, so every
         // add or remove on connectedDevices also changes the list behind the connected-device
         // adapter, and it is the list written back to storage.
         connectedDevices =  deviceListConnected;
        btDeviceListAdapterConnected =new BTDeviceListAdapter(R.layout.item_bt_device, deviceListConnected);
        // Tapping a stored device scans for it again and checks it with the server before
        // connecting, instead of connecting directly.
        btDeviceListAdapterConnected.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                UtilsWithPermission.getBlueToothPermission(new UtilsWithPermission.PermissionListener() {
                    @Override
                    public void onPermissionOk() {

                        if (btEngine == null) {
                            initBtEngine();
                        }
                        if (!btEngine.isBtEnable()) {
                            btEngine.openBt();
                        }

                        BluetoothDeviceBase  base=      deviceListConnected.get(position);
                        connectOldBluetooth(base);
                    }
                });
            }
        });
        mRvConnetedDevice.setAdapter(btDeviceListAdapterConnected);
    }

    @Override
    public void setListener() {
        //标题栏点击事件
        appTitleView.setOnTitleViewClick(new HaiWaiUAppTitleView.OnTitleViewClick() {
            @Override
            public void onLeftBtnClick(View v) {
                // The left button releases the engine with release(); onDestroy later also runs
                // releaseBtEngine.
                if(btEngine != null){
                    btEngine.release();
                }
                finish();
            }

            @Override
            public void onRightBtnClick(View v) {

                // The rescan button starts discovery after one second on a background thread,
                // whether or not stored devices exist, unlike the automatic scan in initBtEngine.
                UtilsWithPermission.getBlueToothPermission(new UtilsWithPermission.PermissionListener() {
                    @Override
                    public void onPermissionOk() {

                        if (btEngine == null) {
                            initBtEngine();
                        }
                        if (!btEngine.isBtEnable()) {
                            btEngine.openBt();
                        }

                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);

                                    btEngine.startDiscoveryDevice();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }).start();

                    }
                });

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first; then the engine is released and the activity
        // finishes.
        super.onBackPressed();

        if (btEngine != null) {
            btEngine.release();
        }
        finish();
    }

    @Override
    public void loadContent() {
        // Read once at creation, and checked only when connect_device replies "success".
        type = getIntent().getIntExtra("type",0);

    }

    /**
     * Nothing is restored here; the screen rebuilds its state from storage and from the intent.
     */
    @Override
    public void recoverData(Bundle savedInstanceState) {

    }
}
