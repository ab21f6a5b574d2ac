package com.brarivik.paxz.view.xy;

import android.os.Bundle;

import com.brarivik.paxz.view.ActivityWeb;
import com.brarivik.paxz.web.WebHttpRequest;

/**
 * A blood-pressure record's result page (extra "recordId"): the page the report's record list
 * opens for a record, in ActivityWeb's web view.
 */
public class ActivityXyRecordDetail extends ActivityWeb {

    @Override
    public void initTitle() {
        title = "血压测量结果";
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        getIntent().putExtra("url", resultUrl(getIntent().getStringExtra("recordId"), obtainUserId()));
        super.recoverData(savedInstanceState);
    }

    /** The result page of the record, as the user seeUserId sees it. */
    public static String resultUrl(String recordId, String seeUserId) {
        return WebHttpRequest.HTTP_BASE_URL + "/mobile/user/xy/record/queryMobileUserFriendXyRecordResultMV.do"
                + "?recordId=" + recordId + "&seeUserId=" + seeUserId;
    }
}
