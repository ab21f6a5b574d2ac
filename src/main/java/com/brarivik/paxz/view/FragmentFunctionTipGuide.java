/*
 * Walks through a series of full-screen guide images, one image per tap. The image view is built
 * in code and added to the base fragment's parentVG. loadContent shows
 * guideImgArray[currentIndex]; each tap advances the index and calls loadContent again, which
 * closes the fragment once the index passes the end. Both fields are saved, so a re-created guide
 * resumes at the same image.
 */
package com.brarivik.paxz.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarivik.paxz.base.BaseFragment;

/**
 * A function's guide: shows the images of guideImgArray one at a time over the screen; a tap shows
 * the next one, and a tap on the last one closes the guide.
 */
public class FragmentFunctionTipGuide extends BaseFragment implements View.OnClickListener {

    /**
     * Must be set before the fragment is shown; if it is left null, the guide closes as soon as it
     * loads.
     */
    public int[] guideImgArray = null;
    private int currentIndex = 0;
    private ImageView guideIV = null;

    @Override
    public void initTitle() {
        title = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recoverData(savedInstanceState);
        guideIV = new ImageView(getActivity());
        parentVG.addView(guideIV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(guideIV);
        setListener();
        loadContent();
        return parentVG;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("guideImgArray", guideImgArray);
        outState.putInt("currentIndex", currentIndex);
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            guideImgArray = savedInstanceState.getIntArray("guideImgArray");
            currentIndex = savedInstanceState.getInt("currentIndex");
        }
    }

    @Override
    public void initView(View view) {
        // FIT_XY stretches each image over the whole view, ignoring its proportions.
        guideIV.setScaleType(ImageView.ScaleType.FIT_XY);
        guideIV.setClickable(true);
    }

    @Override
    public void setListener() {
        guideIV.setOnClickListener(this);
    }

    @Override
    public void loadContent() {
        // With three images, taps move the index to 1, 2 and then 3; 3 fails the length check, so
        // the third tap closes the guide.
        if(guideImgArray == null || currentIndex >= guideImgArray.length) {
            closeCurrentFragment(null);
            return;
        }
        guideIV.setImageResource(guideImgArray[currentIndex]);
    }

    @Override
    public void hideKeyBoard() {
    }

    @Override
    public void onClick(View view) {
        currentIndex++;
        loadContent();
    }
}
