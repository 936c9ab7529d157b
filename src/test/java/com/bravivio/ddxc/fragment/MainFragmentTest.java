/*
 * Drives UserMainActivity's home tab against the test server. With a location set, the list loads
 * banners, near shops and top products, and the rows are checked for span sizes, titles,
 * distances, tag chips, header visibility and margins. The helpers read views from the
 * RecyclerView's view holders by adapter position, so every row must be laid out and bound first.
 * Row clicks must then start the browser on shop or product URLs, open the map, ask for a login,
 * or switch the ViewPager page.
 */
package com.bravivio.ddxc.fragment;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.activity.BrowserActivity;
import com.bravivio.ddxc.activity.MapActivity;
import com.bravivio.ddxc.activity.UserMainActivity;
import com.bravivio.ddxc.server.ServerRequest;
import com.bravivio.ddxc.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab's list from the server, its rows and their clicks. */
public class MainFragmentTest extends AppTestBase {
    /**
     * R.id.recyclerView names a container; this field takes its direct child that is a
     * RecyclerView, the last one if there are several.
     */
    private RecyclerView rv;

    /**
     * findViewHolderForAdapterPosition gives null for a row without a bound holder, so every
     * caller relies on the tall layout done below.
     */
    private View row(int pos, int id) {
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private String text(int pos, int id) {
        return ((TextView) row(pos, id)).getText().toString();
    }

    /**
     * Joins the texts of tagContainer's TextView children into a list string, for example [a, b,
     * c].
     */
    private String tags(int pos) {
        ViewGroup g = (ViewGroup) row(pos, R.id.tagContainer);
        List<CharSequence> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i)).getText());
        return l.toString();
    }

    private int leftMargin(int pos) {
        return ((ViewGroup.MarginLayoutParams) row(pos, R.id.llProductContainer).getLayoutParams()).leftMargin;
    }

    @Test
    public void homeListShowsNearShopsAndProductsAndOpensTheirPages() throws Exception {
        setLocation(LAT, LNG);
        // This client's result goes to AppUtils.setMapLocation, so a stored location can be in
        // place when the home tab asks for near shops.
        AMapLocationClient c = new AMapLocationClient(app);
        c.setLocationListener(AppUtils::setMapLocation);
        c.startLocation();
        UserMainActivity a = idle(Robolectric.buildActivity(UserMainActivity.class).setup().get());
        ViewGroup list = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i) instanceof RecyclerView) rv = (RecyclerView) list.getChildAt(i);
        // Six items: the entry row at 0, two shops at 1 and 2, and three products at 3 to 5, as
        // the span and row checks below show.
        waitFor(() -> rv.getAdapter().getItemCount() == 6 && server.last("banner/showHBanner") != null);
        List<String> paths = new ArrayList<>();
        server.requests.forEach(r -> paths.add(r.path));
        // shop/activity must be requested before product/top, and it must carry the coordinates
        // given to setLocation.
        assertTrue(paths.contains("banner/showHBanner") && paths.indexOf("shop/activity") < paths.indexOf("product/top"));
        assertEquals(LNG, Double.parseDouble(server.last("shop/activity").params.get("longitude")), 1e-9);
        assertEquals(LAT, Double.parseDouble(server.last("shop/activity").params.get("latitude")), 1e-9);

        // A refresh empties the list: a scroll while its requests are out must read no row that is gone.
        View decor = a.getWindow().getDecorView();
        decor.measure(makeMeasureSpec(decor.getWidth(), EXACTLY), makeMeasureSpec(decor.getHeight(), EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        // The refresh is started directly on every MainFragment found, and the list is scrolled
        // while its requests are still out.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof MainFragment) ((MainFragment) f).getData(1, () -> {});
        rv.scrollBy(0, 5000);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        // A 20000 px height is far taller than six rows, so each position gets a view holder that
        // row() can find; the layout pass is done twice.
        for (int i = 0; i < 2; i++) {
            decor.measure(makeMeasureSpec(decor.getWidth(), EXACTLY), makeMeasureSpec(20000, EXACTLY));
            decor.layout(0, 0, decor.getWidth(), 20000);
        }
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) rv.getLayoutManager()).getSpanSizeLookup();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) s.append(spans.getSpanSize(i));
        // The entry row and the two shop rows span 2, the products 1 each, so products fill a
        // two-column grid: 3 left, 4 right, 5 left.
        assertEquals("222111", s.toString());

        assertEquals("西湖快洗店 2.41km [精洗, 打蜡, 镀晶]", text(1, R.id.tvTitle) + " " + text(1, R.id.tvDistance) + " " + tags(1));
        assertEquals("滨江汽车美容中心 9.04km [洗车, 保养, 轮胎]", text(2, R.id.tvTitle) + " " + text(2, R.id.tvDistance) + " " + tags(2));
        int[] heads = {row(1, R.id.llHead).getVisibility(), row(1, R.id.llProductHead).getVisibility(),
                row(2, R.id.llHead).getVisibility(), row(2, R.id.llProductHead).getVisibility()};
        // 0 is View.VISIBLE and 8 is View.GONE: the first shop row shows the shop section head and
        // hides the product head, and the last shop row does the opposite.
        assertEquals("[0, 8, 8, 0]", Arrays.toString(heads));
        assertEquals("精洗套餐 ￥39.9", text(3, R.id.tvProductName) + " " + text(3, R.id.tvProductPrice));
        // 10 dp is converted with the display density and rounded, so the left-column products 3
        // and 5 have that left margin and the right-column product 4 has none.
        int dp10 = Math.round(10 * app.getResources().getDisplayMetrics().density);
        assertEquals("[" + dp10 + ", 0, " + dp10 + "]", "[" + leftMargin(3) + ", " + leftMargin(4) + ", " + leftMargin(5) + "]");

        while (nextStarted() != null) ;
        // Intents started earlier were drained just above, so the intent read next is the one this
        // click starts.
        row(2, R.id.llItem).performClick();
        Intent shop = nextStarted();
        // The shop click must start BrowserActivity on the shop detail URL for id 2, compared as
        // class name plus URL.
        assertEquals(BrowserActivity.class.getName() + ServerRequest.shopDetailUrl(2), shop.getComponent().getClassName() + startedUrl(shop));
        row(4, R.id.llItem).performClick();
        assertEquals(ServerRequest.productUrl(2), startedUrl(nextStarted()));
        row(0, R.id.llFreeWash).performClick();
        assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(0, R.id.llPickCar).performClick();
        // With nobody logged in, the pick-car entry only shows an alert asking for a login first.
        assertEquals("请您先登录！", alertMessage());
        loginUser();
        row(0, R.id.llIntegral).performClick();
        // After login, the points entry turns the activity's ViewPager to page index 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
