/*
 * A plain fragment carrying userId and measureWay in public fields for its caller.
 */
package com.brarivik.paxz.view;

import android.support.v4.app.Fragment;

/**
 * 用户的单导心电记录页（showXzRecordFragment 设置其用户与测量方式）
 */
public class FragmentXinzhangRecord extends Fragment {

    public String userId;
    public String measureWay;
}
