package com.taltavel.doppler.v2.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

/**
 * A page of the 我的 tab: the title bar with back, a list and a text (or the layout of contentLayout);
 * subclasses set title in initTitle and fill the page in loadContent.
 */
public abstract class TxPageActivity extends BaseActivity {
    protected ListView listView;
    protected TextView textTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentLayout());
        initView();
        setListener();
        loadContent();
    }

    protected int contentLayout() {
        return R.layout.activity_tx_sub;
    }

    @Override
    public void initView() {
        appTitleView = (HaiWaiUAppTitleView) findViewById(R.id.paxz_app_title);
        appTitleView.setTitleText(title);
        listView = (ListView) findViewById(R.id.tx_list);
        textTV = (TextView) findViewById(R.id.tx_list_text);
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

            }
        });
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void recoverData(Bundle savedInstanceState) {

    }
}
