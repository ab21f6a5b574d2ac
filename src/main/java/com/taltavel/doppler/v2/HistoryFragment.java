/*
 * Shows the signed-in user's monitoring records in three tabbed pages: all records, records with
 * result 0, and all other records. The list is fetched from the history endpoint on each onResume
 * and on each pull-to-refresh. The parsed response reaches onTaskFinished, which stops the refresh
 * spinner and, when msg is "success", passes the records to initDataList. initDataList rebuilds
 * the three lists and hands each one to its page by position, so the page order set in
 * onCreateView must match the casts there.
 */
package com.taltavel.doppler.v2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseApplication;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;
import com.taltavel.doppler.bean.TxInformationBean;
import com.taltavel.doppler.bean.TxListBean;
import com.taltavel.doppler.bean.WebTXResult;
import com.taltavel.doppler.util.TestDataUtil;
import com.taltavel.doppler.util.WebHttpTxAnalyse;
import com.taltavel.doppler.v2.history.AbnormalFragment;
import com.taltavel.doppler.v2.history.AllFragment;
import com.taltavel.doppler.v2.history.NormalFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryFragment extends Fragment{
    private TabLayout mTab;
    private ViewPager mViewpager;
    private SwipeRefreshLayout mRefresh;
    private FragmentPagerAdapter adapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Kept between fetches: initDataList clears and refills these same list objects instead of
     * replacing them, so each page is given the same instance every time.
     */
    private ArrayList<TxListBean.ListData> allList;
    private ArrayList<TxListBean.ListData> normalList;
    private ArrayList<TxListBean.ListData> abnormalList;
    /**
     * Tag given to the web task; every listener callback checks it before acting.
     */
    private static final String TASK_GET_HISTORY = "TASK_GET_HISTORY";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tx_history,null);
        mViewpager = view.findViewById(R.id.fragment_tx_history_viewpager);
        mTab = view.findViewById(R.id.fragment_tx_history_tab);
        mRefresh = view.findViewById(R.id.fragment_history_refresh);
        // A pull-down runs the same fetch as onResume. The spinner is turned off in
        // onTaskFinished, in onTaskCancel, or at once when no basic info is found.
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistoryList();
            }
        });
        // The view can be created more than once; the pages are made once, because the child
        // fragment manager keeps them and the pager shows those again. initDataList relies on
        // exactly three pages at indexes 0, 1 and 2, each cast to its own type.
        if (fragments.isEmpty()) {
            fragments.add(new AllFragment());
            fragments.add(new NormalFragment());
            fragments.add(new AbnormalFragment());
        }

        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // Left empty so the adapter never detaches a page when it leaves the offscreen range;
            // with a limit of 3 for three pages, every page keeps its view.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

            // Titles by position: 0 is the all-records tab, 1 the normal tab, and any other
            // position the abnormal tab.
            @Override
            public CharSequence getPageTitle(int position) {
                if (position ==0){
                    return "全部监测";
                }else if(position == 1){
                    return "正常判断";
                }
                return "异常判断";
            }
        };
        mViewpager.setOffscreenPageLimit(3);
        mViewpager.setAdapter(adapter);
        // Called after setAdapter so the tab layout creates one tab per page, titled from
        // getPageTitle.
        mTab.setupWithViewPager(mViewpager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the fragment resumes, so the records are reloaded on each return to
        // this page.
        getHistoryList();
    }

    /**
     * Posts patient_id and dis_type "0" to the history endpoint. Nothing is sent when no user is
     * signed in or no basic info is stored for the user's phone, and a pull-down then ends.
     */
    private void getHistoryList(){
        TxInformationBean bean = TestDataUtil.getBascInfo(BaseApplication.instance.obtainUser());
        if(bean!= null){
            Map<String,String> map = new HashMap<>();
            map.put("patient_id", ""+bean.patient_id);
            map.put("dis_type","0");
            TaskWebAsync taskWebAsync = new TaskWebAsync(WebHttpRequest.HTTP_PYTHON_BASE + "/srm/mobile/history",TASK_GET_HISTORY,map);
            taskWebAsync.setOnTaskListener(new TaskWebAsync.OnWebAsyncTaskListener() {
                @Override
                public void onTaskStart(TaskWebAsync task) {
                    if(TASK_GET_HISTORY.equals(task.getTag())){

                    }
                }

                @Override
                public Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> taskParams) {
                    if(TASK_GET_HISTORY.equals(task.getTag())){
                        // The raw POST response is parsed against TxListBean. onTaskFinished casts
                        // the returned object to WebTXResult and its result field to TxListBean.
                        return WebHttpTxAnalyse.analyseBaseRespData(WebHttpRequest.sendTXPostWebRequest(url,taskParams),TxListBean.class);
                    }
                    return null;
                }

                @Override
                public void onTaskFinished(TaskWebAsync task,Object result) {
                    if(TASK_GET_HISTORY.equals(task.getTag())){
                        // Stopped before msg is checked, so the spinner also ends for responses
                        // that are not "success".
                        mRefresh.setRefreshing(false);
                        WebTXResult endResult= (WebTXResult) result;
                        // Any other msg leaves the current pages unchanged.
                        if("success".equals(endResult.msg)){
                            TxListBean list= (TxListBean) endResult.result;
                            initDataList(list.data_record_list);
                        }
                    }
                }

                @Override
                public void onTaskCancel(TaskWebAsync task) {
                    mRefresh.setRefreshing(false);
                }
            });
            taskWebAsync.execute(0);
        } else {
            mRefresh.setRefreshing(false);
        }

    }

    /**
     * Copies list into allList, so a null list gives three empty pages, then splits allList. A
     * data_record_result of 0 goes to normalList and any other value goes to abnormalList. For
     * results [0, 2, 0] the pages get 3, 2 and 1 records.
     */
    private void initDataList(ArrayList<TxListBean.ListData> list){
        if(allList==null){
            allList= new ArrayList<>();
            if(list != null){
                allList.addAll(list);
            }
        }else {
            allList.clear();
            if(list != null){
                allList.addAll(list);
            }
        }
        if(normalList == null){
            normalList = new ArrayList<>();
        }else {
            normalList.clear();
        }
        if(abnormalList == null){
            abnormalList = new ArrayList<>();
        }else {
            abnormalList.clear();
        }
        for(TxListBean.ListData data : allList){
            if(data.data_record_result == 0){//正常
                normalList.add(data);
            }else {
                abnormalList.add(data);
            }
        }
        ((AllFragment)fragments.get(0)).setList(allList);
        ((NormalFragment)fragments.get(1)).setList(normalList);
        ((AbnormalFragment)fragments.get(2)).setList(abnormalList);
    }
}
