/*
 * Hosts a three-tab screen: HeartFragment, HistoryFragment and MineFragment in a ViewPager, with
 * custom icon tabs and a shared title bar whose text and visibility follow the selected tab.
 * onCreate makes the status bar transparent, builds the pages and tabs in initView, then attaches
 * the tab listener in setListener. That order matters because setListener uses the tab layout that
 * initView looks up. On Android 6.0 and later, it asks for coarse location when that is not yet
 * granted and shows a toast asking the user to scan later. A successful result for request code 1
 * switches to the history page.
 */
package com.taltavel.doppler.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

import java.util.ArrayList;

public class TXMgrActivity extends BaseActivity{
    private TabLayout mTab ;
    private ViewPager mViewPager ;
    private FragmentPagerAdapter adapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Starts this screen from another activity.
     */
    public static void jumpTo(Activity context){
        context.startActivity(new Intent(context,TXMgrActivity.class));
    }
    /**
     * Request code passed with the coarse location request in onCreate.
     */
    private final int PERMISSION_REQUEST_COARSE_LOCATION = 2817;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolsContext.changeStatusBarBg(this,Color.TRANSPARENT,true);
        setContentView(R.layout.activity_tx_main);
        initView();
        setListener();
        // Runtime permission checks exist only from API 23; on older versions the install-time
        // grant applies.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
                Toast.makeText(TXMgrActivity.this,"权限申请中,请稍后再扫描",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request 1 is handled; it moves to page 1, the history tab.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    mViewPager.setCurrentItem(1);
                    break;
            }
        }
    }

    @Override
    public void initView() {
        appTitleView = findViewById(R.id.tx_main_title);
        // The title bar is grown by this amount, and each child gets it as top padding, so the
        // content sits below the transparent status bar that onCreate lets it draw under. If the
        // bar is 150 px and the added value is 45 px, the bar, buttons and title become 195 px
        // tall, each with 45 px of top padding and 150 px left for content.
        int statusbarheight = ToolsContext.dip2px(this,15);
        appTitleView.getLayoutParams().height = appTitleView.getLayoutParams().height+ statusbarheight;
        appTitleView.hideBottomLineV();
        appTitleView.getLeftBtn().getLayoutParams().height = appTitleView.getLayoutParams().height;
        appTitleView.getLeftBtn().setPadding(appTitleView.getLeftBtn().getPaddingLeft(),statusbarheight,0,0);
        appTitleView.getRightBtn().getLayoutParams().height = appTitleView.getLayoutParams().height;
        appTitleView.getRightBtn().setPadding(0,statusbarheight,0,0);
        appTitleView.getTitleTV().getLayoutParams().height = appTitleView.getLayoutParams().height;
        appTitleView.getTitleTV().setPadding(0,statusbarheight,0,0);
        appTitleView.setBackgroundRes(R.mipmap.tx_mine_top_bg);
        appTitleView.setTitleText("设备搜索");
        appTitleView.setOnTitleViewClick(new HaiWaiUAppTitleView.OnTitleViewClick() {
            @Override
            public void onLeftBtnClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightBtnClick(View v) {

            }
        });
        appTitleView.hideBottomLineV();
        mTab = findViewById(R.id.tx_tab);
        mViewPager = findViewById(R.id.tx_viewPager);
        // With three pages, a limit of 3 keeps every page's fragment alive while switching tabs.
        mViewPager.setOffscreenPageLimit(3);

        fragments.add(new HeartFragment());
        fragments.add(new HistoryFragment());
        fragments.add(new MineFragment());

        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // Left empty so the adapter never detaches a page's fragment when it leaves the
            // offscreen range.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }
        };
        mViewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page, which is why getTabAt(0) to getTabAt(2)
        // below return tabs; it must follow setAdapter.
        mTab.setupWithViewPager(mViewPager);
        // Each tab gets the same item layout with its own text and icon drawable, in page order:
        // heart, history, mine.
        View item1 = LayoutInflater.from(this).inflate(R.layout.layout_tx_item,null);
        TextView itemTitle1 = item1.findViewById(R.id.tabTitle);
        itemTitle1.setText("胎心");
        ImageView itemIcon1 = item1.findViewById(R.id.tabIcon);
        itemIcon1.setImageResource(R.drawable.bg_tab_heart_icon);
        mTab.getTabAt(0).setCustomView(item1);

        View item2 = LayoutInflater.from(this).inflate(R.layout.layout_tx_item,null);
        TextView itemTitle2 = item2.findViewById(R.id.tabTitle);
        itemTitle2.setText("历史");
        ImageView itemIcon2 = item2.findViewById(R.id.tabIcon);
        itemIcon2.setImageResource(R.drawable.bg_tab_history_icon);
        mTab.getTabAt(1).setCustomView(item2);

        View item3 = LayoutInflater.from(this).inflate(R.layout.layout_tx_item,null);
        TextView itemTitle3 = item3.findViewById(R.id.tabTitle);
        itemTitle3.setText("我的");
        ImageView itemIcon3 = item3.findViewById(R.id.tabIcon);
        itemIcon3.setImageResource(R.drawable.bg_tab_mine_icon);
        mTab.getTabAt(2).setCustomView(item3);

        // Set here for the first tab because the listener added in setListener is not called for
        // the tab that is already selected.
        appTitleView.setTitleText("设备搜索");
    }

    @Override
    public void setListener() {
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions match the page order from initView. At position 2 the title bar is
                // hidden, though its text is still updated.
                switch (tab.getPosition()){
                    case 0 :
                        appTitleView.setVisibility(View.VISIBLE);
                        appTitleView.setTitleText("设备搜索");
                        break;
                    case 1 :
                        appTitleView.setVisibility(View.VISIBLE);
                        appTitleView.setTitleText("历史监测");
                        break;
                    case 2 :
                        appTitleView.setVisibility(View.GONE);
                        appTitleView.setTitleText("我的");
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void recoverData(Bundle savedInstanceState) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the page references when the activity is destroyed.
        if(fragments != null){
            fragments.clear();
            fragments = null;
        }
    }

    @Override
    public void onBackPressed() {
        // finish is also called directly after the default back handling.
        super.onBackPressed();
        finish();
    }
}
