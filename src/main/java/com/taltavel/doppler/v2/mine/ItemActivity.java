package com.taltavel.doppler.v2.mine;

import java.util.HashMap;

/**
 * The 服务条款 page: the terms from /srm/mobile/terms.
 */
public class ItemActivity extends TxPageActivity {
    @Override
    public void initTitle() {
        title = "服务条款";
    }

    @Override
    public void loadContent() {
        loadText("/srm/mobile/terms", new HashMap<String, String>());
    }
}
