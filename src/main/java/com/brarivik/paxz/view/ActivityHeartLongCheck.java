/*
 * Shows the Bluetooth device and the bind id that the long-term ECG was started with, both read
 * from the launching intent, and links to the long-term measuring guide. onCreate calls
 * recoverData, initView, setListener and loadContent in that order, so the text views exist before
 * loadContent fills them.
 */
package com.brarivik.paxz.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.bluetooth.BluetoothDeviceBase;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

/**
 * 长程心电: the device chosen in BTDeviceListActivity (extras "device" and "device_bind_id").
 */
public class ActivityHeartLongCheck extends BaseActivity {

    private TextView deviceTV;
    private TextView bindIdTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_long_check);
        recoverData(savedInstanceState);
        initView();
        setListener();
        loadContent();
    }

    @Override
    public void initTitle() {
        // initView puts this text into the title bar.
        title = "长程心电";
    }

    @Override
    public void initView() {
        appTitleView = findViewById(R.id.paxz_app_title);
        appTitleView.setTitleText(title);
        appTitleView.setRightBtnText("测量说明");
        deviceTV = findViewById(R.id.tv_heart_long_device);
        bindIdTV = findViewById(R.id.tv_heart_long_bind_id);
    }

    @Override
    public void setListener() {
        appTitleView.setOnTitleViewClick(new HaiWaiUAppTitleView.OnTitleViewClick() {
            @Override
            public void onLeftBtnClick(View v) {
                finish();
            }

            @Override
            public void onRightBtnClick(View v) {
                Intent intent = new Intent(ActivityHeartLongCheck.this, SingleDescActivity.class);
                // The main screen's long-time description button sends this same type.
                intent.putExtra("type", SingleDescActivity.TYPE_LONG_TIME);
                startIntent(intent, null);
            }
        });
    }

    @Override
    public void loadContent() {
        BluetoothDeviceBase device = getIntent().getParcelableExtra("device");
        // A missing extra puts an empty name into the format string instead of failing, so the
        // screen also opens without a device.
        deviceTV.setText(getString(R.string.heart_long_check_device, device == null ? "" : device.getDeviceName()));
        String bindId = getIntent().getStringExtra("device_bind_id");
        bindIdTV.setText(getString(R.string.heart_long_check_bind_id, bindId == null ? "" : bindId));
    }

    /**
     * Nothing is restored here; both values are read again from the intent each time the screen is
     * created.
     */
    @Override
    public void recoverData(Bundle savedInstanceState) {
    }
}
