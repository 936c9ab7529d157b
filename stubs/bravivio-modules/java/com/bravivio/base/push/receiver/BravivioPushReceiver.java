/* Stand-in for the maker's push module (not served): hands a delivered push (action
   cn.jpush.android.intent.NOTIFICATION_RECEIVED, extras cn.jpush.android.ALERT and cn.jpush.android.EXTRA)
   to PHConfig's listener. */
package com.bravivio.base.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravivio.base.push.PHConfig;

public class BravivioPushReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        PHConfig.OnPushListener listener = PHConfig.getOnPushListener();
        if (ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()) && listener != null) {
            listener.onPush(context, intent);
        }
    }
}
