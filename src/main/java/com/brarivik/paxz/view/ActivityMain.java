/*
 * Lists the app's screens as buttons and opens the one tapped, some as new activities and some as
 * fragments laid over this screen. Every child of the entries layout shares onClick, which picks
 * the target by view id. The code field supplies an optional report id or record id. Fragments go
 * either into main_content or over the whole window, and onBackPressed removes whichever one is
 * showing before leaving.
 */
package com.brarivik.paxz.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.view.xy.ActivityXyManage;
import com.taltavel.doppler.v2.TXMgrActivity;

/**
 * Start screen: one button per screen of the app.
 */
public class ActivityMain extends BaseActivity implements View.OnClickListener {

    private LinearLayout entriesLayout;
    private EditText codeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recoverData(savedInstanceState);
        initView();
        setListener();
        loadContent();
    }

    @Override
    public void initTitle() {
        title = "首页";
    }

    @Override
    public void initView() {
        appTitleView = findViewById(R.id.paxz_app_title);
        entriesLayout = findViewById(R.id.ll_main_entries);
        codeET = findViewById(R.id.et_main_code);
    }

    @Override
    public void setListener() {
        // Only direct children get the listener; a child whose id has no case in onClick does
        // nothing when tapped.
        for (int i = 0; i < entriesLayout.getChildCount(); i++) {
            entriesLayout.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void loadContent() {
        appTitleView.setTitleText(title);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        appTitleView.getLeftBtn().setVisibility(View.INVISIBLE);
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_main_real_time_desc:
                startIntent(new Intent(this, SingleDescActivity.class).putExtra("type", SingleDescActivity.TYPE_REAL_TIME), null);
                break;
            case R.id.btn_main_long_time_desc:
                startIntent(new Intent(this, SingleDescActivity.class).putExtra("type", SingleDescActivity.TYPE_LONG_TIME), null);
                break;
            case R.id.btn_main_xy_report:
                FragmentXyReportRecordList reportFragment = new FragmentXyReportRecordList();
                // A blank code field sets reportId to null rather than to an empty string.
                String code = codeET.getText().toString().trim();
                reportFragment.reportId = code.isEmpty() ? null : code;
                // The report list goes into main_content, the first place onBackPressed looks.
                addFragment(reportFragment, FragmentXyReportRecordList.TAG, R.id.main_content, null);
                break;
            // The record pages size themselves to the whole screen and bring their own title bar.
            case R.id.btn_main_xy_record: {
                FragmentXyRecord fragment = new FragmentXyRecord();
                // Each record page takes its user id from obtainUserId at the moment of the tap.
                fragment.userId = obtainUserId();
                addFragment(fragment, FragmentXyRecord.TAG, android.R.id.content, null);
                break;
            }
            case R.id.btn_main_xueyang_record: {
                FragmentXueYangRecord fragment = new FragmentXueYangRecord();
                fragment.userId = obtainUserId();
                addFragment(fragment, FragmentXueYangRecord.TAG, android.R.id.content, null);
                break;
            }
            case R.id.btn_main_tx:
                TXMgrActivity.jumpTo(this);
                break;
            case R.id.btn_main_xy_measure:
                startIntent(new Intent(this, ActivityXyManage.class), null);
                break;
            case R.id.btn_main_bt_device_ecg:
                // The two device-list buttons differ only in the type extra: 0 for the ECG button
                // and 1 for the long-term one.
                startIntent(new Intent(this, BTDeviceListActivity.class).putExtra("type", 0), null);
                break;
            case R.id.btn_main_bt_device_long:
                startIntent(new Intent(this, BTDeviceListActivity.class).putExtra("type", 1), null);
                break;
            case R.id.btn_main_xz_record:
                String recordId = codeET.getText().toString().trim();
                // The same code field serves as the record id here; a blank field gives a null
                // extra.
                startIntent(new Intent(this, ActivityXinzhangRecordDetail.class).putExtra("recordId", recordId.isEmpty() ? null : recordId), null);
                break;
            default:
                break;
        }
    }

    /** Back closes the page shown over the entries first. */
    @Override
    public void onBackPressed() {
        // main_content is checked first, so a report list closes before a page on the window's
        // content; with neither present, Back leaves as usual.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (page == null) {
            page = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (page != null) {
            removeFragment(page, null);
        } else {
            super.onBackPressed();
        }
    }
}
