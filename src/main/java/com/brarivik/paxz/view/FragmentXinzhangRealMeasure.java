/*
 * A fragment that never blocks closing: canCloseFragment returns true every time.
 */
package com.brarivik.paxz.view;

import android.support.v4.app.Fragment;

/**
 * 单导心电实时测量页（单导心电页只声明了它，未创建）
 */
public class FragmentXinzhangRealMeasure extends Fragment {

    /** 是否可关闭所在页面 */
    public boolean canCloseFragment() {
        return true;
    }
}
