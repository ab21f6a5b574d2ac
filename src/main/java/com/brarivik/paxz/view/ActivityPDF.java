/*
 * Opens an ECG report PDF from a URL inside a pager. The URL is read from the intent before the
 * views exist. loadContent either closes the page at once when there is no URL, or shows a
 * progress dialog and adds a RemotePDFViewPager. The pager's success or failure callback then
 * takes the dialog down.
 */
package com.brarivik.paxz.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

/**
 * 功能：心电报告（PDF）查看页面，extra pdf_url 为报告地址。
 * */
public class ActivityPDF extends BaseActivity implements RemotePDFViewPager.Listener,
		HaiWaiUAppTitleView.OnTitleViewClick {

	private String pdfUrl;

	private FrameLayout contentLayout;

	private RemotePDFViewPager remotePDFViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		recoverData(savedInstanceState);
		initView();
		setListener();
		loadContent();
	}

	@Override
	public void recoverData(Bundle savedInstanceState) {
		// The saved state is ignored; the URL comes from the intent every time.
		pdfUrl = getIntent() == null ? null : getIntent().getStringExtra("pdf_url");
	}

	@Override
	public void initView() {
		appTitleView = findViewById(R.id.paxz_app_title);
		contentLayout = findViewById(R.id.activity_pdf_content);
	}

	@Override
	public void setListener() {
		appTitleView.setOnTitleViewClick(this);
	}

	@Override
	public void loadContent() {
		appTitleView.setTitleText("心电报告");
		if (TextUtils.isEmpty(pdfUrl)) {
			showToast("暂无报告");
			// The early return means no pager is built for an empty URL while the page finishes.
			closeCurrentActivity(null);
			return;
		}
		showProgressDialog("正在加载报告…", true);
		remotePDFViewPager = new RemotePDFViewPager(this, pdfUrl, this);
		contentLayout.addView(remotePDFViewPager);
	}

	@Override
	public void onSuccess(String url, String destinationPath) {
		closeProgressDialog();
	}

	@Override
	public void onFailure(Exception e) {
		closeProgressDialog();
		// On failure the page stays open, with nothing in it, until the user leaves.
		showToast("报告加载失败");
	}

	@Override
	public void onLeftBtnClick(View view) {
		closeCurrentActivity(null);
	}

	@Override
	public void onRightBtnClick(View view) {
	}
}
