/*
 * Shows one web page inside a pull-to-refresh layout. onActivityCreated reads the url and a
 * refresh flag from the arguments, sets up the web view with WebJavaScript as its script target,
 * and loads the page. If the url is empty it returns before binding either view, so webView stays
 * null and load, onResume and setUserVisibleHint all do nothing. load can replace the page later
 * and writes the new url back into the arguments.
 */
package com.bravivio.ddxc.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravivio.android.base.fragment.BravivioBaseFragment;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.server.WebJavaScript;

import org.apache.commons.lang3.StringUtils;

/**
 * 使用方法：通用浏览器
 */
public class BrowserFragment extends BravivioBaseFragment {

    private BravivioWebView webView;
    private SwipeRefreshLayout refreshLayout;

    private String url;
    /**
     * Defaults to true, so a fragment with no "refresh" argument still allows swipe-to-refresh.
     */
    private boolean refreshEnable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            refreshEnable = getArguments().getBoolean("refresh", true);
        }
        // Returning here leaves both views unbound and the refresh listener unset for the rest of
        // the fragment's life.
        if (StringUtils.isEmpty(url)) return;
        refreshLayout = getView(R.id.refreshLayout);
        webView = getView(R.id.webView);
        webView.initView();
        webView.getBravivioBaseJavaScript().setTargetClass(WebJavaScript.class);
        webView.setOverUrl(false);
        webView.setLongClick(false);
        webView.setLongText(false);
        webView.loadUrl(url);

        refreshLayout.setEnabled(refreshEnable);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                // Posting to the next pass of the UI queue hides the spinner as soon as the reload
                // is requested, not when the page finishes loading.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Has an effect only after onActivityCreated has bound the web view; calls made earlier, or
     * when the initial url was empty, are dropped. Writing the url back into the arguments makes a
     * recreated fragment load this page instead of the first one.
     */
    public void load(String url) {
        if (webView != null) {
            if (getArguments() != null)
                getArguments().putString("url", url);
            this.url = url;
            webView.loadUrl(url);
        }
    }

    /**
     * 重新布局并重绘webView
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.requestLayout();
            webView.postInvalidate();
            Log.d("STAG", "onResume刷新界面！" + webView.getUrl());
        }
    }

    /**
     * 可见时重新布局并重绘webView
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (webView != null && isVisibleToUser) {
            webView.requestLayout();
            webView.postInvalidate();
            Log.d("STAG", "setUserVisibleHint刷新界面！" + webView.getUrl());
        }
    }
}
