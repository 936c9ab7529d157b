/*
 * Drives a Bluetooth receipt printer through the bound GpPrintService: it binds the service, opens
 * the port to a saved address, reports connection state and sends ESC/POS receipts. Work starts
 * with bindService; onServiceConnected stores the remote GpService, connects to the address saved
 * under ARecord "Bluetooth"/"PrinterAddress", and registers a receiver for
 * "action.connect.status". State text is published as an Intent on the default EventBus through
 * postPrinterState. Both receipt methods build an EscCommand, turn it into bytes, Base64-encode it
 * and send it on printerId. Any call made before the service connects finds mGpService null and
 * only logs.
 */
package com.bravivio.ddxc.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.ARecord;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.SelfDateTimeUtils;
import com.bravivio.android.base.utils.SelfStrUtils;
import com.bravivio.ddxc.activity.ShopMainActivity;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.io.PortParameters;
import com.gprinter.service.GpPrintService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class PrinterHelper implements ServiceConnection {

    /**
     * Passed as the last argument of queryPrinterStatus in queryPrinterState.
     */
    public static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;

    private Context context;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every method that uses it
     * checks for null first.
     */
    private GpService mGpService;

    /**
     * Static, so it is shared by all instances; release removes this helper's printerId from it.
     */
    private static Set<Integer> usedPrinterId = new HashSet<>();

    /**
     * The port slot passed to every GpService call in this class; nothing here changes it from 1.
     */
    private int printerId = 1;

    /**
     * Static, so a connect attempt from any instance disposes the subscription of the one before
     * it.
     */
    private static Disposable connectDisposable;

    public PrinterHelper(Context context) {
        this.context = context;
    }

    /**
     * 获取最后一次连接到的蓝牙设备（为空则没有）
     */
    public static String getConnectedAddress() {
        // Reads the record and key that connectPrinter(String) writes; an empty string means no
        // printer has been saved.
        return ARecord.get("Bluetooth").getString("PrinterAddress", "");
    }

    /**
     * 初始化打印机连接服务
     */
    public void bindService() {
        Intent intent = new Intent(context, GpPrintService.class);
        // The connection is delivered asynchronously to onServiceConnected, so mGpService is still
        // null when this returns.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * 检测打印机连接状态，未连接时尝试连接
     */
    public void checkConnect() {
        // A result of -1 (service unbound), 4 or any other unlisted value matches no branch, so
        // nothing is posted.
        int connectState = getConnectState();
        if (connectState == 0) {
            postPrinterState("未连接");
            // Only state 0 triggers a reconnect; the other branches just report.
            connectPrinter();
        } else if (connectState == 2) {
            postPrinterState("连接中");
        } else if (connectState == 3 || connectState == 5) {
            postPrinterState("已连接");
        }
    }

    /**
     * 连接保存的打印机
     */
    public void connectPrinter() {
        String address = ARecord.get("Bluetooth").getString("PrinterAddress", "");
        // With no saved address, no attempt is made and "未连接" is posted.
        if (StringUtils.isNotEmpty(address)) {
            connectPrinter(address);
        } else {
            postPrinterState("未连接");
        }
    }

    /**
     * 连接指定蓝牙设备并保存其地址
     */
    public void connectPrinter(String address) {
        PortParameters portParameters = new PortParameters();
        // 4：蓝牙端口
        portParameters.setPortType(4);
        portParameters.setBluetoothAddr(address);
        // The address is saved before the attempt, so it stays stored even if openPort fails.
        ARecord.get("Bluetooth").setAttr("PrinterAddress", address);
        connectPrinter(portParameters);
    }

    /**
     * 连接打印机
     */
    public void connectPrinter(PortParameters portParameters) {
        try {
            // Dropping the previous subscription means only the latest attempt is held in the
            // static field.
            if (connectDisposable != null)
                connectDisposable.dispose();
            // Subscribing on Schedulers.io() runs closePort and openPort off the caller's thread,
            // so this method returns before the port is open and reports success later through
            // postPrinterState.
            connectDisposable = Observable.just(portParameters)
                    .subscribeOn(Schedulers.io()).subscribe(new Consumer<PortParameters>() {
                        @Override
                        public void accept(PortParameters portParameters) throws Exception {
                            // The service can be unbound by the time the io thread runs, so it is
                            // checked here as well.
                            if (mGpService == null) {
                                Log.d("ATAG", "打印机的服务未连接！");
                                return;
                            }
                            // Closes whatever is open on printerId before reopening it with the
                            // new parameters.
                            mGpService.closePort(printerId);
                            int rel = mGpService.openPort(printerId, portParameters.getPortType(), portParameters.getBluetoothAddr(), 0);
                            // The return code is used as an ERROR_CODE ordinal. Anything thrown
                            // here happens on the io thread, so the error consumer below handles
                            // it, not the surrounding catch.
                            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
                            Log.d("ATAG", "连接打印机信息：" + GpCom.getErrorText(r));
                            // Only success is posted; a failure code is just logged, and later
                            // state comes from the broadcast receiver.
                            if (r == GpCom.ERROR_CODE.SUCCESS) {
                                postPrinterState("已连接");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            // Catches only errors thrown while disposing or subscribing on the calling thread.
            e.printStackTrace();
        }
    }

    /**
     * 打印测试页
     */
    public boolean printTestPage() {
        // Returns false when unbound, when the service answers with any code other than SUCCESS,
        // or on RemoteException.
        if (mGpService == null) {
            Log.d("ATAG", "打印机的服务未连接！");
            return false;
        }
        try {
            int rel = mGpService.printeTestPage(printerId);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Log.d("ATAG", "打印测试页错误信息：" + GpCom.getErrorText(r));
                return false;
            }
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 释放打印服务
     */
    public void release() {
        try {
            // Exceptions are swallowed, for example when unbinding or unregistering something that
            // is not currently bound or registered.
            usedPrinterId.remove(printerId);
            context.unbindService(this);
            context.unregisterReceiver(connectReceiver);
        } catch (Exception e) {
        }
    }

    public void queryPrinterState() {
        try {
            if (mGpService == null) {
                Log.d("ATAG", "打印机的服务未连接！");
                return;
            }
            // Only sends the request; no status is returned here.
            mGpService.queryPrinterStatus(printerId, 888, MAIN_QUERY_PRINTER_STATUS);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取打印机连接状态，服务未连接时返回 -1
     */
    public int getConnectState() {
        try {
            if (mGpService == null)
                return -1;
            // The service's status code; the receiver maps 0 and 4 to not connected, 2 to
            // connecting, and 3 and 5 to connected.
            return mGpService.getPrinterConnectStatus(printerId);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A RemoteException is reported as 0, so checkConnect treats it as not connected and
            // tries to reconnect.
            return 0;
        }
    }

    /**
     * 加油票
     */
    public void printerTicket(String title, String tel, String plateNumber, String payTime,
                              String orderId, String money, String sum) {

        // An empty title or tel ends the call without printing anything; other null arguments are
        // concatenated and print as "null".
        if (StringUtils.isEmpty(title))
            return;

        if (StringUtils.isEmpty(tel))
            return;

        // Taken at the moment of the call, while payTime is printed exactly as given.
        String time = SelfDateTimeUtils.getDateTimeStr("yyyy-MM-dd HH:mm:ss");

        EscCommand escCommand = new EscCommand();

        // Appended first, so the cut command comes before the receipt content in the byte stream.
        escCommand.addCutPaper();

        escCommand.addInitializePrinter();
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);

        // Two of the ENABLE flags are ON for the title line; the next addSelectPrintModes call
        // sets all of them to OFF for the body.
        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        escCommand.addText("丁丁加油\n");

        escCommand.addPrintAndFeedLines((byte) 2);


        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        escCommand.addText("油站名称：" + title);
        escCommand.addPrintAndLineFeed();
        // The print time is the device's current time.
        escCommand.addText("支付时间：" + payTime);
        escCommand.addPrintAndLineFeed();
        escCommand.addText("打印时间：" + time);
        escCommand.addPrintAndLineFeed();
        escCommand.addText("支付方式：线上支付");
        escCommand.addPrintAndLineFeed();
        // Each separator is two lines of 32 dashes.
        escCommand.addText("--------------------------------");
        escCommand.addPrintAndLineFeed();
        escCommand.addText("--------------------------------");
        escCommand.addPrintAndLineFeed();
        escCommand.addText("订单编号：" + orderId);
        escCommand.addPrintAndLineFeed();
        // Both amounts go through NumberUtils.formatToDouble with 2 as its second argument.
        escCommand.addText("订单金额：" + NumberUtils.formatToDouble(money, 2));
        escCommand.addPrintAndLineFeed();
        escCommand.addText("实付金额：" + NumberUtils.formatToDouble(sum, 2));
        escCommand.addPrintAndLineFeed();
        escCommand.addText("--------------------------------");
        escCommand.addPrintAndLineFeed();
        escCommand.addText("--------------------------------");
        escCommand.addPrintAndLineFeed();

        escCommand.addText("车牌号码：" + plateNumber);
        escCommand.addPrintAndLineFeed();
        // The phone number is printed through SelfStrUtils.formatePhone rather than as given.
        escCommand.addText("手机号码：" + SelfStrUtils.formatePhone(tel));
        escCommand.addPrintAndLineFeed();
        escCommand.addText("--------------------------------");
        escCommand.addPrintAndLineFeed();
        escCommand.addText("--------------------------------");
        escCommand.addPrintAndLineFeed();
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        escCommand.addText("丁丁加油特权加油站，乐享专属补贴");

        escCommand.addPrintAndFeedLines((byte) 4);
        escCommand.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);

        Vector<Byte> datas = escCommand.getCommand();
        // sendEscCommand takes a string, so the command bytes are Base64-encoded first.
        byte[] bytes = GpUtils.ByteTo_byte(datas);
        String base64Command = Base64.encodeToString(bytes, Base64.DEFAULT);
        // The null check comes after the command is built, so an unbound call builds the bytes and
        // then discards them.
        if (mGpService == null) {
            Log.d("ATAG", "打印机的服务未连接！");
            return;
        }
        int rs;
        try {
            rs = mGpService.sendEscCommand(printerId, base64Command);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                // Any code other than SUCCESS shows the alert; a RemoteException is only logged,
                // with no alert.
                AIntent.doAlert("打印发票失败！请检查打印机是否正常！");
            } else {
                Log.d("ATAG", "打印结果：" + r.name());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the keys Print_StartTime, Print_StopTime and Print_SumMoney from the raw map; a
     * missing time key prints as "null".
     */
    public void printerMoney(Map result) {
        if (result == null)
            return;

        EscCommand escCommand = new EscCommand();

        escCommand.addCutPaper();

        escCommand.addInitializePrinter();
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);

        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        escCommand.addText("丁丁下班明细\n");

        escCommand.addPrintAndFeedLines((byte) 2);


        escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

        escCommand.addText("开始时间：" + result.get("Print_StartTime"));
        escCommand.addPrintAndLineFeed();

        escCommand.addText("结束时间：" + result.get("Print_StopTime"));
        escCommand.addPrintAndLineFeed();

        escCommand.addText("总计金额：" + NumberUtils.formatToDouble(result.get("Print_SumMoney"), 2));
        escCommand.addPrintAndLineFeed();

        escCommand.addPrintAndFeedLines((byte) 4);
        escCommand.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);

        Vector<Byte> datas = escCommand.getCommand();
        byte[] bytes = GpUtils.ByteTo_byte(datas);
        String base64Command = Base64.encodeToString(bytes, Base64.DEFAULT);
        if (mGpService == null) {
            Log.d("ATAG", "打印机的服务未连接！");
            return;
        }
        int rs;
        try {
            rs = mGpService.sendEscCommand(printerId, base64Command);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                // Same alert text as the fuel receipt.
                AIntent.doAlert("打印发票失败！请检查打印机是否正常！");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 每 8 个字符插入一个换行
     */
    public String split(String source) {

        // Null, or text of 8 chars or fewer, is returned unchanged. Otherwise it is split into
        // runs of up to 8; since '.' does not match a line break, existing newlines end a run and
        // are dropped. Example: "ABCDEFGHIJ" gives "ABCDEFGH\nIJ", and "AB\nCDEFGHIJK" gives
        // "AB\nCDEFGHIJ\nK".
        if (source != null && source.length() > 8) {
            List<String> list = new ArrayList<>();
            Pattern pattern = Pattern.compile("(.{1,8})");
            Matcher matcher = pattern.matcher(source);
            while (matcher.find()) {
                list.add(matcher.group(1));
            }

            source = StringUtils.join(list, "\n");
        }


        return source;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Must be set before connectPrinter runs, or the connect callback would find no service
        // and return.
        mGpService = GpService.Stub.asInterface(iBinder);
        Log.d("ATAG", "打印机服务绑定成功！");
        connectPrinter();

        // Registered on every bind and unregistered on disconnect or release, so the receiver is
        // attached only while the service is connected.
        IntentFilter filter = new IntentFilter("action.connect.status");
        // Uses the highest priority an app may set on a filter.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(connectReceiver, filter);
    }


    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After this, calls that need the service log and return until it binds again.
        mGpService = null;

        try {
            // Swallowed when the receiver is not registered.
            context.unregisterReceiver(connectReceiver);
        } catch (Exception e) {
        }
        Log.d("ATAG", "打印机服务已取消绑定！");
    }


    /**
     * 打印机状态广播接收器
     */
    private static BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.connect.status".equals(action)) {
                int state = ShopMainActivity.printerHelper.getConnectState();
                Log.d("ATAG", "广播状态:" + state);
                switch (state) {
                    case 0://未连接
                    case 4://未连接
                        postPrinterState("未连接");
                        break;
                    case 2://连接中
                        postPrinterState("连接中");
                        break;
                    case 3://已连接
                    case 5://已连接
                        postPrinterState("已连接");
                        break;
                }
            }
        }
    };

    /**
     * 输出打印机状态
     */
    public static void postPrinterState(String state) {
        // Subscribers match EXTRA_DO_ACTION "PrinterState" and read the text from the
        // "PrinterState" extra. This runs on the io thread from the connect callback as well as on
        // the callers' threads.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DO_ACTION", "PrinterState");
        intent.putExtra("PrinterState", state);
        EventBus.getDefault().post(intent);
    }


}
