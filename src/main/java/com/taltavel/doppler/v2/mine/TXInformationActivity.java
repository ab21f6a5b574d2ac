/*
 * Fills the page text with the signed-in patient's name, phone, hospital, and pregnancy weeks and
 * days, read from the bundled basic information matched by phone.
 */
package com.taltavel.doppler.v2.mine;

import com.brarivik.paxz.base.BaseApplication;
import com.brarivik.paxz.model.ModelUser;
import com.taltavel.doppler.bean.TxInformationBean;
import com.taltavel.doppler.util.TestDataUtil;

/**
 * 基本信息: the signed-in patient's basic information.
 */
public class TXInformationActivity extends TxPageActivity {
    @Override
    public void initTitle() {
        title = "基本信息";
    }

    @Override
    public void loadContent() {
        ModelUser user = BaseApplication.instance.obtainUser();
        TxInformationBean bean = TestDataUtil.getBascInfo(user);
        if (bean == null) {
            textTV.setText("暂无基本信息");
            return;
        }
        // user is not null here, because a null user gives a null bean and returns above. An
        // unparsable date leaves the pregnancy field empty.
        textTV.setText("姓名：" + bean.patient_name + "\n手机号：" + user.getMobilePhone()
                + "\n医院：" + bean.hospital_name + "\n孕期：" + bean.getYz().strYZ);
    }
}
