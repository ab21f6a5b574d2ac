package com.taltavel.doppler.v2.mine;

/**
 * The 意见反馈 page: its title bar and back.
 */
public class FeedbackActivity extends TxPageActivity {
    @Override
    public void initTitle() {
        title = "意见反馈";
    }
}
