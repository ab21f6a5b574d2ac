/*
 * Shows the signed-in user's profile and a count of diagnosis messages, with links to the
 * feedback, terms, device, profile and message screens. onCreateView binds the views, attaches the
 * click handlers and reads the current user once. When there is a user, it loads the stored basic
 * info and fills in the profile. Each onResume posts the same history request as the history tab
 * and keeps the records that are diagnosed but not yet checked by the patient in messageList. That
 * list sets the shown count and is passed to the message screen when the notice row is tapped.
 */
package com.taltavel.doppler.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brarivik.lxhk.R;
import com.brarivik.paxz.base.BaseApplication;
import com.brarivik.paxz.model.ModelUser;
import com.brarivik.paxz.task.TaskWebAsync;
import com.brarivik.paxz.web.WebHttpRequest;
import com.taltavel.doppler.bean.TxInformationBean;
import com.taltavel.doppler.bean.TxListBean;
import com.taltavel.doppler.bean.WebTXResult;
import com.taltavel.doppler.util.TestDataUtil;
import com.taltavel.doppler.util.WebHttpTxAnalyse;
import com.taltavel.doppler.v2.mine.DeviceActivity;
import com.taltavel.doppler.v2.mine.FeedbackActivity;
import com.taltavel.doppler.v2.mine.ItemActivity;
import com.taltavel.doppler.v2.mine.MessageActivity;
import com.taltavel.doppler.v2.mine.TXInformationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MineFragment extends Fragment{
    private ImageView backIV;
    private TextView msgCount;
    private ImageView mImage;
    private TextView mName;
    private TextView mGestation;
    private TextView mHospital;
    private TextView mPhone;

    private TextView mFeedback;
    private TextView mTerm;
    private TextView mDevice;
    private TextView mUse;
    private TextView mNotice;
    private TextView mCount;
    private TextView mNum;

    /**
     * Basic info looked up by the user's mobile phone in onCreateView; it stays null when there is
     * no user or no stored info.
     */
    private TxInformationBean bean;

    /**
     * Current user, read once in onCreateView; initData and getHistoryList both use this copy.
     */
    private ModelUser user;

    private RelativeLayout mInformation;
    /**
     * Records awaiting the patient's review; null until the first successful fetch, then cleared
     * and refilled in place.
     */
    private ArrayList<TxListBean.ListData> messageList;

    private static final String TASK_GET_HISTORY = "TASK_GET_HISTORY";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tx_mine,null);
        backIV = view.findViewById(R.id.fragment_tx_mine_back);
        mFeedback = view.findViewById(R.id.fragment_tx_mine_feedback);
        mTerm = view.findViewById(R.id.fragment_tx_mine_term);
        mDevice = view.findViewById(R.id.fragment_tx_mine_device);
        mNum = view.findViewById(R.id.fragment_tx_mine_num);
        mNotice = view.findViewById(R.id.fragment_tx_mine_notice);
        mCount = view.findViewById(R.id.fragment_tx_mine_count);
        mUse = view.findViewById(R.id.fragment_tx_mine_use);

        mPhone = view.findViewById(R.id.fragment_tx_mine_phone);
        mHospital = view.findViewById(R.id.fragment_tx_mine_hospital);
        mGestation = view.findViewById(R.id.fragment_tx_mine_gestation);
        mName = view.findViewById(R.id.fragment_tx_mine_name);
        mImage = view.findViewById(R.id.fragment_tx_mine_image);
        mInformation = view.findViewById(R.id.information);

        msgCount = view.findViewById(R.id.fragment_tx_mine_msg);

        // Listeners are attached before the user check, so the rows respond even when no user is
        // signed in.
        setListener();
        user = BaseApplication.instance.obtainUser();
        if(user != null){
            bean = TestDataUtil.getBascInfo(user.getMobilePhone());
            // initData dereferences user, so it is only called inside this null check.
            initData();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the count is rebuilt from the server's records each time this
        // page comes back.
        getHistoryList();
    }

    private void getHistoryList(){
        // user is the one onCreateView read, and may be null.
        TxInformationBean bean = TestDataUtil.getBascInfo(user);
        // With no basic info nothing is sent, and the count keeps its previous text.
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
                        return WebHttpTxAnalyse.analyseBaseRespData(WebHttpRequest.sendTXPostWebRequest(url,taskParams),TxListBean.class);
                    }
                    return null;
                }

                @Override
                public void onTaskFinished(TaskWebAsync task,Object result) {
                    if(TASK_GET_HISTORY.equals(task.getTag())){
                        WebTXResult endResult= (WebTXResult) result;
                        // Any msg other than "success" leaves messageList and the count as they
                        // were.
                        if("success".equals(endResult.msg)){
                            TxListBean list= (TxListBean) endResult.result;
                            // Cleared before the null checks below, so a success with no record
                            // list empties messageList but leaves the shown count unchanged.
                            if(messageList != null){
                                messageList.clear();
                            }else {
                                messageList = new ArrayList<>();
                            }
                            if(list != null && list.data_record_list != null ){
                                for(TxListBean.ListData data : list.data_record_list){
                                    // A record counts as a message when diagnosis_status is 1 and
                                    // patient_check_status is 0. For three records with status
                                    // pairs (1,0), (1,1) and (0,0), only the first is kept and the
                                    // count shows 1.
                                    if(data.diagnosis_status == 1 && data.patient_check_status == 0){
                                        messageList.add(data);
                                    }
                                }
                                // The empty-string prefix makes setText receive text; passing the
                                // int directly would be read as a resource id.
                                msgCount.setText(""+messageList.size());
                            }
                        }
                    }
                }

                @Override
                public void onTaskCancel(TaskWebAsync task) {
                }
            });
            taskWebAsync.execute(0);
        }

    }

    public void setListener(){
        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),FeedbackActivity.class));
            }
        });
        mNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),MessageActivity.class);
                // The list goes in as a Serializable extra under the key "list". Before any
                // successful fetch, the extra is left out.
                if(messageList != null){
                    intent.putExtra("list",messageList);
                }
                startActivity(intent);
            }
        });
        mDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),DeviceActivity.class));
            }
        });
        mInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), TXInformationActivity.class));
            }
        });
        mTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ItemActivity.class));
            }
        });
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the hosting activity rather than only this page.
                getActivity().finish();
            }
        });
    }
    /**
     * Fills the profile from user and bean; user must be non-null. Glide loads the head image and
     * shows the default head icon while loading. Name, gestation and hospital are set only when
     * bean was found, and the phone always comes from user.
     */
    private void initData() {
        RequestOptions options = new RequestOptions();
        // 设置加载的过程中的占位图
        options.placeholder(R.mipmap.icon_user_head);
        Glide.with(getContext())
                .load(user.getHeadImg())
                .apply(options)
                .into(mImage);
        if(bean != null){
            mName.setText(bean.patient_name);
            mGestation.setText("孕期:" + bean.getYz().strYZ);
            mHospital.setText(bean.hospital_name);
        }
        mPhone.setText(user.getMobilePhone());
    }
}
