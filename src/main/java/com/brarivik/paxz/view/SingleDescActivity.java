/*
 * Shows one of two instruction images, chosen by the intent extra "type" (default TYPE_REAL_TIME).
 * The real-time type fills a zoomable SubsamplingScaleImageView. The long-time type fills an
 * ImageView resized to 90% of the screen width, keeping the layout's aspect ratio. onCreate binds
 * views before loadContent because loadContent uses them.
 */
package com.brarivik.paxz.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

public class SingleDescActivity extends BaseActivity {

    /**
     * Values of the "type" extra. Any other value sets no title and shows neither image.
     */
    public static final int TYPE_REAL_TIME = 0;
    public static final int TYPE_LONG_TIME = 1;

    private ImageView mIvRealTime;
    private ImageView mIvLongTime;
    private SubsamplingScaleImageView scIvdesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_desc);
        initView();
        recoverData(savedInstanceState);
        setListener();
        loadContent();
    }

    @Override
    public void initView() {
        appTitleView = findViewById(R.id.paxz_app_title);
        mIvRealTime = findViewById(R.id.iv_real_time_desc);
        mIvLongTime = findViewById(R.id.iv_long_time_desc);
        scIvdesc = findViewById(R.id.sciv_desc);
        float width = ToolsContext.getScreenSize(this).widthPixels;
        // The maximum zoom is the screen width over 640. For example, a 1280-pixel-wide screen
        // allows 2.0x.
        float scale = width / 640;
        scIvdesc.setMaxScale(scale);
    }

    @Override
    public void setListener() {
        appTitleView.setOnTitleViewClick(new HaiWaiUAppTitleView.OnTitleViewClick() {
            @Override
            public void onLeftBtnClick(View v) {
                SingleDescActivity.this.finish();
            }

            @Override
            public void onRightBtnClick(View v) {

            }
        });
    }

    @Override
    public void loadContent() {
        int type = getIntent().getIntExtra("type", TYPE_REAL_TIME);
        if (type == TYPE_REAL_TIME) {
            appTitleView.setTitleText("测量说明");
            mIvRealTime.setVisibility(View.VISIBLE);

            // Glide only signals that the drawable is ready. The scale view then loads the same
            // resource id itself through ImageSource, not the delivered drawable.
            Glide.with(this)
                    .load(R.drawable.img_desc)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            scIvdesc.setImage(ImageSource.resource(R.drawable.img_desc));
                        }
                    });
        } else if (type == TYPE_LONG_TIME) {
            appTitleView.setTitleText("测量说明");
            mIvLongTime.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.img_long_check_desc).into(mIvLongTime);

            //设置图片宽高
            int width = (int) (screenWidth * 0.9);
            ViewGroup.LayoutParams layoutParams = mIvLongTime.getLayoutParams();
            int height = layoutParams.height * width / layoutParams.width;
            layoutParams.width = width;
            layoutParams.height = height;
            mIvLongTime.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
    }
}
