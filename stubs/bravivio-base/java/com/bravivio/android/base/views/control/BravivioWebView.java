/* Stand-in for the maker's base library (not served): a WebView with the page bridge, link and long-press options. */
package com.bravivio.android.base.views.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.listener.OnBravivioScrollListener;

public class BravivioWebView extends WebView {
    private final BravivioBaseJavaScript javaScript = new BravivioBaseJavaScript();
    private boolean overUrl = AConfig.isBrowserOverUrl(), longClick = true, longText = true;
    private OnBravivioScrollListener scrollListener;

    public BravivioWebView(Context context) {
        this(context, null);
    }

    public BravivioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        javaScript.context = context;
        javaScript.webView = this;
    }

    public BravivioWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        javaScript.context = context;
        javaScript.webView = this;
    }

    /** JavaScript + DOM storage on, default clients, and the bridge as window.bravivio. */
    public void initView() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new BravivioWebViewClient());
        setWebChromeClient(new BravivioWebChromeClient());
        addJavascriptInterface(javaScript, BravivioBaseJavaScript.INTERFACE_NAME);
        BravivioBaseJavaScript.OPEN_VIEWS.add(this);
    }

    public BravivioBaseJavaScript getBravivioBaseJavaScript() {
        return javaScript;
    }

    /** true: a link the user follows opens in a new browser screen instead of this view. */
    public void setOverUrl(boolean overUrl) {
        this.overUrl = overUrl;
    }

    /** false: long press does nothing. */
    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
        applyLongPress();
    }

    /** false: no text selection by long press. */
    public void setLongText(boolean longText) {
        this.longText = longText;
        applyLongPress();
    }

    private void applyLongPress() {
        boolean allowed = longClick && longText;
        setOnLongClickListener(allowed ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        setHapticFeedbackEnabled(allowed);
    }

    public void setOnBravivioScrollListener(OnBravivioScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) scrollListener.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void destroy() {
        BravivioBaseJavaScript.OPEN_VIEWS.remove(this);
        super.destroy();
    }

    public static class BravivioWebChromeClient extends WebChromeClient {
    }

    public static class BravivioWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return request.isForMainFrame() && !request.isRedirect() && shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (view instanceof BravivioWebView && ((BravivioWebView) view).overUrl && url != null
                    && (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:"))) {
                AIntent.startBrowser(view.getContext(), url);
                return true;
            }
            return false;
        }
    }
}
