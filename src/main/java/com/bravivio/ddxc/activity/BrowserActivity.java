/*
 * Hosts a web page in a sliding activity with a custom tab bar, configured by flags read from the
 * page URL. onCreate reads the URL extra, sets the bar's look and back button from
 * "fullscreen=true", "light=true" and "back=false", binds WebJavaScript to the web view, then
 * loads the page. In full screen the bar starts transparent over the page and onScrollChanged
 * fades it in; otherwise the bar turns opaque once laid out and the web view is pushed below it. A
 * soft keyboard listener shrinks the content container while the web view has input and restores
 * it on close.
 */
package com.bravivio.ddxc.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.ATheme;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.listener.OnBravivioScrollListener;
import com.bravivio.android.base.utils.ViewUtils;
import com.bravivio.android.base.views.BravivioSoftKeyboardHelper;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.android.base.views.layout.BravivioTabBarLayout;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.server.WebJavaScript;

import org.apache.commons.lang3.StringUtils;

public class BrowserActivity extends BravivioBaseSlidingActivity implements OnBravivioScrollListener {

    public static String EXTRA_OVER_URL = "over_url";
    public static final int SELECT_FILE = 1009;
    public static final int UPLOAD_FILE = 1010;

    private BravivioTabBarLayout bravivioTabBarLayout;

    private BravivioWebView webView;

    /**
     * Set from URL flags in onCreate before any callback reads them.
     */
    private boolean webViewFullScreen = false;
    private boolean webViewLight = false;
    private boolean webViewBack = true;

    /**
     * Both are read in onCreate, so a value assigned before onCreate runs takes effect.
     */
    protected int layoutId = R.layout.activity_browser;
    protected int tabBackgroundColor = ATheme.getInstance().getColorPrimary();
    private ViewGroup.LayoutParams webContentLayout;
    private View webContentView;
    /**
     * Container height from before the keyboard shrank it; -1 means not shrunk.
     */
    private int viewFirstHeight = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        String mUrl = getIntent().getStringExtra(BravivioBrowserActivity.EXTRA_URL);
        bravivioTabBarLayout = getView(R.id.bravivioTabBar);

        bravivioTabBarLayout.setTitle(AConfig.getWebTitle());
        //刚开始设置透明
        bravivioTabBarLayout.setAlphaTitle(true);
        bravivioTabBarLayout.setBackgroundColor(tabBackgroundColor);
        // Flags are substring checks on the whole URL string, not parsed query parameters; mUrl
        // must not be null here.
        webViewFullScreen = mUrl.contains("fullscreen=true");
        webViewLight = mUrl.contains("light=true");
        if (mUrl.contains("back=false"))
            webViewBack = false;

        // Runs once the bar knows its height. In normal mode the bar becomes opaque and the web
        // view gets a top margin equal to the bar height; in full screen the page stays under the
        // bar.
        bravivioTabBarLayout.setOnInitDone(new Runnable() {
            @Override
            public void run() {
                if (webView == null) return;
                if (!webViewFullScreen) {
                    bravivioTabBarLayout.setBackgroundAlpha(255);
                    ViewUtils.setMargins(webView, 0, bravivioTabBarLayout.getBarHeight(), 0, 0);
                }
            }
        });
        bravivioTabBarLayout.setLight(webViewLight);
        if (!webViewBack) {
            bravivioTabBarLayout.getNavigationView().setEnabled(false);
            bravivioTabBarLayout.getNavigationView().setVisibility(View.GONE);
        }
        webView = getView(R.id.webView);

        webView.initView();

        webView.getBravivioBaseJavaScript().setTargetClass(WebJavaScript.class);

        // overUrl defaults to false, and only an EXTRA_OVER_URL extra set to true turns it on.
        webView.setOverUrl(false);
        webView.setLongClick(false);
        webView.setLongText(false);
        if (getIntent().getExtras() != null) {
            webView.setOverUrl(getIntent().getBooleanExtra(EXTRA_OVER_URL, false));
        }
        webContentView = getView(R.id.flRoot);
        webContentLayout = webContentView.getLayoutParams();
        new BravivioSoftKeyboardHelper(webContentView).addSoftKeyboardStateListener(new BravivioSoftKeyboardHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeight) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    Log.d("STAG", "webview-input:" + imm.isActive(webView));
                }
                // Reacts only when the web view holds the input method; otherwise the keyboard
                // belongs to another view and the saved height is discarded.
                if (imm != null && imm.isActive(webView)) {
                    // Only the first open captures the unshrunk height, so repeated open events
                    // don't subtract the keyboard twice; e.g. an 1800 px container and a 700 px
                    // keyboard give 1100 px.
                    if (viewFirstHeight == -1) {
                        viewFirstHeight = webContentView.getHeight();
                    }
                    webContentLayout.height = viewFirstHeight - keyboardHeight;
                    webContentView.requestLayout();
                    // Delayed 200 ms so the smaller layout is in place before the page scrolls its
                    // focused element into view.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // scroll the focused element of the page into the visible area
                            webView.loadUrl("javascript:" +
                                    "if(document.activeElement){document.activeElement.scrollIntoView(false);}");
                        }
                    }, 200);
                } else {
                    viewFirstHeight = -1;
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                // Restores only if a height was saved, then resets the marker for the next open.
                if (viewFirstHeight != -1) {
                    webContentLayout.height = viewFirstHeight;
                    webContentView.requestLayout();
                    viewFirstHeight = -1;
                }
            }
        });

        webView.loadUrl(mUrl);
        webView.setWebChromeClient(new BravivioWebView.BravivioWebChromeClient() {
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A title of "null" in any case falls back to the default web title and an empty
                // one keeps the current title. Titles containing 404, 500, Error, or the Chinese
                // "page not found" or "page can't be opened" texts are replaced by "Failed to load
                // data!".
                if (title.equalsIgnoreCase("null")) {
                    setTitle(AConfig.getWebTitle());
                } else {
                    Log.d("STAG", "title:" + title + title.length() + "//");
                    if (StringUtils.isEmpty(title)) {
                        return;
                    }
                    setTitle(title);
                    if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开")) {
                        setTitle("数据加载失败！");
                    }
                }
            }
        });
        webView.setWebViewClient(new BravivioWebView.BravivioWebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String
                    url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setOnBravivioScrollListener(this);
        // Full screen starts with a transparent, untitled bar that onScrollChanged fades in as the
        // page scrolls.
        if (webViewFullScreen) {
            bravivioTabBarLayout.setBackgroundAlpha(0);
            bravivioTabBarLayout.setTitle("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
    }

    @Override
    public void destroy() {
        try {
            // Exceptions from WebView.destroy are ignored so that teardown completes.
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces a redraw of the web view when the screen comes back.
        if (webView != null) webView.postInvalidate();
    }

    // In full screen mode the tab bar becomes opaque as the page scrolls
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Alpha is half the vertical scroll, capped at 255: scrollY 200 gives 100, and 510 or more
        // is fully opaque. Math.abs turns a negative overscroll above the top into a positive
        // alpha.
        if (webViewFullScreen)
            bravivioTabBarLayout.setBackgroundAlpha((int) Math.min(Math.abs(webView.getScrollY() * .5), 255));

    }
}
