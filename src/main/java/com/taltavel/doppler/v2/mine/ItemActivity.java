package com.taltavel.doppler.v2.mine;

/**
 * The 服务条款 page: its title bar and back.
 */
public class ItemActivity extends TxPageActivity {
    @Override
    public void initTitle() {
        title = "服务条款";
    }
}
