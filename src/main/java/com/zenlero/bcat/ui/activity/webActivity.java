/*
 * Screen that shows a title and loads a page in a WebView with JavaScript on; the back icon closes
 * it. The url and title are read in getBundleExtras and used in initViewsAndEvents and initData,
 * so those fields must be filled before either of those runs.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseAppCompatActivity;
import com.zenlero.bcat.bean.EventCenter;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class webActivity extends BaseAppCompatActivity {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.webview)
    public WebView webview;
    private String url;
    private String title;

    @Override
    public void getBundleExtras(Bundle extras) {
        // Bundle.getString returns null for an absent key, so a missing extra leaves the field
        // null.
        url = extras.getString("url");
        title = extras.getString("title");
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_web;
    }

    @Override
    public void initViewsAndEvents() {
        tvTitle.setText(title);
        // Pages that depend on scripts need this; without it they render without their dynamic
        // parts.
        webview.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webview.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        webview.loadUrl(url);
    }

    @Override
    public boolean isBindEventBusHere() {
        // No EventBus subscription, which is why onEventComing stays empty.
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
