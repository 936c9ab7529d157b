/* Stand-in for the maker's push module (not served; the push service is a server): keeps the listener that
   BravivioPushReceiver hands delivered pushes to. */
package com.bravivio.base.push;

import android.content.Context;
import android.content.Intent;

public class PHConfig {
    public interface OnPushListener {
        boolean onPush(Context context, Intent intent);
    }

    private static OnPushListener onPushListener;

    /** Nothing to start: no push service is reached. */
    public static void initConfig(Context context, boolean debug) {
    }

    public static void setOnPushListener(OnPushListener listener) {
        onPushListener = listener;
    }

    public static OnPushListener getOnPushListener() {
        return onPushListener;
    }
}
