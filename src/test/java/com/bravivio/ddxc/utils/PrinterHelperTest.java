/*
 * Tests PrinterHelper first against a printer paired through the test base, then against a dynamic
 * proxy that plays GpService. PrinterHelper reports its connection through EventBus Intents whose
 * PrinterState extra on() collects, and its prints arrive as byte buffers in GpPrintService.SENT.
 * The second test scripts the proxy's port-open code and printer status to step checkConnect
 * through its states, then makes one open fail while RxJava's global error handler is watched.
 */
package com.bravivio.ddxc.utils;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.IBinder;

import com.bravivio.android.base.ARecord;
import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.activity.ShopMainActivity;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** PrinterHelper connects, posts its states and prints tickets and shift totals as ESC/POS bytes. */
public class PrinterHelperTest extends AppTestBase {
    /**
     * Filled from EventBus on the poster's thread, hence a copy-on-write list the test can poll.
     */
    public final List<String> states = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(Intent i) {
        states.add(i.getStringExtra("PrinterState"));
    }

    @Test
    public void connectsAndPrintsTicketsAndShiftTotals() throws Exception {
        loginShop();
        pairPrinter();
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(ShopMainActivity.class).setup();
        PrinterHelper p = ShopMainActivity.printerHelper;
        waitFor(() -> states.contains("未连接"));
        p.connectPrinter(PRINTER);
        waitFor(() -> states.contains("已连接"));
        assertEquals(3, p.getConnectState());
        p.printerTicket("西湖快洗店", "13812345678", "浙A1", "10:00", "DD0001", "88.456", "80");
        // A ticket with an empty shop name or a null phone is not sent: of the four prints only
        // two buffers arrive, the first ticket and the shift totals.
        p.printerTicket("", "13812345678", "", "", "", "1", "1");
        p.printerTicket("西湖快洗店", null, "", "", "", "1", "1");
        p.printerMoney(Map.of("Print_StartTime", "08:00", "Print_StopTime", "18:00", "Print_SumMoney", "1234.567"));
        assertEquals(2, GpPrintService.SENT.size());
        // Every buffer starts with the same five command bytes.
        for (byte[] b : GpPrintService.SENT) assertArrayEquals(new byte[]{0x1D, 0x56, 0, 0x1B, 0x40}, Arrays.copyOf(b, 5));
        String text = new String(GpPrintService.SENT.get(0), "GBK") + new String(GpPrintService.SENT.get(1), "GBK");
        // Amounts are rounded to two decimals, 88.456 to 88.46 and 1234.567 to 1234.57, and the
        // phone keeps only its first three and last four digits.
        for (String s : new String[]{"油站名称：西湖快洗店", "订单编号：DD0001", "订单金额：88.46", "手机号码：138****5678",
                "开始时间：08:00", "总计金额：1234.57"}) assertTrue(s, text.contains(s));
        assertTrue(p.printTestPage());
    }

    @Test
    public void checkConnectPostsStatesAndReconnects() {
        EventBus.getDefault().register(this);
        int[] state = {0}, code = {1};
        List<String> opened = new CopyOnWriteArrayList<>();
        // The proxy records the address passed as openPort's third argument and answers code[0],
        // answers state[0] to any method starting with getPrinter, and 0 to everything else.
        Object printer = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{GpService.class, IBinder.class}, (o, m, a) ->
                m.getName().equals("openPort") && opened.add((String) a[2]) ? code[0] : m.getName().startsWith("getPrinter") ? state[0] : 0);
        PrinterHelper p = new PrinterHelper(app);
        // Before onServiceConnected there is no service: checkConnect still posts a state, and
        // printTestPage gives false.
        p.checkConnect();
        assertFalse(p.printTestPage());
        p.onServiceConnected(null, (IBinder) printer);
        ARecord.get("Bluetooth").setAttr("PrinterAddress", PRINTER);
        // With an address stored, checkConnect opens the port for it without blocking, hence the
        // wait on the recorded address.
        p.checkConnect();
        waitFor(() -> opened.contains(PRINTER));
        // Feeds the proxy one status value after another and checks once for each.
        for (int s : new int[]{2, 3, 5, 4}) {
            state[0] = s;
            p.checkConnect();
        }
        assertEquals(List.of("未连接", "未连接", "连接中", "已连接", "已连接"), states);
        // An open code outside ERROR_CODE fails the attempt without reaching RxJava's global handler.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(uncaught::add);
        code[0] = 99;
        p.connectPrinter(PRINTER);
        long t = System.currentTimeMillis() + 500;
        // The wait needs both the second open and 500 ms gone by, so an error raised after the
        // open has time to reach the handler before the list is checked.
        waitFor(() -> opened.size() == 2 && System.currentTimeMillis() > t);
        // Puts RxJava's default error handling back so later tests are not affected.
        RxJavaPlugins.reset();
        assertEquals(List.of(), uncaught);
        // split breaks text into lines of 8 characters; a text of exactly 8 gets no trailing
        // newline.
        assertEquals("ABCDEFGH\nIJKLMNOP\nQ", p.split("ABCDEFGHIJKLMNOPQ"));
        assertEquals("ABCDEFGH", p.split("ABCDEFGH"));
    }
}
