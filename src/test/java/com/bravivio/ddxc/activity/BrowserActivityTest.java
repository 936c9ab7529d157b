/*
 * Drives BrowserActivity through URL query flags and BrowserFragment through loading and
 * refreshing, under Robolectric. open() starts the activity with the URL extra, idles the main
 * looper, checks the WebView loaded that URL and keeps the tab bar and WebView in fields. bar()
 * then flattens the bar's state into one string, so a single assertEquals covers alpha, title,
 * title colour and back button.
 */
package com.bravivio.ddxc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.fragment.BrowserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** The browser screen's URL flags and titles, and the web tab's load and refresh. */
public class BrowserActivityTest extends AppTestBase {
    private static final String PAGE = "file:///android_asset/pages/memberBanner.html?";
    private View bar;
    private WebView web;

    private BrowserActivity open(String url) {
        BrowserActivity a = idle(Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra(BravivioBrowserActivity.EXTRA_URL, url)).setup().get());
        bar = a.findViewById(R.id.bravivioTabBar);
        web = a.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return a;
    }

    private String bar() {
        TextView title = bar.findViewWithTag("title");
        View back = ((ViewGroup) bar).getChildAt(0);
        // Format is background alpha (colour >>> 24, 0 to 255), title text, title colour in hex,
        // back button visibility constant and then its enabled flag; "255 门店详情 ffffffff 0true"
        // means opaque, white title, back VISIBLE (0) and enabled, while 8 is GONE.
        return (((ColorDrawable) bar.getBackground()).getColor() >>> 24) + " " + title.getText() + " "
                + Integer.toHexString(title.getCurrentTextColor()) + " " + back.getVisibility() + back.isEnabled();
    }

    @Test
    public void fullscreenLightNoBackBarFadesInOnScroll() {
        AConfig.setWebTitle("会员升级");
        open(PAGE + "fullscreen=true&light=true&back=false");
        // With fullscreen, light and back=false the bar starts fully transparent, shows an empty
        // title despite the configured web title, uses the dark title colour, and hides and
        // disables the back button.
        assertEquals("0  ff333333 8false", bar());
        web.scrollTo(0, 200);
        // After a 200 px scroll the alpha is 100 of 255, not full, and a fullscreen page keeps a
        // top margin of 0 so it runs under the bar.
        assertEquals(100, ((ColorDrawable) bar.getBackground()).getColor() >>> 24);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
    }

    @Test
    public void plainPageSitsBelowOpaqueBarAndFollowsPageTitles() {
        AConfig.setWebTitle("门店详情");
        open(PAGE + "shopId=1");
        assertEquals("255 门店详情 ffffffff 0true", bar());
        // A plain page is pushed below the bar by a top margin equal to the bar's height.
        assertEquals(bar.getHeight(), ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
        web.scrollTo(0, 200);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        StringBuilder seen = new StringBuilder();
        // Titles are fed in order: a real title replaces the bar text, an empty one keeps the
        // previous text, the literal "null" falls back to the configured web title, and one
        // containing 404 becomes the load-failure text.
        for (String t : new String[]{"商品页", "", "null", "页面404"}) {
            chrome.onReceivedTitle(web, t);
            seen.append(((TextView) bar.findViewWithTag("title")).getText()).append('|');
        }
        assertEquals("商品页|商品页|门店详情|数据加载失败！|", seen.toString());
        // Unlike the fullscreen case, scrolling leaves a plain page's bar fully opaque.
        assertEquals(255, ((ColorDrawable) bar.getBackground()).getColor() >>> 24);
    }

    @Test
    public void webTabLoadsRefreshesAndLoadsNewUrl() throws Exception {
        // A bare FragmentActivity hosts the fragment so only BrowserFragment's own behaviour is
        // under test; commitNow attaches it synchronously so its views exist on the next lines.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BrowserFragment f = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("url", PAGE + "a=1");
        f.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        WebView w = f.getView(R.id.webView);
        assertEquals(PAGE + "a=1", shadowOf(w).getLastLoadedUrl());
        SwipeRefreshLayout refresh = f.getView(R.id.refreshLayout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read and called directly, with setRefreshing(true) first standing in for the
        // user's pull.
        Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(refresh)).onRefresh();
        idle(host);
        // After idling, the pull must have caused exactly one reload and turned the spinner off.
        assertEquals(1, shadowOf(w).getReloadInvocations());
        assertEquals(false, refresh.isRefreshing());
        // load() both loads the new URL and writes it into the arguments under the same "url" key
        // the fragment read at start.
        f.load(PAGE + "b=2");
        assertEquals(PAGE + "b=2", shadowOf(w).getLastLoadedUrl());
        assertEquals(PAGE + "b=2", f.getArguments().getString("url"));
    }
}
