/*
 * Loads one web page and can lay a shop fragment over it. recoverData takes the url before
 * loadContent uses it. The title bar shows the default title until the page reports its own. Back,
 * from the system or from the title bar's left button, first closes the shop, then steps back
 * through the page history, and only then leaves.
 */
package com.brarivik.paxz.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarivik.paxz.R;
import com.brarivik.paxz.base.BaseActivity;
import com.brarivik.paxz.tools.ToolsDataValidate;
import com.brarivik.paxz.widget.HaiWaiUAppTitleView;

/**
 * Shows the page of the "url" extra in a WebView under the title bar (started for a result); the
 * page's title replaces the default one. The device shop opens over it with showXyMallFragment().
 */
public class ActivityWeb extends BaseActivity implements HaiWaiUAppTitleView.OnTitleViewClick {

    private WebView webView = null;
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        recoverData(savedInstanceState);
        initView();
        setListener();
        loadContent();
    }

    @Override
    public void initTitle() {
        title = "详情";
    }

    @Override
    public void initView() {
        appTitleView = findViewById(R.id.paxz_app_title);
        webView = findViewById(R.id.activity_web_wv);
    }

    @Override
    public void setListener() {
        appTitleView.setOnTitleViewClick(this);
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (ToolsDataValidate.isValidStr(pageTitle)) {
                    appTitleView.setTitleText(pageTitle);
                }
            }
        });
    }

    @Override
    public void loadContent() {
        appTitleView.setTitleText(title);
        // JavaScript is switched on before loadUrl, so the first page already runs with it.
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a usable url the WebView stays blank under the default title.
        if (ToolsDataValidate.isValidStr(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void recoverData(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        // This tag must match the one showXyMallFragment adds, or Back would skip the shop.
        if (findFragmentByTag("FragmentEntityMall") != null) {
            removeFragment(findFragmentByTag("FragmentEntityMall"), null);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLeftBtnClick(View view) {
        onBackPressed();
    }

    @Override
    public void onRightBtnClick(View view) {
    }

    public void showXyMallFragment() {
        addFragment(new FragmentEntityMall(), "FragmentEntityMall", R.id.activity_web_content, null);
    }
}
