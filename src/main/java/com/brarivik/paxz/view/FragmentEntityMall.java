/*
 * Draws fragment_entity_mall under a title bar that shows the title from initTitle. onCreateView
 * restores state, finds the title bar, wires it and sets its text, in that order, so the bar
 * exists before it is used.
 */
package com.brarivik.paxz.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseFragment;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

/**
 * Stand-in for the device shop, which is outside this code: a plain page with a title bar whose
 * back button closes it.
 */
public class FragmentEntityMall extends BaseFragment implements HaiWaiUAppTitleView.OnTitleViewClick {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_entity_mall, parentVG);
        recoverData(savedInstanceState);
        initView(view);
        setListener();
        loadContent();
        return view;
    }

    @Override
    public void initTitle() {
        title = "设备商城";
    }

    @Override
    public void initView(View view) {
        appTitleView = view.findViewById(R.id.paxz_app_title);
    }

    @Override
    public void setListener() {
        appTitleView.setOnTitleViewClick(this);
    }

    @Override
    public void loadContent() {
        appTitleView.setTitleText(title);
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
    }

    @Override
    public void hideKeyBoard() {
    }

    @Override
    public void onLeftBtnClick(View view) {
        // Removes this fragment with the base class's default animation; ActivityWeb's Back
        // removes it by its tag instead.
        closeCurrentFragmentUseDefaultAnim();
    }

    @Override
    public void onRightBtnClick(View view) {
    }
}
